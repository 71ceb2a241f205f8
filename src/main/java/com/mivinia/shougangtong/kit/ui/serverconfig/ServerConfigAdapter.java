/*
 * RecyclerView adapter that shows one row per server entry: its address, a check icon reflecting
 * the entry's check flag, and a separator hidden on the last row. It keeps its own copy of the
 * entries, replaced wholesale by setData. Taps go out through ItemClickListener: the check icon
 * reports the entry's address, and the rest of the row reports the whole entry for editing.
 */
package com.mivinia.shougangtong.kit.ui.serverconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;

import java.util.ArrayList;
import java.util.List;

public class ServerConfigAdapter extends RecyclerView.Adapter<ServerConfigAdapter.ServerConfigViewHolder> {
    private Context context;
    private ItemClickListener listener;
    /**
     * Private copy of the entries; both the constructor and setData copy into it, so the caller's
     * list is not held.
     */
    private List<ServerConfigBean> items;

    public interface ItemClickListener {
        void onServerChecked(String str);

        void onServerEdit(ServerConfigBean serverConfigBean);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when items is null.
        List<ServerConfigBean> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * A null argument is ignored and the current rows stay; otherwise the contents are replaced
     * and every row is rebound.
     */
    public void setData(List<ServerConfigBean> beans) {
        if (beans != null) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.items.clear();
            this.items.addAll(beans);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ServerConfigViewHolder serverConfigViewHolder, final int position) {
        // The click handlers call listener without a null check, so setItemClickListener must be
        // called before any row can be tapped.
        final ServerConfigBean configBean = this.items.get(position);
        serverConfigViewHolder.checkIcon.setSelected(configBean.isCheck());
        serverConfigViewHolder.addressText.setText(configBean.getAddress());
        serverConfigViewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerConfigAdapter.this.listener.onServerChecked(configBean.getAddress());
            }
        });
        serverConfigViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerConfigAdapter.this.listener.onServerEdit(configBean);
            }
        });
        // The separator gets visibility 8 on the last row and 0 elsewhere; with 3 rows only
        // position 2 differs.
        if (position == this.items.size() - 1) {
            serverConfigViewHolder.separator.setVisibility(8);
        } else {
            serverConfigViewHolder.separator.setVisibility(0);
        }
    }

    /**
     * data must be non-null, since addAll is called on it.
     */
    public ServerConfigAdapter(Context context2, List<ServerConfigBean> data) {
        this.context = context2;
        this.items = new ArrayList();
        this.items.addAll(data);
    }

    @Override
    public ServerConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerConfigViewHolder(LayoutInflater.from(this.context).inflate(R.layout.server_config_item, parent, false));
    }

    public static class ServerConfigViewHolder extends RecyclerView.ViewHolder {
        private final TextView addressText;
        private final ImageView checkIcon;
        private final View separator;

        public ServerConfigViewHolder(View itemView) {
            // Looks up the row's views once, so binding does not repeat findViewById.
            super(itemView);
            this.addressText = (TextView) itemView.findViewById(R.id.server_config_item_address);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.server_config_item_check);
            this.separator = itemView.findViewById(R.id.server_config_item_view);
        }
    }

    public void setItemClickListener(ItemClickListener listener2) {
        this.listener = listener2;
    }
}
