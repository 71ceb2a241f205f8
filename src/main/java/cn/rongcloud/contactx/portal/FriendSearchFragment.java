package cn.rongcloud.contactx.portal;

import cn.rongcloud.picker.search.CheckableFriendSearchModule;
import cn.rongcloud.searchx.BaseSearchCenterFragment;
import cn.rongcloud.searchx.SearchableModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Search among one's friends, shown over the friend list of the pick screens; results can be
 * checked.
 */
public class FriendSearchFragment extends BaseSearchCenterFragment {

    @Override
    protected List<SearchableModule> onResolveSearchableModules() {
        List<SearchableModule> modules = new ArrayList<>();
        modules.add(new CheckableFriendSearchModule());
        return modules;
    }
}
