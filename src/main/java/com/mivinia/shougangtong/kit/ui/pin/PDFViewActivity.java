/*
 * Shows a PDF from the URI in the "url" extra with vertical swiping. It tracks the page in view
 * and saves it to preferences under "page" when the screen is destroyed. Storage access is
 * requested at start. Once read access is granted, the activity is recreated, so onCreate and the
 * load run again.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.mivinia.shougangtong.kit.R;

import io.rong.callkit.util.SPUtils;

public class PDFViewActivity extends Activity {

    /**
     * Read and write access are requested together under a single request code.
     */
    private static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int permissionRequestCode = 1;
    private PDFView pdfView;
    private TextView pageNumberView;
    private TextView pageIndexView;
    /**
     * Updated by the page-change listener. It holds the zero-based index of the last page
     * reported, or 0 if no change was reported.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfdoc);
        // This call only asks for read access when it is missing, and the load below starts at
        // once. Once access is granted, onRequestPermissionsResult recreates the screen, so the PDF
        // is loaded again with it.
        requestStoragePermission();
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        pdfView = (PDFView) findViewById(R.id.pdfView);
        pageNumberView = (TextView) findViewById(R.id.pageTv);
        pageIndexView = (TextView) findViewById(R.id.pageTv1);


        Log.e("pdfView", "pdfView:  " + url);
        // Uri.parse throws on a null string, so a missing "url" extra fails here.
        pdfView.fromUri(Uri.parse(url))
                .enableSwipe(true)
                .enableDoubletap(true)
                .swipeHorizontal(false)
                .onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int page) {
                        // The library passes the document's page count to this callback, and it is
                        // shown as the total.
                        pageNumberView.setText(page + "");
                    }
                })
                .onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        currentPage = page;
                        // Shows the zero-based page followed by a slash, beside the count set on
                        // load. For a 12-page file on its first page, the labels read "0/" and
                        // "12".
                        pageIndexView.setText(page + "/");
                    }
                })
                .enableAnnotationRendering(false)
                .password((String) null)
                .scrollHandle((com.github.barteksc.pdfviewer.scroll.ScrollHandle) null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved after super.onDestroy. The stored value is the last page reported, or 0 when the
        // user never scrolled.
        SPUtils.put(PDFViewActivity.this, "page", currentPage);
    }

    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            }
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recreates only when read access is now held, whatever the grant array contains. A denial
        // leaves the screen as it is.
        if (requestCode == permissionRequestCode && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }
}
