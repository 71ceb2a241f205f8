/*
 * Loads and shows the staff currently checked in PickManager and lets the user uncheck them one at
 * a time. onCreateView builds the adapter and then calls loadCheckedStaff. That method first looks
 * the checked IDs up through OrganizationTask. If the result is incomplete, it asks StaffManager
 * asynchronously and merges the answers. The ids and mStaffInfoList fields are shared by the
 * synchronous path, the callback and onDestroy, which sets them to null.
 */
package cn.rongcloud.picker.organization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.PickManager;

import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PickedStaffListFragment extends Fragment implements PickedStaffListAdapter.OnRemoveStaffButtonClickListener {
    private static final String INITIAL_CHECKED_IDS = "initialCheckedIds";
    private PickedStaffListAdapter adapter;
    private List<StaffInfo> mStaffInfoList;
    private List<String> ids;


    /**
     * Puts the given IDs into the fragment arguments under INITIAL_CHECKED_IDS. The loading code
     * reads the checked IDs from PickManager instead.
     */
    public static PickedStaffListFragment newFragment(ArrayList<String> checkedIds) {
        PickedStaffListFragment orgFragment = new PickedStaffListFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(INITIAL_CHECKED_IDS, checkedIds);
        orgFragment.setArguments(bundle);
        return orgFragment;
    }

    /**
     * setStaffInfos does not notify, so this full refresh is what makes the new list appear.
     */
    private void updateTheAdapterData(List<StaffInfo> staffInfos) {
        this.adapter.setStaffInfos(staffInfos);
        this.adapter.notifyDataSetChanged();
    }

    public void loadCheckedStaff() {
        //遍历id 先去取
        ids = new ArrayList<>(PickManager.getInstance().getCheckedStaffIds());
        mStaffInfoList = OrganizationTask.getInstance().getStaffInfoList(ids);
        LogHelper.logError("PStaffLF", "mStaffInfoList size " + "[[[[  " + mStaffInfoList.size());
        LogHelper.logError("PStaffLF", "ids size  ..... " + ids.size());
        // The local result is used only when it is non-empty and has one entry per ID. For
        // example, three IDs with only two local matches take the StaffManager path.
        if (mStaffInfoList.size() > 0 && ids.size() == mStaffInfoList.size()) {
            updateTheAdapterData(mStaffInfoList);
        } else {
            // Results come back on the UI thread. A failure is only logged and the adapter keeps
            // whatever it already shows.
            StaffManager.getInstance().getStaffInfoList(ids, new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    LogHelper.logError("PStaffLF", "getStaffInfoList errorCode" + " - " + errorCode.getMessage());
                }

                @Override
                public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                    // onDestroy sets both fields to null, so this guard drops a response that
                    // arrives after the fragment is destroyed.
                    if (ids == null || mStaffInfoList == null) {
                        return;
                    }
                    LogHelper.logError("PStaffLF", "getStaffInfoList size" + " - " + staffInfos.size());
                    LogHelper.logError("PStaffLF", "ids size  ......... " + ids.size());
                    // The shown list is rebuilt from a fresh OrganizationTask lookup. The
                    // callback's own list is used only for logging.
                    List<StaffInfo> mList = OrganizationTask.getInstance().getStaffInfoList(ids);
                    LogHelper.logError("PStaffLF", "getStaffInfoList mList size " + ">>> " + mList.size());
                    Set<String> shownIds = new HashSet<>();
                    for (StaffInfo info : mList) {
                        shownIds.add(info.getUserId());
                    }
                    // HashSet.add returns false for an ID already present, so an entry from the
                    // earlier lookup is appended only when the fresh lookup lacks it. With fresh
                    // IDs a, b and earlier IDs b, c, the result is a, b, c.
                    for (StaffInfo info : mStaffInfoList) {
                        if (shownIds.add(info.getUserId())) {
                            mList.add(info);
                        }
                    }
                    LogHelper.logError("PStaffLF", "mStaffInfoList size " + "]]]] " + mStaffInfoList.size());
                    LogHelper.logError("PStaffLF", "getStaffInfoList mList size " + "<<<< " + mList.size());
                    updateTheAdapterData(mList);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws IllegalArgumentException when nothing is checked.
        Set<String> checkedStaffIds = PickManager.getInstance().getCheckedStaffIds();
        if (checkedStaffIds == null || checkedStaffIds.isEmpty()) {
            throw new IllegalArgumentException("initialCheckedIds must not be null");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rce_contactx_check_list_fragment, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener is set before setAdapter and before loading. Holders only receive it when
        // they are created, and updateTheAdapterData needs the adapter to exist.
        this.adapter = new PickedStaffListAdapter();
        this.adapter.setOnRemoveStaffButtonClickListener(this);
        recyclerView.setAdapter(this.adapter);
        this.loadCheckedStaff();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //new 了list 主动释放掉
        if (mStaffInfoList != null) {
            mStaffInfoList.clear();
            mStaffInfoList = null;
        }
        if (ids != null) {
            ids.clear();
            ids = null;
        }
        LogHelper.logError("PStaffLF", "onDestroy clear list  ");
    }

    @Override
    public void onRemoveStaffButtonClick(String userId) {
        // Unchecks the staff member in PickManager first, then removes the row, so the screen
        // matches the picker state.
        PickManager.getInstance().checkStaff(userId, false);
        this.adapter.removePickedStaff(userId);
    }
}
