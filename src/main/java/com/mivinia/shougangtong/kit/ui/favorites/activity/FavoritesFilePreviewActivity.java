/*
 * Previews a favorited file message on top of BaseFilePreviewActivity. The static starters pack
 * the FileMessage, a save directory and the favorite id into extras and start this screen for a
 * result. onCreate unpacks them before the base class initializes, and createFileInfo turns these
 * fields into the base's PreviewFileInfo. When the base hook hands back a file name,
 * updateFileName points the message's local path into the save directory. It then stores the
 * re-encoded message as the favorite's content and sets an OK result carrying the updated message.
 * The option menu forwards the file, or deletes the favorite and posts its id on EventBus after a
 * successful delete.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.kit.ui.widget.BaseFilePreviewActivity;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FavoritesTask;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import skin.support.content.res.SkinCompatResources;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class FavoritesFilePreviewActivity extends BaseFilePreviewActivity {

    private static final String TAG3 = FavoritesFilePreviewActivity.class.getSimpleName();

    /**
     * Keys shared by the starters, initFromIntent and the result intent built in updateFileName,
     * so the caller reads the result with the same names.
     */
    public static final String INTENT_IDENTIFY_ID = "identify_id";
    public static final String INTENT_FILE_MESSAGE = "file_message";
    public static final String INTENT_SAVE_PATH = "save_path";

    private String identifyId;

    private String savePath;

    private FileMessage fileMessage;

    /**
     * Stays null when the message has no local path or its file name is empty; passed as-is into
     * PreviewFileInfo.
     */
    private String localFileName = null;
    private long fileSize;
    private String fileUrl;
    private String title;


    /**
     * Started for a result so the caller gets back the updated FileMessage and id set in
     * updateFileName.
     */
    public static void activityStart(@NonNull Activity activity, @NonNull FileMessage fileMessage, @NonNull String savePath, @NonNull String identifyId, int requestCode) {
        Intent intent = new Intent(activity, FavoritesFilePreviewActivity.class);

        intent.putExtra(INTENT_FILE_MESSAGE, fileMessage);

        intent.putExtra(INTENT_SAVE_PATH, savePath);

        intent.putExtra(INTENT_IDENTIFY_ID, identifyId);

        activity.startActivityForResult(intent, requestCode);

    }

    public static void fragmentStart(@NonNull Fragment fragment, @NonNull FileMessage fileMessage, @NonNull String savePath, @NonNull String identifyId, int requestCode){

        Context context = fragment.getContext();

        // A fragment with no context gets nothing started, and the caller is not told.
        if (context == null){
            return;
        }

        Intent intent = new Intent(context, FavoritesFilePreviewActivity.class);

        intent.putExtra(INTENT_FILE_MESSAGE, fileMessage);

        intent.putExtra(INTENT_SAVE_PATH, savePath);

        intent.putExtra(INTENT_IDENTIFY_ID, identifyId);

        fragment.startActivityForResult(intent, requestCode);

    }

    /**
     * Override of the base hook that receives a file name, used to record where the file now
     * lives.
     */
    @Override
    protected void updateFileName(String fileName) {

        // The name is URL-decoded before joining; for example, savePath "/sdcard/fav" and
        // "a%20b.pdf" give "/sdcard/fav/a b.pdf".
        fileMessage.setLocalPath(Uri.parse(savePath+ File.separator+ Uri.decode(fileName)));
        // The message is encoded, read as UTF-8 JSON and stored under identifyId; if the charset
        // is unsupported the store is skipped silently, but the result below is still set.
        try {
            String json = new String(fileMessage.encode(), "UTF-8");
            FavoritesTask.getInstance().updateContent(identifyId, json);
        } catch (UnsupportedEncodingException e) {
        }

        // The result is only set, not delivered; the caller receives it when this screen finishes.
        Intent intent = new Intent();

        intent.putExtra(INTENT_FILE_MESSAGE, fileMessage);

        intent.putExtra(INTENT_IDENTIFY_ID,identifyId);

        setResult(Activity.RESULT_OK,intent);

    }

    /**
     * Built entirely from fields filled by initFromIntent, so it depends on that having run first.
     */
    @Override
    protected BaseFilePreviewActivity.PreviewFileInfo createFileInfo() {
        return new PreviewFileInfo(localFileName,title,savePath,fileUrl,identifyId,fileSize);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Runs before super.onCreate so that fileMessage, title and the other fields are set
        // before the base class's onCreate runs.
        initFromIntent(getIntent());

        super.onCreate(savedInstanceState);

        // fileTypeImage is an inherited view, used only after super.onCreate; the icon is chosen
        // from the file name.
        fileTypeImage.setImageResource(FileTypeUtils.fileTypeImageId(MultiDexApp.getContext(),fileMessage.getName()));

    }

    /**
     * Same custom bar as the map preview, but titled with the file's name from the message.
     */
    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {

        View action_bar_view = actionBar.inflateCustomView(R.layout.rce_action_bar_favorites);

        TextView title = (TextView) action_bar_view.findViewById(R.id.rce_tv_nav_title);

        title.setText(this.title);

        ImageButton back_button = action_bar_view.findViewById(R.id.rce_imgbtn_nav_back);
        ImageButton option_button = action_bar_view.findViewById(R.id.rce_imgbtn_nav_option);

        action_bar_view.findViewById(R.id.rce_imgbtn_nav_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        action_bar_view.findViewById(R.id.rce_imgbtn_nav_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        findViewById(R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        title.setTextColor(SkinCompatResources.getColor(this,R.color.base_title_bg_color));

        back_button.setImageDrawable(SkinCompatResources.getDrawable(this,R.drawable.rce_ic_nav_back));
        option_button.setImageDrawable(SkinCompatResources.getDrawable(this,R.drawable.rce_ic_nav_option_more));

    }

    /**
     * Label order fixes the indices: 0 forwards and 1 removes.
     */
    public void showDialog(){
        OptionsPopupDialog.newInstance(this, new String[]{
            getResources().getString(R.string.rce_transfer_picture),
            getResources().getString(R.string.rce_remove)
    }).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                if (which == 0) { // 转发

                    Intent intent = new Intent(FavoritesFilePreviewActivity.this, ForwardActivity.class);

                    intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);

                    // Wraps the FileMessage in a new private-conversation Message with the literal
                    // target id "targetId" to build the forward payload.
                    intent.putExtra(ForwardConstants.EXTRA_MESSAGE, Message.obtain("targetId", Conversation.ConversationType.PRIVATE, fileMessage));

                    FavoritesFilePreviewActivity.this.startActivity(intent);

                } else if (which == 1) { // 移除

                    // Deletes by identifyId; on success it shows a toast, posts the same id and
                    // closes; on failure nothing happens.
                    FavoritesTask.getInstance().deleteFavorite(identifyId, new BooleanCallback() {
                        @Override
                        public void onTrueOnUiThread() {

                            Toast.makeText(FavoritesFilePreviewActivity.this, R.string.rce_delete_success, Toast.LENGTH_SHORT).show();

                            EventBus.getDefault().post(new FavoritesHolders.ValueHolder(identifyId));

                            finish();

                        }
                    });

                }
            }
        }).show();
    }

    private void initFromIntent(Intent intent){

        fileMessage = intent.getParcelableExtra(INTENT_FILE_MESSAGE);

        identifyId = intent.getStringExtra(INTENT_IDENTIFY_ID);

        savePath = intent.getStringExtra(INTENT_SAVE_PATH);

        if (fileMessage.getLocalPath() != null){
            localFileName = new File(fileMessage.getLocalPath().toString()).getName();
            if (TextUtils.isEmpty(localFileName)){
                localFileName = null;
            }
        }

        title = fileMessage.getName();
        fileUrl = fileMessage.getFileUrl().toString();
        fileSize = fileMessage.getSize();

    }
}
