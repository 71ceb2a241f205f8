/*
 * Lets the user edit a group's name, starting from the name passed in the intent, and send it to
 * the server through GroupTask. onCreate fills the text field and attaches a text watcher, and
 * onCreateActionBar builds the back and save controls. Both share optionsTextView, whose color and
 * clickability the watcher updates as the text changes. Saving from the button and saving on back
 * press both end in updateGroupName, whose callback finishes the activity and returns the new name
 * as RESULT_OK data only on success.
 */
package cn.rongcloud.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.util.Utils;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;

import io.rong.imkit.emoticon.AndroidEmoji;

public class ChangeGroupNameActivity extends BaseActivity {
    private EditText groupNameText;
    private TextView optionsTextView;
    /**
     * Name received through the intent; a trimmed entry equal to it counts as unchanged and sends
     * no request.
     */
    private String groupName;

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionbarView = actionBar.setActionBar(R.layout.rce_actionbar_change_group_name);
        RelativeLayout actionbarLayout = (RelativeLayout) actionbarView.findViewById(R.id.rl_actionbar_change_group_name);
        ImageButton backView = (ImageButton) actionbarView.findViewById(R.id.imgbtn_custom_nav_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) actionbarView.findViewById(R.id.tv_custom_nav_title);
        titleView.setText(R.string.rce_group_name);
        optionsTextView = (TextView) actionbarView.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText(R.string.rce_save);
        optionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps flagged by Utils.isFastDoubleClick are dropped, so quick repeated taps do
                // not send repeated updates.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                String groupName = groupNameText.getText().toString().trim();
                // The checks below run on the text returned by AndroidEmoji.ensure, so length and
                // equality are measured on that result rather than on the raw input.
                groupName = AndroidEmoji.ensure(groupName).toString();
                // An empty name is ignored, as the text watcher may not have run yet to make the
                // button unclickable. A one-character name is rejected with an error.
                if (TextUtils.isEmpty(groupName)) {
                    return;
                }
                if (!TextUtils.isEmpty(groupName) && groupName.length() < 2) {
                    Toast.makeText(ChangeGroupNameActivity.this,
                            R.string.rce_group_name_length_error,
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Example: with original "Sales" and field " Sales ", the trimmed text equals the
                // original, so the screen closes with no request and no result set, which Android
                // reports to the caller as RESULT_CANCELED.
                if (groupName.equals(ChangeGroupNameActivity.this.groupName)) {
                    ChangeGroupNameActivity.this.finish();
                    return;
                }

                updateGroupName(groupName);
            }
        });

        // Colors and the back icon come from SkinCompatResources so the bar follows the active
        // skin.
        actionbarLayout.setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        backView.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        titleView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        optionsTextView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    /**
     * Reads the group id from the TARGET_ID extra. On success it sets RESULT_OK with the new name
     * under GROUP_NAME before finishing; on failure the base callback handles the error and the
     * activity finishes without setting a result.
     */
    private void updateGroupName(final String groupName) {
        // 回调主线程
        String groupId = getIntent().getStringExtra(Const.TARGET_ID);
        GroupTask.getInstance().updateGroupName(groupId, groupName, new BooleanCallback() {
            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                finish();
            }

            @Override
            public void onTrueOnUiThread() {
                Intent data = new Intent();
                data.putExtra(Const.GROUP_NAME, groupName);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contact_activity_change_group_name);
        groupNameText = (EditText) findViewById(R.id.changeGroupName);

        groupName = getIntent().getStringExtra(Const.GROUP_NAME);
        if (!TextUtils.isEmpty(groupName)) {
            groupNameText.setText(groupName);
        }

        // The watcher is attached after the prefilled setText, so the initial text does not run
        // it; only later edits toggle the save button.
        groupNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String groupName = charSequence.toString().trim();
                // A trimmed length of at least one gives the skin title color and a clickable
                // button; empty or whitespace-only text gives static gray and an unclickable
                // button.
                optionsTextView.setTextColor(groupName.length() >= 1 ? skin.support.content.res.SkinCompatResources.getColor(ChangeGroupNameActivity.this, R.color.base_title_text_color) : getResources().getColor(R.color.color_gray_text));
                optionsTextView.setClickable(groupName.length() >= 1);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    /**
     * Handles unsaved edits on back. Returns true only when it has started an update, whose
     * callback will finish the activity. Returns false for empty or unchanged text, and for a
     * one-character name after showing the length error, so back then closes the screen.
     */
    private boolean checkPromptSave() {
        String newGroupName = groupNameText.getText().toString().trim();
        if (!TextUtils.isEmpty(newGroupName) && !newGroupName.equals(groupName)) {
            if (newGroupName.length() < 2) {
                Toast.makeText(ChangeGroupNameActivity.this, R.string.rce_group_name_length_error,
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            updateGroupName(newGroupName);
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when no update was started; otherwise the screen
        // stays open until the update callback finishes it.
        if (!checkPromptSave()) {
            super.onBackPressed();
        }
    }
}
