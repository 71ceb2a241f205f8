/*
 * Lets a visitor change their display name. The field is prefilled with the current staff name and
 * the soft keyboard is requested shortly after creation. A watcher shows the clear button and
 * enables saving only while the field is not empty. Saving validates the name, shows a loading
 * dialog and asks StaffManager to update the visitor name for the current user. On success it
 * updates the local staff name, refreshes the RongIM user cache, returns the name under
 * ExtraKeys.name with RESULT_OK and finishes. On failure it dismisses the dialog and shows the
 * error code.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import skin.support.content.res.SkinCompatResources;

/**
 * 访客名称编辑页面
 */
public class VisitorModifyNameActivity extends BaseActivity {
    /**
     * Created in onCreateActionBar and toggled by the text watcher added in onCreate, so the
     * watcher relies on the action bar having been built first.
     */
    private TextView saveOption;
    private EditText nameEdit;
    private ImageView clearButton;
    /**
     * A new dialog is created on every save tap; the field holds the latest one so the callbacks
     * can dismiss it.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        View action = actionBar.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton back = action.findViewById(R.id.imgbtn_custom_nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitorModifyNameActivity.this.finish();
            }
        });
        TextView pageTitleTv = action.findViewById(R.id.tv_custom_nav_title);
        pageTitleTv.setText(R.string.rce_visitor_modify_name);
        saveOption = action.findViewById(R.id.tv_custom_nav_option);
        saveOption.setText(R.string.rce_visitor_modify_name_save);
        saveOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = nameEdit.getText().toString();
                // The dialog is shown before validation, so an invalid name shows it only briefly
                // before the else branch dismisses it.
                loadingDialog = LoadingDialog.create(VisitorModifyNameActivity.this).show();
                if (isValidName(newName)) {
                    StaffManager.getInstance().updateVisitorName(AppSession.getInstance().getCurrentUserId(), newName, new BooleanCallback() {
                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            super.onFalseOnUiThread(errorCode);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(VisitorModifyNameActivity.this, "errorcode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTrueOnUiThread() {
                            Toast.makeText(VisitorModifyNameActivity.this, "修改姓名成功", Toast.LENGTH_SHORT).show();
                            // The local name and the RongIM cache are updated before the result is
                            // set, so screens that show the name already have the new value when
                            // this page closes.
                            StaffManager.getInstance().updateStaffName(newName);
                            //更新融云的用户信息
                            updateRongUserInfo(newName);
                            Intent intent = new Intent();
                            intent.putExtra(ExtraKeys.name, newName);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    Toast.makeText(VisitorModifyNameActivity.this, R.string.rce_visitor_modify_name_valid, Toast.LENGTH_SHORT).show();
                    // An invalid name never reaches StaffManager; the dialog is dismissed here and
                    // the page stays open for another try.
                    loadingDialog.dismiss();
                }
            }
        });

        // The action bar background, back icon and text colors come from the current skin rather
        // than fixed resources.
        action.findViewById(cn.rongcloud.contact.R.id.rl_actionbar)
                .setBackgroundColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        back.setImageDrawable(SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        pageTitleTv.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
        saveOption.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_visitor_modify_name);
        nameEdit = findViewById(R.id.edit_text_content);
        clearButton = findViewById(R.id.iv_clear);

        // The initial text is set before the watcher is attached, so it does not pass through
        // onTextChanged, and the clear button and save option keep their layout defaults until the
        // first edit.
        String name = AppSession.getInstance().getMyStaffInfo().getName();
        nameEdit.setText(name);
        nameEdit.setSelection(name.length());

        // The keyboard request waits 100 ms after onCreate, letting the window finish setting up
        // before the edit field asks for focus.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(nameEdit);
            }
        }, 100);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables saving, even text that isValidName later rejects.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    saveOption.setEnabled(true);
                    saveOption.setTextColor(getResources().getColor(R.color.color_primary));
                } else {
                    clearButton.setVisibility(View.GONE);
                    saveOption.setEnabled(false);
                    saveOption.setTextColor(getResources().getColor(R.color.color_gray_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The keyboard is requested only when the view actually takes focus and the input method
     * service is available.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Accepts one or more ASCII letters, digits or characters from 一 to 龥 (the CJK unified
     * ideographs block). "abc1" passes, while "abc 1" fails on the space, as does any punctuation.
     */
    private boolean isValidName(String name) {
        return name.matches("^[a-z0-9A-Z一-龥]+$");
    }


    /**
     * Rebuilds the current user's RongIM record from the user id, the new name and a portrait URI
     * derived from the stored staff info. This lets chat views show the new name without fetching
     * it again.
     */
    private void updateRongUserInfo(String name) {
        String userId = AppSession.getInstance().getCurrentUserId();
        String portraitUri = PortraitGenerator.getStaffPortraitUri(AppSession.getInstance().getMyStaffInfo());
        UserInfo updatedInfo = new UserInfo(userId, name, Uri.parse(portraitUri));
        RongIM.getInstance().refreshUserInfoCache(updatedInfo);
    }

}
