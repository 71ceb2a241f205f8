// Stand-in for the IM UI kit's FileManagerActivity: picks files with the system picker and returns them
// as the result extra "sendSelectedFiles", a HashSet of FileInfo with local paths.
package io.rong.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import io.rong.imkit.model.FileInfo;

public class FileManagerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system document picker does the choosing here, while the kit's activity shows its
        // own browser of the device's files and folders.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("maxSelectNum", 1) > 1);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            HashSet<FileInfo> files = new HashSet<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) add(files, data.getClipData().getItemAt(i).getUri());
            } else if (data.getData() != null) {
                add(files, data.getData());
            }
            setResult(RESULT_OK, new Intent().putExtra("sendSelectedFiles", files));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void add(HashSet<FileInfo> files, Uri uri) {
        File file;
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            String name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
            file = new File(getCacheDir(), name);
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            } catch (Exception e) {
                return;
            }
        }
        FileInfo info = new FileInfo();
        info.setFileName(file.getName());
        info.setFilePath(file.getAbsolutePath());
        info.setFileSize(file.length());
        int dot = file.getName().lastIndexOf('.');
        info.setSuffix(dot >= 0 ? file.getName().substring(dot + 1) : "");
        files.add(info);
    }
}
