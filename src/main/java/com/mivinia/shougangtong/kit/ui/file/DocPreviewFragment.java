/*
 * Shows one local document inside a TbsReaderView. The path comes in through the fragment
 * arguments set by newInstance and is read in onCreate. onCreateView builds the reader view, and
 * onViewCreated stores it. onActivityCreated opens the document once external-storage write
 * permission is held; otherwise it asks for the permission and opening resumes from
 * onRequestPermissionsResult. Opening checks that the file exists and that its extension is
 * supported, makes a temp directory, and hands both paths to the reader in a Bundle.
 */
package com.mivinia.shougangtong.kit.ui.file;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivinia.shougangtong.lib.log.LogHelper;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * Implements the reader callback so the TbsReaderView created in onCreateView reports its actions
 * back to onCallBackAction.
 */
public class DocPreviewFragment extends Fragment implements TbsReaderView.ReaderCallback {
    private final static String LOG_TAG = "preview doc";

    /**
     * Key shared by newInstance and onCreate; if the two disagree, filePath stays null and
     * onActivityCreated never opens anything.
     */
    private static final String ARG_FILE_PATH = "file path";
    private static final String TEMP_DIR_NAME = "tbs-temp";
    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    private static final int REQUEST_PERMISSION_CODE = 100;

    /**
     * Null until onCreate reads the arguments, and still null when no arguments were given.
     */
    private String filePath;
    /**
     * Assigned in onViewCreated; canOpenFile, openDocument and onDestroy all work on this
     * instance.
     */
    private TbsReaderView readerView;

    private PreviewListener listener;

    // 使用TbsReaderView来打开文件
    private void openDocument() {
        // Both checks run before the condition, so the temp directory is created even when the
        // file cannot be opened, and each failure shows its own toast.
        boolean canOpen = canOpenFile();
        String tempDir = createTempDir();

        if (canOpen && tempDir != null) {
            Bundle bundle = new Bundle();

            // Uses the same bundle keys that OpenWpsActivity passes to its own reader.
            bundle.putString("filePath", filePath);
            bundle.putString("tempPath", tempDir);
            readerView.openFile(bundle);

            LogHelper.logError(LOG_TAG, "openFile complete");
        }
    }

    /**
     * Fragment.requestPermissions needs API 23; the result is delivered to this fragment's
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission(String permission) {
        LogHelper.logError(LOG_TAG, "requestPermission start");

        requestPermissions(new String[]{permission},
                REQUEST_PERMISSION_CODE);
    }

    // 打开文件前，检查文件是否存在以及是否支持该格式
    private boolean canOpenFile() {
        // A missing file stops here, so preOpen is only asked about files that exist.
        if (!FilePreviewHelper.fileExists(filePath)) {
            Toast.makeText(getActivity(), "file not exits!", Toast.LENGTH_SHORT).show();

            return false;
        }

        LogHelper.logError(LOG_TAG, "filePath:" + filePath);

        String extension = FilePreviewHelper.getExtension(filePath);

        LogHelper.logError(LOG_TAG, "extension:" + extension);

        // The reader decides support from the extension alone; for "/docs/plan.docx" it is asked
        // about "docx".
        if (!readerView.preOpen(extension, false)) {
            Toast.makeText(getActivity(), "not support this file!", Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    private String createTempDir() {
        // Reuses an existing directory; mkdir creates only the last path level, so it needs the
        // external storage root to exist.
        File tempDir = new File(Environment.getExternalStorageDirectory(), TEMP_DIR_NAME);

        // Because of short-circuiting, mkdir is only tried when the directory is missing;
        // returning null makes openDocument skip opening.
        if (!tempDir.exists() && !tempDir.mkdir()) {
            Toast.makeText(getActivity(), "temp file is not made!", Toast.LENGTH_SHORT).show();

            return null;
        }

        String tempPath = tempDir.getAbsolutePath();

        LogHelper.logError(LOG_TAG, "tempPath:" + tempPath);

        return tempPath;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // readerView is null when onCreateView returned no view, and filePath is null without
        // arguments; either case skips opening silently.
        if (activity != null && readerView != null && filePath != null) {
            // A false result means a rationale dialog or a permission request has started, so
            // opening is left to onRequestPermissionsResult.
            if (checkStoragePermission(activity)) {
                openDocument();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCallBackAction(Integer actionType, Object o, Object o1) {
        LogHelper.logError(LOG_TAG, "onCallBackAction(" + actionType + ", " + o + ", " + o1 + ")");

        // Only action type 5011 shows a toast; all other actions are just logged.
        if (actionType == 5011) {
            FragmentActivity fragmentActivity = getActivity();

            if (fragmentActivity != null) {
                Toast.makeText(fragmentActivity, "需要QQ浏览器支持！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(ARG_FILE_PATH);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return null;
        }
        // The fragment itself is the reader callback; the returned view is picked up as readerView
        // in onViewCreated.
        return new TbsReaderView(activity, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (readerView != null) {
            readerView.onStop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // An empty result array counts as denied; only the first entry is checked because
            // exactly one permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogHelper.logError(LOG_TAG, "request permission result: granted");

                // Calls openDocument directly, so it relies on readerView and filePath already
                // being set by the earlier lifecycle steps.
                openDocument();
            } else {
                LogHelper.logError(LOG_TAG, "request permission result: denied");
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (view instanceof TbsReaderView) {
            // When a new view replaces an earlier reader, the old one is stopped before its
            // reference is dropped.
            if (readerView != null && readerView != view) {
                readerView.onStop();
            }
            readerView = (TbsReaderView) view;
        }
    }

    public interface PreviewListener {

    }

    /**
     * The path travels in the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static DocPreviewFragment newInstance(String path) {
        DocPreviewFragment fragment = new DocPreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean checkStoragePermission(Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            LogHelper.logError(LOG_TAG, "PERMISSION_GRANTED");

            return true;
        } else {
            LogHelper.logError(LOG_TAG, "PERMISSION_DENIED");

            // When a rationale is due, the dialog runs first and requests the permission only
            // after the user taps grant; otherwise the request is made at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Returns false even though a request may now be pending, so the caller must not open
            // yet.
            return false;
        }
    }

    private void showPermissionDialog(Activity activity, String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("permission explain")
                .setMessage("open file need store permissions!");

        // There is no negative button; dismissing the dialog leaves the document unopened and asks
        // nothing further.
        builder.setPositiveButton("grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestStoragePermission(permission);
            }
        });

        builder.show();
    }
}
