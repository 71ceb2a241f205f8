package com.mivinia.shougangtong.kit.ui.pin;

import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;

/**
 * The pins of a box (extra "box": all, inbox or outbox) that have comments the user has not read
 * (GET /pins/unread, /pins/inbox/unread, /pins/outbox/unread); a tap opens the pin.
 */
public class PinUnreadCommentListActivity extends PinUnconfirmedListActivity {

    @Override
    protected void load(SimpleResultCallback<PinMessageInfo[]> callback) {
        int box = getIntent().getIntExtra("box", PinTask.PinBoxType.ALL.getValue());
        PinTask.getInstance().getUnreadPins(box, callback);
    }
}
