/*
 * Lists requests to join groups, fetched through GroupTask, and lets the user approve a pending
 * one, delete one by long press, or clear them all. onCreate attaches the inner adapter and loads
 * the list; onCreateActionBar sets up the back button and the clear-all option, which stays hidden
 * until a non-empty list arrives. Approving, deleting and clearing each call the server first, and
 * only the success callback edits the adapter's list in place and calls notifyDataSetChanged.
 * After a successful load, a positive unread request count is cleared and ClearApprovalUnreadCount
 * is posted on EventBus.
 */
package cn.rongcloud.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.GroupJoinApprovalInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupJoinApprovalListActivity extends BaseActivity {

    interface OnItemClickListener {
        void onListItemClickListener(GroupJoinApprovalInfo groupReceiver);
    }

    private TextView title;
    private TextView optionView;
    private ImageView backView;
    private ListView listView;
    private LinearLayout layoutApprovalListEmpty;

    private GroupJoinApprovalListAdapter listAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contact_activity_group_receiver_list);

        listView = findViewById(R.id.rce_group_receiver_list);
        layoutApprovalListEmpty = findViewById(R.id.layoutApprovalListEmpty);

        listAdapter = new GroupJoinApprovalListAdapter();
        listView.setAdapter(listAdapter);

        // Long press opens the delete option for that row; returning true consumes the event so no
        // normal item click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                removeApprovalItem(position);
                return true;
            }
        });

        // Loading starts after the adapter is attached, so the result can be bound to it directly.
        getApprovalList();
    }

    /**
     * Failure and an empty list both show the empty layout and hide clear-all; a received list
     * replaces the adapter's list.
     */
    private void getApprovalList() {
        GroupTask.getInstance().getJoinApprovals(new SimpleResultCallback<List<GroupJoinApprovalInfo>>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                optionView.setVisibility(View.GONE);
                layoutApprovalListEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccessOnUiThread(List<GroupJoinApprovalInfo> groupJoinApprovalInfos) {
                if (groupJoinApprovalInfos != null && groupJoinApprovalInfos.size() == 0) {
                    optionView.setVisibility(View.GONE);
                    layoutApprovalListEmpty.setVisibility(View.VISIBLE);
                } else {
                    layoutApprovalListEmpty.setVisibility(View.GONE);
                    optionView.setVisibility(View.VISIBLE);
                    optionView.setClickable(true);

                    // The adapter keeps this list reference, so later removals and clears edit the
                    // same list.
                    listAdapter.setModelList(groupJoinApprovalInfos);
                    listAdapter.notifyDataSetChanged();
                }

                // Runs only after a successful load: when the server reports more than zero unread
                // requests, they are cleared, and on success ClearApprovalUnreadCount is posted so
                // other EventBus subscribers learn of it.
                GroupTask.getInstance().getUnreadReceiverCount(new SimpleResultCallback<Integer>() {
                    @Override
                    public void onSuccessOnUiThread(Integer integer) {
                        if (integer > 0) {
                            GroupTask.getInstance().clearReceiverUnread(new BooleanCallback() {
                                @Override
                                public void onTrueOnUiThread() {
                                    EventBus.getDefault().post(new Event.ClearApprovalUnreadCount());
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void removeApprovalItem(final int position) {
        // Returns without action for a negative position or an empty list.
        if (position < 0 || listAdapter == null || listAdapter.getCount() <= 0) {
            return;
        }

        final GroupJoinApprovalInfo approvalInfo = (GroupJoinApprovalInfo) listAdapter.getItem(position);


        String[] stringItems = new String[]{
                getResources().getString(R.string.rce_pin_delete_action),
        };

        // The dialog has a single delete entry, so the clicked index is not inspected; any choice
        // sends a REMOVE operation with this request's group and receiver ids.
        OptionsPopupDialog mChoicePromptDialog = new OptionsPopupDialog(this, stringItems);
        mChoicePromptDialog.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int i) {
                GroupTask.getInstance().approveJoin(approvalInfo.getGroupId(), approvalInfo.getReceiverId(), GroupTask.GroupApproveOperation.REMOVE, new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        // Removes the entry chosen at long press, wherever it now sits in the list.
                        listAdapter.getModelList().remove(approvalInfo);
                        listAdapter.notifyDataSetChanged();

                        // When the last entry is gone, the screen switches to the same empty state
                        // as after an empty load.
                        if (listAdapter.getCount() == 0) {
                            optionView.setVisibility(View.GONE);
                            layoutApprovalListEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
        mChoicePromptDialog.show();
    }

    /**
     * Asks for confirmation, then clears all requests on the server; only on success is the
     * adapter's list emptied in place and the empty state shown. The negative button just
     * dismisses the dialog.
     */
    public void clearAllReceiverList() {

        final PromptDialog promptPopupDialog = PromptDialog.newInstance(this, "",
                getResources().getString(R.string.rce_group_remove_approval_list_prompt),
                getResources().getString(R.string.rce_confirm));
        promptPopupDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                GroupTask.getInstance().clearReceiver(new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {

                        listAdapter.clearModeList();
                        listAdapter.notifyDataSetChanged();
                        layoutApprovalListEmpty.setVisibility(View.VISIBLE);
                        optionView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onNegativeButtonClicked() {
                promptPopupDialog.dismiss();
            }
        });
        promptPopupDialog.show();
    }

    /**
     * Replaces the adapter's list with the given one, keeping that reference rather than a copy,
     * and redraws.
     */
    public void notifyDataSetChange(List<GroupJoinApprovalInfo> modelList) {
        listAdapter.setModelList(modelList);
        listAdapter.notifyDataSetChanged();
    }


    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionbarView = actionBar.setActionBar(R.layout.rce_actionbar_group);

        View actionbarLayout = actionbarView.findViewById(R.id.rl_actionbar_group);
        backView = (ImageView) actionbarView.findViewById(R.id.imgbtn_nav_group_back);
        title = (TextView) actionbarView.findViewById(R.id.tv_nav_group_title);
        title.setText(getResources().getString(R.string.rce_group_join_application));
        optionView = (TextView) actionbarView.findViewById(R.id.tv_right_text);
        optionView.setText(getResources().getString(R.string.rce_group_receiver_clear));
        // Starts hidden; getApprovalList shows it once a non-empty list arrives.
        optionView.setVisibility(View.GONE);

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllReceiverList();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackClickEvent();
            }
        });

        actionbarLayout.setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        backView.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        title.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        optionView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    public void setBackClickEvent() {
        finish();
    }

    private class GroupJoinApprovalListAdapter extends BaseAdapter {

        /**
         * Backing list for the rows, indexed by position; it starts empty and is replaced
         * wholesale by setModelList.
         */
        private List<GroupJoinApprovalInfo> modelList = new ArrayList<>();

        public GroupJoinApprovalListAdapter() {

        }

        public void clearModeList() {
            if (modelList != null) {
                modelList.clear();
            }
        }

        @Override
        public int getCount() {
            return modelList.size();
        }

        @Override
        public Object getItem(int position) {
            return modelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so an entry's id shifts when entries before it are
            // removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row inflates the layout and caches its views in a ViewHolder stored as the
            // tag; a recycled row reads the holder back instead of looking the views up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(GroupJoinApprovalListActivity.this).inflate(R.layout.rce_group_join_approval_list_item, parent, false);
                holder.portraitView = (AsyncImageView) convertView.findViewById(R.id.approvalReceiverPortrait);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.approvalReceiverName);
                holder.groupView = (TextView) convertView.findViewById(R.id.approvalDescription);
                holder.requesterNameView = (TextView) convertView.findViewById(R.id.approvalRequesterName);
                holder.approvalStatusView = (TextView) convertView.findViewById(R.id.statusView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindView(position, holder);
            return convertView;
        }

        private void bindView(final int position, final ViewHolder holder) {
            final GroupJoinApprovalInfo model = modelList.get(position);

            // With a portrait URL the avatar call gets it; otherwise the overload without a URL
            // gets the receiver id and name. Both use the default portrait drawable.
            if (!TextUtils.isEmpty(model.getReceiverPortrait())) {
                holder.portraitView.setAvatar(model.getReceiverPortrait(), model.getReceiverName(), model.getReceiverId(), R.drawable.rce_default_portrait);
            } else {
                holder.portraitView.setAvatar(model.getReceiverId(), model.getReceiverName(), R.drawable.rce_default_portrait);
            }

            holder.nameTextView.setText(model.getReceiverName());
            String groupJoinApproval = getResources().getString(R.string.rce_group_join_application_description, model.getGroupName());
            holder.groupView.setText(groupJoinApproval);

            // The row's model is stored as the tag so the async staff lookup can tell whether this
            // recycled view still shows the same request.
            holder.requesterNameView.setTag(model);
            if (model.getJoinInfo() != null && !TextUtils.isEmpty(model.getJoinInfo().getOperatorId())) {
                holder.requesterNameView.setText("");
                // The requester text is cleared first, then filled with the operator's staff name
                // when the lookup returns, but only if the tag still holds this model. Example: if
                // the row is reused for another request before the callback, the tag differs and
                // the stale name is not written.
                StaffManager.getInstance().getStaffWithDepartment(model.getJoinInfo().getOperatorId(), new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        if (holder.requesterNameView.getTag() == model) {
                            holder.requesterNameView.setText(staffInfo.getName());
                        }
                    }
                });
            } else {
                // Without an operator id, the text comes from GroupTask's group nickname cache,
                // given the group id, the requester id and the requester's name.
                holder.requesterNameView.setText(GroupTask.getInstance().getGroupNickNameFromCache(model.getGroupId(), model.getRequesterId(), model.getRequesterName()));
            }

            // Only pending requests get an enabled approve button with background and white text;
            // approved and expired show their own gray labels, and any other status shows the
            // invalid label.
            if (model.getJoinApprovalStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.PENDING_APPROVAL) {
                holder.approvalStatusView.setText(getResources().getString(R.string.rce_group_pending_approval));
                holder.approvalStatusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rce_group_approval_button_bg));
                holder.approvalStatusView.setTextColor(getResources().getColor(R.color.color_white));
                holder.approvalStatusView.setEnabled(true);
                holder.approvalStatusView.setClickable(true);
            } else {
                holder.approvalStatusView.setTextColor(getResources().getColor(R.color.color_gray_text));
                holder.approvalStatusView.setBackgroundDrawable(null);
                if (model.getJoinApprovalStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.APPROVED) {
                    holder.approvalStatusView.setText(getString(R.string.rce_group_approved));
                } else if (model.getJoinApprovalStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.EXPIRED_APPROVAL) {
                    holder.approvalStatusView.setText(getString(R.string.rce_group_expired_approval));
                } else {
                    holder.approvalStatusView.setText(getString(R.string.rce_group_invalid_approval));
                }
                holder.approvalStatusView.setEnabled(false);
                holder.approvalStatusView.setClickable(false);
            }

            // The listener is set on every row, but the status view is disabled on non-pending
            // rows, so only pending requests deliver the approve click.
            holder.approvalStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupTask.getInstance().approveJoin(model.getGroupId(), model.getReceiverId(), GroupTask.GroupApproveOperation.PASS, new BooleanCallback() {
                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            super.onFalseOnUiThread(errorCode);
                        }

                        @Override
                        public void onTrueOnUiThread() {
                            // On success the status is changed on the local model and the list
                            // redrawn, so the row shows the approved label without a refetch;
                            // failure is left to the base callback.
                            model.setJoinApprovalStatus(GroupJoinApprovalInfo.GroupJoinApprovalStatus.APPROVED);
                            GroupJoinApprovalListAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        /**
         * Returns the live list, not a copy, so removeApprovalItem's removal edits the rows
         * directly.
         */
        public List<GroupJoinApprovalInfo> getModelList() {
            return modelList;
        }

        public void setModelList(List<GroupJoinApprovalInfo> modelList) {
            this.modelList = modelList;
        }

        public void removeMode(int position) {
            modelList.remove(position);
        }
    }

    /**
     * Caches one row's views; getView stores it as the row view's tag.
     */
    private static class ViewHolder {
        AsyncImageView portraitView;
        TextView nameTextView;
        TextView groupView;
        TextView requesterNameView;
        TextView approvalStatusView;
    }
}
