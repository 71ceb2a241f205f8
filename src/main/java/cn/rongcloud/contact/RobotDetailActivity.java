/*
 * Shows a detail page for the file-transfer robot and lets the user open a private chat with it.
 * onCreate reads the robot id from the intent, wires the send button, then asks FriendSyncTask for
 * the file-transfer robot. Only when that succeeds on the UI thread does it store the portrait URL
 * and call initViews. initViews runs initVariables, which fills title and description from string
 * resources, and then updateViews, which pushes portrait, title and description into the views.
 * The send button starts a private conversation named by the current title and closes this screen.
 */
package cn.rongcloud.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;

import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

public class RobotDetailActivity extends BaseActivity {

    /**
     * Read from the Const.USER_ID intent extra; it is the target id of the conversation started by
     * the send button.
     */
    private String robotId;
    private String portrait;
    private TextView nameView;
    private TextView descriptionView;
    private AsyncImageView portraitView;
    private String title = "";
    private String description = "";

    private void initVariables() {
        // Title and description are set only when robotId matches the configured file-transfer
        // robot id; for any other id both stay empty strings, so the name view is blank and
        // updateViews hides the description.
        if (robotId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            title = getResources().getString(R.string.rce_file_transfer);
            description = getResources().getString(R.string.rce_file_transfer_description);
        }
    }

    private void initViews() {
        portraitView = (AsyncImageView) findViewById(R.id.img_portrait);
        nameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_detail);
        Button btnSend = (Button) findViewById(R.id.btn_send);
        // This listener replaces the one installed in onCreate and does the same thing; both read
        // title at click time, so either uses the value set by initVariables.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImManager.rongIM.startConversation(RobotDetailActivity.this,
                        Conversation.ConversationType.PRIVATE, robotId, title);
                finish();
            }
        });
        initVariables();
        updateViews();
    }

    private void updateViews() {
        portraitView.setAvatar(portrait, R.drawable.common_file_robot);
        nameView.setText(title);
        // An empty description is hidden with GONE so it takes no layout space; a non-empty one is
        // shown again, since the view may have been hidden before.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_detail_info);
        robotId = getIntent().getStringExtra(Const.USER_ID);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImManager.rongIM
                        .startConversation(RobotDetailActivity.this, Conversation.ConversationType.PRIVATE,
                                robotId, title);
                finish();
            }
        });

        // Views are filled only inside this success callback; no failure handler is overridden
        // here, so on failure initViews is not called from this callback and the page keeps its
        // layout defaults.
        FriendSyncTask.getInstance().getFileTransferRobot(new SimpleResultCallback<UserBasicInfo>() {

            @Override
            public void onSuccessOnUiThread(UserBasicInfo data) {
                RobotDetailActivity.this.portrait = data.getPortraitUrl();
                initViews();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Swaps in a custom action bar layout whose back button and background are taken from
        // SkinCompatResources, so they follow the active skin.
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton mBtnBack = (ImageButton) view.findViewById(R.id.imgbtn_custom_nav_back);
        mBtnBack.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_actionbar);
        layout.setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
    }
}
