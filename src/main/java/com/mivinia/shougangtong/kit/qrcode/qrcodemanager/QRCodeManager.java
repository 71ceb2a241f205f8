/*
 * Provides static ZXing helpers that decode barcodes from a bitmap, a local file or a downloaded
 * URL, draw a QR bitmap with an optional centred logo, and build or parse the key text carried by
 * group and user QR codes. Decoding from a path samples or downloads the image first, then passes
 * it to decodeWithCallback, which reports through ResultCallback on whatever thread is running at
 * that point. The static flags are shared by the whole process and are written only through
 * SettingsBuilder in this code. The parse helpers expect the text after "key=" to URL-decode into
 * fields joined by SEPARATOR, the format that encodeJoinCode produces.
 */
package com.mivinia.shougangtong.kit.qrcode.qrcodemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mivinia.shougangtong.kit.qrcode.barcodescanner.camera.CameraBitmapSource;
import com.mivinia.shougangtong.kit.qrcode.core.BitmapLuminanceSource;
import com.mivinia.shougangtong.kit.qrcode.decode.DecodeFormats;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

public class QRCodeManager {

	public final static String GROUP_JOIN_PREFIX = "rce://group/join?code&";
	public final static String USER_PREFIX = "RCE_USER@";
	/**
	 * Ends in "key=", the marker that the parse and isGroupQrCode methods split on.
	 */
	public final static String QR_PAGE_PATH = "/QR.html?key=";
	public final static String SEPARATOR = "&";

	public final static String LOGIN_PREFIX = "RCE_LOGIN@";
	public final static String LOGIN_TOKEN_KEY = "login_token";
	public final static String LOGIN_PLATFORM_KEY = "login_platform";
	public final static String DEVICES_TYPE_KEY = "DevicesTypeInt";

	/**
	 * Process-wide mutable flags, written by SettingsBuilder, so a change made by one caller is
	 * seen by every other caller.
	 */
	public static boolean scanFromCamera = true;
	public static boolean logEnabled = true;

	/**
	 * 登录扫码用的平台类型
	 */
	public enum PlatformType {
		/**
		 * Each constant holds the text that getPlatformType returns, for example Mac gives "OSX".
		 */
		Web("web"),
		Mac("OSX"),
		Windows("windows");

		private String platformType;

		PlatformType(String platformType) {
			this.platformType = platformType;
		}

		private void setPlatformType(String platformType) {
			this.platformType = platformType;
		}

		public String getPlatformType() {
			return platformType;
		}
	}

	/**
	 * 二维码解析结果的回调
	 */
	public interface ResultCallback {

		/**
		 * Succeeded.
		 *
		 * @param bitmap the bitmap
		 * @param result the result
		 */
		void onSucceeded(Bitmap bitmap, String result);

		/**
		 * Failed.
		 */
		void onFailed();
	}

	public enum QRCodeType {
		GROUP, USER, LOGIN
	}

	/**
	 * Each setter writes straight into QRCodeManager's static fields instead of holding its own
	 * state, and returns this so calls can be chained.
	 */
	public static class SettingsBuilder {

		/**
		 * Sets scan from camera.
		 *
		 * @param scanFromCamera the scan from camera
		 * @return the scan from camera
		 */
		public SettingsBuilder setScanFromCamera(boolean scanFromCamera) {
			QRCodeManager.scanFromCamera = scanFromCamera;
			return this;
		}

		/**
		 * Sets log enabled.
		 *
		 * @param logEnabled the log enabled
		 * @return the log enabled
		 */
		public SettingsBuilder setLogEnabled(boolean logEnabled) {
			QRCodeManager.logEnabled = logEnabled;
			return this;
		}
	}

	public static void init() {
	}

	/**
	 * @param bitmap   需要识别的Bitmap
	 * @param callback 处理完结果回调
	 */
	public static void discernBitmap(Bitmap bitmap, ResultCallback callback) {
		// Decodes synchronously on the caller's thread, and the callback fires before this method
		// returns.
		decodeWithCallback(bitmap, callback);
	}

	/**
	 * @param bitmap 原始图片
	 * @param newWidth  新图片宽度
	 * @param newHeight 新图片高度
	 * @return 缩放后图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The x and y factors are independent, so the aspect ratio can change: 200x100 scaled to
		// 100x100 uses factors 0.5 and 1.0.
		matrix.postScale(((float) newWidth) / oldWidth, ((float) newHeight) / oldHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
	}

	/**
	 * 根据URL或者本地path识别二维码图片
	 *
	 * @param path     二维码图片，url或者本地路径
	 * @param callback 处理完结果回调
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public static void discernFromPath(String path, ResultCallback callback) {
		// A null or empty path is rejected with an exception before any work is done.
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException("discern path is empty !");
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			// A URL is downloaded and decoded on a new thread, so both callbacks run on that
			// background thread and not on the caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					try {
						// If the download throws, the error is logged and onFailed is called.
						bitmap = downloadBitmap(path);
						decodeWithCallback(bitmap, callback);
					} catch (Exception e) {
						Log.e(QRCodeManager.class.getSimpleName(), e.toString());
						if (callback != null) {
							callback.onFailed();
						}
					}
				}
			}).start();
		}
		else {
			// Local files are decoded synchronously; the first decodeFile call with
			// inJustDecodeBounds only fills outHeight and outWidth.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			int vw = 400;
			BitmapFactory.decodeFile(path, options);
			// Downsamples so the height lands near 400 px: outHeight 1600 gives 4; outHeight 300
			// truncates to 0, which the next line raises to 1.
			int sampleSize = (int) (options.outHeight / (float) vw);
			options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			decodeWithCallback(bitmap, callback);
		}
	}

	/**
	 * 下载图片
	 *
	 * @param url 图片URL
	 * @return bitmap bitmap
	 * @throws Exception the exception
	 */
	private static Bitmap downloadBitmap(String url) throws Exception {
		// The finally block closes the stream and disconnects whether decodeStream returns or
		// throws.
		HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
		InputStream inputStream = null;
		try {
			inputStream = httpURLConnection.getInputStream();
			return BitmapFactory.decodeStream(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			httpURLConnection.disconnect();
		}
	}

	/**
	 * Decode with callback.
	 *
	 * @param bitmap   the bitmap
	 * @param callback the callback
	 */
	private static void decodeWithCallback(Bitmap bitmap, ResultCallback callback) {
		// A new reader and new hints are built on every call, so calls share no decoder state.
		MultiFormatReader multiFormatReader = new MultiFormatReader();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);
		Vector<BarcodeFormat> decodeFormats = null;
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<>();
			decodeFormats.addAll(DecodeFormats.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormats.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
		}
		// Possible formats are the union of the 1D, QR and Data Matrix lists, and the character
		// set is UTF-8; decodeWithState then uses these hints from setHints.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		String characterSet = "utf-8";
		hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		multiFormatReader.setHints(hints);
		Result rawResult = null;
		try {
			// Any exception from decoding, including not found, checksum or format errors, is
			// logged and leaves rawResult null, which is reported as onFailed.
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new CameraBitmapSource(bitmap))));
		} catch (Exception e) {
			Log.e(QRCodeManager.class.getSimpleName(), e.toString());
		}
		if (rawResult != null) {
			if (callback != null) {
				callback.onSucceeded(bitmap, rawResult.getText());
			}
		} else {
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

	private static Bitmap scaleLogo(Bitmap logo, int width, int height) {
		if (logo == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Fits the logo inside one fifth of the code's width and height while keeping its aspect
		// ratio: a 500x500 code with a 200x100 logo gives min(100/200, 100/100) = 0.5, which
		// produces a 100x50 logo.
		float scaleFactor = Math.min(width * 1f / 5 / logo.getWidth(), height * 1f / 5 / logo.getHeight());
		matrix.postScale(scaleFactor, scaleFactor);
		return Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
	}

	/**
	 * 创建二维码
	 *
	 * @param text           二维码数据文本
	 * @param widthPix       二维码宽度
	 * @param heightPix      二维码高度
	 * @param logoBm         logoBm
	 * @return bitmap
	 */
	public static Bitmap createQrCodeWithLogo(String text, int widthPix, int heightPix, Bitmap logoBm) {
		// Returns null for empty text, and also below if encoding throws WriterException.
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			logoBm = scaleLogo(logoBm, widthPix, heightPix);
			// logo 居中放置，没有 logo 时区域为空
			int logoLeft = widthPix / 2;
			int logoTop = heightPix / 2;
			int logoWidth;
			int logoHeight;
			if (logoBm != null) {
				logoWidth = logoBm.getWidth();
				logoHeight = logoBm.getHeight();
				// Centres the scaled logo: for a 500 px wide code and a 100 px wide logo, logoLeft
				// = (500 - 100) / 2 = 200.
				logoLeft = (widthPix - logoWidth) / 2;
				logoTop = (heightPix - logoHeight) / 2;
			} else {
				logoWidth = 0;
				logoHeight = 0;
			}
			Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
			// Low error correction and zero margin make the modules fill the whole requested size.
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L); // 设置二维码容错性
			hst.put(EncodeHintType.MARGIN, 0); // 设置空白边距的宽度
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, widthPix, heightPix, hst); // 生成二维码矩阵信息
			int[] pixels = new int[widthPix * heightPix]; // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
			for (int y = 0; y < heightPix; y++) { // 从行开始迭代矩阵
				for (int x = 0; x < widthPix; x++) { // 迭代列
					// Inside the logo rectangle the logo's pixel is used; without a logo the
					// rectangle is 0x0, so every pixel takes the else branches.
					if (x >= logoLeft && x < logoLeft + logoWidth
							&& y >= logoTop && y < logoTop + logoHeight) {
						if (logoBm != null) {
							int pixel = logoBm.getPixel(x - logoLeft, y - logoTop);
							// A pixel value of 0 is fully transparent, so the QR module colour
							// underneath is drawn in its place and the code shows through.
							if (pixel == 0) {
								if (matrix.get(x, y)) {
									pixel = 0xff000000;
								} else {
									pixel = 0xffffffff;
								}
							}
							// Row-major layout: pixel (x, y) is stored at index y * widthPix + x,
							// the same stride passed to setPixels below.
							pixels[y * widthPix + x] = pixel;
						}
					} else if (matrix.get(x, y)) { // 记录黑块信息
						pixels[y * widthPix + x] = 0xff000000;
					} else {
						pixels[y * widthPix + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			return bitmap;
		} catch (WriterException e) {
			Log.e(QRCodeManager.class.getSimpleName(), e.toString());
		}
		return null;
	}

	/**
	 * Decodes only QR codes and returns null on empty path or when no code is found, its checksum
	 * fails, or its format is invalid.
	 */
	public static Result decodeQrFromFile(String imgFilePath) {
		if (TextUtils.isEmpty(imgFilePath)) {
			return null;
		}
		Result result = null;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only reads the bounds, and the bitmap it assigns is replaced by the
		// second decode.
		Bitmap bitmap = BitmapFactory.decodeFile(imgFilePath, options);
		options.inJustDecodeBounds = false;
		// Downsamples so the height lands near 200 px: outHeight 1000 gives inSampleSize 5, and
		// anything under 200 becomes 1.
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		options.inSampleSize = sampleSize;
		bitmap = BitmapFactory.decodeFile(imgFilePath, options);
		BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			result = reader.decode(binaryBitmap, hints);
		} catch (NotFoundException e) {
			Log.e(QRCodeManager.class.getSimpleName(), e.toString());
		} catch (ChecksumException e) {
			Log.e(QRCodeManager.class.getSimpleName(), e.toString());
		} catch (FormatException e) {
			Log.e(QRCodeManager.class.getSimpleName(), e.toString());
		}
		return result;
	}

	public static String urlDecode(String str) {
		try {
			// Returns null instead of throwing when the charset is not supported.
			str = URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(QRCodeManager.class.getSimpleName(), e.toString());
			str = null;
		}
		return str;
	}

	//群二维码解析
	public static String parseGroupId(String code) {
		if (code.contains("key=")) {
			// splitStr[1] is the text between the first "key=" and any later one.
			String[] splitStr = code.split("key=");
			String key = urlDecode(splitStr[1]);
			if (key != null) {
				String[] list = key.split(SEPARATOR);
				return list[1];
			}
		}
		return null;
	}

	//个人二维码解析
	public static String parseUserId(String code) {
		if (code.contains("key=")) {
			String[] splitStr = code.split("key=");
			String key = urlDecode(splitStr[1]);
			if (key != null) {
				String[] list = key.split(SEPARATOR);
				// Returns the third &-separated field of the decoded key.
				return list[2];
			}
		}
		return null;
	}

	//用于过滤传入的qrurl判断是否为创建群二维码返回的url
	//判定的标准是网址中是否含有 rce://group
	public static boolean isGroupQrCode(String code) {
		if (code.contains("key=")) {
			String[] splitStr = code.split("key=");
			if (urlDecode(splitStr[1]) != null && urlDecode(splitStr[1]) != null) {
				String key = urlDecode(splitStr[1]);
				return key.contains("rce://group");
			}
		}
		return false;
	}

	/**
	 * 加入群ID的二维码拼接方式
	 */
	public static String encodeJoinCode(String groupId, String hash) {
		try {
			// The whole string, prefix included, is URL-encoded, so "&" becomes %26;
			// parseGroupId's urlDecode reverses this before splitting on SEPARATOR.
			return URLEncoder.encode(GROUP_JOIN_PREFIX + groupId + SEPARATOR + hash, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(QRCodeManager.class.getSimpleName(), e.toString());
			return null;
		}
	}
}
