/*
 * Draws a repeating, rotated text watermark into a bitmap the size of the screen and wraps it in a
 * tiling BitmapDrawable. Callers set options on a Builder through chained setters. build() then
 * fills every zero-valued option with a default, draws the pattern and copies context, text and
 * drawable into a new Watermark that only exposes getters. The static single-entry cache is shared
 * by every Builder. Two builds with identical settings therefore reuse one Bitmap object, and each
 * build paints over it again.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import io.rongcloud.moment.R;

import java.util.LinkedHashMap;

public class Watermark {

    private String text;
    private Context context;
    /**
     * The tiled watermark produced by Builder.build(); its underlying Bitmap may be shared with
     * other Watermarks built with the same settings.
     */
    private BitmapDrawable drawable;

    private static final int defaultSpacingX = 20;

    private static final int defaultSpacingY = 20;

    private static final int defaultRotation = 110;
    private static final int defaultAlpha = 60 + 100;

    /**
     * Shared by all builders and keyed by every drawing setting. Only the most recently drawn
     * bitmap is kept.
     */
    private static LinkedHashMap<String, Bitmap> bitmapCache = new LinkedHashMap<>();

    public String getText() {
        return text;
    }

    public Context getContext() {
        return context;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    /**
     * Every option left at zero counts as unset and is replaced in applyDefaults. A caller
     * therefore cannot ask for zero rotation, zero spacing or a color value of 0, which is fully
     * transparent black.
     */
    public static class Builder {
        //背景色
        private int backgroundColor;


        //图片
        private Bitmap bitmap;
        private BitmapDrawable drawable;
        /**
         * Must be set before build(), because drawWatermark measures it with text.length().
         */
        private String text;
        private Context context;
        //大小
        private int textSize;
        //颜色
        private int color;
        //角度
        private int rotation;
        // 间距x
        private int horizontalSpacing;
        // 间距y
        private int verticalSpacing;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置文本
         */
        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * 设置字体颜色
         */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * 设置字号
         */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * 设置横向间距
         */
        public Builder setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }

        /**
         * 设置旋转角度
         */
        public Builder setRotation(int rotation) {
            // Given in degrees; the canvas is rotated by -rotation about the screen centre, which
            // turns the rows counter-clockwise.
            this.rotation = rotation;
            return this;
        }


        /**
         * 设置纵向间隔
         */
        public Builder setVerticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        /**
         * 绘制背景花样
         */
        private void drawWatermark() {
            // A bitmap reused from the cache was drawn with the same settings, since all of them
            // are in the key.
            bitmap = findCachedBitmap();

            //背景花样的画笔
            TextPaint paint = new TextPaint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(textSize);
            //获得文本的宽高
            Rect textBounds = new Rect();
            // The tight pixel bounds of the text give the step sizes of the tiling grid below.
            paint.getTextBounds(text, 0, text.length(), textBounds);
            int rectWidth = textBounds.width();
            int rectHeight = textBounds.height();

            // On a cache miss, a fresh bitmap the size of the screen is created in RGB_565, which
            // has no alpha channel, and it becomes the only cache entry. On a hit, drawColor below
            // paints over the old pixels before the text is redrawn.
            if (bitmap == null) {
                //创建与屏幕同宽同高的bitmap
                bitmap = Bitmap.createBitmap(getScreenWidth(), getScreenHeight(), Bitmap.Config.RGB_565);
                // Must match the key format in findCachedBitmap character for character, or every
                // lookup misses.
                String key = text + '_' + color + '_' + textSize + '_' + backgroundColor + '_' + rotation + '_' + horizontalSpacing + '_' + verticalSpacing;
                bitmapCache.clear();
                bitmapCache.put(key, bitmap);
            }


            //创建与bitmap绑定的画布
            Canvas canvas = new Canvas(bitmap);
            //画布背景色
            canvas.drawColor(backgroundColor);


            // The loop bounds combine the screen width and height with the sine and cosine of the
            // fixed argument 20.0, which Math takes in radians.
            double rSin = Math.sin(20.0);
            double rCos = Math.cos(20.0);
            //确定在x,y轴最大循环次数
            int yCount = (int) (((getScreenHeight() * rCos + getScreenWidth() * rSin)) * 1.5);
            int xCount = (int) (getScreenHeight() * rSin + getScreenWidth() * rCos);

            //旋转画布
            canvas.rotate(-rotation, getScreenWidth() / 2, getScreenHeight() / 2);

            //开始画文本
            for (int j = 1, y = 0; y <= yCount; y += rectHeight + verticalSpacing) {
                j++;
                float startX;
                //控制偶数行的起点向左偏移(rectWidth+horizontalSpacing)/2
                if (j % 2 == 0) {
                    // Example: with rectWidth 100 and horizontalSpacing 220, the row starts at
                    // -width + 100 + 60. That is a shift of 160, half of the 320-pixel step, which
                    // staggers words between neighbouring rows.
                    startX = -getScreenWidth() + rectWidth + (horizontalSpacing - rectWidth) / 2;
                } else {
                    // Starting a full screen width left of the origin makes the rows extend past
                    // the left edge once the canvas is rotated.
                    startX = -getScreenWidth();
                }
                // Words are placed rectWidth + horizontalSpacing apart until x passes xCount.
                for (float x = startX; x <= xCount; x += rectWidth + horizontalSpacing) {
                    //文本左下角在画布内的坐标
                    canvas.drawText(text, x, y, paint);
                }
            }

            // REPEAT tiling on both axes lets the bitmap fill views larger than the screen.
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
        }

        /**
         * Returns null when nothing is cached for the current settings.
         */
        private Bitmap findCachedBitmap() {
            String key = text + '_' + color + '_' + textSize + '_' + backgroundColor + '_' + rotation + '_' + horizontalSpacing + '_' + verticalSpacing;
            // The cache never holds more than one entry, so this scan checks at most one key.
            for (String cache : bitmapCache.keySet()) {
                if (cache.equals(key)) {
                    return bitmapCache.get(key);
                }
            }
            return null;
        }

        /**
         * 获得屏幕高度
         */
        private int getScreenHeight() {
            // The size is read from the default display's metrics on every call rather than
            // stored.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }

        /**
         * 获得屏幕的宽度
         */
        private int getScreenWidth() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.widthPixels;
        }


        /**
         * Defaults are white background, the rcm_water_mark_content color, 10 sp text, 20 degrees,
         * and spacings of 80 dp and 55 dp. Each size is rounded by adding 0.5 before truncating.
         * At a density of 2, the spacings become 160 and 110 pixels.
         */
        private void applyDefaults() {
            if (backgroundColor == 0) {
                this.backgroundColor = context.getResources().getColor(android.R.color.white);
            }
            if (color == 0) {
                this.color = context.getResources().getColor(R.color.rcm_water_mark_content);
            }

            if (textSize == 0) {
                this.textSize = (int) (10 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
            }
            if (rotation == 0) {
                this.rotation = 20;
            }
            if (horizontalSpacing == 0) {
                this.horizontalSpacing = (int) (80 * context.getResources().getDisplayMetrics().density + 0.5f);
            }
            if (verticalSpacing == 0) {
                this.verticalSpacing = (int) (55 * context.getResources().getDisplayMetrics().density + 0.5f);
            }
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }


        public Watermark build() {
            // Defaults must come first, because both the drawing and the cache key read the
            // filled-in values.
            applyDefaults();
            drawWatermark();
            Watermark water = new Watermark();
            water.context = this.context;
            water.text = this.text;
            water.drawable = this.drawable;
            return water;
        }

    }

}
