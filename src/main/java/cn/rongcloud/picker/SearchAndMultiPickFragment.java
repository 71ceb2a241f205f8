package cn.rongcloud.picker;

import cn.rongcloud.picker.search.CheckableOrganizationSearchModule;
import cn.rongcloud.picker.search.CheckablePositionSearchModule;
import cn.rongcloud.picker.search.CheckableStaffSearchModule;
import cn.rongcloud.searchx.BaseSearchCenterFragment;
import cn.rongcloud.searchx.SearchableModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of the multi-pick screens: staff, positions and organizations, each result with a check
 * box that checks through PickManager.
 */
public class SearchAndMultiPickFragment extends BaseSearchCenterFragment {

    @Override
    protected List<SearchableModule> onResolveSearchableModules() {
        List<SearchableModule> modules = new ArrayList<>();
        modules.add(new CheckableStaffSearchModule());
        modules.add(new CheckablePositionSearchModule());
        modules.add(new CheckableOrganizationSearchModule());
        return modules;
    }
}
