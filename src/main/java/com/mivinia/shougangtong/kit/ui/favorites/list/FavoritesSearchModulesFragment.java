/*
 * Supplies the fixed, ordered list of favorites search modules to BaseSearchFragment through
 * onResolveSearchableModules.
 */
package com.mivinia.shougangtong.kit.ui.favorites.list;

import cn.rongcloud.searchx.SearchableModule;

import com.mivinia.shougangtong.kit.ui.favorites.search.CustomLinkProvider;
import com.mivinia.shougangtong.kit.ui.favorites.search.CustomNewsLinkProvider;
import com.mivinia.shougangtong.kit.ui.favorites.search.FileSearchModule;
import com.mivinia.shougangtong.kit.ui.favorites.search.LocationSearchModule;
import com.mivinia.shougangtong.kit.ui.favorites.search.RichContentSearchModule;
import com.mivinia.shougangtong.kit.ui.favorites.search.SightImageSearchProvider;
import com.mivinia.shougangtong.kit.ui.favorites.search.TextSearchProvider;
import com.mivinia.shougangtong.kit.ui.favorites.search.VoiceSearchProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息收藏搜索模块。
 */
public class FavoritesSearchModulesFragment extends BaseSearchFragment {

    public FavoritesSearchModulesFragment() {
        super();
    }
    @Override
    protected List<SearchableModule> onResolveSearchableModules() {

        // Order matters to any tab panel that maps tabs to list indexes, as
        // FavoritesSearchPortalFragment does with indexes 0 to 5. Reordering or inserting entries
        // changes which module each tab opens, and the two link providers at indexes 6 and 7 get
        // no tab there.
        List<SearchableModule> modules = new ArrayList<>();
        modules.add(new TextSearchProvider());
        modules.add(new SightImageSearchProvider());
        modules.add(new RichContentSearchModule());
        modules.add(new FileSearchModule());
        modules.add(new LocationSearchModule());
        modules.add(new VoiceSearchProvider());
        modules.add(new CustomLinkProvider());
        modules.add(new CustomNewsLinkProvider());
        return modules;
    }


}
