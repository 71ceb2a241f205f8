/*
 * Renders one watermark tile into a bitmap and wraps it in a drawable that repeats in both
 * directions, for use as a background. The Builder collects the text and colours. build() picks
 * the text, sizes the tile from the screen density and the text width, fills the background,
 * rotates the canvas and draws the text centred. The tile is fixed once built.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.model.StaffInfo;

/**
 * Tiled background with a slanted text, by default the signed-in user's name, so that
 * screenshots show who took them.
 */
public class WaterMark {

    private final BitmapDrawable bitmapDrawable;

    private WaterMark(BitmapDrawable bitmapDrawable) {
        this.bitmapDrawable = bitmapDrawable;
    }

    public BitmapDrawable getBitmapDrawable() {
        return bitmapDrawable;
    }

    public static class Builder {
        private final Context context;
        private String content;
        private int contentColor = 0x1A000000;
        private int backgroundColor = Color.TRANSPARENT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContentColor(int contentColor) {
            this.contentColor = contentColor;
            return this;
        }

        public Builder setBackGroudColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public WaterMark build() {
            String text = content;
            // Explicit content wins; otherwise the current staff member's name from AppSession is
            // used, or an empty string when there is none.
            if (TextUtils.isEmpty(text)) {
                StaffInfo staff = AppSession.getInstance().getCurrentStaffInfo();
                text = staff != null ? staff.getName() : "";
            }
            float density = context.getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(contentColor);
            paint.setTextSize(14 * density);
            int tile = (int) (120 * density);
            // The tile is 120dp high and at least 120dp wide, widening to fit the text plus 40dp:
            // at density 2, a 300px-wide name gives max(240, 300 + 80) = 380px by 240px.
            int width = Math.max(tile, (int) paint.measureText(text == null ? "" : text) + (int) (40 * density));
            Bitmap bitmap = Bitmap.createBitmap(width, tile, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);
            // Rotating by -20 degrees about the tile centre slants the text while keeping its
            // middle at the centre.
            canvas.rotate(-20, width / 2f, tile / 2f);
            // With empty text the tile holds only the background colour.
            if (!TextUtils.isEmpty(text)) {
                float textWidth = paint.measureText(text);
                canvas.drawText(text, (width - textWidth) / 2f, tile / 2f, paint);
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // REPEAT on both axes makes the tile fill whatever bounds the drawable is given.
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            return new WaterMark(drawable);
        }
    }
}
