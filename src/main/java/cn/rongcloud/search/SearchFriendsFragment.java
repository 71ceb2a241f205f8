/*
 * Looks up a single user by a typed phone or staff number and shows the result. doSearch only
 * stores the text and shows a highlighted prompt row. Tapping that row runs searchFriend, which
 * queries by phone first and falls back to staff number when the phone query fails or finds
 * nobody. A found user appears with an avatar and a name that may be masked, and tapping it opens
 * the user detail screen. No match shows a tip. A loading dialog covers the remote calls and is
 * dismissed when a result arrives.
 */
package cn.rongcloud.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.FriendInfo;
import com.mivinia.shougangtong.lib.model.UserType;

import io.rong.imkit.widget.AsyncImageView;

public class SearchFriendsFragment extends Fragment {
    private final static String TAG = "SearchFriendsFragment";
    private View searchResult;
    private String searchText;
    private FriendInfo friendInfo;
    private LoadingDialog loadingDialog;

    private RelativeLayout rlSearch;
    private TextView tvSearch;
    private TextView tvTips;
    private AsyncImageView imgHeader;
    private TextView tvName;

    /**
     * Null shows the no-result tip. Otherwise the avatar is set at once, and the name is filled in
     * later by the asynchronous relation check in setName.
     */
    private void initData(FriendInfo friendInfo){
        if(friendInfo == null){//未搜索到
            tvTips.setVisibility(View.VISIBLE);
            searchResult.setVisibility(View.GONE);
        }else{//搜索到联系人
            searchResult.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.GONE);
            String portraitUrl = friendInfo.getPortraitUrl();
            if(TextUtils.isEmpty(portraitUrl)) {
                imgHeader.setAvatar(friendInfo.getId(),friendInfo.getName(), R.drawable.rce_default_portrait);

            } else {
                imgHeader.setAvatar(portraitUrl,friendInfo.getName(),friendInfo.getId(),R.drawable.rce_default_portrait);
            }
            setName(friendInfo);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.rce_fragment_search_friends, null);
        searchResult = inflate.findViewById(R.id.rce_search_result);
        imgHeader = inflate.findViewById(R.id.rce_search_header);
        tvName = inflate.findViewById(R.id.rce_search_name);
        tvTips = inflate.findViewById(R.id.rce_tip_search_no_result);
        searchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                // friendInfo is read at click time. The extras open the detail screen as a
                // non-friend lookup with the full name hidden.
                intent.putExtra(Const.USER_ID, friendInfo != null ? friendInfo.getId() : null);
                intent.putExtra(Const.FROM_FRIEND, false);
                intent.putExtra(Const.HIDE_FULL_NAME, true);
                startActivity(intent);
            }
        });


        rlSearch = inflate.findViewById(R.id.rl_search);
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchFriend();

            }
        });
        tvSearch = inflate.findViewById(R.id.tv_search);
        // The prompt prefix is loaded here and used by doSearch, so doSearch needs onCreateView to
        // have run first.
        search = getString(R.string.rce_tips_search_friend);

        return inflate;
    }

    /**
     * One builder is reused across searches and cleared at the start of each doSearch.
     */
    SpannableStringBuilder builder;

    /**
     * 搜索对应的联系人
     */
    private void searchFriend() {
        // Rapid repeated taps and empty text are ignored. With no network, only a toast is shown,
        // before any dialog opens.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        Utils.closeKeyBoard(getActivity(), null);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!Utils.isNetWorkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Hides the prompt row while the request runs. The dialog is created once and reused for
        // later searches.
        rlSearch.setVisibility(View.GONE);
        if(loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity());
        }
        loadingDialog.show();
        FriendSyncTask.getInstance().searchFriendByPhone(searchText, new SimpleResultCallback<FriendInfo>() {
            @Override
            public void onFailOnUiThread(RceErrorCode code) {
                LogHelper.logError(TAG, "search friend by phone failed " + code);
                /**
                 * 查询不到手机号，通过工号搜索
                 */
                searchFriendByStaffNo();
            }

            @Override
            public void onSuccessOnUiThread(FriendInfo data) {
                // A successful but null response also falls back to the staff-number query, so the
                // dialog stays open until that second query returns.
                if(data == null) {
                    searchFriendByStaffNo();
                } else {
                    friendInfo = data;
                    initData(friendInfo);
                    if(loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }

            }
        });
    }

    private void searchFriendByStaffNo() {
        FriendSyncTask.getInstance().searchFriendByStaffNo(searchText, new SimpleResultCallback<FriendInfo>() {
            @Override
            public void onFailOnUiThread(RceErrorCode code) {
                LogHelper.logError(TAG, "search friend by staffNo failed " + code);
                // When the fallback fails, the no-result tip is shown. Dismissal is skipped when
                // the fragment has no activity or the activity is finishing.
                initData(null);
                if(loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                }

            }

            @Override
            public void onSuccessOnUiThread(FriendInfo data) {
                // A null result here goes to initData(null) and shows the no-result tip.
                friendInfo = data;
                initData(friendInfo);
                if(loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
    private String search;

    private void setName(final FriendInfo friendInfo){

        FriendSyncTask.getInstance().checkFriendRelation(friendInfo.getId(), new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean aBoolean) {

                UserType userType = AppSession.getInstance().getCurrentUserInfo().getUserType();
                String resultName = friendInfo.getName();
                // Masks the last character. For example, "abc" becomes "ab*", while an empty or
                // null name is kept as it is. The masked form is used only when the two users are
                // not friends, the current user is a visitor, and the found user is staff.
                String name = TextUtils.isEmpty(resultName) ? resultName : resultName.substring(0, resultName.length() - 1) + "*";
                if (!aBoolean && UserType.VISITOR.equals(userType) && UserType.STAFF.equals(friendInfo.getUserType())){
                    tvName.setText(name);
                }else {
                    tvName.setText(friendInfo.getName());
                }

            }

            @Override
            public void onFailOnUiThread(RceErrorCode code) {
                // A failed relation check counts as not friends, so the masking rule still
                // applies.
                onSuccessOnUiThread(false);
            }
        });
    }

    /**
     * searchText must be non-null, because its length sets the span. For example, with a
     * 5-character prefix and "123", the span colors indexes 5 to 8, which is just the typed text.
     * Afterwards only the prompt row is visible.
     */
    void doSearch(String searchText) {
        this.searchText = searchText;
        if(builder == null) {
            builder = new SpannableStringBuilder();
        }
        builder.clear();
        builder.append(search);
        builder.append(searchText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(47, 122, 240));
        builder.setSpan(foregroundColorSpan, search.length(), search.length() + searchText.length(),  Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvSearch.setText(builder);

        searchResult.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        rlSearch.setVisibility(View.VISIBLE);
    }

    void onClearButtonClick() {
        // Hides the result, the tip and the prompt row, leaving the fragment blank.
        searchResult.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        rlSearch.setVisibility(View.GONE);
    }
}
