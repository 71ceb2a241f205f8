/*
 * Binds each sticker package in use with its cover and name, and registers the delete icon as a
 * child click target so the list's child click listener receives taps on it.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imkit.R;
import io.rong.imkit.model.EmotionStatus;

import java.util.List;

public class EmotionUsingAdapter extends BaseQuickAdapter<EmotionStatus, BaseViewHolder> {

  private Context context;

  public EmotionUsingAdapter(Context context, int layoutResId, List<EmotionStatus> data) {
    super(layoutResId, data);
    this.context = context;
  }

  @Override
  protected void convert(BaseViewHolder helper, final EmotionStatus item) {
    ImageView iv_emotion_icon = helper.getView(R.id.iv_emotion_icon);
    // The image-error drawable stays in place while the cover loads.
    Glide.with(context).load(item.getCover()).placeholder(R.drawable.rc_image_error).into(iv_emotion_icon);
    helper.setText(R.id.tv_emotion_name, item.getName());
    helper.addOnClickListener(R.id.iv_delete_emotion);
  }
}
