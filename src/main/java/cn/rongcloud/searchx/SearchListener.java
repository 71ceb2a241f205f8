package cn.rongcloud.searchx;

import java.util.List;

/**
 * Told by SearchManager how a search runs: its start, each module's results, changes of a module's results, the end, a reset, and a module that starts a sub search.
 */
public interface SearchListener {
    void onSearchStart(String keyword);

    void onModuleSearchComplete(SearchableModule module, String keyword, List<?> results);

    void onModuleSearchResultRemoved(SearchableModule module, Object result);

    void onModuleSearchResultUpdate(SearchableModule module);

    void onAllModulesSearchComplete(String keyword);

    void onSearchComplete(String keyword);

    void onResetSearch();

    void onStartSubSearch(SearchableModule parentModule, SearchableModule subModule, String keyword);
}
