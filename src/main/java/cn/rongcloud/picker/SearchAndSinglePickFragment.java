/*
 * Builds the single-pick search from three modules and sends every tap that yields a staff member
 * into one listener field. The staff and position modules share one result-click lambda that
 * passes on the result's id. The organization module gets its own lambda because it already
 * reports a staff id. Both lambdas read the field when the tap happens, so
 * setOnStaffItemClickListener may be called after the modules are built. Taps made before any
 * listener is set are dropped.
 */
package cn.rongcloud.picker;

import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.picker.search.CheckableSinglePickOrganizationSearchModule;
import cn.rongcloud.searchx.BaseSearchCenterFragment;
import cn.rongcloud.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.searchx.SearchableModule;
import cn.rongcloud.searchx.SecretPositionSearchModule;
import cn.rongcloud.searchx.SecretSingleStaffSearchModule;

import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of the single-pick screen: staff, positions and organizations; the staff member tapped
 * in any of them goes to the OnStaffItemClickListener as the pick.
 */
public class SearchAndSinglePickFragment extends BaseSearchCenterFragment {

    private OnStaffItemClickListener onStaffItemClickListener;

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    @Override
    protected List<SearchableModule> onResolveSearchableModules() {
        // One lambda is given to both the staff and the position module; either way, only the
        // tapped result's id reaches the listener.
        OnSearchResultItemClickListener<SearchStaffInfo> staffClickListener = item -> {
            if (onStaffItemClickListener != null) {
                onStaffItemClickListener.onStaffItemClick(item.getId());
            }
        };
        SecretSingleStaffSearchModule staffModule = new SecretSingleStaffSearchModule();
        staffModule.setOnSearchResultItemClickListener(staffClickListener);
        SecretPositionSearchModule positionModule = new SecretPositionSearchModule();
        positionModule.setOnSearchResultItemClickListener(staffClickListener);
        CheckableSinglePickOrganizationSearchModule organizationModule = new CheckableSinglePickOrganizationSearchModule();
        organizationModule.setOnStaffItemClickListener(staffId -> {
            if (onStaffItemClickListener != null) {
                onStaffItemClickListener.onStaffItemClick(staffId);
            }
        });

        // The base fragment receives the modules in this order: staff, then positions, then
        // organizations.
        List<SearchableModule> modules = new ArrayList<>();
        modules.add(staffModule);
        modules.add(positionModule);
        modules.add(organizationModule);
        return modules;
    }
}
