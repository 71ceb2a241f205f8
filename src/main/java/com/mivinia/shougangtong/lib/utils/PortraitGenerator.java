package com.mivinia.shougangtong.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.ImageLoaderHolder;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.common.FileUtils;
import io.rong.imageloader.utils.StorageUtils;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 默认头像生成器
 */
public class PortraitGenerator {
  private static final String TAG = "DefaultPortraitGenerate";
  private static final String FILE_PREFIX = "file://";

  /**
   * The values ascend, and PINYIN_INITIALS[i] is chosen when a code falls in
   * [PINYIN_BOUNDARIES[i], PINYIN_BOUNDARIES[i+1]). There are 24 bounds for 23 initials, so 1700
   * lies in [1637, 1833) and gives "b".
   */
  private static final int[] PINYIN_BOUNDARIES = new int[]{1601, 1637, 1833, 2078, 2274, 2302, 2433,
      2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
      5249, 5590};
  private static final String[] PINYIN_INITIALS = new String[]{"a", "b", "c", "d", "e", "f", "g",
      "h", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};

  /**
   * This stays null until initCacheDir runs; every portrait method builds its file paths from it.
   */
  private static String cacheDir;

  /**
   * Uses the Rong FileUtils "image" cache path when it is non-empty, otherwise a directory named
   * after the package under StorageUtils' own cache location.
   */
  public static void initCacheDir(Context context) {
    String dir = FileUtils.getCachePath(context, "image");
    if (TextUtils.isEmpty(dir)) {
      cacheDir = StorageUtils.getOwnCacheDirectory(context, context.getPackageName()
          + "/cache/image/").getAbsolutePath();
    } else {
      cacheDir = new File(dir).getAbsolutePath();
    }
  }


  public interface PortraitCallback {
    void onPortraitUriOnUiThread(String uri);
  }

  /**
   * The cache key must match getPortraitUri's, so both build it the same way.
   */
  public static Bitmap getPortraitBitmap(String name, String userId){
    String pinyinUrl = toPinyinString(name);
    pinyinUrl = pinyinUrl + "_" + userId;
    File file = new File(cacheDir, pinyinUrl);
    if (file.exists()) {
      return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    // With a loader registered, drawing is skipped entirely: a non-null result is cached, and a
    // null result is returned without writing any file.
    ImageLoaderHolder.ImageLoader loader = ImageLoaderHolder.getLoader();
    if(loader != null) {
      Bitmap bitmap = loader.loadPortrait(name, userId);
      if(bitmap != null){
        saveBitmap(bitmap, pinyinUrl);
      }
      return bitmap;
    }
    String portraitText = null;
    // An all-Chinese name shows its last two characters ("张三丰" gives "三丰") or its only character.
    // Any other name shows its first character, uppercased when it is an ASCII letter ("alice"
    // gives "A"). A null or empty name falls through to "A".
    if (!TextUtils.isEmpty(name)) {
      if (isAllChinese(name)) {
        if (name.length() > 1) {
          portraitText = name.substring(name.length() - 2, name.length());
        } else {
          portraitText = String.valueOf(name.charAt(name.length() - 1));

        }

      } else {
        portraitText = String.valueOf(name.charAt(0));
        if (portraitText.matches("[a-zA-Z]")) {
          portraitText = portraitText.toUpperCase();
        }
      }
    }
    if (portraitText == null) {
      portraitText = "A";
    }

    Paint textPaint = new Paint();
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(40f);
    textPaint.setAntiAlias(true);
    int width = 120;
    int height = 120;

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.parseColor("#116bcc"));
    Rect bounds = new Rect();
    textPaint.getTextBounds(portraitText, 0, portraitText.length(), bounds);
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    // The baseline sits at half the height plus half the ascent magnitude, minus 6 px. With an
    // ascent of -37 this is 60 + 18.5 - 6 = 72.5, drawn at 72.
    float baseY =(float)height / 2 + Math.abs(fontMetrics.ascent) / 2 -6;
    canvas.drawText(portraitText, (int)((width - textPaint.measureText(portraitText)) / 2), (int)baseY, textPaint);
    saveBitmap(bitmap, pinyinUrl);
    return bitmap;
  }

  /**
   * Picks one of six colours by the last character's charCode modulo 6, and an empty name gets the
   * first. For "a", whose single byte is 97, 97 % 6 = 1 gives "#74CFDE".
   */
  private static String pickBackgroundColor(String name) {
    String[] colors = new String[]{"#3A91F3", "#74CFDE", "#F14E7D", "#5585A5", "#F9CB4F", "#F56B2F"};
    if (TextUtils.isEmpty(name)) {
      return colors[0];
    }
    int index = (charCode(name.charAt(name.length() - 1))) % 6;
    return colors[index];
  }

  /**
   * Null returns false, but an empty string returns true because the loop never runs.
   */
  public static boolean isAllChinese(String chinese) {
    if (chinese == null) {
      return false;
    }
    char[] sourceArr = chinese.toCharArray();
    for (char c : sourceArr) {
      if (!isChineseChar(c)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only the basic CJK Unified Ideographs block U+4E00–U+9FA5 counts, so CJK punctuation,
   * full-width letters and extension-block characters are non-Chinese.
   */
  public static boolean isChineseChar(char c) {
    return c >= 0x4e00 && c <= 0x9fa5;
  }


  /**
   * Lookup may decode, draw and write a file, so it runs on the executor; the callback always runs
   * on the main handler's thread.
   */
  public static void loadPortraitUriAsync(final String name, final String userId,
                                          final PortraitCallback callback) {
    TaskManager.getInstance().getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        final String uri = getPortraitUri(name, userId);
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            callback.onPortraitUriOnUiThread(uri);
          }
        });
      }
    });

  }

  public static String getPortraitUri(String name, String userId) {
    String pinyinUrl = toPinyinString(name);
    pinyinUrl = pinyinUrl + "_" + userId;
    File file = new File(cacheDir, pinyinUrl);
    if (file.exists()) {
      return FILE_PREFIX + file.getPath();
    } else {
      Bitmap bitmap = getPortraitBitmap(name, userId);
      if (null != bitmap && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
      return FILE_PREFIX + file.getPath();
    }
  }

  public static String getUserPortraitUri(UserInfo userInfo) {
    if (userInfo == null) {
      return null;
    }
    return getPortraitUri(userInfo.getName(), userInfo.getUserId());
  }

  /**
   * Priority is the staff's portraitUrl, then portraitBigUrl, then a generated avatar.
   */
  public static String getStaffPortraitUri(StaffInfo staffInfo) {
    if (staffInfo == null) {
      return null;
    }

    if (!AvatarGenerator.isBlank(staffInfo.getPortraitUrl())) {
      return staffInfo.getPortraitUrl();
    }
    if (!AvatarGenerator.isBlank(staffInfo.getPortraitBigUrl())) {
      return staffInfo.getPortraitBigUrl();
    }
    return getPortraitUri(staffInfo.getName(), staffInfo.getUserId());
  }

  /**
   * 判断路径是否存在，否则创建该路径
   */
  private static void ensureDirectory(String fileDir) {
    // The directory is created only while external storage is mounted; otherwise nothing happens.
    String status = Environment.getExternalStorageState();
    if (status.equals(Environment.MEDIA_MOUNTED)) {
      File destDir = new File(fileDir);
      if (!destDir.exists()) {
        destDir.mkdirs();
      }
    }
  }

  /**
   * 保存图片到缓存目录，并返回图片的文件地址
   *
   * @param bitmap  需要保存的图片
   * @param picName 保存的图片名称
   */
  private static String saveBitmap(Bitmap bitmap, String picName) {
    File f = new File(cacheDir, picName);
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(f);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
      out.close();
    } catch (FileNotFoundException e) {
      Log.e(PortraitGenerator.class.getSimpleName(), e.toString());
    } catch (IOException e) {
      Log.e(PortraitGenerator.class.getSimpleName(), e.toString());
      try {
        if (f.exists()) {
          boolean delete = f.delete();
          if (delete) {
            Log.e(PortraitGenerator.class.getSimpleName() + "delete success", e.toString());
          } else {
            Log.e(PortraitGenerator.class.getSimpleName() + "delete failed", e.toString());
          }
        }
      } catch (Exception e1) {
      }
    }catch (Exception e){
      DebugLog.LogHelper.logVerbose(TAG, "saveBitmap Exception :" + e.getMessage());
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignored) {
        }
      }
    }
    return FILE_PREFIX + f.getPath();
  }

  /**
   * The bitmap belongs to the view's drawing cache, and getDrawingCache gives null when the view
   * has no size yet.
   */
  public static Bitmap captureView(View sourceView) {
    sourceView.setDrawingCacheEnabled(true);
    // 把一个View转换成图片
    sourceView.buildDrawingCache();

    Bitmap cachebmp = sourceView.getDrawingCache();
    return cachebmp;
  }

  /**
   * 汉字转换为汉语拼音首字母，英文字符不变
   *
   * @param chines 汉字
   * @return 拼音首字母
   */
  public static String toPinyinString(String chines) {
    // Each character is mapped separately and the results joined. Blank characters map to "", so
    // "Ann Lee" becomes "AnnLee", and a null or blank input gives "".
    String result = "";
    String pinyinStr = "";
    if (chines == null || chines.trim().length() == 0) {
      return result;
    }
    String str = null;
    for (int i = 0; i < chines.length(); i++) {
      str = chines.substring(i, i + 1);
      pinyinStr = toPinyinInitial(str);
      result += pinyinStr;
    }
    return result;
  }

  private static String toPinyinInitial(String str) {
    if (str == null || str.trim().length() == 0) {
      return "";
    }
    // Reading GB2312 bytes as ISO-8859-1 turns each byte into one char valued 0–255. A two-byte
    // character therefore yields length 2, while ASCII, and characters GB2312 cannot encode (sent
    // as '?'), stay at length 1 and are returned as they are.
    String result = identity(str, "GB2312", "ISO8859-1");
    if (result.length() > 1) {
      // Each byte minus 160 forms the digits: bytes 176 and 161 give 16 * 100 + 1 = 1601, which
      // falls in the first interval and yields "a".
      int result_value = (result.charAt(0) - 160) * 100 + (result.charAt(1) - 160);
      // Codes outside the table are decoded back to the original character and returned unchanged.
      if (result_value <= 1600 || result_value >= 5590) {
        result = identity(result, "ISO8859-1", "GB2312");
        result = result.substring(0, 1);
      } else {
        int i;
        for (i = 0; i < 23; i++) {
          if ((result_value >= PINYIN_BOUNDARIES[i]) && (result_value < PINYIN_BOUNDARIES[i + 1])) {
            result = PINYIN_INITIALS[i];
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Re-encodes source from charset nn into md; if either charset is unsupported, source is
   * returned untouched.
   */
  private static String identity(String source, String nn, String md) {
    String reg = source;
    try {
      reg = new String(source.getBytes(nn), md);

    } catch (UnsupportedEncodingException e) {
    }
    return reg;
  }

  /**
   * Returns source as is; the two charset arguments are ignored.
   */
  public static String passThrough(String source, String nn, String md) {
    return source;
  }

  /**
   * Uses the platform default charset. One byte is returned as its signed value. Two bytes combine
   * as b0 * 256 + b1 + 256 after the subtraction. Three or more bytes, as Chinese characters take
   * in UTF-8, give 0.
   */
  private static int charCode(char c) {
    byte[] bytes = String.valueOf(c).getBytes();
    if (bytes.length == 1) {
      return bytes[0];
    }
    if (bytes.length == 2) {
      int code = (bytes[0] + 256) * 256 + bytes[1] + 256;
      return code - 65536;
    }

    return 0;
  }

}
