/*
 * Shows a caller-built list of avatar views in a RecyclerView, one per cell. Instead of binding
 * data, it moves each prebuilt view into the cell's container. setAvatars swaps the list and
 * redraws every cell. getItemCount treats a null list as empty, so the one-argument constructor
 * gives an empty grid until setAvatars is called.
 */
package com.mivinia.shougangtong.kit.ui.rtc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class ReceiptAvatarAdapter extends RecyclerView.Adapter<ReceiptAvatarAdapter.ReceiptViewHolder> {
    private Context context;
    /**
     * The views live in this list and are re-parented on each bind, so a view object can appear in
     * only one cell at a time.
     */
    private List<AsyncImageView> avatars;

    class ReceiptViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout avatarContainer;

        ReceiptViewHolder(View itemView) {
            super(itemView);
            avatarContainer = itemView.findViewById(R.id.rtc_item_create_pin_receipt);
        }

        void bindAvatar(int position) {
            AsyncImageView avatar = avatars.get(position);
            // Clears whatever avatar a recycled cell held before adding the new one.
            avatarContainer.removeAllViews();
            // A view still attached to another cell must be detached first, because addView throws
            // IllegalStateException for a child that already has a parent.
            if (avatar.getParent() instanceof ViewGroup) {
                ((ViewGroup) avatar.getParent()).removeView(avatar);
            }
            avatarContainer.addView(avatar);
        }
    }

    public ReceiptAvatarAdapter(Context context) {
        this.context = context;
    }

    public ReceiptAvatarAdapter(Context context, List<AsyncImageView> avatars) {
        this.context = context;
        this.avatars = avatars;
    }

    @Override
    public int getItemCount() {
        return avatars == null ? 0 : avatars.size();
    }

    /**
     * 刷新头像
     */
    public void setAvatars(List<AsyncImageView> avatars) {
        this.avatars = avatars;
        // Full refresh; no per-item change notifications are sent.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiptViewHolder viewHolder, int position) {
        viewHolder.bindAvatar(position);
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // requires.
        View v = LayoutInflater.from(context).inflate(R.layout.rce_rtc_item_create_pin_receipt, viewGroup, false);
        return new ReceiptViewHolder(v);
    }

}
