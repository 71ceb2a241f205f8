/*
 * Shows the image quoted inside a reference message in the conversation picture pager.
 * getInitialMessages unwraps the ImageMessage from the intent's message and rewraps it with the
 * same target id and conversation type. onCreate then hides the more and show-original buttons and
 * leaves download visible.
 */
package com.mivinia.shougangtong.kit.reference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.reference.ReferenceMessage;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

public class ReferencePicturePagerActivity extends ConversationPicturesPagerActivity {

	private ImageButton moreButton2;

	private Button originalButton;

	private ImageButton downloadButton2;

	/**
	 * Always returns a one-element list; if the intent or its message is missing, that element is
	 * null.
	 */
	@Override
	protected ArrayList<Message> getInitialMessages() {

		Intent intent = getIntent();
		Message message = null;
		if (intent != null) {
			message = intent.getParcelableExtra(ExtraKeys.message);
		}
		// 取出引用消息中的 ImageMessage，沿用原消息的目标id和会话类型重新包装
		if (message != null){
			ReferenceMessage tm = ((ReferenceMessage) message.getContent());
			ImageMessage imageMessage = null;
			if (tm != null) {
				imageMessage = ((ImageMessage) tm.getReferenceContent());
			}
			// If the reference content is null, the rewrapped message carries null content.
			message = Message.obtain(message.getTargetId(), message.getConversationType(), imageMessage);
		}
		ArrayList<Message> imageMessages = new ArrayList<>();
		imageMessages.add(message);
		return imageMessages;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookups run after super.onCreate, against whatever layout is set at that point.
		moreButton2 = findViewById(R.id.more);
		originalButton=findViewById(R.id.show_original);
		downloadButton2 = findViewById(R.id.download);
		moreButton2.setVisibility(View.GONE);
		originalButton.setVisibility(View.GONE);
		downloadButton2.setVisibility(View.VISIBLE);
	}
}
