/*
 * Keeps a row's CheckStatus and draws it into the check box image. The one-argument update rebinds
 * the item with the status already held. A new status has to come through the two-argument form,
 * where null becomes UN_CHECKED. isToCheck tells which way a tap should go from the current
 * status.
 */
package cn.rongcloud.picker.viewHolder;

import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.picker.organization.CheckStatus;

/**
 * Row of a picker with a check box (id rce_checkbox) that shows the row's CheckStatus. A tap
 * checks the row unless it is checked already (isToCheck).
 */
public abstract class CheckableItemViewHolder<T> extends BaseItemViewHolder<T> {

    /**
     * This is null if the row layout has no rce_checkbox; update then only stores the status.
     */
    protected ImageView checkStatusImageView;
    protected CheckStatus checkStatus = CheckStatus.UN_CHECKED;

    public CheckableItemViewHolder(View itemView) {
        super(itemView);
        checkStatusImageView = itemView.findViewById(R.id.rce_checkbox);
    }

    /** Id of the bound item, empty before the first update. */
    public String getBindItemId() {
        return "";
    }

    /**
     * True only for UN_CHECKED and PART_CHECKED, so a tap on a part-checked row moves it toward
     * checked, not unchecked. CHECKED, UN_CHECKABLE, PART_UNCHECKABLE and DISABLED all give false.
     */
    protected boolean isToCheck() {
        return checkStatus == CheckStatus.UN_CHECKED || checkStatus == CheckStatus.PART_CHECKED;
    }

    @Override
    public void update(T itemValue) {
        update(itemValue, checkStatus);
    }

    public void update(T itemValue, CheckStatus checkStatus) {
        // The status is stored before the null image check, so isToCheck stays correct even when
        // there is nothing to draw.
        this.checkStatus = checkStatus == null ? CheckStatus.UN_CHECKED : checkStatus;
        if (checkStatusImageView == null) {
            return;
        }
        // Alpha is reset to opaque on every bind because holders are recycled. Without this, a row
        // drawn DISABLED at half alpha would pass its faded look to the next item bound to the
        // holder.
        checkStatusImageView.setImageAlpha(0xFF);
        switch (this.checkStatus) {
            case CHECKED:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_full);
                break;
            case PART_CHECKED:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_part);
                break;
            case UN_CHECKABLE:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                break;
            case PART_UNCHECKABLE:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                break;
            case DISABLED:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                checkStatusImageView.setImageAlpha(0x80);
                break;
            // All six statuses have a case, so default only matters if the enum gains values.
            case UN_CHECKED:
            default:
                checkStatusImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
        }
    }
}
