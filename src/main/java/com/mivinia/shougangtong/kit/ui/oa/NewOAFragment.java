package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.internal.NoticeBean;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;
import com.mivinia.shougangtong.lib.model.internal.WordAllList;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench tab: the latest notices scrolling at the top (a tap opens the notice list), then the
 * user's app groups from the server, four apps a row. The common-apps group has an edit button
 * (EditWordActivity). A tap opens the app: mini programs (config type M02) with the user's token,
 * other apps as web pages.
 */
public class NewOAFragment extends Fragment implements OnItemClickListener {

    private static final String COMMON_GROUP = "常用应用";
    private static final String TOP_GROUP = "TOP";

    private ScrollTextView noticeText;
    private RecyclerView groupList;
    private TextView emptyText;
    private final List<View> groupViews = new ArrayList<>();
    private WordRecycleAdapter groupAdapter;

    public NewOAFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_new_oa, container, false);
        noticeText = view.findViewById(R.id.oa_notice_text);
        groupList = view.findViewById(R.id.oa_group_list);
        emptyText = view.findViewById(R.id.oa_empty_text);
        groupList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        groupList.setNestedScrollingEnabled(false);
        groupAdapter = new WordRecycleAdapter(getContext(), groupViews);
        groupList.setAdapter(groupAdapter);
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), NoticeActivity.class));
            }
        });
        refreshData();
        return view;
    }

    /** Loads the notices and the app groups again (after the common apps were edited). */
    public void refreshData() {
        if (groupList == null) {
            return;
        }
        StaffManager.getInstance().fetchNoticeList(new SimpleResultCallback<List<NoticeBean>>() {
            @Override
            public void onSuccessOnUiThread(List<NoticeBean> notices) {
                if (noticeText == null) {
                    return;
                }
                List<String> titles = new ArrayList<>();
                if (notices != null) {
                    for (NoticeBean notice : notices) {
                        titles.add(notice.getTitle());
                    }
                }
                noticeText.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
                noticeText.setList(titles);
                if (!titles.isEmpty()) {
                    noticeText.startScroll();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                if (noticeText == null) {
                    return;
                }
                noticeText.setVisibility(View.GONE);
            }
        });
        StaffManager.getInstance().fetchWorkbenchList(new SimpleResultCallback<List<WordAllList>>() {
            @Override
            public void onSuccessOnUiThread(List<WordAllList> groups) {
                showGroups(groups);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                showGroups(null);
            }
        });
    }

    private void showGroups(List<WordAllList> groups) {
        if (getContext() == null) {
            return;
        }
        // New views each time: a view still attached to an old holder cannot be added again.
        groupViews.clear();
        if (groups != null) {
            for (WordAllList group : groups) {
                // An empty common-apps group still shows: its edit button is where the user adds apps.
                if (TOP_GROUP.equals(group.getGroupName()) || group.getWordAllItems() == null
                        || (group.getWordAllItems().isEmpty() && !COMMON_GROUP.equals(group.getGroupName()))) {
                    continue;
                }
                groupViews.add(createGroupView(group));
            }
        }
        groupList.setAdapter(groupAdapter);
        emptyText.setVisibility(groupViews.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private View createGroupView(WordAllList group) {
        Context context = getContext();
        View groupView = LayoutInflater.from(context).inflate(R.layout.rce_fragment_oa_new_view, null, false);
        ((TextView) groupView.findViewById(R.id.title)).setText(group.getGroupName());
        View editView = groupView.findViewById(R.id.edit);
        if (COMMON_GROUP.equals(group.getGroupName())) {
            editView.setVisibility(View.VISIBLE);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), EditWordActivity.class));
                }
            });
        } else {
            editView.setVisibility(View.GONE);
        }
        RecyclerView appGrid = groupView.findViewById(R.id.recyclerView1);
        appGrid.setLayoutManager(new GridLayoutManager(context, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        appGrid.setNestedScrollingEnabled(false);
        // Adapters bound in the main screen pass every tap on.
        AppListAdapter adapter = new AppListAdapter(getActivity(), group.getWordAllItems());
        adapter.setOnItemClickListener(this);
        appGrid.setAdapter(adapter);
        return groupView;
    }

    @Override
    public void onItemClick(int action, WordAllItem item, int position) {
        Context context = getContext();
        if (context == null || item == null) {
            return;
        }
        if ("M02".equals(item.getConfigType())) {
            JSONObject data = new JSONObject();
            try {
                if (item.getExtra() != null) {
                    data = new JSONObject(item.getExtra());
                }
            } catch (Exception ignored) {
                data = new JSONObject();
            }
            UniappHelper.openAppWithToken(context, MiniProgramUtils.getWgtPath(context, item.getName()),
                    item.getSubappId(), item.getName(), data, true);
        } else {
            Intent intent = new Intent(context, RceWebViewActivity.class);
            intent.putExtra(ExtraKeys.url, item.getEntry());
            intent.putExtra("oaTitle", item.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        if (noticeText != null) {
            noticeText.stopScroll();
            noticeText = null;
        }
        super.onDestroyView();
    }
}
