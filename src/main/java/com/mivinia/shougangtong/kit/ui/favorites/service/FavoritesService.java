/*
 * Adds a shared moment message to favorites in the background as a JobIntentService. Work arrives
 * through enqueue with the Message under the "moment_message" extra. Text content is added
 * straight away through FavoritesTask. For image content, a thumbnail is first written into a
 * per-session cache directory, and the ImageMessage's base64 and thumbnail URI are changed in
 * place before the favorite is built from that message. Success and failure are both reported with
 * a toast on the main thread, and content of any other type is ignored without a toast.
 */
package com.mivinia.shougangtong.kit.ui.favorites.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.internal.InternalFavoritesListInfo;

import io.rong.common.FileUtils;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.Collections;

public class FavoritesService extends JobIntentService {
    /**
     * Fixed job id passed to enqueueWork. The same id must be used for every enqueue of this
     * service class.
     */
    private static final int JOB_ID = 20180801;
    /**
     * Images wider or taller than this many pixels take the scaled-thumbnail path. thumbQuality is
     * passed to BitmapUtil.getThumbBitmap, and jpegQuality is the JPEG quality used when
     * recompressing.
     */
    private static int thumbMaxSize = 240;
    private static int thumbQuality = 100;
    private static int jpegQuality = 30;
    /**
     * Appended to the cache directory path, so thumbnails land in
     * <filesDir>/<hash>/image/thumbnail/<sentTime>.jpg.
     */
    private static final String THUMBNAIL_PATH = "/image/thumbnail/";
    private static final int SMALL_FILE_LIMIT = 1024 * 20;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Message message = (Message)intent.getParcelableExtra("moment_message");
        // Only TextMessage and ImageMessage content leads to a favorite; for any other content
        // nothing is added and no toast is shown.
        if(message.getContent() instanceof TextMessage) {
            FavoritesTask.getInstance().addFavorites(Collections.singletonList(FavoritesMessageUtils.buildMomentFavorites(getApplicationContext(), message)), new SimpleResultCallback<InternalFavoritesListInfo>() {
                @Override
                public void onSuccessOnUiThread(InternalFavoritesListInfo data) {
                    // The toast is posted to a Handler on the main looper, so it appears on the
                    // main thread whichever thread runs the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getApplication().getString(R.string.rce_favorites_message_success), Toast.LENGTH_SHORT).show();
                        }
                    }
                    );
                }

                @Override
                public void onFailOnUiThread(RceErrorCode error) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getApplication().getString(R.string.rce_favorites_message_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                    );
                }
            });
        } else if(message.getContent() instanceof ImageMessage){
            // This call changes the message's ImageMessage content in place, so it must run before
            // buildMomentFavorites reads the message. It fails silently, in which case the
            // favorite is still added with whatever fields had already been set.
            generateThumbnail(message, (ImageMessage) message.getContent());
            FavoritesTask.getInstance().addFavorites(Collections.singletonList(FavoritesMessageUtils.buildMomentFavorites(getApplicationContext(), message)), new SimpleResultCallback<InternalFavoritesListInfo>() {
                @Override
                public void onSuccessOnUiThread(InternalFavoritesListInfo data) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getApplication().getString(R.string.rce_favorites_message_success), Toast.LENGTH_SHORT).show();
                        }
                    }
                    );
                }
                @Override
                public void onFailOnUiThread(RceErrorCode error) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getApplication().getString(R.string.rce_favorites_message_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                    );
                }
            });
        }
    }

    /**
     * The directory name is the hashed concatenation of the current user id and token, so each
     * login session writes thumbnails to its own folder under the app's files directory.
     */
    public Uri getCacheUri() {
        String userId = com.mivinia.shougangtong.lib.SessionManager.getInstance().getUserId();
        String token = com.mivinia.shougangtong.lib.SessionManager.getInstance().getToken();
        String path = computeMd5(userId, token);
        Uri uri = Uri.parse(getApplication().getFilesDir().getAbsolutePath() + File.separator + path);
        return uri;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chooses a thumbnail strategy from the image bounds and MIME type, then stores the resulting
     * bytes as base64 and as a cached file on the content. Every exception is caught and ignored,
     * which can leave the content partly updated.
     */
    private void generateThumbnail(Message message, ImageMessage content) {
        try {
            ImageMessage name = (ImageMessage)message.getContent();
            // take the path part of the file URI, without the "file://" scheme
            String filePath = name.getLocalPath().getPath();
            Uri cacheUri = this.getCacheUri();
            String name1 = message.getSentTime() + ".jpg";
            Bitmap bitmap = null;
            BitmapFactory.Options mThumbnailOptions = new BitmapFactory.Options();
            mThumbnailOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the width, height and MIME type are read, so no
            // pixel memory is used for this check.
            BitmapFactory.decodeFile(filePath, mThumbnailOptions);
            String mime = mThumbnailOptions.outMimeType;
            // An image over 240 pixels on either side, such as 1080x720, is scaled down from the
            // content's thumbnail URI, not from the local file path.
            if(mThumbnailOptions.outWidth > thumbMaxSize || mThumbnailOptions.outHeight > thumbMaxSize) {
                bitmap = BitmapUtil.getThumbBitmap(this, content.getThumUri(), thumbMaxSize, thumbQuality);
                if(bitmap == null) {
                    // If the scaled bitmap cannot be produced, the content is left unchanged.
                    return;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream);
                byte[] thumbPath = stream.toByteArray();
                content.setBase64(Base64.encodeToString(thumbPath, 2));
                stream.close();
                FileUtils.byte2File(thumbPath, cacheUri.toString()+ THUMBNAIL_PATH, name1);
                content.setThumUri(Uri.parse("file://" + cacheUri.toString()+ THUMBNAIL_PATH + name1));
                if(!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                String thumbPath1;
                byte[] bytes1;
                ByteArrayOutputStream os;
                byte[] buf;
                // 0: gif, 1: webp, -1: other formats
                byte option1 = -1;
                // Switching on hashCode is only a pre-filter. Each case re-checks with equals, so
                // another string with the same hash stays -1.
                switch(mime.hashCode()) {
                    case -1487018032:
                        if(mime.equals("image/webp")) {
                            option1 = 1;
                        }
                        break;
                    case -879267568:
                        if(mime.equals("image/gif")) {
                            option1 = 0;
                        }
                        break;
                }

                switch(option1) {
                    // A small GIF or WebP is fully decoded and re-encoded as JPEG at quality 100
                    // without scaling, so the thumbnail is stored as JPEG.
                    case 0:
                    case 1:
                        BitmapFactory.Options thumb1 = new BitmapFactory.Options();
                        thumb1.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(filePath, thumb1);
                        os = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        buf = os.toByteArray();
                        os.close();
                        if(buf != null) {
                            content.setBase64(Base64.encodeToString(buf, 2));
                            thumbPath1 = cacheUri.toString()+ THUMBNAIL_PATH;
                            FileUtils.byte2File(buf, thumbPath1, name1);
                            content.setThumUri(Uri.parse("file://" + thumbPath1 + name1));
                        }

                        if(!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        break;
                    default:
                        File file = new File(filePath);
                        // Files over 20480 bytes are recompressed at jpegQuality with the target
                        // size set to their own longer side. A 200x150 file of 50 KB is requested
                        // at 200, so its dimensions are kept while the bytes shrink.
                        if(FileUtils.getFileSize(file) > 20480L) {
                            int size = mThumbnailOptions.outWidth > mThumbnailOptions.outHeight?mThumbnailOptions.outWidth:mThumbnailOptions.outHeight;
                            bitmap = BitmapUtil.getThumbBitmap(this, content.getThumUri(), size, thumbQuality);
                            if(bitmap != null) {
                                ByteArrayOutputStream os1 = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, os1);
                                bytes1 = os1.toByteArray();
                                content.setBase64(Base64.encodeToString(bytes1, 2));
                                os1.close();
                                FileUtils.byte2File(bytes1, cacheUri.toString()+ THUMBNAIL_PATH, name1);
                                content.setThumUri(Uri.parse("file://" + cacheUri.toString()+ THUMBNAIL_PATH + name1));
                                if(!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        } else {
                            // Files of 20480 bytes or less are used as they are: their raw bytes
                            // become the base64 payload, and the file is copied into the cache.
                            bytes1 = FileUtils.file2byte(file);
                            if(bytes1 != null) {
                                // Base64 is set even if the copy fails. The thumbnail URI is set
                                // only when the copy returns a file.
                                content.setBase64(Base64.encodeToString(bytes1, 2));
                                thumbPath1 = cacheUri.toString()+ THUMBNAIL_PATH;
                                File newPath = FileUtils.copyFile(file, thumbPath1, name1);
                                if(newPath != null) {
                                    content.setThumUri(Uri.parse("file://" + thumbPath1 + name1));
                                }
                            }
                        }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Joins the arguments in order, takes the MD5 digest of the default-charset bytes, and
     * Base64-encodes the result. It then drops '=', maps '+' to '-' and '/' to '_', and removes
     * newlines, so the 16-byte digest becomes a 22-character, path-friendly name. A null argument
     * is appended as the text "null", and any exception gives an empty string.
     */
    public static String computeMd5(String... strings) {
        try {
            StringBuilder builder = new StringBuilder();
            for (String str : strings) {
                builder.append(str);
            }

            MessageDigest algorithm1 = MessageDigest.getInstance("MD5");
            algorithm1.update(builder.toString().getBytes());
            byte[] mac = algorithm1.digest();
            byte[] encode = Base64.encode(mac, 2);
            return (new String(encode)).replace("=", "").replace("+", "-").replace("/", "_").replace("\n", "");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The entry point for callers, who must put the Message in the intent under "moment_message"
     * before enqueuing.
     */
    public static void enqueue(Context context, Intent work) {
        JobIntentService.enqueueWork(context, FavoritesService.class, JOB_ID, work);
    }
}
