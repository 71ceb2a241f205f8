/*
 * Binds a list of image sources given as strings, loading each into its icon with Glide and
 * showing the image-error drawable as the placeholder while it loads.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imkit.R;

import java.util.List;

public class EmotionImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
  private Context context;

  public EmotionImageAdapter(Context context, int layoutResId, List<String> data) {
    super(layoutResId, data);
    this.context = context;
  }

  @Override
  protected void convert(BaseViewHolder helper, String s) {
    ImageView iv_emoji_icon = helper.getView(R.id.iv_emoji_icon);
    Glide.with(context).load(s).placeholder(R.drawable.rc_image_error).into(iv_emoji_icon);
  }
}
