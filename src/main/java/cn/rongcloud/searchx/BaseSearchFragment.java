/*
 * Hosts a search screen inside a fragment. The subclass supplies the searchable modules, and
 * onCreate picks the fragment that will show results: a summary fragment when there are several
 * modules, or a single-module result fragment otherwise. It also registers that fragment as the
 * listener of the shared SearchManager instance. The result fragment and a history fragment take
 * turns in the container through replace transactions. A keyword, whether searched or clicked in
 * history, goes through search, which shows the result fragment, notifies it, then asks
 * SearchManager to search all modules or the single one; resetSearch brings history back.
 */
package cn.rongcloud.searchx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;

import java.util.List;

public abstract class BaseSearchFragment extends Fragment
        implements SearchSupportFragment, SearchHistoryFragment.OnSearchHistoryClickListener {
    private Fragment fragment;
    private SearchManager searchManager;
    private List<SearchableModule> searchableModules;
    private SearchListener searchListener;
    private SearchHistoryFragment.OnSearchHistoryClickListener listener;
    private SearchHistoryFragment searchHistoryFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchableModules = onResolveSearchableModules();
        if (searchableModules == null || searchableModules.isEmpty()) {
            // The message mentions only null, but an empty list is rejected too, because the
            // single-module branch below reads index 0.
            throw new IllegalStateException(
                    "onResolveSearchableModules should not return null");
        }
        if (searchableModules.size() > 1) {
            fragment = SearchResultSummaryFragment.newInstance(1);
        } else {
            ModuleSearchResultFragment searchResultFragment = new ModuleSearchResultFragment();
            searchResultFragment.setSearchableModule(searchableModules.get(0));
            fragment = searchResultFragment;
        }
        // Both result fragment types must implement SearchListener, or this cast throws
        // ClassCastException before any search is set up.
        searchListener = (SearchListener) fragment;
        SearchManager.getInstance().setupSearch(getActivity(), searchableModules);
        searchManager = SearchManager.getInstance();
        searchManager.setSearchListener(searchListener);

        searchHistoryFragment = new SearchHistoryFragment();
        searchHistoryFragment.setOnSearchHistoryClickListener(this);

        // The result fragment is committed first and history then replaces it when isShowHistory
        // is true, so history is what shows at start; with history off the result fragment stays.
        switchToFragment(fragment);
        switchToHistoryFragment();
    }

    private void addFragment(Fragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Replace removes whatever is in the container without a back stack entry;
     * commitAllowingStateLoss lets this run even after state is saved, at the cost of the change
     * being lost on restore.
     */
    private void switchToFragment(Fragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void switchToHistoryFragment() {
        if (isShowHistory()) {
            switchToFragment(searchHistoryFragment);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rce_searchx_search_fragment_container, container, false);
    }

    /**
     * Subclasses return false to keep the result fragment in the container at start and on reset
     * instead of showing history.
     */
    protected boolean isShowHistory() {
        return true;
    }

    @Override
    public void onClickSearchHistory(String keyword) {
        if (listener != null) {
            listener.onClickSearchHistory(keyword);
        }
        getChildFragmentManager().popBackStackImmediate();
        search(keyword);
    }

    public void setOnSearchHistoryClickListener(SearchHistoryFragment.OnSearchHistoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void search(String keyword) {
        switchToFragment(fragment);
        searchListener.onSearchStart(keyword);
        // This branch matches the one in onCreate, so the summary fragment gets a search across
        // all modules and the single-module fragment gets searchByModule for index 0.
        if (searchableModules.size() > 1) {
            searchManager.search(keyword);
        } else {
            searchManager.searchByModule(searchableModules.get(0), keyword);
        }
    }

    @Override
    public void resetSearch() {
        switchToHistoryFragment();
        searchListener.onResetSearch();
    }

    public abstract List<SearchableModule> onResolveSearchableModules();
}
