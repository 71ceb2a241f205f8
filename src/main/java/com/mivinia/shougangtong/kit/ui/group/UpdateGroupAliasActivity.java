/*
 * Lets the user change their alias within one group. The screen is prefilled with the alias passed
 * in the intent. The save button in the custom action bar compares the trimmed input with that
 * alias and then closes unchanged, deletes the alias, or updates it. Both server calls go through
 * GroupTask, whose callbacks run on the UI thread. On success the new alias is handed back as an
 * OK result and the screen closes; a delete hands back an empty string. On failure a network-error
 * toast appears and the screen stays open.
 */
package com.mivinia.shougangtong.kit.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ClearWriteEditText;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;

public class UpdateGroupAliasActivity extends BaseActivity {

    private ClearWriteEditText aliasInput;
    /**
     * The alias from the caller, possibly null. The save handler treats input equal to it as no
     * change.
     */
    private String currentAlias;
    private String groupId;
    private String groupName;
    private TextView saveButton;

    /**
     * Deletes this user's alias for groupId on the server. It is reached only when the trimmed
     * input is empty.
     */
    private void clearAlias() {
        GroupTask.getInstance().deleteGroupAlias(this.groupId, new BooleanCallback() {
            public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                super.onFalseOnUiThread(rceErrorCode);
                // 0 is Toast.LENGTH_SHORT. The activity stays open, so saving can be tried again.
                Toast.makeText(UpdateGroupAliasActivity.this, UpdateGroupAliasActivity.this.getString(R.string.rce_group_network_error), 0).show();
            }

            public void onTrueOnUiThread() {
                Intent data = new Intent();
                // A cleared alias is reported as an empty string under the same key that updates
                // use.
                data.putExtra(ExtraKeys.groupAlias, "");
                // -1 is Activity.RESULT_OK.
                UpdateGroupAliasActivity.this.setResult(-1, data);
                UpdateGroupAliasActivity.this.finish();
            }
        });
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_update_group_alias);
        this.currentAlias = getIntent().getStringExtra(ExtraKeys.groupAlias);
        this.groupId = getIntent().getStringExtra(ExtraKeys.targetId);
        this.groupName = getIntent().getStringExtra(ExtraKeys.userName);
        this.aliasInput = (ClearWriteEditText) findViewById(R.id.updateGroupAlias);
        // A null or empty incoming alias leaves the field empty.
        if (!TextUtils.isEmpty(this.currentAlias)) {
            this.aliasInput.setText(this.currentAlias);
        } else {
            this.aliasInput.setText("");
        }
        // 8 is the value of View.GONE, so the clear button starts hidden.
        this.aliasInput.setClearButtonVisibility(8);
    }

    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        View customActionbar = actionBar.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton backButton = (ImageButton) customActionbar.findViewById(R.id.imgbtn_custom_nav_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateGroupAliasActivity.this.finish();
            }
        });
        TextView titleTv = (TextView) customActionbar.findViewById(R.id.tv_custom_nav_title);
        titleTv.setText(R.string.rce_my_group_alias);
        this.saveButton = (TextView) customActionbar.findViewById(R.id.tv_custom_nav_option);
        this.saveButton.setText(R.string.rce_save);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Example: input "  Team A " with currentAlias "Team A" trims to an equal string,
                // so the screen just closes with no request and no result. A null currentAlias
                // never equals the trimmed text, so blank input then still leads to clearAlias.
                String alias = UpdateGroupAliasActivity.this.aliasInput.getText().trim();
                if (alias.equals(UpdateGroupAliasActivity.this.currentAlias)) {
                    UpdateGroupAliasActivity.this.finish();
                } else if (TextUtils.isEmpty(alias)) {
                    UpdateGroupAliasActivity.this.clearAlias();
                } else {
                    UpdateGroupAliasActivity.this.updateAlias(alias);
                }
            }
        });
        // The bar background, back icon and text colors are read through the skin library's
        // resources rather than fixed values.
        customActionbar.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        backButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        titleTv.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        this.saveButton.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    private void updateAlias(final String alias) {
        GroupTask.getInstance().updateGroupAlias(alias, this.groupId, new BooleanCallback() {
            public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                super.onFalseOnUiThread(rceErrorCode);
                Toast.makeText(UpdateGroupAliasActivity.this, UpdateGroupAliasActivity.this.getString(R.string.rce_group_network_error), 0).show();
            }

            public void onTrueOnUiThread() {
                Intent data = new Intent();
                // This is the trimmed text captured when save was tapped, not the field's contents
                // at callback time.
                data.putExtra(ExtraKeys.groupAlias, alias);
                UpdateGroupAliasActivity.this.setResult(-1, data);
                UpdateGroupAliasActivity.this.finish();
            }
        });
    }
}
