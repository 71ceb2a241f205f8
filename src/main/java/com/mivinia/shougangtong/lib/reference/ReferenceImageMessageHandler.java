/*
 * Keeps the image quoted inside a ReferenceMessage as files under the media save directory, named
 * after the message, in a thumbnail folder and a local-image folder. On decode it points the
 * quoted ImageMessage's local Uri at an already saved local file, writes its Base64 thumbnail to
 * disk when no file exists yet, then points the thumbnail Uri at that file and drops the Base64.
 * On encode it makes sure a thumbnail file exists, puts its bytes into the Base64 field, and
 * copies or downscales the local image into the local folder. The size and quality fields are
 * static, so every instance shares them, and encodeMessage may overwrite imageQuality and
 * imageSize from resources.
 */
package com.mivinia.shougangtong.lib.reference;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.MessageHandler;
import io.rong.message.utils.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReferenceImageMessageHandler extends MessageHandler<ReferenceMessage> {
    private static final String TAG = "ReferenceImageMessageHandler";

    /**
     * Longest-side limit in pixels for the local image on encode; encodeMessage may replace it
     * with the "rc_image_size" integer resource, and the new value then holds for every later
     * call.
     */
    private static int imageSize = 960;
    private static int imageQuality = 85;
    /**
     * A thumbnail whose width or height exceeds thumbSize is rebuilt by BitmapUtil.getThumbBitmap
     * with thumbSize and thumbHeight as its bounds.
     */
    private static int thumbSize = 240;
    private static int thumbHeight = 100;
    private static int thumbQuality = 30;

    /**
     * Both paths are appended to the save Uri string, and files inside them are named "<id>.jpg".
     */
    private static final String localDirPath = "/image/local/";
    private static final String thumbDirPath = "/image/thumbnail/";
    /**
     * 20 * 1024 = 20480 bytes; thumbnails within thumbSize but larger than this on disk are
     * re-encoded rather than copied.
     */
    private static final int maxThumbFileSize = 20 * 1024;

    public ReferenceImageMessageHandler(Context context) {
        super(context);
    }

    /**
     * Reads only the bounds, so no pixels are allocated; BitmapFactory leaves outWidth at -1 when
     * it cannot parse the data. Null or empty input counts as not an image, so a failed Base64
     * decode that leaves img null ends up here as false.
     */
    private static boolean isImageFile(byte[] imgData) {
        boolean isImg = false;
        if (null != imgData && imgData.length != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
            if (options.outWidth != -1) {
                isImg = true;
            }
        }
        return isImg;
    }

    @Override
    public void decodeMessage(Message message, ReferenceMessage referenceMessage) {
        // Quoted content that is missing, or is not an ImageMessage, is left untouched.
        if (message == null || referenceMessage == null || referenceMessage.getReferenceContent() == null) return;

        MessageContent referenceContent = referenceMessage.getReferenceContent();
        if (!(referenceContent instanceof ImageMessage)) return;
        ImageMessage imageMessage = (ImageMessage) referenceContent;

        Uri savePath = NativeClient.getInstance().obtainMediaFileSavedUri();
        // Message id 42 gives "42.jpg"; an id of 0 falls back to the sent time. encodeMessage
        // names its files from getMessageId alone, with no such fallback.
        String messageId = message.getMessageId() + ".jpg";
        if (message.getMessageId() == 0) {
            messageId = message.getSentTime() + ".jpg";
        }
        String thumbDir = savePath.toString() + thumbDirPath;
        String localDir = savePath.toString() + localDirPath;

        // The local Uri is cleared first, so after decode it is non-null only when the local file
        // exists on this device.
        imageMessage.setLocalUri(null);
        File localfile = new File(localDir + messageId);
        if (localfile.exists()) {
            imageMessage.setLocalUri(Uri.parse("file://" + localDir + messageId));
        }

        File tfile = new File(thumbDir + messageId);

        // The thumbnail is written only when Base64 data is present and no file is there yet; an
        // existing file is kept as it is.
        if (!TextUtils.isEmpty(imageMessage.getBase64()) && !tfile.exists()) {
            byte[] img = null;
            try {
                img = Base64.decode(imageMessage.getBase64(), Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                RLog.e(TAG, "afterDecodeMessage Not Base64 Content!");
            }
            // Returning here skips the Uri update and the clearing below, so the content keeps its
            // Base64 string.
            if (!isImageFile(img)) {
                RLog.e(TAG, "afterDecodeMessage Not Image File!");
                return;
            }
            FileUtils.byte2File(img, thumbDir, messageId);
        }
        // Also reached when Base64 was empty, so the Uri then names the path whether or not a file
        // exists there.
        imageMessage.setThumUri(Uri.parse("file://" + thumbDir + messageId));
        // After decode the thumbnail bytes live only in the file, not in the message content.
        imageMessage.setBase64(null);
    }

    /**
     * 对上传的image影响：
     *
     * 增加了imageMessage的base64属性，base64对应的内容是thumUri的缩略图内容
     */
    @Override
    public void encodeMessage(Message message) {
        if (!(message.getContent() instanceof ReferenceMessage)) return;

        ReferenceMessage referenceMessage = (ReferenceMessage) message.getContent();

        if (referenceMessage.getReferenceContent() == null || !(referenceMessage.getReferenceContent() instanceof ImageMessage))
            return;

        ImageMessage content = (ImageMessage) referenceMessage.getReferenceContent();
        Uri savePath = NativeClient.getInstance().obtainMediaFileSavedUri();
        String fileName = message.getMessageId() + ".jpg";
        // These bounds-only options serve both the thumbnail read and the local-image read; each
        // decodeFile call overwrites outWidth, outHeight and outMimeType.
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        Resources resources = getContext().getResources();
        // A missing resource makes getIdentifier return 0 and getInteger throw NotFoundException,
        // which is swallowed so the previous static values stay. If quality is found but size is
        // not, only quality changes.
        try {
            int id = resources.getIdentifier("rc_image_quality", "integer", getContext().getPackageName());
            imageQuality = resources.getInteger(id);
            id = resources.getIdentifier("rc_image_size", "integer", getContext().getPackageName());
            imageSize = resources.getInteger(id);
        } catch (Resources.NotFoundException e) {

        }

        if (content.getThumUri() != null && content.getThumUri().getScheme() != null && content.getThumUri().getScheme().equals("file")) {
            File tfile = new File(savePath.toString() + thumbDirPath + fileName);
            // A thumbnail already saved under this message's name is reused, and its raw bytes
            // become the Base64 payload.
            if (tfile.exists()) {

                content.setThumUri(Uri.parse("file://" + savePath.toString() + thumbDirPath + fileName));
                byte[] tm = FileUtils.file2byte(tfile);
                if (tm != null) {
                    content.setBase64(Base64.encodeToString(tm, Base64.NO_WRAP));
                }
            } else {
                try {
                    String thumbUri = content.getThumUri().toString().substring(5);

                    RLog.d(TAG, "beforeEncodeMessage Thumbnail not save yet! " + thumbUri);
                    BitmapFactory.decodeFile(thumbUri, options);
                    String mimeType = options.outMimeType;
                    RLog.d(TAG, "Image format:" + mimeType);

                    // Three cases: either side over thumbSize is scaled down; within bounds and
                    // not GIF goes through a size check; a small GIF is re-encoded as JPEG at
                    // quality 100.
                    if (options.outWidth > thumbSize || options.outHeight > thumbSize) {
                        Bitmap bitmap;
                        bitmap = BitmapUtil.getThumbBitmap(this.getContext(), content.getThumUri(), thumbSize, thumbHeight);
                        if (bitmap != null) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, thumbQuality, bos);
                            byte[] tm = bos.toByteArray();
                            content.setBase64(Base64.encodeToString(tm, Base64.NO_WRAP));
                            bos.close();
                            // Writing the file into the thumbnail folder means a later encode of
                            // the same message takes the tfile.exists branch above.
                            FileUtils.byte2File(tm, savePath.toString() + thumbDirPath, fileName);
                            content.setThumUri(Uri.parse("file://" + savePath.toString() + thumbDirPath + fileName));
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    } else if (!mimeType.equals("image/gif")) {
                        File file = new File(thumbUri);
                        // Example: a 200x150 file of 30 KB exceeds 20480 bytes, so it is
                        // re-encoded at thumbQuality with 200, the longer side, as the size bound.
                        if (FileUtils.getFileSize(file) > maxThumbFileSize) {
                            int size = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
                            Bitmap bitmap = BitmapUtil.getThumbBitmap(this.getContext(), content.getThumUri(), size, thumbHeight);
                            if (bitmap != null) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, thumbQuality, bos);
                                byte[] tm = bos.toByteArray();
                                content.setBase64(Base64.encodeToString(tm, Base64.NO_WRAP));
                                bos.close();
                                FileUtils.byte2File(tm, savePath.toString() + thumbDirPath, fileName);
                                content.setThumUri(Uri.parse("file://" + savePath.toString() + thumbDirPath + fileName));
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        } else {
                            // A small file is sent byte for byte; the thumbnail Uri changes only
                            // when copyFile returns non-null.
                            byte[] tm = FileUtils.file2byte(file);
                            if (tm != null) {
                                content.setBase64(Base64.encodeToString(tm, Base64.NO_WRAP));
                                String thumbPath = savePath.toString() + thumbDirPath;
                                if (FileUtils.copyFile(file, thumbPath, fileName) != null) {
                                    content.setThumUri(Uri.parse("file://" + thumbPath + fileName));
                                }
                            }
                        }
                    } else {
                        // small GIF thumbnails are re-encoded as JPEG
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A full decode is needed here because the shared options only read bounds
                        // and hold no pixels.
                        opts.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(thumbUri, opts);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        byte[] tm = bos.toByteArray();
                        bos.close();
                        if (tm != null) {
                            content.setBase64(Base64.encodeToString(tm, Base64.NO_WRAP));
                            FileUtils.byte2File(tm, savePath.toString() + thumbDirPath, fileName);
                            content.setThumUri(Uri.parse("file://" + savePath.toString() + thumbDirPath + fileName));
                        }
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    RLog.e(TAG, "beforeEncodeMessage Thumbnail generation failed: " + e.toString());
                }
            }

        }

        // The local image is handled only for file: Uris: it is reused when already saved,
        // otherwise downscaled or copied.
        if (content.getLocalUri() != null && content.getLocalUri().getScheme() != null && content.getLocalUri().getScheme().equals("file")) {
            File file = new File(savePath.toString() + localDirPath + fileName);
            if (file.exists()) {

                content.setLocalUri(Uri.parse("file://" + savePath.toString() + localDirPath + fileName));

            } else {
                try {
                    String localUri = content.getLocalUri().toString().substring(5);
                    BitmapFactory.decodeFile(localUri, options);

                    // Downscaling happens only when a side exceeds imageSize and the image is not
                    // marked full; e.g. 3000x2000 against 960 is resized, with 960 passed as both
                    // bounds.
                    if ((options.outWidth > imageSize || options.outHeight > imageSize) && !content.isFull()) {

                        Bitmap bitmap;
                        bitmap = BitmapUtil.getResizedBitmap(this.getContext(), content.getLocalUri(), imageSize, imageSize);

                        if (bitmap != null) {
                            String localDir = savePath.toString() + localDirPath;
                            File dir = new File(localDir);
                            // FileOutputStream needs the folder to exist; the thumbnail paths go
                            // through FileUtils helpers that take the folder as an argument.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            File f = new File(localDir + fileName);
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, bos);

                            // Closing flushes the buffered JPEG bytes to the file before the Uri
                            // is pointed at it.
                            bos.close();
                            content.setLocalUri(Uri.parse("file://" + localDir + fileName));
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }

                    } else {
                        File tfile = new File(localUri);
                        // This path covers images within imageSize and full images; the Uri
                        // changes only when the copy succeeds.
                        if (FileUtils.copyFile(tfile, savePath.toString() + localDirPath, fileName) != null) {
                            content.setLocalUri(Uri.parse("file://" + savePath.toString() + localDirPath + fileName));
                        }
                    }
                } catch (IOException e) {
                    RLog.e(TAG, "beforeEncodeMessage IOException");
                }
            }
        }
    }
}
