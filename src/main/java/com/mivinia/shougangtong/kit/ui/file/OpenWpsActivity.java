/*
 * Opens the document whose path arrives in the "wpspath" intent extra. It first tries
 * FilePreviewHelper.openPreview into the R.id.fl container and stops if that succeeds. Otherwise
 * it builds its own TbsReaderView, opens the file only when preOpen accepts the extension, and
 * adds the view to the container in either case. getPathFromUri turns a content or file Uri into a
 * path string.
 */
package com.mivinia.shougangtong.kit.ui.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.mivinia.shougangtong.kit.R;
import com.tencent.smtt.sdk.TbsReaderView;

public class OpenWpsActivity extends FragmentActivity {
    private FrameLayout container;

    /**
     * 获取文件的类型
     * @param file 文件的路径
     * @return 类型如:"doc"
     */
    private String getExtension(String file){
        if(TextUtils.isEmpty(file)){
            return "";
        }
        int lastPointIndex = file.lastIndexOf('.');
        if(lastPointIndex > -1){
            return file.substring(lastPointIndex + 1);
        }
        return "";
    }

    private void openFile(String file)
    {
        // A true result means the preview fragment was added to the container, so no second reader
        // is built.
        boolean b =FilePreviewHelper.openPreview(file,this,R.id.fl);if (b)
        return;
        TbsReaderView mTbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
                //根据integer 来做一些你需要的操作
            }
        });
        //用于存放临时文件的本地目录
        String mTbsCachePath = Environment.getExternalStorageDirectory()+"/TbsReaderTemp";
        Bundle bundle = new Bundle();
        bundle.putString("filePath", file);

        bundle.putString("tempPath", mTbsCachePath);

        // When preOpen refuses, openFile is skipped but the reader view is still added to the
        // container.
        boolean fileSavePath = mTbsReaderView.preOpen(getExtension(file), false);

        Log.e("openFile", "fileSavePath====  "+fileSavePath);
        if(fileSavePath)
        {
            mTbsReaderView.openFile(bundle);
        }

        container.addView(mTbsReaderView);
    }


    public String getPathFromUri(final Context context, final Uri uri) {
        final String scheme = uri.getScheme();
        String data = null;
        if (uri != null && scheme != null) {
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            data = cursor.getString(index);
                            if (!data.startsWith("/storage") && !data.startsWith("/mnt")) {
                                data = "/mnt" + data;//补全为 /mnt 开头的路径
                            }
                        }
                    } finally {
                        // The finally block closes the cursor even when getColumnIndexOrThrow
                        // throws.
                        cursor.close();
                    }
                }
            } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                data = uri.toString().replace("file://", "");
                int index = data.indexOf("/sdcard");
                data = index == -1 ? data : data.substring(index);
                if (!data.startsWith("/mnt")) {
                    data = "/mnt" + data;
                }
            }
        }
        return data;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openwps);
        container = findViewById(R.id.fl);
        Intent intent =getIntent();
        // A missing extra gives null; openPreview returns false for null and the fallback reader
        // path runs.
        String wpsPath = intent.getStringExtra("wpspath");
        openFile(wpsPath);
    }
}
