/*
 * Renders friend requests as rows whose state label can accept a pending request. init must be
 * called before use, because it creates the context, backing list and inflater that addDatas,
 * getItemCount, onCreateViewHolder and bind rely on. Each bound row opens the requester's details
 * on tap and configures tvShipState from the request state. An INVITED row gets an active accept
 * button that goes through doAccept to FriendSyncTask; timed-out and other states get a grey,
 * non-clickable label. onFriendRequestAccepted lets the activity mark a request accepted from an
 * event without reloading.
 */
package cn.rongcloud.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.util.Utils;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.FriendRequestInfo;
import com.mivinia.shougangtong.lib.model.FriendStatus;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "NewFriendsListAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until init runs.
     */
    private List<FriendRequestInfo> datas;

    public NewFriendsListAdapter() {
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * structure do not affect the rows until the next call.
     */
    public void addDatas(List<FriendRequestInfo> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void init(Context context) {
        this.context = context;
        this.datas = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind(datas.get(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the row's root layout_ attributes are not applied from a parent.
        View view = inflater.inflate(R.layout.rce_item_new_friends_list, null);
        return new ItemViewHolder(view);
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        protected View mainView;
        private TextView tvName;
        private AsyncImageView imgHead;
        private TextView tvDetail;
        private TextView tvShipState;

        public ItemViewHolder(View mainView) {
            super(mainView);

            this.mainView = mainView;
            this.tvName = (TextView) mainView.findViewById(R.id.rce_title);
            this.imgHead = (AsyncImageView) mainView.findViewById(R.id.rce_portrait);
            this.tvDetail = (TextView) mainView.findViewById(R.id.rce_detail);
            // The detail line is hidden for every request row.
            tvDetail.setVisibility(View.GONE);
            this.tvShipState = (TextView) mainView.findViewById(R.id.ship_state);
        }

        public void bind(final FriendRequestInfo friendRequestInfo) {
            tvName.setText(friendRequestInfo.getName());
            String portrait = friendRequestInfo.getPortraitUrl();
            // Without a portrait URL, the avatar is generated from the uid and name. Otherwise the
            // URL is loaded, with the request id passed alongside and a different default
            // drawable.
            if (TextUtils.isEmpty(portrait)) {
                imgHead.setAvatar(friendRequestInfo.getUid(), friendRequestInfo.getName(), R.drawable.rce_default_portrait);
            } else {
                imgHead.setAvatar(Uri.parse(portrait).toString(), friendRequestInfo.getName(),
                        friendRequestInfo.getRequestId(), io.rong.callkit.R.drawable.rc_default_portrait);
            }
            // Starts UserDetailActivity through the context given to init, passing the user id and
            // the FROM_FRIEND flag.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra(Const.USER_ID, friendRequestInfo.getUid());
                    intent.putExtra(Const.FROM_FRIEND, true);
                    context.startActivity(intent);
                }
            });

            if (friendRequestInfo.getState() == FriendStatus.INVITED) {
                tvShipState.setText(context.getResources().getString(R.string.rce_request_friend_accept));
                // Every branch sets text, clickability, colour and background, because holders are
                // recycled between rows in different states. In the other branches
                // setClickable(false) is what stops a leftover accept listener from firing, since
                // that listener is never removed.
                tvShipState.setClickable(true);
                tvShipState.setBackgroundResource(R.drawable.rce_shape_bg_accept);
                tvShipState.setTextColor(itemView.getResources().getColor(R.color.color_white));
                tvShipState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When offline, a toast is shown and no request is sent.
                        if(!Utils.isNetWorkAvailable(context)){
                            Toast.makeText(context, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The callbacks change only this row's label. The FriendRequestInfo state
                        // stays INVITED, so a later rebind shows the accept button again unless
                        // the list is reloaded or onFriendRequestAccepted runs.
                        doAccept(friendRequestInfo.getRequestId(), new SimpleResultCallback<Boolean>() {
                                    @Override
                                    public void onFailOnUiThread(RceErrorCode errorCode) {
                                        super.onFailOnUiThread(errorCode);
                                        // Only a timeout failure changes the label to the
                                        // timed-out text; any other failure leaves the button
                                        // active so the user can retry.
                                        if (errorCode.equals(RceErrorCode.FRIEND_REQUEST_TIMEOUT)) {
                                            tvShipState.setText(context.getResources().getString(R.string.rce_friend_request_time_out));
                                            updateFriendRequestButtonEnabled(tvShipState, itemView);
                                        }
                                    }

                                    @Override
                                    public void onSuccessOnUiThread(Boolean aBoolean) {
                                        // A false result leaves the row unchanged.
                                        if (aBoolean) {
                                            tvShipState.setText(context.getResources().getString(R.string.rce_request_friend_accepted));
                                            updateFriendRequestButtonEnabled(tvShipState, itemView);
                                        }
                                    }
                                });
                    }
                });
            } else {
                // TIME_OUT gets the timed-out text; any other non-INVITED state is shown as
                // accepted.
                if (friendRequestInfo.getState().equals(FriendStatus.TIME_OUT)) {
                    tvShipState.setText(context.getResources().getString(R.string.rce_friend_request_time_out));
                    updateFriendRequestButtonEnabled(tvShipState, itemView);
                } else {
                    tvShipState.setText(context.getResources().getString(R.string.rce_request_friend_accepted));
                    tvShipState.setClickable(false);
                    tvShipState.setTextColor(itemView.getResources().getColor(R.color.color_read_receipt_grid_grey));
                    tvShipState.setBackgroundResource(0);
                }
            }

        }

        final NewFriendsListAdapter getAdapter() {
            return NewFriendsListAdapter.this;
        }
    }

    /**
     * Shows a toast for either outcome, with a specific message for a timeout, before forwarding
     * to the optional callback. This means the caller's callback does not need its own toasts.
     */
    private void doAccept(String requestId, final SimpleResultCallback<Boolean> callback) {
        FriendSyncTask.getInstance().acceptFriendRequest(requestId, new BooleanCallback() {
            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                LogHelper.logError(TAG, "Accept request failed " + errorCode);
                if (errorCode.equals(RceErrorCode.FRIEND_REQUEST_TIMEOUT)) {
                    Toast.makeText(context, context.getString(R.string.rce_friends_request_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.rce_operation_failed), Toast.LENGTH_SHORT).show();
                }
                if (callback != null) {
                    callback.onFailOnUiThread(errorCode);
                }
            }

            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(context, context.getString(R.string.rce_request_friend_accepted), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onSuccessOnUiThread(true);
                }
            }
        });
    }

    /**
     * accepterId must be non-null, because equals is called on it. Only the first request whose
     * uid matches is set to ACCEPT, and the refresh rebinds that row as accepted.
     */
    public void onFriendRequestAccepted(String accepterId) {
        for (FriendRequestInfo requestModule : datas) {
            if (accepterId.equals(requestModule.getUid())) {
                requestModule.setState(FriendStatus.ACCEPT);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Makes the label non-clickable and grey with no background; the caller sets the text first.
     */
    private void updateFriendRequestButtonEnabled(TextView tvShipState, View itemView) {
        tvShipState.setClickable(false);
        tvShipState.setBackgroundResource(0);
        tvShipState.setTextColor(itemView.getResources().getColor(R.color.color_read_receipt_grid_grey));
    }
}
