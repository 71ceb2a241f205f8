/*
 * Shows the year of a feed row's creation time as a heading text.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.common.util.TimeUtils;
import io.rongcloud.moment.kit.adapter.FeedRowState;

import java.util.Calendar;

public class YearViewHolder extends RecyclerView.ViewHolder {
    private TextView yearText;

    public YearViewHolder(View itemView) {
        super(itemView);
        yearText = itemView.findViewById(R.id.title_year);
    }

    public void bind(FeedRowState feedRowState) {
        // Only the YEAR field is read, so feeds from different months of one year produce the same
        // heading text.
        Calendar calendar = TimeUtils.toCalendar(feedRowState.getFeedRepo().getCreateDt());
        yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
    }
}
