/*
 * Binds each sticker package row with its name, description, rounded cover and one of three
 * labels: add, added or update. For a package the user has added, the local sticker database is
 * queried for the current user's copy; if the stored version sorts before the listed one, update
 * replaces added. The add and update labels are registered as child click targets, so taps on them
 * go to the list's item-child click listener.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.db.StickerDbHelper;
import io.rong.imkit.emoticon.db.StickerPackageTable;
import io.rong.imkit.model.EmotionInfo;

import java.util.List;

public class EmotionAllAdapter extends BaseQuickAdapter<EmotionInfo, BaseViewHolder> {
  private Context context;
  /**
   * Read once at construction, so every row is checked against the user who was signed in when the
   * adapter was built.
   */
  private final String userId;

  public EmotionAllAdapter(Context context, int layoutResId, List<EmotionInfo> data) {
    super(layoutResId, data);
    this.context = context;
    this.userId = RongIM.getInstance().getCurrentUserId();
  }

  @Override
  protected void convert(final BaseViewHolder helper, final EmotionInfo item) {
    helper.addOnClickListener(R.id.tv_emotion_manage_update);
    helper.addOnClickListener(R.id.tv_emotion_manage_add);
    if (item.isUserAdd()) {
      // Runs a database query on every bind, on the thread that binds the rows.
      EmotionInfo localDbEmotion =
          StickerPackageTable.getLocalEmotion(
              StickerDbHelper.getInstance().getWritableDatabase(), userId, item.getEmojiId());
      // Versions are compared as strings, character by character: a stored "1.2" against a listed
      // "1.3" gives a negative result and shows update. A package absent from the database shows
      // as added.
      if (localDbEmotion != null && localDbEmotion.getVersion().compareTo(item.getVersion()) < 0) {
        helper.setVisible(R.id.tv_emotion_manage_update, true);
        helper.setVisible(R.id.tv_emotion_manage_added, false);
      } else {
        helper.setVisible(R.id.tv_emotion_manage_update, false);
        helper.setVisible(R.id.tv_emotion_manage_added, true);
      }
      helper.setVisible(R.id.tv_emotion_manage_add, false);
    } else {
      helper.setVisible(R.id.tv_emotion_manage_add, true);
      helper.setVisible(R.id.tv_emotion_manage_added, false);
      helper.setVisible(R.id.tv_emotion_manage_update, false);
    }
    helper.setText(R.id.tv_oa_app_manage_name, item.getName());
    helper.setText(R.id.tv_oa_app_manage_desc, item.getDescription());
    final ImageView iv_emotion_icon = helper.getView(R.id.iv_emotion_icon);
    // Disk caching is off, so a cover not held in memory is fetched again. The bitmap target wraps
    // each result in a drawable with 8-pixel rounded corners.
    Glide.with(context)
        .asBitmap()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .load(item.getCover())
        .into(
            new BitmapImageViewTarget(iv_emotion_icon) {
              protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                drawable.setCornerRadius(8);
                iv_emotion_icon.setImageDrawable(drawable);
              }
            });
  }
}
