/*
 * Sets up a search screen with a single staff search module and routes a tapped result to the
 * staff click listener as a staff id.
 */
package cn.rongcloud.contactx.portal;

import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.searchx.BaseSearchFragment;
import cn.rongcloud.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.searchx.SearchableModule;
import cn.rongcloud.searchx.modules.SimpleSearchModule;
import cn.rongcloud.searchx.modules.StaffSearchModule;

import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import java.util.ArrayList;
import java.util.List;

public class StaffSearchFragment extends BaseSearchFragment {

    private OnStaffItemClickListener onStaffItemClickListener;
    @Override
    public String searchHint() {
        return "todo search contact hint";
    }

    @Override
    public List<SearchableModule> onResolveSearchableModules() {
        // The listener is read when the modules are resolved, so a listener set after this call is
        // not wired to a module already built.
        SimpleSearchModule<SearchStaffInfo> module = new StaffSearchModule();

        if (onStaffItemClickListener != null) {
            module.setOnSearchResultItemClickListener(new OnSearchResultItemClickListener<SearchStaffInfo>() {
                @Override
                public void onResultItemClick(SearchStaffInfo item) {
                    // The search result's id is passed on as the staff id.
                    onStaffItemClickListener.onStaffItemClick(item.getId());
                }
            });
        }

        // A fresh one-item list is returned on each call.
        List<SearchableModule> list = new ArrayList<>();
        list.add(module);
        return list;
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }
}
