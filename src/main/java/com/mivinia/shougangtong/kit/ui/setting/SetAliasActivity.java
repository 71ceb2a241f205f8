/*
 * Screen for editing the alias shown for one user, identified by the user id passed in the intent.
 * The field starts with the current alias, or with the user's name if there is none. Saving sends
 * the new alias through StaffManager and returns it to the caller as a RESULT_OK extra, but only
 * on success. Leaving with changed text goes through checkPromptSave, which asks whether to save
 * first.
 */
package com.mivinia.shougangtong.kit.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ClearWriteEditText;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.message2.SessionHolder;

import io.rong.eventbus.EventBus;

public class SetAliasActivity extends BaseActivity {
    private ClearWriteEditText aliasInput;
    /**
     * Alias passed in by the caller; it may be null or empty, in which case the field is prefilled
     * with defaultNickname instead.
     */
    private String originalAlias;
    private String targetId;
    private String defaultNickname;


    @Override
    public void onBackPressed() {
        // checkPromptSave returns true when it has shown a dialog, and the dialog then decides
        // whether and when to finish; false means there is nothing to save, so the screen closes
        // at once.
        if (!checkPromptSave()) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_alias);
        originalAlias = getIntent().getStringExtra(ExtraKeys.userAlias);
        targetId = getIntent().getStringExtra(ExtraKeys.userId);
        defaultNickname = getIntent().getStringExtra(ExtraKeys.userName);
        aliasInput = (ClearWriteEditText) findViewById(R.id.setAlias);
        if (!TextUtils.isEmpty(originalAlias)) {
            aliasInput.setText(originalAlias);
        } else if (!TextUtils.isEmpty(defaultNickname)) {
            aliasInput.setText(defaultNickname);
        }
        aliasInput.setClearButtonVisibility(View.GONE);
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        View actionBarView = actionBarController.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton actionBarLeftBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        actionBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkPromptSave()) {
                    finish();
                }
            }
        });

        TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
        actionBarTitle.setText(R.string.rce_alias);

        TextView actionBarRightBtn = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_option);
        actionBarRightBtn.setText(R.string.rce_save);
        actionBarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alias = aliasInput.getText();
                // Unchanged text closes the screen with no server call and no setResult, so the
                // caller gets RESULT_CANCELED. Text equal to defaultNickname is not treated as
                // unchanged here, unlike in checkPromptSave: with no alias and name N, pressing
                // save sends N as the alias.
                if (alias.equals(originalAlias)) {
                    finish();
                    return;
                }
                saveAlias(alias);
            }
        });

        actionBarView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(
                skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        actionBarLeftBtn.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        actionBarTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        actionBarRightBtn.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    private boolean checkPromptSave() {
        final String alias = aliasInput.getText();
        // Text that is null, equal to the original alias, or equal to the name the field may have
        // been prefilled with counts as unchanged, so no prompt is shown and the caller finishes
        // the screen.
        if (alias == null || alias.equals(originalAlias) || alias.equals(defaultNickname)) return false;
        String promptText = getString(R.string.rce_prompt_save);
        PromptDialog promptDialog = PromptDialog.newInstance(this, "", promptText);
        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Saving from the prompt goes through saveAlias, which finishes only if the server
                // accepts the alias; on failure the screen stays open.
                saveAlias(alias);
            }

            @Override
            public void onNegativeButtonClicked() {
                // Declining does not save; the screen finishes 200 ms later through a Handler
                // bound to the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
        promptDialog.show();
        return true;
    }

    private void saveAlias(final String alias) {
        // The SessionHolder.SpareHolder event is posted on the default EventBus before the
        // request, whether or not the update later succeeds.
        EventBus.getDefault().post(new SessionHolder.SpareHolder());
        StaffManager.getInstance().updateStaffAlias(targetId, alias, new BooleanCallback() {
            @Override
            public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                super.onFalseOnUiThread(rceErrorCode);
                // On failure only a toast is shown; the screen stays open with the text intact so
                // the user can retry or leave.
                Toast.makeText(SetAliasActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTrueOnUiThread() {
                Intent intent = new Intent();
                // The caller reads the new alias from this extra; SetUserProfileActivity reads it
                // under request code 0x002a.
                intent.putExtra(ExtraKeys.alias, alias);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
