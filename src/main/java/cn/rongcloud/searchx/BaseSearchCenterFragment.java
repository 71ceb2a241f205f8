/*
 * Runs the combined search screen as a stack of child fragments in one container, managed by a
 * BackStackManager over the child FragmentManager. The portal sits at the bottom, with summary
 * results, module results, sub-module results or history pushed above it. This fragment is
 * SearchManager's listener and relays each callback through a Handler to the top fragment last
 * seen implementing SearchListener. That choice and the host's action bar are refreshed on every
 * stack change. search picks the next page from the current top and decides whether to search one
 * module or all of them. init must run, as onCreateView does, before any other method touches the
 * stack.
 */
package cn.rongcloud.searchx;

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

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.common.ActionBarTitleProvider;
import cn.rongcloud.searchx.common.OnBackPressedListener;
import cn.rongcloud.searchx.common.OnSearchModuleSelectListener;

import java.util.List;

/**
 * 搜索聚合页，基础页面
 */

public abstract class BaseSearchCenterFragment extends Fragment implements SearchListener, SearchHistoryFragment.OnSearchHistoryClickListener, OnShowMoreItemClickListener, OnBackPressedListener, SearchSupportFragment, View.OnTouchListener {

    private static final String TAG = BaseSearchCenterFragment.class.getSimpleName();
    private List<SearchableModule> searchableModules;
    private SearchManager searchManager;
    private SearchHistoryFragment searchHistoryFragment;
    private SearchPortalFragment searchPortalFragment;
    private SearchResultSummaryFragment searchResultSummaryFragment;
    private ModuleSearchResultFragment moduleSearchResultFragment;
    private OnSearchModuleSelectListener searchModuleSelectListener;
    /**
     * currentSearchableModule limits the running search to one module, and null means all modules;
     * userCheckedSearchModule is the portal default, copied into currentSearchableModule when a
     * search starts from the portal.
     */
    private SearchableModule currentSearchableModule, userCheckedSearchModule;//首页选择的搜索选择条目
    private int containerViewId;
    private BackStackManager rceFragmentManager;
    /**
     * Receives the relayed SearchManager callbacks; it keeps its old value when the new top
     * fragment is not a SearchListener.
     */
    private SearchListener searchListener;
    /**
     * Bound to the Looper of the thread that constructs the fragment; every relayed callback and
     * every search started by search is posted here.
     */
    private Handler handler = new Handler();

    /**
     * Derives the action bar from the top fragment. Example: a ModuleSearchResultFragment holding
     * a SubSearchableModule gives only that module's title and no search box, while a module or
     * summary result page shows the search box with its keyword. The hint comes from
     * currentSearchableModule. Nothing is sent unless the host is a SearchSupportActivity.
     */
    private void updateActionBar() {
        Fragment topFragment = rceFragmentManager.top();
        String keyword = null;//有关键字的Fragment返回的关键字
        String moduleName = null;//子module的名字
        boolean showSearchInActionBar = false;//是否在action bar显示搜索按钮

        if (topFragment instanceof ModuleSearchResultFragment) {
            ModuleSearchResultFragment mf = (ModuleSearchResultFragment) topFragment;
            if (mf.getSearchableModule() instanceof SubSearchableModule) {
                SubSearchableModule sub = (SubSearchableModule) mf.getSearchableModule();
                moduleName = sub.getTitle();
            } else {
                keyword = ((SearchResultSupportFragment) topFragment).getKeyword();
                showSearchInActionBar = true;
            }
        } else if (topFragment instanceof SearchResultSummaryFragment) {
            keyword = ((SearchResultSupportFragment) topFragment).getKeyword();
            showSearchInActionBar = true;
        } else if (topFragment instanceof SearchHistoryFragment || topFragment instanceof SearchPortalFragment) {
            showSearchInActionBar = true;
        } else if (topFragment != null) {
            if (topFragment instanceof ActionBarTitleProvider) {
                moduleName = ((ActionBarTitleProvider) topFragment).getTitle();
            }
        }
        //确定ActionBar里面的hint
        String hint = null;
        if (currentSearchableModule != null) {
            hint = currentSearchableModule.getHint(getActivity());
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof SearchSupportActivity) {
            SearchSupportActivity searchSupportActivity = (SearchSupportActivity) activity;
            searchSupportActivity.updateActionBar(showSearchInActionBar, keyword, hint, moduleName);
        }
    }

    /**
     * Pops a single entry and stops at the portal; any exception is printed and swallowed.
     */
    public void backToTop() {
        try {
            rceFragmentManager.pop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener is added before the portal is pushed, so the first push also sets
     * searchListener and the action bar once the posted report runs.
     */
    protected void init() {
        containerViewId = R.id.searchFragmentContainer;
        FragmentManager fm = getChildFragmentManager();
        rceFragmentManager = new BackStackManager(fm);
        rceFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = rceFragmentManager.top();
                if (fragment instanceof SearchListener) {
                    searchListener = ((SearchListener) fragment);
                }
                updateActionBar();
            }
        });

        searchManager = SearchManager.getInstance();
        searchableModules = onResolveSearchableModules();
        searchManager.setupSearch(getActivity(), searchableModules);
        searchManager.setSearchListener(this);

        searchPortalFragment = new SearchPortalFragment();
        // Passes the count 4 to getTopPriorityModules; searchModuleSelectListener is read here, so
        // setSearchModuleSelectListener must be called before init to reach the portal.
        searchPortalFragment.init(searchManager.getTopPriorityModules(4), this);//初始化4个
        searchPortalFragment.setSearchModuleSelectListener(searchModuleSelectListener);
        searchPortalFragment.setOnSearchHistoryClickListener(this);
        userCheckedSearchModule = onResolveDefaultSearchModule();
        searchPortalFragment.setDefaultSearchModule(userCheckedSearchModule);
        rceFragmentManager.push(containerViewId, searchPortalFragment, "portal");
    }

    /**
     * 所有模块搜索完毕
     *
     * @param key 关键字
     */
    @Override
    public void onAllModulesSearchComplete(final String key) {

        // Posted, and dropped if the fragment has lost its activity or the activity is finishing
        // by the time it runs.
        handler.post(new Runnable() {

            @Override
            public void run() {
                //fragment remove的时候有可能 getActivity为null
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (searchListener != null) {
                        searchListener.onAllModulesSearchComplete(key);
                    }
                }
            }
        });
    }

    /**
     * The top fragment may consume the click; otherwise one entry is popped, and false comes back
     * once only the portal is left, so the caller can handle it.
     */
    @Override
    public boolean onBackClick() {
        Fragment topFragment = rceFragmentManager.top();
        boolean processed = false;
        if (topFragment != null) {
            if (topFragment instanceof OnBackPressedListener) {
                processed = ((OnBackPressedListener) topFragment).onBackClick();
            }
        }

        if (!processed) {
            processed = rceFragmentManager.pop();
        }
        return processed;
    }

    /**
     * Same rule as onBackClick, for the system back key.
     */
    @Override
    public boolean onBackPressed() {
        Fragment topFragment = rceFragmentManager.top();
        boolean processed = false;
        if (topFragment != null) {
            if (topFragment instanceof OnBackPressedListener) {
                processed = ((OnBackPressedListener) topFragment).onBackPressed();
            }
        }

        if (!processed) {
            processed = rceFragmentManager.pop();
        }
        return processed;
    }


    @Override
    public void onClickSearchHistory(String key) {
        search(key);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_searchx_fragment_search_manager, container, false);
        // init runs each time the view is created, building a new BackStackManager and pushing a
        // fresh portal.
        init();
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * searchListener is read when the Runnable runs, so results go to the page on top at that
     * moment rather than when they were posted.
     */
    @Override
    public void onModuleSearchComplete(final SearchableModule module, final String key, final List<?> results) {
        //通过handler转发给当前的searchListener
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onModuleSearchComplete(module, key, results);
                }
            }
        });
    }

    /**
     * 模块中的搜索结果被删除
     *
     * @param module     搜索模块
     * @param resultItem 要删除的Result的对象
     */
    @Override
    public void onModuleSearchResultRemoved(final SearchableModule module, final Object resultItem) {
        //通过handler转发给当前的searchListener
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onModuleSearchResultRemoved(module, resultItem);
                }
            }
        });
    }

    /**
     * 通知当前的searchListener模块结果已更新
     *
     * @param module 更新的搜索模块
     */
    @Override
    public void onModuleSearchResultUpdate(final SearchableModule module) {
        //通过handler转发给当前的searchListener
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

    }

    @Override
    public void onSearchComplete(final String key) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Same activity check as onAllModulesSearchComplete, because the fragment may
                // already be removed.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (searchListener != null) {
                        searchListener.onSearchComplete(key);
                    }
                }
            }
        });
    }

    /**
     * 开始搜索
     *
     * @param text 搜索关键字
     */
    @Override
    public void onSearchStart(final String text) {
        //重新设置所有的搜索模块
        searchManager.setupSearch(getActivity(), searchableModules);
        // setupSearch above runs synchronously while this notification is posted; when called from
        // search, the search Runnable was posted first, so it runs before the listener hears
        // onSearchStart.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onSearchStart(text);
                }
            }
        });
    }

    /**
     * Reuses one ModuleSearchResultFragment and points it at the module and at the summary page's
     * keyword; the summary page must exist, since its show-more items lead here. The search starts
     * directly, not posted, right after onSearchStart.
     */
    @Override
    public void onShowMoreItemClick(SearchableModule module) {
        if (moduleSearchResultFragment == null) {
            moduleSearchResultFragment = new ModuleSearchResultFragment();
        }
        currentSearchableModule = module;
        moduleSearchResultFragment.setSearchableModule(currentSearchableModule);
        String key = searchResultSummaryFragment.getKeyword();
        moduleSearchResultFragment.setKeyword(key);
        moduleSearchResultFragment.setBackStackManager(rceFragmentManager);

        String tag = "moduleSearchResultFragment";
        rceFragmentManager.push(containerViewId, moduleSearchResultFragment, tag);
        onSearchStart(key);
        searchManager.searchByModule(module, key);
    }


    /**
     * Each sub search gets a new fragment tagged "sub" + parent category + ":" + sub category; the
     * search is requested before the page is pushed.
     */
    @Override
    public void onStartSubSearch(SearchableModule parentModule, SearchableModule subModule, String keyword) {
        ModuleSearchResultFragment fragment = new ModuleSearchResultFragment();
        fragment.setSearchableModule(subModule);
        searchManager.searchByModule(subModule, keyword);

        String tag = "sub" + parentModule.getCategoryName(getActivity()) + ":" + subModule.getCategoryName(getActivity());
        rceFragmentManager.push(containerViewId, fragment, tag);
    }

    /**
     * 重置搜索：汇总结果页直接出栈，其他结果页替换为搜索历史
     */
    @Override
    public void resetSearch() {
        // Example: with [portal, moduleResult], the result page is popped and history is pushed,
        // giving [portal, history]; with history on top it is popped and pushed again. Summary
        // results are only popped, back to the portal. The old top is then told onResetSearch in
        // these cases only, not for the portal or an empty stack.
        Fragment top = rceFragmentManager.top();
        if (top == null) {
            return;
        } else if (top == searchPortalFragment) {
            return;
        } else if (top == searchResultSummaryFragment) {
            rceFragmentManager.pop();
        } else {
            //开始显示历史
            if (searchHistoryFragment == null) {
                searchHistoryFragment = new SearchHistoryFragment();
                searchHistoryFragment.setOnSearchHistoryClickListener(this);
            }
            rceFragmentManager.pop();
            rceFragmentManager.push(containerViewId, searchHistoryFragment, "history");
        }
        if (top instanceof SearchListener) {
            ((SearchListener) top).onResetSearch();
        }
    }

    /**
     * 展示搜索结果
     */
    @Override
    public void search(final String key) {
        // A null or empty key starts no search and changes no page.
        if (key == null || key.isEmpty()) {
            return;
        }

        Fragment top = rceFragmentManager.top();

        // From the portal, a default module leads to the module result page; without one, the
        // summary page searches all modules. Both fragments are created once and reused
        // afterwards.
        if (top == searchPortalFragment) {//进入模块搜索页或聚合搜索页
            if ((currentSearchableModule = userCheckedSearchModule) != null) {
                String tag = "moduleSearchResultFragment";
                if (moduleSearchResultFragment == null) {
                    moduleSearchResultFragment = new ModuleSearchResultFragment();
                    moduleSearchResultFragment.setBackStackManager(rceFragmentManager);
                }
                rceFragmentManager.push(containerViewId, moduleSearchResultFragment, tag);
                moduleSearchResultFragment.setKeyword(key);
                moduleSearchResultFragment.setSearchableModule(currentSearchableModule);
            } else {
                if (searchResultSummaryFragment == null) {
                    searchResultSummaryFragment = SearchResultSummaryFragment.newInstance(0);
                    searchResultSummaryFragment.setOnShowMoreItemClickListener(this);
                    searchResultSummaryFragment.setBackStackManager(rceFragmentManager);
                }
                searchResultSummaryFragment.setKeyword(key);
                String tag = "summarySearchResultFragment";
                rceFragmentManager.push(containerViewId, searchResultSummaryFragment, tag);
            }
        } else if (top instanceof SearchHistoryFragment) {
            if (moduleSearchResultFragment == null) {
                moduleSearchResultFragment = new ModuleSearchResultFragment();
                moduleSearchResultFragment.setBackStackManager(rceFragmentManager);
                if (currentSearchableModule != null) {
                    moduleSearchResultFragment.setSearchableModule(currentSearchableModule);
                }
            }
            // With inclusive true, an existing module result page and everything above it are
            // removed before the page is added again. After resetSearch the stack is usually
            // [portal, history], where no match is found, so the page goes on top of history.
            rceFragmentManager.insertAt("moduleSearchResultFragment", containerViewId, "moduleSearchResultFragment", moduleSearchResultFragment, true);
            moduleSearchResultFragment.setKeyword(key);
        } else if (top instanceof SearchResultSupportFragment) {
            // A new keyword on the summary page clears the module so the search covers every
            // module; a module page keeps its module.
            if (top == searchResultSummaryFragment) {
                currentSearchableModule = null;
            }
            ((SearchResultSupportFragment) top).setKeyword(key);
        }

        //统一通过handler发起搜索
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentSearchableModule != null) {
                    searchManager.searchByModule(currentSearchableModule, key);
                } else {
                    searchManager.search(key);
                }
            }
        });

        // With a module selected, the host activity must be a SearchSupportActivity; the action
        // bar then shows the key, the module's hint and its category name.
        if (currentSearchableModule != null) {
            FragmentActivity activity = getActivity();
            SearchSupportActivity searchSupportActivity = (SearchSupportActivity) activity;
            searchSupportActivity.updateActionBar(true, key, currentSearchableModule.getHint(activity), currentSearchableModule.getCategoryName(activity));
        }
        // This resets the modules in SearchManager synchronously, before the posted search runs.
        onSearchStart(key);
    }

    /**
     * Only records the default and sends its hint to the action bar, or an empty string when it is
     * null; the portal keeps the default it was given in init.
     */
    void setDefaultSearchModule(SearchableModule userCheckedSearchModule) {
        this.userCheckedSearchModule = userCheckedSearchModule;

        String col = "";
        FragmentActivity activity = getActivity();
        if (userCheckedSearchModule != null) {
            col = userCheckedSearchModule.getHint(activity);
        }
        if (getActivity() instanceof SearchSupportActivity) {
            SearchSupportActivity searchSupportActivity = (SearchSupportActivity) getActivity();
            searchSupportActivity.updateActionBar(true, null, col, null);
        }
    }

    public void setSearchModuleSelectListener(OnSearchModuleSelectListener searchModuleSelectListener) {
        this.searchModuleSelectListener = searchModuleSelectListener;
    }

    /**
     * 关闭搜索
     */
    public void shutDownSearch() {
        // searchManager stays null until init has run.
        if (searchManager != null) {
            searchManager.shutdownSearch();
        }
    }

    /**
     * 返回所有的模块
     *
     * @return 搜索模块
     */
    protected abstract List<SearchableModule> onResolveSearchableModules();

    /**
     * 返回超级搜索默认选中的默认模块
     *
     * @return {@link SearchableModule}
     */
    protected SearchableModule onResolveDefaultSearchModule() {
        // Returning null sends searches from the portal to the summary page across all modules.
        return null;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes touches that reach the root view so they go no further than this fragment.
        return true;
    }

    @Override
    public String searchHint() {
        return null;
    }
}
