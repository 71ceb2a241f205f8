/*
 * Shows a single chat message's text enlarged on a full screen and closes on a tap. onCreate lays
 * out the view, styles the status bar, then reads the Message extra. A TextMessage shows its body,
 * a GroupNoticeMessage shows the notice prefix followed by its body, and any other content leaves
 * the view empty. Links in the text go first to the app-wide conversation listeners; if none
 * handles a link, web links open the in-app web view and close this screen.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import skin.support.content.res.SkinCompatResources;

/**
 * 消息界面中添加消息缩放放大功能
 */

public class MessageZoomActivity extends BaseNoActionbarActivity {

        private TextView textView;
        private Message message;
        /**
         * Intent extra key under which the caller passes the Message parcel.
         */
        public static final String MESSAGEZOOM = "MessageAmplification";
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.rce_activity_zoom);
            initViews();

            ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        //标题栏背景设置
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(SkinCompatResources.getColor(this, R.color.white))
                .init();
            // A missing extra leaves message null; the text stays empty, but link handling is
            // still installed below.
            message = (Message)getIntent().getParcelableExtra(MESSAGEZOOM);
            if (message!=null){
                if (message.getContent() instanceof TextMessage) {
                    // AndroidEmoji.ensure turns emoji characters into image spans before they are
                    // shown.
                    SpannableString spannableString = new SpannableString(AndroidEmoji.ensure(((TextMessage)message.getContent()).getContent()));
                    textView.setText(spannableString);
                } else if (message.getContent() instanceof GroupNoticeMessage) {
                    // The notice body follows the "notice to all" prefix and keeps its emoji
                    // spans.
                    textView.setText(TextUtils.concat(getResources().getString(R.string.rce_group_notice_all), new SpannableString(AndroidEmoji.ensure(((GroupNoticeMessage)message.getContent()).getContent()))));
                }
            }

            // LinkTextViewMovementMethod makes links in the text clickable and routes each click
            // to this listener.
            textView.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener(){
            @Override
            public boolean onLinkClick(String link) {
                boolean result = false;
                // The behavior listener is asked first; the click listener, which also receives
                // the message, is asked only when no behavior listener is set.
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                RongIM.ConversationClickListener mConversationClickListener = RongContext.getInstance().getConversationClickListener();
                if (listener != null) {
                    result = listener.onMessageLinkClick(MessageZoomActivity.this,link);
                }else   if (mConversationClickListener != null) {
                    result = mConversationClickListener.onMessageLinkClick(MessageZoomActivity.this, link,message);
                }
                // When a registered listener returns true, the link is left to it and nothing more
                // happens here.
                if ((listener != null || mConversationClickListener != null) && result) {
                    //开发者处理
                } else if (!TextUtils.isEmpty(link)) {
                    // Lower-casing makes the scheme test case-insensitive, so an upper-case scheme
                    // also matches; links without an http prefix are ignored and false is
                    // returned.
                    String temp = link.toLowerCase();
                    if (temp.startsWith("http") || temp.startsWith("https")) { //打开网页
                        // Setting the package limits the web-view action to this app's own
                        // handler, which receives the URL; the zoom screen then closes.
                        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                        intent.setPackage(getPackageName());
                        intent.putExtra("url", link);
                        startActivity(intent);
                        result = true;
                        finish();
                    }
                }
                return result;
            }
        }));
        }

        /**
         * 关闭页面并执行动画
         */
        private void closeWithAnimation() {
            // Calling overridePendingTransition right after finish applies the fade to this
            // screen's exit.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private void initViews() {
            textView=(TextView)findViewById(R.id.zoom_txt);
            LinearLayout zoom_layout=(LinearLayout)findViewById(R.id.zoom_layout);
            /**
             * 点击空白处直接关闭
             */
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithAnimation();
                }
            });
            zoom_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithAnimation();
                }
            });
        }
    }
