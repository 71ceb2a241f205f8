/*
 * Makes a clickable span for one user id. Tapping it opens the user detail screen for that id. The
 * linked text is drawn in one fixed color resource and has no underline.
 */
package com.mivinia.shougangtong.kit.ui.chat.text.span;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.UserDetailActivity;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.RceApp;

public class UserLinkSpan extends ClickableSpan {
    private static final String TAG = "CustomClickableSpan";
    private String userId = null;

    public UserLinkSpan(String userId) {
        this.userId = userId;
    }

    @Override
    public void onClick(@NonNull View view) {
        // The application context is used rather than the view's context. Starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is why the flag is set
        // below.
        Context context = RceApp.getContext();
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Const.USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ContextCompat.getColor(RceApp.getContext(), R.color.color_008AF3));
        ds.setUnderlineText(false);
    }
}
