/*
 * Base fragment for a staff list: subclasses supply the layout, which must contain a RecyclerView
 * with id recyclerView, and the adapter, and onViewCreated connects the two. setStaffList forwards
 * data to the adapter and refreshes it, and it needs onViewCreated to have run first because the
 * adapter is created there.
 */
package cn.rongcloud.contactx.portal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

/**
 * 联系人列表
 *
 */
public abstract class BaseStaffListFragment extends Fragment {

    /**
     * 适配器
     */
    protected BaseStaffListAdapter baseStaffListAdapter;
    /**
     * 展示列表
     */
    protected RecyclerView recyclerView;
    /**
     * 点击监听事件
     */
    protected OnStaffItemClickListener onStaffItemClickListener;

    @Nullable
    @Override
    public abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBaseView(view);
    }

    /**
     * 解析当前列表需要的适配器
     */
    protected abstract BaseStaffListAdapter onResolveAdapter();

    /**
     * 初始化基本的视图
     */
    private void initBaseView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // A new adapter is made each time the view is created, so rows held by an earlier view's
        // adapter are dropped.
        baseStaffListAdapter = onResolveAdapter();

        recyclerView.setAdapter(baseStaffListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * 注册点击事件
     *
     * @param onStaffItemClickListener 点击事件
     */
    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }


    /**
     * 设置数据
     *
     * @param staffInfoList 列表数据
     */
    protected void setStaffList(List<StaffInfo> staffInfoList) {
        // The adapter's setStaffList does not notify, so the full refresh here is what makes the
        // new rows appear.
        baseStaffListAdapter.setStaffList(staffInfoList);
        baseStaffListAdapter.notifyDataSetChanged();
    }
}
