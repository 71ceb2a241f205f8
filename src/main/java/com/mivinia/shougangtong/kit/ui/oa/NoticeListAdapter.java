/*
 * Displays notices as rows with a title and a creation date. Tapping the row's line1 view opens
 * the notice's jump link in a web view screen. The caller supplies the context and the list. The
 * adapter keeps that same list reference and reads it at bind and click time, so the caller must
 * notify the adapter after changing it.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.model.internal.NoticeBean;

import io.rong.imkit.tools.RongWebviewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.NoticeViewHolder> {

    Context context;
    List<NoticeBean> notices;

    public NoticeListAdapter(Context context, List<NoticeBean> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, final int position) {

        holder.titleView.setText(notices.get(position).getTitle());

        // The bound position is captured in the listener. A new listener is set on every bind,
        // replacing the one a recycled holder carried. The click target is the view with id line1,
        // not the whole row.
        holder.divider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view screen reads its address from the "url" extra and its heading from
                // the "title" extra.
                Intent intent = new Intent(context, RongWebviewActivity.class);
                intent.putExtra("url", notices.get(position).getJumpLink());
                intent.putExtra("title", notices.get(position).getTitle());
                context.startActivity(intent);
            }
        });

        // Date takes getCreateTime as epoch milliseconds, and the formatter applies the device's
        // default time zone and locale. For example, 0 formats as 1970-01-01 in UTC but may show
        // the previous day west of UTC.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(notices.get(position).getCreateTime()));

        holder.timeView.setText(timeStr);
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is dereferenced here, so a null list throws.
        return this.notices.size();
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is passed so the row's layout params resolve against it. attachToRoot is false
        // because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_noticelist, parent, false);
        NoticeViewHolder holderList = new NoticeViewHolder(view);
        return holderList;
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View divider;
        TextView timeView;

        public NoticeViewHolder(View itemView) {
            super(itemView);

            // Views are found once per holder, so binding does not repeat the lookups.
            titleView = (TextView) itemView.findViewById(R.id.title);
            divider = itemView.findViewById(R.id.line1);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }
    }

}
