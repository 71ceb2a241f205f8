/*
 * Hosts favorites search in a child back stack. When its view is created it sets up the shared
 * SearchManager with the subclass's modules, registers itself as the search listener, and pushes a
 * portal fragment. SearchManager callbacks land here and are reposted through a Handler to
 * whichever top-of-stack fragment implements SearchListener; the back stack change listener keeps
 * that target in searchListener. search() pushes the summary result fragment when the query starts
 * from the portal, then searches either the current module or all modules. Back navigation clears
 * the chosen modules and pops one fragment.
 */
package com.mivinia.shougangtong.kit.ui.favorites.list;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.SearchListener;
import cn.rongcloud.searchx.SearchManager;
import cn.rongcloud.searchx.SearchResultSupportFragment;
import cn.rongcloud.searchx.SearchSupportActivity;
import cn.rongcloud.searchx.SearchSupportFragment;
import cn.rongcloud.searchx.SearchableModule;
import cn.rongcloud.searchx.common.OnBackPressedListener;

import com.mivinia.shougangtong.kit.R;

import io.rong.common.RLog;

import java.util.List;

public abstract class BaseSearchFragment extends Fragment implements SearchListener, OnBackPressedListener, SearchSupportFragment, View.OnTouchListener {

    private static final String TAG = BaseSearchFragment.class.getSimpleName();
    private SearchManager searchManager;
    private FavoritesSearchPortalFragment portalFragment;
    private SearchResultFragment resultFragment;
    private FavoritesSearchResultFragment moduleResultFragment;
    /**
     * This is the module the next search is limited to; null means search all modules.
     */
    private SearchableModule currentModule;
    private SearchListener searchListener;
    private int containerId;
    /**
     * This module is copied into currentModule when a search starts from the portal. It is set in
     * init and by showModuleSearchResult, and cleared on back.
     */
    private SearchableModule defaultModule;
    private BackStackManager backStackManager;

    /**
     * The no-argument Handler posts to the Looper of the thread that constructs the fragment, so
     * every forwarded callback runs there.
     */
    private Handler handler = new Handler();

    /**
     * After a back, a later search from the portal has no default module and so searches all
     * modules.
     */
    private void clearModules() {
        currentModule = null;
        defaultModule = null;
    }

    private void updateActionBar() {
        RLog.i(TAG, "updateActionBar");
        // Uses the current module's hint, or the generic search string when no module is chosen.
        // The action bar is only touched when the host is a SearchSupportActivity.
        String hint = currentModule != null ? currentModule.getHint(getActivity()) : getString(R.string.rce_search);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof SearchSupportActivity) {
            SearchSupportActivity activity = (SearchSupportActivity) fragmentActivity;
            activity.updateActionBar(true, null, hint, null);
        }
    }

    /**
     * Runs on every onCreateView, so each new view gets a new BackStackManager, a new portal and a
     * new SearchManager setup. onDestroyView shuts that setup down again.
     */
    protected void init() {
        RLog.i(TAG, "init");
        containerId = R.id.searchFragmentContainer;
        FragmentManager fm = getChildFragmentManager();
        backStackManager = new BackStackManager(fm);
        searchManager = SearchManager.getInstance();
        backStackManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only a top fragment that implements SearchListener becomes the forwarding
                // target; otherwise the previous target stays.
                Fragment current = backStackManager.top();
                if (current instanceof SearchListener) {
                    searchListener = (SearchListener) current;
                }
                updateActionBar();

            }
        });
        List<SearchableModule> modules = onResolveSearchableModules();

        // Modules have to be registered before getTopPriorityModules is asked for the six shown on
        // the portal.
        searchManager.setupSearch(getActivity(), modules);
        searchManager.setSearchListener(this);

        portalFragment = new FavoritesSearchPortalFragment();
        portalFragment.setModules(searchManager.getTopPriorityModules(6), this);
        defaultModule = onResolveDefaultSearchModule();
        portalFragment.setDefaultSearchModule(defaultModule);
        backStackManager.push(containerId, portalFragment, "favoritesPortal");
    }

    @Override
    public void onAllModulesSearchComplete(final String keyword) {
        RLog.i(TAG, "onAllModulesSearchComplete");
        // The runnable runs later, so it checks the activity and target again at that point.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later, so the activity may be gone or finishing by then. In that
                // case the callback is dropped.
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing() || searchListener == null) {
                    return;
                }
                searchListener.onAllModulesSearchComplete(keyword);
            }
        });
    }

    @Override
    public boolean onBackClick() {
        RLog.i(TAG, "onBackClick");
        // Both back paths behave the same. pop's result reports whether the back event was handled
        // here.
        clearModules();
        return backStackManager.pop();
    }

    @Override
    public boolean onBackPressed() {
        RLog.i(TAG, "onBackPressed");
        clearModules();
        return backStackManager.pop();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RLog.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.rce_favorites_fragment_search_manager, container, false);

        init();
        // This fragment's onTouch always returns true, so touches on this view are consumed and do
        // not reach views below it.
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        RLog.i(TAG, "onDestroyView");
        super.onDestroyView();
        // This pairs with the setupSearch call that init makes for this view.
        searchManager.shutdownSearch();
    }

    @Override
    public void onModuleSearchComplete(final SearchableModule module, final String keyword, final List<?> result) {
        RLog.i(TAG, "onModuleSearchComplete");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the target found when the runnable runs is called, which may differ from
                // the one on top when the callback arrived.
                if (searchListener != null) {
                    searchListener.onModuleSearchComplete(module, keyword, result);
                }
            }
        });
    }

    @Override
    public void onModuleSearchResultRemoved(final SearchableModule module, final Object result) {
        RLog.i(TAG, "onModuleSearchResultRemoved");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onModuleSearchResultRemoved(module, result);
                }
            }
        });
    }

    @Override
    public void onModuleSearchResultUpdate(final SearchableModule module) {
        RLog.i(TAG, "onModuleSearchResultUpdate");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onModuleSearchResultUpdate(module);
                }
            }
        });
    }

    @Override
    public void onResetSearch() {
        RLog.i(TAG, "onResetSearch");
    }

    @Override
    public void onSearchComplete(final String keyword) {
        RLog.i(TAG, "onSearchComplete");
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing() || searchListener == null) {
                    return;
                }
                searchListener.onSearchComplete(keyword);
            }
        });
    }

    @Override
    public void onSearchStart(final String keyword) {
        RLog.i(TAG, "onSearchStart");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onSearchStart(keyword);
                }
            }
        });
    }

    @Override
    public void onStartSubSearch(SearchableModule module, SearchableModule subModule, String keyword) {
        RLog.i(TAG, "onStartSubSearch");
    }

    @Override
    public void resetSearch() {
        RLog.i(TAG, "resetSearch");
        // The reset goes to the top-of-stack listener only and is not posted.
        if (searchListener != null) {
            searchListener.onResetSearch();
        }
    }

    @Override
    public void search(final String keyword) {
        RLog.i(TAG, "search");
        // The top fragment is captured before any push. For example, a first query typed on the
        // portal makes currentModule the default module, creates the summary result fragment once
        // for reuse, gives it the keyword and pushes it.
        Fragment currentFragment = backStackManager.top();
        if (currentFragment == portalFragment) {
            currentModule = defaultModule;
            if (resultFragment == null) {
                resultFragment = new SearchResultFragment();
                resultFragment.setBackStackManager(backStackManager);
            }
            resultFragment.setKeyword(keyword);
            backStackManager.push(containerId, resultFragment, "summarySearchResultFragment");
        }
        if (currentFragment instanceof SearchResultSupportFragment) {
            ((SearchResultSupportFragment) currentFragment).setKeyword(keyword);
        }
        // Both this search and the onSearchStart post at the end go to the same handler, so they
        // run in that order after this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentModule != null) {
                    searchManager.searchByModule(currentModule, keyword);
                } else {
                    searchManager.search(keyword);
                }
            }
        });


        //更新外层标题底部
        if (currentModule != null) {
            // This path requires the host activity to be a SearchSupportActivity and sets the
            // typed keyword and the module's category in the action bar.
            FragmentActivity activity = getActivity();
            SearchSupportActivity searchActivity = (SearchSupportActivity) activity;
            searchActivity.updateActionBar(true, keyword, currentModule.getHint(activity), currentModule.getCategoryName(activity));
        }
        // Goes through this class's own onSearchStart, so the start notice is also posted and
        // forwarded.
        onSearchStart(keyword);
    }

    @Override
    public String searchHint() {
        return null;
    }

    /**
     * 根据模块,显示搜索结果
     */
    void showModuleSearchResult(SearchableModule module) {
        RLog.i(TAG, "setCheckedtSearchModule" + "选择的module类型：" + module.getClass().getSimpleName());
        // Setting both fields makes later searches, including ones started after returning to the
        // portal, target this module until back clears them. The module result fragment is created
        // once, reused, and given the module right after the push.
        defaultModule = module;
        currentModule = module;
        if (moduleResultFragment == null) {
            moduleResultFragment = new FavoritesSearchResultFragment();
            moduleResultFragment.setBackStackManager(backStackManager);
        }
        backStackManager.push(containerId, moduleResultFragment, "moduleSearchResultFragment");
        moduleResultFragment.setSearchableModule(currentModule);
    }

    /**
     * Called from init; the returned modules are registered with SearchManager.
     */
    protected abstract List<SearchableModule> onResolveSearchableModules();

    /**
     * Returning null means a search started from the portal covers all modules.
     */
    protected SearchableModule onResolveDefaultSearchModule() {
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always consumes the touch.
        return true;
    }
}
