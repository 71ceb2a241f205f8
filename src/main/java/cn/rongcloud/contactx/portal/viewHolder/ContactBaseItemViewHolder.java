/*
 * Base for contact row holders: looks up the shared portrait and title views and makes the holder
 * itself the row's click handler, so each subclass supplies onClick and update.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 联系人item viewHolder的基类
 *
 */
public abstract class ContactBaseItemViewHolder<T> extends BaseItemViewHolder<T>
        implements View.OnClickListener {

    protected AsyncImageView portraitImageView;

    protected TextView titleTextView;

    public ContactBaseItemViewHolder(View view) {
        super(view);
        portraitImageView = view.findViewById(R.id.rce_portrait);
        titleTextView = view.findViewById(R.id.rce_title);
        view.setOnClickListener(this);
    }

}
