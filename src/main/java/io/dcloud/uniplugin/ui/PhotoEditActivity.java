/*
 * Hosts an Android screen where the user crops, rotates and tunes the saturation and contrast of
 * one image file passed in through the launching Intent, then saves and compresses it. onCreate
 * copies the source into a sibling working file (tmpPath) on a worker thread and posts
 * CODE_HANDLE_PHOTO, so that handleMessage can load the decoded bitmap into the CropImageView on
 * the main thread. Rotation buttons and the seek bar change only the view and the shared
 * colorMatrix. The save button crops the image, writes the colored pixels to tmpPath off the main
 * thread, then posts CODE_REDUCE_PHOTO, whose handler compresses the file and reports the final
 * path through the DCUniMPJSCallback. The back key, the back button and a failed save delete the
 * working file and send a "photoResult" message with code 0 through deleteSaveFile.
 */
package io.dcloud.uniplugin.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.uniplugin.compress.CompressConfig;
import io.dcloud.uniplugin.compress.CompressImage;
import io.dcloud.uniplugin.compress.CompressImageImpl;
import io.dcloud.uniplugin.model.TImage;
import io.dcloud.uniplugin.utils.HBuilderUtils;
import io.dcloud.uniplugin.utils.ImageUtils;
import io.dcloud.uniplugin.utils.MyConstant;
import io.dcloud.uniplugin.utils.PhotoUtils;
import io.dcloud.uniplugin.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

import uni.dcloud.io.uniplugin_module.R;

/**
 * The activity is its own seek bar, click and Handler.Callback listener, so UI events and worker
 * completions all return to this object. The Handler built in onCreate uses the main looper, which
 * is why worker threads post message codes instead of touching views.
 */
public class PhotoEditActivity extends Activity implements SeekBar.OnSeekBarChangeListener, Handler.Callback, View.OnClickListener {

    CropImageView crop_image_view;
    /**
     * ll_turn holds the two turn buttons and is shown only while the rotate tab is selected.
     */
    LinearLayout ll_turn_left, ll_turn_right, ll_rotate, ll_turn;
    ImageView iv_rotate, iv_turn_left, iv_turn_right;
    TextView tv_rotate, tv_turn_right;
    SeekBar sb_adjust_photo;
    ImageView iv_saturation, iv_contrast;
    LinearLayout ll_contrast, ll_saturationt;
    TextView tv_saturation, tv_contrast;
    RelativeLayout rl_photo_adjust, rl_back;
    TextView tv_photo_edit_save;
    private Context context;
    private Handler handler;

    private String photoPath; //需要处理的文件路径
    /**
     * True for a freshly captured photo. It turns on automatic border scanning in the crop view
     * and makes the cancel paths delete the source file at photoPath.
     */
    private boolean isFromTakePhoto;
    private String tmpPath; //传递的图片的缓存地址
    /**
     * Shown while the first copy and decode run; CODE_HANDLE_PHOTO dismisses it even when decoding
     * returned null.
     */
    private ProgressDialog dialogDeal;
    /**
     * isCompress and compressType are private and assigned only here, so CODE_REDUCE_PHOTO always
     * compresses through the compressType 2 branch; a value of 1 would select Luban instead.
     */
    private boolean isCompress = true;
    private int compressType = 2;
    /**
     * Read from the launching Intent and possibly null; every invoke below checks it first.
     */
    private DCUniMPJSCallback dCUniMPJSCallback;
    private Bitmap srcBitmap;//保存修改后的图片
    private Bitmap tempBitmap;//处理后的图片

    /**
     * Message codes posted to handler: REDUCE after the edited image is written, HANDLE after the
     * first copy is decoded.
     */
    private static int CODE_REDUCE_PHOTO = 11;
    private static int CODE_HANDLE_PHOTO = 12;

    /**
     * 128 is the neutral point: it gives a saturation scale of 1.0 and, in onProgressChanged, a
     * contrast of 1.0 with zero offset.
     */
    private int mSaturationValue = 128; //饱和度值
    /**
     * A new ColorMatrix starts as the identity, so before any adjustment the combined filter
     * leaves colors unchanged.
     */
    ColorMatrix mSaturationMatrix = new ColorMatrix();
    private int mcontrastValue = 128;//对比度值
    ColorMatrix mContrastMatrix = new ColorMatrix();
    /**
     * Saturation followed by contrast. It stays null until the first image load or seek bar move,
     * and the save thread skips recoloring while it is null. Each change builds a new instance
     * instead of mutating the one the save thread may be reading.
     */
    ColorMatrix colorMatrix;

    /**
     * Accepted in onActivityResult together with MyConstant.RC_CROP.
     */
    public static final int REQUEST_CROP = 6709;

    /**
     * Reads photoPath, isFromTakePhoto and the JS callback from the Intent, and finishes at once
     * unless the path names an existing file. It then starts the copy-and-decode worker; the
     * editor stays empty until CODE_HANDLE_PHOTO arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        context = this;
        ll_turn_left = findViewById(R.id.ll_turn_left);
        ll_turn_right = findViewById(R.id.ll_turn_right);
        crop_image_view = findViewById(R.id.crop_image_view);
        ll_rotate = findViewById(R.id.ll_rotate);
        ll_turn = findViewById(R.id.ll_turn);
        iv_rotate = findViewById(R.id.iv_rotate);
        tv_rotate = findViewById(R.id.tv_rotate);
        iv_turn_left = findViewById(R.id.iv_turn_left);
        sb_adjust_photo = findViewById(R.id.sb_adjust_photo);
        ll_contrast = findViewById(R.id.ll_contrast);
        ll_saturationt = findViewById(R.id.ll_saturationt);
        iv_turn_right = findViewById(R.id.iv_turn_right);
        tv_turn_right = findViewById(R.id.tv_turn_right);
        iv_saturation = findViewById(R.id.iv_saturation);
        tv_saturation = findViewById(R.id.tv_saturation);
        iv_contrast = findViewById(R.id.iv_contrast);
        tv_contrast = findViewById(R.id.tv_contrast);
        rl_photo_adjust = findViewById(R.id.rl_photo_adjust);
        rl_back = findViewById(R.id.rl_back);
        tv_photo_edit_save = findViewById(R.id.tv_photo_edit_save);

        rl_back.setOnClickListener(this);
        tv_photo_edit_save.setOnClickListener(this);
        ll_turn_left.setOnClickListener(this);
        ll_turn_right.setOnClickListener(this);
        ll_rotate.setOnClickListener(this);
        ll_saturationt.setOnClickListener(this);
        ll_contrast.setOnClickListener(this);
        handler = new Handler(this);
        dCUniMPJSCallback = (DCUniMPJSCallback) getIntent().getParcelableExtra("dCUniMPJSCallback");
        //获取需要裁剪的路径
        photoPath = getIntent().getStringExtra("photoPath");
        isFromTakePhoto = getIntent().getBooleanExtra("isFromTakePhoto", false);
        //检测路径
        if (StringUtils.isEmpty((CharSequence) photoPath)) {
            ToastUtils.showShort("未获取到路径！");
            finish();
            return;
        }
        //检测路径对应的文件
        if (!StringUtils.isEmpty((CharSequence) photoPath) && !new File(photoPath).exists()) {
            ToastUtils.showShort("未获取到路径对应的文件！");
            finish();
            return;
        }
        // The seek bar listener is attached only after the path checks pass.
        sb_adjust_photo.setOnSeekBarChangeListener(this);
        dialogDeal = Utils.showDialog(context, "正在处理图片");
        // Copying to a new name leaves the source untouched, so every edit and compression writes
        // only to tmpPath. tmpPath stays null until this thread sets it; a back press before then
        // makes deleteSaveFile return early without sending photoResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //拷贝到新文件
                String rootDir = FileUtils.getDirName(photoPath);//保存的文件夹地址
                // getDirName keeps its trailing separator, so adding "/" doubles it, which File
                // collapses when it normalizes the path.
                File newFile = new File(rootDir + "/" + ImageUtils.getPhotoName());
                if (!newFile.getParentFile().exists()) {
                    newFile.getParentFile().mkdirs();
                }
                tmpPath = newFile.getAbsolutePath();
                FileUtils.copy(photoPath, tmpPath);
                // dealPhotoSize decodes the copy. A null result leaves the view empty, but the
                // progress dialog is still dismissed.
                tempBitmap = PhotoUtils.dealPhotoSize(tmpPath);
                handler.sendEmptyMessage(CODE_HANDLE_PHOTO);
            }
        }).start();

    }

    /**
     * Recycles both bitmaps and nulls them so a repeated pass skips them; System.gc only requests
     * a collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();//回收图片所占的内存
            srcBitmap = null;
        }
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();//回收图片所占的内存
            tempBitmap = null;
        }
        System.gc();
    }

    /**
     * The back key discards the edit the same way as rl_back. Returning true consumes the event,
     * so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //删掉保存的文件并释放缓存内存区域
            if (isFromTakePhoto) FileUtils.delete(photoPath);
            deleteSaveFile(tmpPath, "未保存");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tabs 0 (rotate), 1 (saturation) and 2 (contrast) toggle. Tapping the selected tab clears
     * every selection and hides rl_photo_adjust; tapping another tab selects only that one. Rotate
     * shows ll_turn and hides the seek bar. The other two show the shared seek bar, and
     * onProgressChanged decides what it adjusts from which tab is selected.
     */
    private void setTabStatus(int position) {
        switch (position) {
            case 0:
                if (ll_rotate.isSelected()) {
                    ll_rotate.setSelected(false);
                    ll_saturationt.setSelected(false);
                    ll_contrast.setSelected(false);
                    iv_rotate.setSelected(false);
                    tv_rotate.setSelected(false);
                    iv_saturation.setSelected(false);
                    tv_saturation.setSelected(false);
                    iv_contrast.setSelected(false);
                    tv_contrast.setSelected(false);
                    sb_adjust_photo.setVisibility(View.GONE);
                    ll_turn.setVisibility(View.GONE);
                    rl_photo_adjust.setVisibility(View.GONE);
                } else {
                    ll_rotate.setSelected(true);
                    ll_saturationt.setSelected(false);
                    ll_contrast.setSelected(false);
                    iv_rotate.setSelected(true);
                    tv_rotate.setSelected(true);
                    iv_saturation.setSelected(false);
                    tv_saturation.setSelected(false);
                    iv_contrast.setSelected(false);
                    tv_contrast.setSelected(false);
                    sb_adjust_photo.setVisibility(View.GONE);
                    ll_turn.setVisibility(View.VISIBLE);
                    rl_photo_adjust.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (ll_saturationt.isSelected()) {
                    ll_rotate.setSelected(false);
                    ll_saturationt.setSelected(false);
                    ll_contrast.setSelected(false);
                    iv_rotate.setSelected(false);
                    tv_rotate.setSelected(false);
                    iv_saturation.setSelected(false);
                    tv_saturation.setSelected(false);
                    iv_contrast.setSelected(false);
                    tv_contrast.setSelected(false);
                    sb_adjust_photo.setVisibility(View.GONE);
                    ll_turn.setVisibility(View.GONE);
                    rl_photo_adjust.setVisibility(View.GONE);
                } else {
                    ll_rotate.setSelected(false);
                    ll_saturationt.setSelected(true);
                    ll_contrast.setSelected(false);
                    iv_rotate.setSelected(false);
                    tv_rotate.setSelected(false);
                    iv_saturation.setSelected(true);
                    tv_saturation.setSelected(true);
                    iv_contrast.setSelected(false);
                    tv_contrast.setSelected(false);
                    sb_adjust_photo.setVisibility(View.VISIBLE);
                    ll_turn.setVisibility(View.GONE);
                    rl_photo_adjust.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (ll_contrast.isSelected()) {
                    ll_rotate.setSelected(false);
                    ll_saturationt.setSelected(false);
                    ll_contrast.setSelected(false);
                    iv_rotate.setSelected(false);
                    tv_rotate.setSelected(false);
                    iv_saturation.setSelected(false);
                    tv_saturation.setSelected(false);
                    iv_contrast.setSelected(false);
                    tv_contrast.setSelected(false);
                    sb_adjust_photo.setVisibility(View.GONE);
                    ll_turn.setVisibility(View.GONE);
                    rl_photo_adjust.setVisibility(View.GONE);
                } else {
                    ll_rotate.setSelected(false);
                    ll_saturationt.setSelected(false);
                    ll_contrast.setSelected(true);
                    iv_rotate.setSelected(false);
                    tv_rotate.setSelected(false);
                    iv_saturation.setSelected(false);
                    tv_saturation.setSelected(false);
                    iv_contrast.setSelected(true);
                    tv_contrast.setSelected(true);
                    sb_adjust_photo.setVisibility(View.VISIBLE);
                    ll_turn.setVisibility(View.GONE);
                    rl_photo_adjust.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_turn_left) {
            // Rotation starts from the view's current bitmap, so taps add up; two left taps give
            // -180 degrees.
            srcBitmap = crop_image_view.getBitmap();
            srcBitmap = PhotoUtils.rotate(srcBitmap, -90.0F);
            //设置图片
            if (isFromTakePhoto) {
                crop_image_view.setAutoScanEnable(true);
                crop_image_view.setImageToCrop(srcBitmap);
            } else {
                crop_image_view.setAutoScanEnable(false);
                crop_image_view.setImageBitmap(srcBitmap);
                crop_image_view.setFullImgCrop();
            }
        } else if (view.getId() == R.id.ll_turn_right) {
            srcBitmap = crop_image_view.getBitmap();
            srcBitmap = PhotoUtils.rotate(srcBitmap, 90.0F);
            //设置图片
            if (isFromTakePhoto) {
                crop_image_view.setAutoScanEnable(true);
                crop_image_view.setImageToCrop(srcBitmap);
            } else {
                crop_image_view.setAutoScanEnable(false);
                crop_image_view.setImageBitmap(srcBitmap);
                crop_image_view.setFullImgCrop();
            }
        } else if (view.getId() == R.id.ll_rotate) {
            setTabStatus(0);
        } else if (view.getId() == R.id.ll_saturationt) {
            setTabStatus(1);
            // Moves the shared bar to this tab's stored value. If the position changes,
            // onProgressChanged writes the same value back to the tab that is now selected; if the
            // tap deselected the tab, no stored value changes.
            sb_adjust_photo.setProgress(mSaturationValue);
        } else if (view.getId() == R.id.ll_contrast) {
            setTabStatus(2);
            sb_adjust_photo.setProgress(mcontrastValue);
        } else if (view.getId() == R.id.tv_photo_edit_save) {
            ProgressDialog dialogSave = Utils.showDialog(context, "正在保存...");
            // crop() reads the view, so it runs on the main thread before the worker starts. The
            // worker then applies colorMatrix to the pixels, because setColorFilter changed only
            // how the view draws.
            this.srcBitmap = crop_image_view.crop();//获取修改后的图片

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (colorMatrix != null) {
                            srcBitmap = PhotoUtils.getColorImage(srcBitmap, colorMatrix);
                        }
                        PhotoUtils.saveBitmap(srcBitmap, tmpPath);
                        dialogSave.dismiss();
                        handler.sendEmptyMessage(CODE_REDUCE_PHOTO);
                    } catch (Exception e) {
                        // A failed recolor or write removes the working file and reports the
                        // exception text through photoResult; CODE_REDUCE_PHOTO is never posted.
                        if (isFromTakePhoto) FileUtils.delete(photoPath);
                        deleteSaveFile(tmpPath, e.toString());
                        dialogSave.dismiss();
                        PhotoEditActivity.this.finish();
                    }
                }
            }).start();

        } else if (view.getId() == R.id.rl_back) {
            //删掉保存的文件并释放缓存内存区域
            if (isFromTakePhoto) FileUtils.delete(photoPath);
            deleteSaveFile(tmpPath, "未保存");
            finish();
        }
    }

    /**
     * Deletes the given file and tells the host through HBuilderUtils.sendPathData under
     * "photoResult", with code 0 and the message in data; an empty path returns before anything is
     * sent. The tail clears the tmpPath field only when its file still exists. Every caller here
     * passes tmpPath itself, whose file was just deleted, so the field keeps its value.
     */
    public void deleteSaveFile(String tepmpFilePath, String erroMessage) {
        if (StringUtils.isEmpty((CharSequence) tepmpFilePath)) return;
        FileUtils.delete(tepmpFilePath);
        JSONObject data = new JSONObject();
        data.put("code", 0);
        data.put("data", erroMessage);
        HBuilderUtils.sendPathData(context, "photoResult", data);
        if (!StringUtils.isEmpty((CharSequence) tmpPath) && FileUtils.isFileExists(tmpPath)) {
            FileUtils.delete(tmpPath);
            tmpPath = null;
        }
    }


    //调整对比度与色彩饱和度
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        //对比度
        if (ll_contrast.isSelected()) {
            // The bar is shared, so its value is stored for whichever tab is selected; with
            // neither selected, both stored values stay and the matrix is only rebuilt.
            mcontrastValue = progress;
        } else if (ll_saturationt.isSelected()) { // 设置饱和度
            mSaturationValue = progress;
        }

        mSaturationMatrix.reset();
        // The scale is value / 128: 128 gives 1.0 (unchanged), 64 gives 0.5 and 0 gives 0, which
        // is grayscale.
        mSaturationMatrix.setSaturation((float) (mSaturationValue) / 128.f);//饱和度系数

        //对比度
        double contrastBase = mcontrastValue / 2 + 64;
        float contrast = (float) (contrastBase / 128.00);
        // The offset (1 - c) * 128 keeps channel value 128 fixed (128c + 128 - 128c = 128), so
        // contrast stretches around mid gray.
        float offsetContrast = (1.0F - contrast) * 128.0F;
        // A 4x5 matrix in ColorMatrix row order: the R, G and B rows each scale their own channel
        // and add the offset, and the alpha row is identity.
        float[] array = new float[]{
                contrast, 0, 0, 0, offsetContrast,
                0, contrast, 0, 0, offsetContrast,
                0, 0, contrast, 0, offsetContrast,
                0, 0, 0, 1, 0};
        mContrastMatrix.reset();
        mContrastMatrix.set(array);

        colorMatrix = new ColorMatrix();//同时设置饱和度，对比度
        colorMatrix.reset();
        // postConcat applies this matrix after what is already there, so saturation is applied
        // first and contrast second.
        colorMatrix.postConcat(mSaturationMatrix);
        colorMatrix.postConcat(mContrastMatrix);
        // Only the displayed view changes here; the save thread applies colorMatrix to the bitmap
        // itself.
        crop_image_view.setColorFilter(new ColorMatrixColorFilter(colorMatrix));//同时设置调节色彩饱和度，对比度

    }

    /**
     * Drag start and end need no work, because every value is handled in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs on the main thread for both worker completions. Returning false lets the Handler's own
     * handleMessage run, and it does nothing because the Handler is not subclassed.
     */
    @Override
    public boolean handleMessage(Message message) {

        if (message.what == CODE_REDUCE_PHOTO) {
            if (isCompress) {
                ProgressDialog dialog = Utils.showDialog(context, "正在压缩");
                // Luban's get() runs synchronously on the main thread. The rename listener returns
                // a fresh photo name, so the output lands in the same directory as tmpPath.
                if (compressType == 1) {
                    final List list = new ArrayList<>();
                    list.add(FileUtils.getFileByPath(tmpPath));
                    final String rootDir = FileUtils.getDirName(tmpPath);
                    final String name = ImageUtils.getPhotoName();
                    try {
                        Luban.with(context).setTargetDir(rootDir).setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String s) {
                                return name;
                            }
                        }).load(list).get();
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("isEdit", true);
                        setResult(Activity.RESULT_OK, intent);
                        // Because getDirName keeps its trailing separator, rootDir + name is the
                        // full path of Luban's output.
                        tmpPath = rootDir + name;
                        if (dCUniMPJSCallback != null) dCUniMPJSCallback.invoke(tmpPath);
                        if (FileUtils.isFileExists(photoPath)) FileUtils.delete(photoPath);//删除缓存
                        finish();
                    } catch (Exception e) {
                        ToastUtils.showShort(e.toString());
                        dialog.dismiss();
                        if (dCUniMPJSCallback != null) dCUniMPJSCallback.invoke(tmpPath);
                        if (FileUtils.isFileExists(photoPath)) FileUtils.delete(photoPath);//删除缓存
                        finish();
                    }
                } else if (compressType == 2) {
                    // Limits are at most 300 * 1024 bytes and quality compression only; the raw
                    // file is kept because enableReserveRaw is true.
                    TImage image = TImage.of(tmpPath, TImage.FromType.OTHER);
                    CompressConfig config = new CompressConfig.Builder()
                            .setMaxSize(300 * 1024)
                            .setMaxPixel(MyConstant.DEFAULT_PHOTO_OUTPUT_Y) // 长或宽不超过的最大像素 单位 px
                            .enableReserveRaw(true)
                            .enablePixelCompress(false) //是否进行像素压缩
                            .enableQualityCompress(true) //是否进行质量压缩
                            .create();
                    ArrayList<TImage> list = new ArrayList<>();
                    list.add(image);
                    // Both outcomes set RESULT_OK with isEdit true and invoke the JS callback.
                    // Failure hands back the uncompressed tmpPath.
                    CompressImageImpl.of(this, config, list, new CompressImage.CompressListener() {
                        @Override
                        public void onCompressSuccess(ArrayList<TImage> images) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("isEdit", true);
                            setResult(Activity.RESULT_OK, intent);
                            // The compressed result moves to a fresh photo name, so the path handed
                            // to the callback differs from the tmpPath used while editing.
                            final String rootDir = FileUtils.getDirName(tmpPath);
                            final String name = ImageUtils.getPhotoName();
                            // The compressed output is copied under a new name, and the old
                            // working file is then removed.
                            FileUtils.copy(images.get(0).getCompressPath(), rootDir + name);
                            //删除之前的文件
                            FileUtils.delete(tmpPath);
                            tmpPath = rootDir + name;
                            if (dCUniMPJSCallback != null) dCUniMPJSCallback.invoke(tmpPath);
                            // photoPath, the caller's source, is deleted here whenever it still
                            // exists. The cancel paths delete it only for captured photos.
                            if (FileUtils.isFileExists(photoPath)) FileUtils.delete(photoPath);//删除缓存
                            finish();
                        }

                        @Override
                        public void onCompressFailed(ArrayList<TImage> images, String error) {
                            ToastUtils.showShort(error);
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("isEdit", true);
                            setResult(Activity.RESULT_OK, intent);
                            if (dCUniMPJSCallback != null) dCUniMPJSCallback.invoke(tmpPath);
                            if (FileUtils.isFileExists(photoPath)) FileUtils.delete(photoPath);//删除缓存
                            finish();
                        }
                    }).compress();
                }
            } else {

                // Without compression, the file written by the save thread is returned as it is.
                Intent intent = new Intent();
                intent.putExtra("isEdit", true);
                setResult(Activity.RESULT_OK, intent);
                if (dCUniMPJSCallback != null) dCUniMPJSCallback.invoke(tmpPath);
                if (FileUtils.isFileExists(photoPath)) FileUtils.delete(photoPath);//删除缓存
                PhotoEditActivity.this.finish();
            }

        } else if (message.what == CODE_HANDLE_PHOTO) {
            // A null tempBitmap leaves the view empty, but the progress dialog below is dismissed
            // either way.
            if (tempBitmap != null) {
                if (isFromTakePhoto) {
                    crop_image_view.setAutoScanEnable(true);
                } else {
                    crop_image_view.setAutoScanEnable(false);
                }
                // Scanning during setImageToCrop can need native code. If that library is missing,
                // the UnsatisfiedLinkError is caught and the image is set again with scanning off.
                try {
                    crop_image_view.setImageToCrop(tempBitmap);
                } catch (UnsatisfiedLinkError e) {
                    Log.e(PhotoEditActivity.class.getSimpleName(), e.toString());
                    crop_image_view.setAutoScanEnable(false);
                    crop_image_view.setImageToCrop(tempBitmap);
                    e.printStackTrace();
                }
                // Applies the initial neutral filter. It also makes colorMatrix non-null, so a
                // later save always runs getColorImage.
                colorMatrix = new ColorMatrix();
                colorMatrix.reset();
                colorMatrix.postConcat(mSaturationMatrix);
                colorMatrix.postConcat(mContrastMatrix);
                crop_image_view.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
            dialogDeal.dismiss();
        }
        return false;
    }

    /**
     * Only the two crop request codes are handled, and other codes return without calling super.
     * On success the image at tmpPath is reloaded with Glide's memory and disk caches bypassed,
     * because the file can be rewritten under the same path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MyConstant.RC_CROP || requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Glide.with(this).load(tmpPath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new DrawableImageViewTarget(crop_image_view) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> animation) {
                                crop_image_view.setImageDrawable(resource);
                                crop_image_view.setDrawingCacheEnabled(true);
                                // srcBitmap becomes a snapshot of what the view draws, taken while
                                // its drawing cache is enabled.
                                srcBitmap = Bitmap.createBitmap(crop_image_view.getDrawingCache());//保存修改后的图片
                                crop_image_view.setDrawingCacheEnabled(false);
                                super.onResourceReady(resource, animation);
                            }
                        });
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
