/*
 * Screen that shows a group's QR code card and lets the user save it to storage or forward it as
 * an image. onCreate reads the type and group details from the intent and builds a URL from the
 * configured QR base address plus an encoded key of the target id and current user id. It then
 * renders that URL into the code view. Both buttons first require storage permissions and then
 * render the card layout into a PNG on external storage. Saving also registers the file with the
 * media scanner, while forwarding wraps it in an image message and opens the forward screen.
 */
package com.mivinia.shougangtong.kit.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class QRCodeGenerateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView qrIconView;
    private TextView qrNumberView;
    private TextView savePhoneButton;
    private Button transferButton;
    private LinearLayout qrCardLayout;
    /**
     * Assigned in onCreateActionBar and checked for null before use in onCreate.
     */
    ActionBarController actionBar;
    private String qrType;
    private String qrKey;
    private String displayName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_qrcode_generate);
        ImageView qrcodeView = (ImageView) findViewById(R.id.rce_qr_code);
        TextView qrNameView = (TextView) findViewById(R.id.rce_qr_name);
        qrIconView = (ImageView) findViewById(R.id.rce_qr_icon);
        qrNumberView = (TextView) findViewById(R.id.rce_qr_number);
        savePhoneButton = (TextView) findViewById(R.id.rce_qr_save_phone);
        transferButton = (Button) findViewById(R.id.rce_qr_transfer);
        qrCardLayout = (LinearLayout) findViewById(R.id.rce_qr_code_card);

        savePhoneButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);

        Intent intent = getIntent();
        qrType = intent.getStringExtra(ExtraKeys.qrCodeType);

        // The type is compared through String.valueOf, so the intent extra must equal that textual
        // form exactly.
        if (String.valueOf(QRCodeManager.QRCodeType.GROUP).equals(qrType)) {
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.rce_qrcode_group));
            }
            displayName = getIntent().getStringExtra(ExtraKeys.groupName);
            qrKey = getIntent().getStringExtra(ExtraKeys.targetId);
            String portraitUrl = intent.getStringExtra(ExtraKeys.groupPortrait);
            // The count defaults to 0 and is joined with the suffix string, for example 12 becomes
            // "12" followed by the person-count text.
            int memberCount = intent.getIntExtra(ExtraKeys.groupMemberSize, 0);
            ImageLoader.getInstance().displayImage(portraitUrl, qrIconView);
            qrNumberView.setText(memberCount + getResources().getString(R.string.rce_person_count));
        } else if (String.valueOf(QRCodeManager.QRCodeType.USER).equals(qrType)) {
            // nothing extra is set up for the user type
        }

        qrNameView.setText(displayName);

        String manageUrl = FeatureConfigManager.getInstance().getQRCodeUrl();
        // Without a configured base address the screen shows an error and closes before any code
        // is drawn.
        if (TextUtils.isEmpty(manageUrl)) {
            Toast.makeText(this, R.string.rce_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Strips a single trailing slash so the join below yields one slash: "base/" becomes
        // "base", then "base/QR.html?key=" plus the encoded key.
        if (manageUrl.endsWith("/")) {
            manageUrl = manageUrl.substring(0, manageUrl.length() - 1);
        }

        manageUrl = manageUrl + "/QR.html?key=" + QRCodeManager.encodeJoinCode(qrKey, AppSession.getInstance().getCurrentUserId());

        // The declared layout size is used because the view has not been measured yet during
        // onCreate.
        int layoutWidth = qrcodeView.getLayoutParams().width;
        int layoutHeight = qrcodeView.getLayoutParams().height;
        Bitmap qrCodeBitmap = QRCodeManager.createQrCodeWithLogo(manageUrl, layoutWidth, layoutHeight, null);
        qrcodeView.setImageBitmap(qrCodeBitmap);
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        super.onCreateActionBar(actionBarController);
        this.actionBar = actionBarController;
        actionBarController.setTitle(getResources().getString(R.string.rce_qrcode));
        actionBarController.setOptionVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both buttons need these permissions; when they are missing, the request is made and the
        // click is dropped, so the user must tap again after granting.
        String[] permissions = new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
            PermissionCheckUtil.requestPermissions(this, permissions);
            return;
        }

        if (v.getId() == R.id.rce_qr_save_phone) {

            // Passing true also registers the file with the media scanner; an empty path means the
            // save failed.
            String savedPath = saveViewAsImage(qrCardLayout, true);
            if (TextUtils.isEmpty(savedPath)) {
                Toast.makeText(this, R.string.rce_unknown_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.rce_save_success, Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.rce_qr_transfer) {
            // Passing false writes the file without registering it with the media scanner.
            String imagePath = saveViewAsImage(qrCardLayout, false);
            String imageUrl = "file://" + imagePath;
            if (!TextUtils.isEmpty(imagePath)) {
                ImageMessage imageMessage = ImageMessage.obtain(Uri.parse(imageUrl), Uri.parse(imageUrl));

                // The message has no target id; the extras below mark it as a single transmit
                // coming from the group QR screen.
                Message forwardMessage = Message.obtain(null, Conversation.ConversationType.PRIVATE, imageMessage);
                Intent intent = new Intent(QRCodeGenerateActivity.this, ForwardActivity.class);
                intent.putExtra(ForwardConstants.EXTRA_MESSAGE, forwardMessage);
                intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                intent.putExtra(ForwardConstants.EXTRA_IS_FROM_QRCODE_GROUP, true);
                startActivityForResult(intent, 53);
            }
        }
    }

    private Bitmap captureView(View view) {
        // The bitmap takes the view's current laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is drawn first; without one, white is filled in so the saved PNG has no
        // transparent areas.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    // 将截图保存为png文件
    private String saveViewAsImage(View view, boolean isAddGallery) {
        Bitmap bitmap = captureView(view);
        String fname = "";
        FileOutputStream fos = null;
        try {
            // Thrown so that an unmounted storage reaches the catch block and the method returns
            // an empty string.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                throw new Exception("Create file failed!");
            }

            File sdCardDir = Environment.getExternalStorageDirectory();
            Calendar calendar = Calendar.getInstance();

            // The file is named after the current time in milliseconds, giving "<millis>.png" in
            // the storage root.
            long millis = calendar.getTimeInMillis();
            String fileName = millis + ".png";

            File imageFile = new File(sdCardDir, fileName);
            fos = new FileOutputStream(imageFile);
            // The path is recorded only after the stream opens, and the catch block resets it.
            fname = imageFile.getAbsolutePath();

            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            if (imageFile.exists() && isAddGallery) {
                // Same path as imageFile, built from the directory and file name.
                String[] paths = new String[]{sdCardDir.getPath() + File.separator + fileName};
                MediaScannerConnection.scanFile(this, paths, null, null);
            }
        } catch (Exception e) {
            // Cleared so the caller sees the failure as an empty path.
            fname = "";
            LogHelper.logVerbose("save", "save image failed: " + e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
            }
        }
        LogHelper.logVerbose("save", "imagePath=" + fname);
        return fname;
    }
}
