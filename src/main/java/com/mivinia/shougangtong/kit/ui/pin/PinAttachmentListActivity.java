/*
 * Lists a pin's attachments, fetched using the "pinUid" extra, in the shared pin list layout. Each
 * row is titled with the file name, with creator, relative time and size below. The click handler
 * is installed and the rows are shown only after the fetch succeeds. A click on an allowed URL
 * opens an online document view when the URL's query has a numeric eDocFileId. Otherwise it opens
 * the plain attachment preview.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.util.FilePreviewUtils;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.PinAttachmentInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imkit.CustomWebViewActivity;
import io.rong.imkit.utils.EDocApiTask;
import io.rong.imkit.utils.EdocTokenTask;
import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class PinAttachmentListActivity extends PinGeneralListActivity {

    /**
     * Read from the "creatorName" extra in onCreate and used in every row's subtitle. A missing
     * extra is printed as "null" by the string concatenation.
     */
    String creatorName;

    /**
     * Builds one row per attachment, keeping the input order. The attachment URL is stored as the
     * row's uid, which the click handler later parses. The icon is chosen from the file name.
     */
    private List<PinMessageItem> toAttachmentItems(List<PinAttachmentInfo> data) {
        List<PinMessageItem> itemDataList = new ArrayList<>();
        for (int i = 0; i < data.size(); ++i) {
            PinMessageItem item = new PinMessageItem();
            PinAttachmentInfo attachment = data.get(i);
            item.setTitle(attachment.getName());
            String itemText = creatorName + " "
                    + DateUtils.formatRelativeTime(attachment.getCreateTime()) + " "
                    + FileTypeUtils.formatFileSize(attachment.getSize());
            item.setText(itemText);
            item.setUid(attachment.getAttachUrl());
            int iconId = FilePreviewUtils.getFileTypeIcon(attachment.getName());
            item.setIconResId(iconId);
            item.setAttachment(attachment);
            itemDataList.add(item);
        }
        return itemDataList;
    }

    /**
     * Returns the numeric value of the "eDocFileId" parameter in the query, or null if absent or not a number.
     */
    private static Integer parseEDocFileId(String query) {
        // Parameters are scanned in order, stopping at the first one whose text contains
        // eDocFileId anywhere. For example, "a=1&eDocFileId=42" gives 42.
        for (String param : query.split("&")) {
            if (param.contains("eDocFileId")) {
                try {
                    // Takes the text after the last "=", or the whole parameter when it has none.
                    // "eDocFileId=abc" raises NumberFormatException and gives null.
                    return Integer.valueOf(param.substring(param.lastIndexOf("=") + 1));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The option area of the shared list layout is hidden on this screen.
        setOptionVisibility(View.GONE);
        setTitleView(getString(R.string.rce_pin_attachment_list));
        creatorName = getIntent().getStringExtra("creatorName");
        String pinUid = getIntent().getStringExtra("pinUid");
        // The result arrives on the UI thread, so the listener and the rows can be set directly.
        PinTask.getInstance().getPinAttachments(pinUid, new SimpleResultCallback<List<PinAttachmentInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<PinAttachmentInfo> result) {
                setItemClickListener(new PinGeneralListActivity.ItemClickListener() {
                    @Override
                    public void onItemClick(PinMessageItem item) {
                        // The URL check runs first. A blocked URL only shows a toast and opens
                        // nothing.
                        if (MediaUrlHelper.checkUrl(item.getUid()).isBlocked()) {
                            ToastUtils2.show(R.string.current_environment_can_not_access);
                        } else {
                            // Takes the text after the last "?". With no "?" the index is -1, so
                            // the whole URL is used. For example, "...?eDocFileId=42" gives
                            // "eDocFileId=42", and then "42" from the eDocFileId parameter.
                            int eDocFileIdIndex = item.getUid().lastIndexOf("?");
                            int length = item.getUid().length();
                            String eDocFileId = item.getUid().substring(eDocFileIdIndex + 1, length);
                            Integer eDocId = eDocFileId != null ? parseEDocFileId(eDocFileId) : null;
                            if (eDocId != null) {
                                // The document view's URL is built from the id and an edoc token
                                // for this context. The screen is also asked to show a right
                                // button with the text given here.
                                Intent intent = new Intent(PinAttachmentListActivity.this, CustomWebViewActivity.class);
                                intent.putExtra("title", item.getTitle());
                                // A missing or non-numeric id opens the attachment preview instead.
                                intent.putExtra("url", EDocApiTask.getInstance()
                                    .getEdocPreviewUrl(eDocId,
                                        EdocTokenTask.getEdocToken(PinAttachmentListActivity.this)));
                                intent.putExtra("rightText", "编辑");
                                intent.putExtra("showRightButton", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(PinAttachmentListActivity.this,
                                    PinAttachPreviewActivity.class);
                                // The attachment object is passed whole as an extra, so
                                // PinAttachmentInfo must be Parcelable or Serializable.
                                intent.putExtra("pinAttachInfo", item.getAttachment());
                                startActivity(intent);
                            }

                        }
                    }
                });
                // Rows are converted and shown after the click listener is in place.
                notifyDataSetChange(toAttachmentItems(result));


            }
        });

    }

    @Override
    public void setBackClickEvent() {
        // finish runs after the base class's back handling.
        super.setBackClickEvent();
        finish();
    }

}
