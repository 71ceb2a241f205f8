/*
 * Lists the file messages of one conversation and reacts to taps on them. onCreate reads the
 * target id and conversation type from the intent and asks the IM client for "RC:FileMsg" history.
 * MessageLoadCallback then collects the senders and StaffLoadCallback looks them up, ending in
 * fillMessages, which drops canceled messages and appends the rest to the adapter. Each row shows
 * the file name, sender, time and size, with an icon chosen from the file type. A tap opens an
 * eDoc web preview when the message extras carry an eDoc file id; otherwise it checks the file URL
 * and ends with a toast.
 */
package com.mivinia.shougangtong.kit.ui.file;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivinia.common.application.MultiDexApp;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imkit.CustomWebViewActivity;
import io.rong.imkit.utils.EDocApiTask;
import io.rong.imkit.utils.EdocTokenTask;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity {
    /**
     * Passed in the count position of getHistoryMessages, so one load asks for at most 100 file
     * messages.
     */
    private static final int REQUEST_CODE = 100;
    private String targetId;
    private ConversationType conversationType;
    /**
     * Package-private so MessageLoadCallback can reveal it when the history comes back empty.
     */
    LinearLayout emptyLayout;

    // 文件类型枚举类
    private enum FileFormat {
        /**
         * The format strings are compared in getView against the lower-cased FileMessage type;
         * WORD is matched as a prefix, so "docx" also gets the Word icon.
         */
        WORD(0, "doc"),
        TXT(1, "txt"),
        MP3(2, "mp3"),
        EXCEL(3, "xlsx"),
        PDF(4, "pdf"),
        OTHER(5, "");

        private int value;
        private String format;

        FileFormat(int value, String format) {
            this.value = value;
            this.format = format;
        }
    }

    /**
     * Picks the largest unit the size reaches, using 1024-based steps. For example, 500 gives "500
     * B" and 1536 gives 1536/1024 = "1.50 KB". GB is 1073741824, which still fits in an int.
     * String.format uses the default locale, so the decimal separator can vary.
     */
    private String convertFileSize(long size) {
        int KB = 1024;
        int MB = 1024 * KB;
        int GB = 1024 * MB;

        if (size < KB) {
            return String.format("%d B", (int) size);
        } else if (size < MB) {
            return String.format("%.2f KB", (float) size / KB);
        } else if (size < GB) {
            return String.format("%.2f MB", (float) size / MB);
        } else {
            return String.format("%.2f G", (float) size / GB);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_file_list);

        Intent intent = getIntent();

        targetId = intent.getStringExtra(ExtraKeys.targetId);
        // A missing extra falls back to 0 before it is turned into a ConversationType.
        conversationType = ConversationType.setValue(intent.getIntExtra(ExtraKeys.conversationTypeExtra, 0));

        ListView listView = (ListView) findViewById(R.id.fileList);
        emptyLayout = (LinearLayout) findViewById(R.id.rce_conversation_file_empty_layout);

        final FileListAdapter adapter = new FileListAdapter();
        listView.setAdapter(adapter);

        // The result arrives asynchronously and flows through MessageLoadCallback into this same
        // adapter.
        RongCloudManager.rongIMClient.getHistoryMessages(conversationType, targetId, "RC:FileMsg", -1, REQUEST_CODE, new MessageLoadCallback(this, adapter));
    }

    @Override
    public void onCreateActionBar(ActionBarController controller) {
        controller.setOptionVisible(View.GONE);
        controller.setTitle(getResources().getString(R.string.rce_file));
    }

    /**
     * Called by StaffLoadCallback on both success and failure; on failure staffs is null, so every
     * sender is shown by user id.
     */
    final void fillMessages(List<Message> messages, List<StaffInfo> staffs, FileListAdapter adapter) {
        List<FileItem> items = new ArrayList<>();

        for (Message message : messages) {
            // Canceled messages are dropped here, so a history made only of canceled messages
            // still ends with the empty layout shown.
            if (message.getSentStatus() != Message.SentStatus.CANCELED) {
                FileItem item = new FileItem();
                item.message = message;

                StaffInfo staff = findStaff(staffs, message.getSenderUserId());

                String senderName = staff != null ? staff.getName() : message.getSenderUserId();

                item.senderName = senderName;
                item.senderId = message.getSenderUserId();
                items.add(item);
            }
        }

        // This only ever shows the empty layout; nothing here hides it again.
        if (items.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // addItems appends, so calling fillMessages again would add rows after the existing ones.
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first staff entry with a matching user id; a null list yields
     * null, and so does no match. userId must be non-null because equals is called on it.
     */
    private StaffInfo findStaff(List<StaffInfo> staffs, String userId) {
        if (staffs == null) {
            return null;
        }

        for (StaffInfo staff : staffs) {
            if (userId.equals(staff.getUserId())) {
                return staff;
            }
        }

        return null;
    }

    private static class FileItem {
        Message message;
        String senderName;
        String senderId;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView titleView;
        TextView detailView;
    }

    /**
     * Inner rather than static so getView can read conversationType and targetId, and can call
     * convertFileSize and startActivity.
     */
    class FileListAdapter extends BaseAdapter {
        List<FileItem> items = new ArrayList<>();

        public void addItems(List<FileItem> itemList) {
            this.items.addAll(itemList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are inflated only when none is recycled; the ViewHolder in the tag saves
            // repeating the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_file_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.rce_portrait);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.rce_title);
                viewHolder.detailView = (TextView) convertView.findViewById(R.id.rce_detail);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FileItem item = items.get(position);
            final Message message = item.message;
            // The cast holds because the history was requested only for the "RC:FileMsg" object
            // name.
            final FileMessage fileMessage = (FileMessage) message.getContent();
            String time = TimeUtils.formatData(message.getSentTime());
            String fileSize = convertFileSize(fileMessage.getSize());
            String senderName = item.senderName;

            // In group chats, the cached group nickname replaces the name, with the staff name or
            // user id as the fallback.
            if (conversationType == ConversationType.GROUP) {
                senderName = GroupTask.getInstance().getGroupNickNameFromCache(targetId, item.senderId, senderName);
            }


            // For a 2 MB file this gives the sender name, the formatted send time and "2.00 MB",
            // separated by spaces.
            String detailText = String.format("%s %s %s", senderName, time, fileSize);

            String title = fileMessage.getName();
            String format = fileMessage.getType();

            viewHolder.titleView.setText(title);
            viewHolder.detailView.setText(detailText);

            // 设置文件对应图标
            if (TextUtils.isEmpty(format)) {
                viewHolder.icon.setImageResource(R.drawable.rce_ic_file);
            } else {
                // Comparisons are on the lower-cased type: "DOC" and "docx" both take the Word
                // icon, while mp3, xlsx and pdf must match exactly. So "xls" goes to the
                // name-based lookup in the last branch.
                if (format.toLowerCase().startsWith(FileFormat.WORD.format)) {
                    viewHolder.icon.setImageResource(R.drawable.rce_ic_word);
                } else if (format.toLowerCase().equals(FileFormat.MP3.format)) {
                    viewHolder.icon.setImageResource(R.drawable.rce_ic_music);
                } else if (format.toLowerCase().equals(FileFormat.EXCEL.format)) {
                    viewHolder.icon.setImageResource(R.drawable.rce_ic_excel);
                } else if (format.toLowerCase().equals(FileFormat.PDF.format)) {
                    viewHolder.icon.setImageResource(R.drawable.rce_ic_pdf);
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        int fileTypeImageId = FileTypeUtils.fileTypeImageId(MultiDexApp.getContext(), fileMessage.getName());
                        viewHolder.icon.setImageResource(fileTypeImageId);
                    }
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras of the message and of the file content are parsed together; the
                    // presence of "eDocFileId" alone selects the web preview.
                    JSONObject extra = EDocApiTask.parseFileExtra(message.getExtra(), fileMessage.getExtra());

                    if (extra != null && extra.containsKey("eDocFileId")) {
                        // 打开edoc
                        Intent intent = new Intent(FileListActivity.this, CustomWebViewActivity.class);

                        intent.putExtra("title", fileMessage.getName());
                        // The preview URL is built from the integer file id and an eDoc token
                        // obtained for this activity.
                        intent.putExtra("url", EDocApiTask.getInstance().getEdocPreviewUrl(extra.getIntValue("eDocFileId"), EdocTokenTask.getEdocToken(FileListActivity.this)));

                        startActivity(intent);
                    } else {
                        // Without a file URL, a server error toast is shown and the tap ends.
                        if (fileMessage == null || fileMessage.getFileUrl() == null) {
                            ToastUtils2.show(R.string.server_illegal_url);
                            return;
                        }
                        // URLs that MediaUrlHelper reports as blocked stop here with an
                        // environment-specific toast.
                        boolean checkResult = MediaUrlHelper.checkUrl(fileMessage.getFileUrl().toString()).isBlocked();
                        if (checkResult) {
                            ToastUtils2.show(R.string.current_environment_can_not_access);
                            return;
                        }
                        Uri uri = fileMessage.getFileUrl();
                        if (uri == null) {
                            return;
                        }
                        // Every non-eDoc tap that passes the checks ends with this "cannot open"
                        // toast; nothing is downloaded or opened on this path.
                        Toast.makeText(FileListActivity.this, "文件无法打开！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return convertView;
        }
    }
}
