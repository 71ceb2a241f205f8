/*
 * Lists one SearchableModule's results in a RecyclerView that ends with a footer row, and loads
 * further pages as the user scrolls. SearchResultAdapter calls back into getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder, which hand row creation and binding to
 * the module. Pages arrive through onModuleSearchComplete and onUpdate, are appended to the
 * results list, and set the category header, the empty view, hasMore and the adapter
 * notifications. Going back, resetting or starting a new search clears the list and resets the
 * module's offset.
 */
package cn.rongcloud.searchx;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.searchx.common.OnBackPressedListener;
import cn.rongcloud.searchx.common.StyledTextView;
import cn.rongcloud.searchx.viewHolder.BaseSearchResultViewHolder;
import cn.rongcloud.searchx.viewHolder.FootViewHolder;
import cn.rongcloud.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ModuleSearchResultFragment extends Fragment
        implements SearchResultSupportFragment,
        SearchListener,
        View.OnTouchListener,
        PickManager.OnCheckStatusUpdateListener,
        OnBackPressedListener {

    private SearchableModule searchableModule;
    private TextView categoryTextView;
    private RecyclerView recyclerView;
    private StyledTextView textViewEmpty;
    private View emptyLayout;
    /**
     * Holds every page appended so far. Adapter positions read from this list, except the last
     * position, which is the footer.
     */
    private List results = new ArrayList();
    private String keyword;
    private String categoryName = null;
    private SearchResultAdapter searchResultAdapter;
    private BackStackManager backStackManager;
    private LinearLayoutManager mLayoutManager;
    /**
     * The adapter position of the last visible row, refreshed on every scroll and used to detect
     * when the footer is reached.
     */
    private int lastVisibleItem = 0;
    /**
     * The base view types for normal rows and for the footer, passed to the module together with
     * the bound item.
     */
    private int normalType = 0;
    private int footType = 1;
    private boolean hasMore = true;
    private boolean fadeTips = false;
    private LoadingDialog mDialog = null;
    /**
     * Set when a next-page search starts and cleared in onUpdate, so one scroll to the bottom
     * issues only one page request.
     */
    private boolean mIsLoading = false;
    /**
     * Set by onCheckStatusUpdate so the next footer bind is skipped and the footer keeps its
     * current state.
     */
    private boolean isNotifyByCheck = false;

    public ModuleSearchResultFragment() {
    }

    /**
     * Asks the module for the total, then hides the header when the word is empty or there are no
     * results; otherwise shows the word and the total in the label.
     */
    private void updateCategory(String searchWord) {
        int total = searchableModule.getTotalSearchResultCount(results);
        if (TextUtils.isEmpty(searchWord) || results == null || results.size() == 0) {
            categoryTextView.setVisibility(View.GONE);
        } else {
            categoryTextView.setVisibility(View.VISIBLE);
            categoryTextView.setText(getString(R.string.rce_search_category_label, searchWord, total));
        }
    }

    /**
     * Uses categoryName as the label word with the given total, and hides the header when there
     * are no results.
     */
    private void updateCategory(int total) {
        if (results == null || results.size() == 0) {
            categoryTextView.setVisibility(View.GONE);
        } else {
            categoryTextView.setVisibility(View.VISIBLE);
            categoryTextView.setText(getString(R.string.rce_search_category_label, categoryName, total));
        }
    }

    /**
     * For an empty list, the message is formatted with the search word, and the first occurrence
     * of the word is styled; without a word, a fixed message is shown. For a non-empty list, the
     * header shows the module total when it is non-zero, and otherwise falls back to categoryName
     * as the label word.
     */
    private void updateEmptyView(String searchWord, SearchableModule module) {
        if (results != null && results.isEmpty()) {
            if (!TextUtils.isEmpty(searchWord)) {
                String text = String.format(getString(R.string.rce_search_no_result_previous_empty), searchWord);
                int start = text.indexOf(searchWord);
                int end = start + searchWord.length();
                textViewEmpty.setTextAndStyle(text, start, end);
            } else {
                textViewEmpty.setText("没有搜索到相关结果");
            }
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            categoryTextView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (module.getTotalSearchResultCount(this.results) != 0) {
                updateCategory(module.getTotalSearchResultCount(results));
            } else {
                updateCategory(categoryName);
            }
        }
    }

    /**
     * Returns 0 until a module is set; otherwise the module supplies the count for the current
     * results.
     */
    public int getItemCount() {
        return searchableModule == null ? 0 : searchableModule.getItemCount(results);
    }

    /**
     * The last position is sent with footType and a null item; every other position indexes
     * results. For example, with a count of 6, positions 0 to 4 read results 0 to 4 and position 5
     * is the footer.
     */
    public int getItemViewType(int position) {
        int type;
        Object bean;
        if (position == getItemCount() - 1) {
            type = footType;
            bean = null;
        } else {
            type = normalType;
            bean = results.get(position);
        }
        return searchableModule.getItemViewType(bean, type);
    }

    public String getKeyword() {
        return this.keyword;
    }

    public SearchableModule getSearchableModule() {
        return this.searchableModule;
    }

    /**
     * Dismisses the loading dialog only while the fragment is attached.
     */
    public void onAllModulesSearchComplete(String keyword) {
        if (!isAdded()) {
            return;
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Cancels the running search, rewinds the module offset and empties the list. Returning false
     * lets the activity go on to pop or finish.
     */
    public boolean onBackClick() {
        SearchManager.getInstance().cancelSearch();
        searchableModule.resetOffset();
        recyclerView.removeAllViews();
        results.clear();
        searchResultAdapter.notifyDataSetChanged();

        if (mDialog != null) {
            mDialog.dismiss();
        }

        return false;
    }

    /**
     * Does the same clearing as onBackClick. Returning false tells the activity to run its default
     * back handling as well.
     */
    public boolean onBackPressed() {
        SearchManager.getInstance().cancelSearch();
        searchableModule.resetOffset();
        recyclerView.removeAllViews();
        results.clear();
        searchResultAdapter.notifyDataSetChanged();

        if (mDialog != null) {
            mDialog.dismiss();
        }

        return false;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FootViewHolder) {
            // A bind caused by a check-state refresh at the bottom of the list is skipped once,
            // and the flag is cleared.
            if (isNotifyByCheck) {
                isNotifyByCheck = false;
                return;
            }
            // Records whether the footer shows fading tips, which widens the load-more trigger in
            // the scroll listener.
            fadeTips = ((FootViewHolder) viewHolder).isFadeTips();
            searchableModule.onBindViewHolder(viewHolder, null, hasMore);
        } else {
            BaseSearchResultViewHolder baseSearchResultViewHolder = (BaseSearchResultViewHolder) viewHolder;
            searchableModule.onBindViewHolder(viewHolder, results.get(position), hasMore);
            // Click listeners are attached only when the module allows clicks on this item. The
            // item is captured as a final object, so each listener acts on the item that was
            // bound.
            if (!searchableModule.enableItemClick(results.get(position))) {
                return;
            }

            final Object object = results.get(position);
            baseSearchResultViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    searchableModule.onItemClick(getActivity(), backStackManager, object);
                }
            });

            baseSearchResultViewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    searchableModule.onItemLongClick(getActivity(), object);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

    }

    @Override
    public void onCheckStatusUpdate(String id) {
        searchResultAdapter.notifyDataSetChanged();
        if (lastVisibleItem + 1 == getItemCount()) {
            isNotifyByCheck = true;
        }
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contact_searchx_fragment_module_search_result, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        categoryTextView = view.findViewById(R.id.tv_title);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        textViewEmpty = view.findViewById(R.id.text_empty);
        searchResultAdapter = new SearchResultAdapter(this);
        recyclerView.setAdapter(searchResultAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The scroll listener drives paging: onScrolled tracks the last visible row, and
        // onScrollStateChanged asks for the next page when the list comes to rest at the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(ModuleSearchResultFragment.this.recyclerView, newState);
                if (hasMore) {
                    // Loads only when not already loading, the scroll is idle, and the footer is
                    // the last visible row, or the row before it when fadeTips is set. For
                    // example, with a count of 21, position 20 triggers a load, and with fadeTips
                    // position 19 does too.
                    if (!mIsLoading && newState == RecyclerView.SCROLL_STATE_IDLE &&
                            (lastVisibleItem + 1 == getItemCount() ||
                                    (fadeTips && lastVisibleItem + 2 == getItemCount()))) {
                        Log.e(ModuleSearchResultFragment.class.getSimpleName(), "search" + "------");
                        //滚动到底部
                        searchableModule.changeOffset();
                        searchableModule.search(searchableModule.getSearchWord());
                        mIsLoading = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        // onTouch returns true for every event on the root view, so touches that reach it are
        // consumed there. The pick listener registered next is removed in onDestroy.
        view.setOnTouchListener(this);
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        return view;


    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return searchableModule.onCreateViewHolder(viewGroup, viewType, results);
    }

    public void onDestroy() {
        super.onDestroy();
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    public void onModuleSearchComplete(SearchableModule module, String searchWord, List results) {
        onUpdate(module, searchWord, results);
    }

    /**
     * Finds the first result equal to the removed one and removes only that row, with an
     * item-removed notification. result must not be null, because equals is called on it.
     */
    public void onModuleSearchResultRemoved(SearchableModule module, Object result) {
        if (!isAdded()) {
            return;
        }

        int pos = -1;
        int itemCount = getItemCount();
        for (int i = 0; i < results.size(); i++) {
            if (result.equals(results.get(i))) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            results.remove(pos);
            searchResultAdapter.notifyItemRemoved(pos);
        }
    }

    public void onModuleSearchResultUpdate(SearchableModule module) {
        if (!isAdded()) {
            return;
        }

        searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * Clears all rows, hides the header (updateCategory(null) has no word), and rewinds the module
     * offset for the next search.
     */
    public void onResetSearch() {
        recyclerView.removeAllViews();
        results.clear();
        searchResultAdapter.notifyDataSetChanged();
        updateCategory(null);
        searchableModule.resetOffset();
    }

    public void onSearchComplete(String searchWord) {
        if (!isAdded()) {
            return;
        }
    }

    /**
     * Empties the list before the new results are appended, and shows the dialog only if it is not
     * already showing.
     */
    public void onSearchStart(String keyword) {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        recyclerView.removeAllViews();
        results.clear();
        searchResultAdapter.notifyDataSetChanged();
    }

    void onUpdate(SearchableModule module, String searchWord, List results) {
        // The loading flag and the dialog are cleared before the attach and module checks, so a
        // late or foreign callback still unblocks paging.
        mIsLoading = false;

        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (!isAdded()) {
            return;
        }

        if (searchableModule != module) {
            return;
        }
        if (results != null) {
            this.results.addAll(results);
        }
        // The total is taken from the module with this page's list. For example, 20 held against a
        // total of 45 leaves hasMore true, while 45 held against 45 makes it false.
        hasMore = this.results.size() < module.getTotalSearchResultCount(results);
        Log.e(ModuleSearchResultFragment.class.getSimpleName(), "this.results:" + this.results.size() + "---total:" + module.getCurrentAmount());
        categoryName = module.getCategoryName(getActivity());
        if (module.getTotalSearchResultCount(results) != 0) {
            updateCategory(module.getTotalSearchResultCount(results));
        } else {
            updateCategory(categoryName);
        }
        updateEmptyView(searchWord, module);
        if (results != null && results.size() > 0) {
            // When more pages remain and earlier rows existed, only the new range is inserted. For
            // example, with 30 held and 10 new rows, the range starts at position 20 and covers 10
            // rows. Otherwise the whole list is refreshed, which also rebinds the footer with the
            // new hasMore.
            if (hasMore && this.results.size() > results.size()) {
                searchResultAdapter.notifyItemRangeInserted(this.results.size() - results.size(), results.size());
            } else {
                searchResultAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setBackStackManager(BackStackManager manager) {
        backStackManager = manager;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchableModule(SearchableModule module) {
        // Switching to a different module drops the old results; setting the same module again
        // keeps them.
        if (searchableModule != module) {
            results.clear();
        }
        searchableModule = module;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible refreshes every row.
        if (isVisibleToUser) {
            searchResultAdapter.notifyDataSetChanged();
        }

    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onStartSubSearch(SearchableModule searchableModule, SearchableModule subModule, String keyword) {

    }
}
