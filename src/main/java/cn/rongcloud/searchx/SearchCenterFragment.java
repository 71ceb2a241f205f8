/*
 * Builds the ordered module list for the search center. Staff search always comes first, and group
 * and then conversation search always come last. Position, organization and app search are added
 * between them only when a current staff exists and is not a visitor. So a visitor or a missing
 * staff gets three modules, and everyone else gets six.
 */
package cn.rongcloud.searchx;

import cn.rongcloud.searchx.modules.AppSearchModule;
import cn.rongcloud.searchx.modules.ConversationSearchModule;
import cn.rongcloud.searchx.modules.GroupSearchModule;
import cn.rongcloud.searchx.modules.OrganizationSearchModule;
import cn.rongcloud.searchx.modules.PositionSearchModule;
import cn.rongcloud.searchx.modules.StaffSearchModule;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.model.UserType;

import java.util.ArrayList;
import java.util.List;

public class SearchCenterFragment extends BaseSearchCenterFragment {


  @Override
  protected List<SearchableModule> onResolveSearchableModules() {
    List<SearchableModule> searchableModules = new ArrayList<>();
    searchableModules.add(new StaffSearchModule());
    if (AppSession.getInstance().getCurrentStaff()!= null &&
            AppSession.getInstance().getCurrentStaff().getUserType() != UserType.VISITOR) {
      searchableModules.add(new PositionSearchModule());
      searchableModules.add(new OrganizationSearchModule());
      searchableModules.add(new AppSearchModule());
    }
    searchableModules.add(new GroupSearchModule());
    searchableModules.add(new ConversationSearchModule());
    return searchableModules;
  }
}
