/*
 * Drives image selection through other apps: it starts the gallery picker, the camera or the
 * system crop activity with startActivityForResult. The host Activity must forward its
 * onActivityResult to this object, which reports back through CropListener. Camera and crop output
 * go to one FileProvider URI in the app cache directory. ensureOutputUri creates that URI lazily
 * and later calls reuse it until setOutputUri or clearCropCache resets it, so the same instance
 * must handle both the launch and its result. After a crop, a 150-pixel JPEG thumbnail is also
 * written. Static helpers decode bitmaps turned upright by their EXIF orientation.
 */
package com.mivinia.shougangtong.kit.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.mivinia.shougangtong.kit.R;

import io.rong.common.FileUtils;
import io.rong.imkit.utilities.RongUtils;
import io.rong.message.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImagePicker
{
    /**
     * Request codes passed to startActivityForResult; the caller must hand them back unchanged so
     * onActivityResult can tell the three flows apart.
     */
    public static final int REQUEST_CROP = 2;
    public static final int REQUEST_CAMERA = 3;
    public static final int REQUEST_ALBUM = 4;
    private final String TAG = ImagePicker.class.getSimpleName();
    /**
     * Edge lengths in pixels of the square crop output and of the thumbnail; both also appear in
     * the generated file names.
     */
    private final int cropSize = 600, thumbSize = 150;
    /**
     * outputUri is the shared camera and crop target; cropUri remembers the last thumbnail written
     * by saveThumbnail.
     */
    private Uri outputUri, cropUri;
    private String fileName;
    private CropListener listener;
    // When true, picked or captured images are returned without launching the crop activity
    private boolean cropEnabled = false;
    private String seed;
    /**
     * JPEG qualities for thumbnails: decodeQuality is passed to BitmapUtil when decoding, and
     * compressQuality is used when re-encoding.
     */
    private static int decodeQuality = 60;
    private static int compressQuality = 50;

    public ImagePicker(CropListener listener)
    {
        this.listener = listener;
    }

    /**
     * Uses fileName when it is set, otherwise an MD5 of the current time plus seed, so unnamed
     * pickers get a fresh name on each call. For example, fileName "avatar" gives
     * "avatar150X150.jpg". The activity argument is not read.
     */
    private String buildSmallFileName(Activity activity)
    {
        String name;
        if( TextUtils.isEmpty(fileName) )
        {
            String raw = String.valueOf(System.currentTimeMillis()) + seed;
            name = RongUtils.md5(raw);
        }
        else
        {
            name = fileName;
        }

        return name + thumbSize + "X" + thumbSize + ".jpg";
    }

    private Uri ensureOutputUri(Activity activity)
    {
        // Once created, the URI is reused, so repeated calls within one flow point at the same
        // file.
        if( outputUri != null )
        {
            return outputUri;
        }
        String name;
        if( TextUtils.isEmpty(fileName) )
        {
            String raw = String.valueOf(System.currentTimeMillis()) + seed;
            name = RongUtils.md5(raw);
        }
        else
        {
            name = fileName;
        }

        // For example, "avatar" becomes "avatar600X600.jpg".
        name = name + cropSize + "X" + cropSize + ".jpg";

        File file = new File(activity.getCacheDir(), name);

        // getUriForFile needs a FileProvider registered under this authority whose configured
        // paths cover the cache directory.
        outputUri = FileProvider.getUriForFile(activity.getApplicationContext(),
                activity.getApplicationContext().getPackageName() + ".FileProvider", file);

        return outputUri;
    }

    public void setFileName(String name)
    {
        this.fileName = name;
    }

    public void setSeed(String seed)
    {
        this.seed = seed;
    }

    @SuppressLint("InlinedApi")
    public void pickFromAlbum(Activity activity)
    {
        try
        {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
            photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            // Returns silently when no app handles the pick, so the listener hears nothing in that
            // case.
            if( !isIntentResolvable(activity, photoPickerIntent) )
            {
                return;
            }

            activity.startActivityForResult(photoPickerIntent, REQUEST_ALBUM);
        }
        catch( Exception e )
        {
        }

    }

    public Uri getOutputUri()
    {
        return outputUri;
    }

    public void setOutputUri(Uri outputUri)
    {
        this.outputUri = outputUri;
    }

    public void takePhoto(Activity activity)
    {
        try
        {
            Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoPickerIntent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            Uri outputUri = ensureOutputUri(activity);
            // The camera app writes through a content URI it does not own, so each app that can
            // handle the capture intent is first granted write access.
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(photoPickerIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for( ResolveInfo resolveInfo : resInfo )
            {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, ensureOutputUri(activity));
            if( !isIntentResolvable(activity, photoPickerIntent) )
            {
                return;
            }

            activity.startActivityForResult(photoPickerIntent, REQUEST_CAMERA);
        }
        catch( Exception e )
        {
            // Any exception while preparing or launching, including the FileProvider lookup, is
            // reported as a cancel. The unresolvable case above instead returns without notifying
            // the listener.
            if( listener != null )
            {
                listener.onCancel();
            }
        }
    }

    private boolean cropImage(Activity activity, Uri uri)
    {
        // Uses the non-public camera crop action. When no app handles it, the method returns false
        // and callers report a cancel.
        Intent cropImageIntent = new Intent("com.android.camera.action.CROP");
        cropImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        cropImageIntent.setDataAndType(uri, "image/*");
        cropImageIntent.putExtra("crop", "true");
        cropImageIntent.putExtra("aspectX", 1);
        cropImageIntent.putExtra("aspectY", 1);
        cropImageIntent.putExtra("outputX", cropSize);
        cropImageIntent.putExtra("outputY", cropSize);
        cropImageIntent.putExtra("scale", true);
        cropImageIntent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the cropped image is written to EXTRA_OUTPUT instead of coming
        // back in the result Intent. For camera photos this is the same URI as the input, so the
        // crop overwrites the capture.
        cropImageIntent.putExtra("return-data", false);
        cropImageIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        Uri outputUri = ensureOutputUri(activity);
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(cropImageIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for( ResolveInfo resolveInfo : resInfo )
        {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        cropImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        if( !isIntentResolvable(activity, cropImageIntent) )
        {
            return false;
        }

        try
        {
            activity.startActivityForResult(cropImageIntent, REQUEST_CROP);
            return true;
        }
        catch( Exception e )
        {
            return false;
        }
    }

    /**
     * Protected so that a subclass can change how availability is judged. It returns true when at
     * least one activity matches with MATCH_DEFAULT_ONLY.
     */
    protected boolean isIntentResolvable(Activity activity, Intent intent)
    {
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // Without a listener, results are dropped entirely, including the crop step for camera and
        // album results.
        if( listener == null )
        {
            return;
        }
        switch( requestCode )
        {
            case REQUEST_CROP:
                if( resultCode == Activity.RESULT_OK )
                {
                    // Maps the FileProvider URI to its file in the cache dir by display name. The
                    // listener gets the thumbnail URI first and the full-size file path second.
                    String path = resolveCachePath(activity, outputUri);

                    File cropFile = new File(path);
                    if( cropFile.exists() )
                    {
                        Uri smallCropUri = saveThumbnail(activity, Uri.parse("file://" + path));
                        listener.onResult(smallCropUri, Uri.parse(path));
                        return;
                    }
                }
                break;

            case REQUEST_CAMERA:
                // A cancelled capture ends silently; onCancel is not called here.
                if( resultCode != Activity.RESULT_OK )
                {
                    break;
                }
                // In this branch the captured file is returned as it is. The other branch sends it
                // on to the crop activity and calls onCancel only if that activity cannot start.
                if( isCropEnabled() )
                {
                    String path = resolveCachePath(activity.getApplicationContext(), ensureOutputUri(activity));
                    File file = new File(path);
                    if( file.exists() )
                    {
                        listener.onResult(ensureOutputUri(activity), null);
                    }
                }
                else
                {
                    String path = resolveCachePath(activity.getApplicationContext(), ensureOutputUri(activity));
                    File file = new File(path);
                    if( file.exists() )
                    {
                        if( cropImage(activity, ensureOutputUri(activity)) )
                        {
                            return;
                        }
                        listener.onCancel();
                    }
                }

                break;

            case REQUEST_ALBUM:
                // resultCode is not checked for album results; only the presence of data decides.
                // A result without data returns silently in this branch and calls onCancel in the
                // other.
                if( isCropEnabled() )
                {
                    if( data == null || data.getData() == null )
                    {
                        return;
                    }
                    listener.onResult(data.getData(), null);
                }
                else
                {
                    if( data == null || data.getData() == null || !cropImage(activity, data.getData()) )
                    {
                        listener.onCancel();
                    }
                }
                break;

            default:
        }
    }

    public static boolean isSdCardMounted()
    {
        // True only in the MEDIA_MOUNTED state; a read-only mount does not count as mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private Uri saveThumbnail(Activity activity, Uri originUri)
    {
        try
        {
            // Decodes a 150-pixel thumbnail and re-encodes it at quality 50. When decoding gives
            // null or writing throws IOException, the field keeps its earlier value, so the result
            // may be null or a thumbnail from a previous call.
            Bitmap thumbBitmap = BitmapUtil.getThumbBitmap(activity, originUri, thumbSize, decodeQuality);

            if( thumbBitmap != null )
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
                byte[] bitmapByte = baos.toByteArray();
                baos.close();
                Uri cacheUri = Uri.parse(activity.getCacheDir().getPath());

                String smallFileName = buildSmallFileName(activity);

                File smallFile = FileUtils.byte2File(bitmapByte, cacheUri.toString(), smallFileName);

                cropUri = Uri.parse(smallFile.getPath());

                // The bitmap is only needed for its bytes, so it is recycled once they are
                // written.
                if( !thumbBitmap.isRecycled() )
                {
                    thumbBitmap.recycle();
                }
            }
        }
        catch( IOException e )
        {
        }

        return cropUri;
    }

    public boolean isCropEnabled()
    {
        return cropEnabled;
    }

    public static int readExifRotation(Context context, Uri path)
    {
        int degree = 0;
        try
        {
            // Any failure, such as a path that cannot be resolved or read, leaves the degree at 0.
            String realPath = FilePreviewUtils.getPath(path, context.getContentResolver());
            ExifInterface exifInterface = new ExifInterface(realPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Every orientation other than undefined, normal, 180 and 270 is treated as 90
            switch( orientation )
            {
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 90;
                    break;
            }
        }
        catch( Exception e )
        {
        }

        return degree;
    }

    public String saveThumbnailPath(Activity activity, Uri originUri)
    {
        String path = null;
        try
        {
            // Unlike saveThumbnail, this method decodes at the 600-pixel crop size, compresses at
            // quality 30 and leaves cropUri untouched. It writes under the same name from
            // buildSmallFileName, so with a fixed fileName it replaces the file saveThumbnail
            // wrote. It returns null on any failure.
            Bitmap thumbBitmap = BitmapUtil.getThumbBitmap(activity, originUri, cropSize, decodeQuality);

            if( thumbBitmap != null )
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int compress = 30;
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, compress, baos);
                byte[] bitmapByte = baos.toByteArray();
                baos.close();
                Uri cacheUri = Uri.parse(activity.getCacheDir().getPath());

                String smallFileName = buildSmallFileName(activity);

                File smallFile = FileUtils.byte2File(bitmapByte, cacheUri.toString(), smallFileName);
                path = smallFile.getPath();
                if( !thumbBitmap.isRecycled() )
                {
                    thumbBitmap.recycle();
                }
            }
        }
        catch( Exception e )
        {
        }
        return path;
    }

    public boolean clearCropCache(Uri cropUri)
    {
        if( cropUri == null )
        {
            return false;
        }

        // The URI's path component is used as a file path, which fits the bare-path URIs made by
        // saveThumbnail.
        File file = new File(cropUri.getPath());
        if( file.exists() )
        {
            boolean deleted = file.delete();
            if( deleted )
            {
                Log.i(TAG, "Cached crop file cleared.");
            }

            // Clearing the matching field makes ensureOutputUri build a new URI next time, and
            // this happens whether or not the file existed. The method returns true only when a
            // file was actually deleted.
            if( cropUri.equals(this.outputUri) )
            {
                this.outputUri = null;
            }
            else if( cropUri.equals(this.cropUri) )
            {
                this.cropUri = null;
            }

            return deleted;
        }
        else
        {
            Log.w(TAG, "Trying to clear cached crop file but it does not exist.");
            if( cropUri.equals(this.outputUri) )
            {
                this.outputUri = null;
            }
            else if( cropUri.equals(this.cropUri) )
            {
                this.cropUri = null;
            }
            return false;
        }
    }

    public CropListener getListener()
    {
        return listener;
    }

    public void setListener(CropListener listener)
    {
        this.listener = listener;
    }

    public void setCropEnabled(boolean cropEnabled)
    {
        this.cropEnabled = cropEnabled;
    }

    public static Bitmap decodeRotated(Uri imageUri, Context context, int targetWidth, int targetHeight)
    {
        String path = FilePreviewUtils.getPath(imageUri, context.getContentResolver());
        // The bitmap is decoded scaled to the target size before rotation. The result is null when
        // decoding fails or when rotation runs out of memory.
        Bitmap bitmap = FilePreviewUtils.decodeBitmap(path, targetWidth, targetHeight);
        int degree = readExifRotation(context, imageUri);
        Matrix m = new Matrix();
        m.setRotate(degree);

        if( bitmap == null )
        {
            return null;
        }

        Bitmap rotated = null;
        try
        {
            // Filtered rotation by the EXIF angle; for example, a 90-degree tag turns a 400x300
            // bitmap into 300x400.
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        catch( OutOfMemoryError e )
        {
        }

        return rotated;
    }

    public static Bitmap decodeDefault(Uri imageUri, Context context)
    {
        // Both edges come from the same dimension resource, so the target box is square.
        return decodeRotated(imageUri, context, (int) context.getResources().getDimension(R.dimen.rce_dimen_size_60), (int) context.getResources().getDimension(R.dimen.rce_dimen_size_60));
    }

    public String resolveCachePath(Context context, Uri uri)
    {
        // For example, a URI ending in "/cache/abc600X600.jpg" gives the fallback name
        // "abc600X600.jpg". A DISPLAY_NAME from the provider replaces it when the query returns a
        // row.
        String cachePath = uri.toString();

        String macthStr = "/";
        String fileName = cachePath.substring(cachePath.lastIndexOf(macthStr) + 1);
        final String[] filePathColumn = {MediaStore.MediaColumns.DISPLAY_NAME};
        final Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, filePathColumn, null, null, null);
        if( cursor != null )
        {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // The count check guards getString, since moveToFirst fails on an empty cursor.
            if( columnIndex >= 0 && cursor.getCount() > 0 )
            {
                fileName = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        File dir = context.getCacheDir();
        File cacheFile = new File(dir, fileName);
        // The result always lies under this context's cache dir, whatever directory the URI named,
        // and the file may not exist, so callers check exists().
        cachePath = cacheFile.getAbsolutePath();

        return cachePath;
    }

    public interface CropListener
    {
        void onCancel();

        /**
         * After a crop, originUri is the thumbnail and cropUri is the full-size path. On the paths
         * without a crop, originUri is the image and cropUri is null.
         */
        void onResult(Uri originUri, Uri cropUri);
    }
}
