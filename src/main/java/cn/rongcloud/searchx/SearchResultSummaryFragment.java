/*
 * Shows the merged results of a multi-module search in one RecyclerView, either as grouped summary
 * blocks or as a flat appended list, depending on the mode set at creation. Search callbacks drive
 * it. onSearchStart clears the list, onModuleSearchComplete inserts each module's rows at a place
 * chosen by priority, and onAllModulesSearchComplete or onSearchComplete refresh the list and
 * toggle the empty view. The fragment hands itself to SearchResultAdapter, and its getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder overrides supply the rows from
 * mergedSearchResult. getItemViewType fills viewType2Searchable, which onCreateViewHolder and the
 * offset resets later read.
 */
package cn.rongcloud.searchx;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.searchx.common.OnBackPressedListener;
import cn.rongcloud.searchx.common.StyledTextView;
import cn.rongcloud.searchx.viewHolder.BaseSearchResultViewHolder;
import cn.rongcloud.searchx.viewHolder.CategoryItemViewHolder;
import cn.rongcloud.searchx.viewHolder.DividerItemViewHolder;
import cn.rongcloud.searchx.viewHolder.ShowMoreItemViewHolder;
import cn.rongcloud.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchResultSummaryFragment extends Fragment
                                         implements SearchListener,
                                                    SearchResultSupportFragment,
                                                    OnBackPressedListener,
                                                    View.OnTouchListener,
                                                    PickManager.OnCheckStatusUpdateListener {
    /**
     * In summary mode, at most this many result rows are shown per module before a show-more row
     * is added.
     */
    private static final int MAX_ITEM_COUNT_PER_MODULE = 3;
    private String keyword;
    /**
     * Single backing list for every row. Label, show-more and divider rows are marked by flags on
     * the wrapper, and every other row carries one module's result item.
     */
    private List<ItemValueWrapper> mergedSearchResult = new ArrayList<>();
    /**
     * Maps each module-defined view type to the module that produced it, so onCreateViewHolder can
     * hand holder creation back to that module.
     */
    private SparseArray<SearchableModule> viewType2Searchable = new SparseArray<>();
    /**
     * Replaced from the fragment arguments in onCreateView, where the fallback is MODE_SUMMARY
     * rather than this value.
     */
    private int mode = MODE_APPEND;
    private RecyclerView recyclerView;
    private SearchResultAdapter searchResultAdapter;
    private BackStackManager backStackManager;
    private OnShowMoreItemClickListener onShowMoreItemClickListener;
    private View emptyLayout; // 空的top view
    private StyledTextView mEmptyText; // 空的内容文本 style
    private LinearLayoutManager linearLayoutManager;
    private LoadingDialog mDialog = null;


    //模式， 汇总模式经过压缩显示多模块混排。 追加模式则只显示一个单一模块
    public static final int MODE_SUMMARY = 0;
    public static final int MODE_APPEND = 1;



    /**
     * Rejects any mode other than the two constants and stores it in the arguments bundle, which
     * the framework keeps across fragment re-creation; onCreateView reads it back.
     */
    public static SearchResultSummaryFragment newInstance(int mode) {
        if (mode != MODE_SUMMARY && mode != MODE_APPEND) {
            throw new IllegalArgumentException("mode invalid");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        SearchResultSummaryFragment searchResultSummaryFragment = new SearchResultSummaryFragment();
        searchResultSummaryFragment.setArguments(bundle);
        return searchResultSummaryFragment;
    }

    /**
     * With no rows, hides the list and shows the empty layout with the formatted no-result text;
     * otherwise shows the list and hides the empty layout.
     */
    private void updateEmptyView(String keyword) {
        if (mergedSearchResult.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // 设置style
            String showText = String.format(getString(R.string.rce_search_no_result_previous_empty),  keyword);
            // The style span runs from the first occurrence of the keyword to its end, e.g.
            // keyword "ab" found at index 5 gives the span 5 to 7.
            int startIndex = showText.indexOf(keyword);
            mEmptyText.setTextAndStyle(showText, startIndex, startIndex + keyword.length());
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // Reports every row of the merged list, including the final module's divider in summary
        // mode.
        return mergedSearchResult.size();
    }

    /**
     * Fixed rows use their layout resource id as the view type, so onCreateViewHolder can inflate
     * that type directly. Result rows ask their module, always with result mode 0, and record the
     * type-to-module pair. RecyclerView asks for a position's type before creating a holder for
     * it, so the map entry exists when onCreateViewHolder needs it.
     */
    @Override
    public int getItemViewType(int position) {
        ItemValueWrapper itemValue = mergedSearchResult.get(position);
        if (itemValue.isDivider) {
            return R.layout.rce_item_divider_20;
        } else if (itemValue.isShowMore) {
            return R.layout.rce_searchx_item_show_more;
        } else if (itemValue.isCategoryLabel) {
            return R.layout.rce_searchx_item_label;
        }
        SearchableModule searchableModule = itemValue.module;
        int itemViewType =
                searchableModule.getItemViewType(
                        mergedSearchResult.get(position).resultItem, 0);
        viewType2Searchable.put(itemViewType, searchableModule);
        return itemViewType;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void onAllModulesSearchComplete(String keyword) { // 搜索完成
        // The dialog is dismissed before the isAdded check, so it closes even when the fragment is
        // no longer attached.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (!isAdded()) {
            return;
        }

        // Refreshes and scrolls back to the first row only when there is something to show; the
        // empty view is updated either way.
        if (!mergedSearchResult.isEmpty()) {
            searchResultAdapter.notifyDataSetChanged();
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
        }
        updateEmptyView(keyword);
    }

    @Override
    public boolean onBackPressed() {//点击back回退
        // Only modules whose result rows have gone through getItemViewType are in this map, so
        // only their offsets are reset here.
        for (int i = 0; i < viewType2Searchable.size(); i++) {
                SearchableModule searchableModule = viewType2Searchable.valueAt(i);
            if (searchableModule != null) {
                searchableModule.resetOffset();
            }
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemValueWrapper itemValue = mergedSearchResult.get(position);
        final SearchableModule module = itemValue.module;
        // Dispatch is by holder class. Show-more and label holders get the module plus the text
        // prepared at insertion, divider holders need no binding, and anything else is cast to
        // BaseSearchResultViewHolder.
        if (holder instanceof ShowMoreItemViewHolder) {
            ShowMoreItemViewHolder vh = (ShowMoreItemViewHolder) holder;
            vh.setOnShowMoreItemClickListener(onShowMoreItemClickListener);
            vh.update(module, itemValue.showMoreText);
        } else if (holder instanceof CategoryItemViewHolder) {
            CategoryItemViewHolder vh = (CategoryItemViewHolder) holder;
            vh.update(module, itemValue.categoryText);
        } else if (holder instanceof DividerItemViewHolder) {

        } else {
            BaseSearchResultViewHolder vh = (BaseSearchResultViewHolder) holder;
            // The module binds its own item, and the fragment then manages only the click
            // listener.
            module.onBindViewHolder(holder, itemValue.resultItem, false);
            // Holders are recycled, so the listener is cleared when clicks are disabled; otherwise
            // the row could keep a listener set for an item bound earlier.
            if (!module.enableItemClick(itemValue.resultItem)) {
                vh.getItemView().setOnClickListener(null);
                return;
            }
            vh.getItemView()
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener captures the wrapper itself, so a click acts on
                                    // the item bound here even after later insertions shift
                                    // positions.
                                    module.onItemClick(
                                            getActivity(),
                                            backStackManager,
                                            itemValue.resultItem);
                                }
                            });
        }
    }

    @Override
    public void onCheckStatusUpdate(String tagFlag) {
        // Any pick-status change reported by PickManager rebinds every row against the new pick
        // state.
        searchResultAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view =
                inflater.inflate(
                        R.layout.rce_contact_searchx_fragment_summary, container, false);
        Bundle arguments = getArguments();
        // Falls back to MODE_SUMMARY when the arguments carry no mode.
        mode = arguments.getInt("mode", MODE_SUMMARY);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        mEmptyText = view.findViewById(R.id.text_empty);

        // The adapter is built on this fragment and draws its rows from the row callbacks in this
        // class.
        searchResultAdapter = new SearchResultAdapter(this);
        recyclerView.setAdapter(searchResultAdapter);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // 监听触摸事件
        view.setOnTouchListener(this);//处理点击事件
        // Paired with the unregister in onDestroyView, so status updates, which touch the adapter
        // created here, stop when the view goes away.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For the three fixed row kinds the view type is the layout id, so this inflation gives
        // their view.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.rce_item_divider_20) {
            return new DividerItemViewHolder(view);
        } else if (viewType == R.layout.rce_searchx_item_label) {
            return new CategoryItemViewHolder(view);
        } else if (viewType == R.layout.rce_searchx_item_show_more) {
            return new ShowMoreItemViewHolder(view);
        } else {
            // Module rows go back to the module that getItemViewType recorded for this type, with
            // no result list passed.
            SearchableModule searchableModule = viewType2Searchable.get(viewType);
            return searchableModule.onCreateViewHolder(parent, viewType, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    public void onModuleSearchComplete(
            SearchableModule searchableModule, String keyword, List<?> resultItems) {//每个module搜索结束会调用
        // Callbacks arriving after the fragment is detached are ignored, since getString and
        // getActivity need an attached fragment.
        if (!isAdded()) {
            return;
        }

        int searchResultCount = resultItems == null ? 0 : resultItems.size();
        // Modules with no results, or a null list, add no rows at all, not even a label or
        // divider.
        if (searchResultCount < 1) {
            return;
        }

        // 优先级队列 决定当前 module 是在 mergedSearchResult 的哪个位置
        int insertPos = 0;
        for (int i = 0; i < mergedSearchResult.size(); i++) {
            ItemValueWrapper itemValueWrapper = mergedSearchResult.get(i);
            SearchableModule module = itemValueWrapper.module;
            // Rows are kept in descending priority. The new block goes right after a row whose
            // priority is higher than the new module's when that row is last or the next row's
            // priority is lower. Example: blocks of 10 then 5 and a new module of 7 stop at the
            // last 10-row, so the block lands before the 5-block; a new 3 lands at the end; a new
            // 20 matches nothing and keeps insertPos 0.
            if (module.getPriority() > searchableModule.getPriority()
                    && (i == mergedSearchResult.size() - 1
                    || mergedSearchResult.get(i + 1).module.getPriority()
                    < searchableModule.getPriority())) {
                insertPos = i + 1;
                break;
            }
        }
        int itemLengthUpdate = 0;
        // Example: 5 results give a label, 3 result rows, a show-more row and a divider, 6 rows in
        // all; 2 results give a label, 2 rows and a divider, 4 rows.
        if (mode == MODE_SUMMARY) {//显示类别，结论
            // merge到mergedSearchResult
            // label
            ItemValueWrapper mergedItem = new ItemValueWrapper(searchableModule, null);
            mergedItem.isCategoryLabel = true;
            // The count in the label comes from getTotalSearchResultCount, not from
            // resultItems.size().
            mergedItem.categoryText =
                    getString(
                            R.string.rce_search_category_label,
                            searchableModule.getCategoryName(getActivity()),
                            searchableModule.getTotalSearchResultCount(resultItems));
            mergedSearchResult.add(insertPos, mergedItem);
            itemLengthUpdate++;
            insertPos++;
            // 前3条
            for (int i = 0; i < searchResultCount && i < MAX_ITEM_COUNT_PER_MODULE; i++) {
                mergedItem = new ItemValueWrapper(searchableModule, resultItems.get(i));
                mergedSearchResult.add(insertPos, mergedItem);
                itemLengthUpdate++;
                insertPos++;
            }
            // showMore 按钮
            if (searchResultCount > MAX_ITEM_COUNT_PER_MODULE) {
                mergedItem = new ItemValueWrapper(searchableModule, null);
                mergedItem.isShowMore = true;
                mergedItem.showMoreText =
                        getString(
                                R.string.rce_search_show_more,
                                searchableModule.getCategoryName(getActivity()));
                mergedSearchResult.add(insertPos, mergedItem);
                itemLengthUpdate++;
                insertPos++;
            }
            // Divider
            mergedItem = new ItemValueWrapper(searchableModule, null);
            mergedItem.isDivider = true;
            mergedSearchResult.add(insertPos, mergedItem);
            itemLengthUpdate++;
            insertPos++;
        } else {//MODE_APPEND 追加
            // merge到mergedSearchResult
            for (int i = 0; i < searchResultCount; i++) {
                ItemValueWrapper mergedItem =
                        new ItemValueWrapper(searchableModule, resultItems.get(i));
                mergedSearchResult.add(insertPos, mergedItem);
                itemLengthUpdate++;
                insertPos++;
            }
        }
        // insertPos advanced once per added row, so startPos is the block's first index and update
        // equals itemLengthUpdate. For example, 6 rows added from position 4 end with insertPos
        // 10, giving an insert of 6 rows at 4.
        int startPos = insertPos - itemLengthUpdate;
        int update = insertPos - startPos;
        searchResultAdapter.notifyItemRangeInserted(
                startPos, update);

        updateEmptyView(keyword);
    }

    @Override
    public void onModuleSearchResultRemoved(//module 移除
                                            SearchableModule searchableModule, Object item) {
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onModuleSearchResultUpdate(SearchableModule searchableModule) {
        if (!isAdded()) {
            return;
        }

        // Changes are not tracked per row, so the whole list is rebound.
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResetSearch() {//重置
        for (int i = 0; i < viewType2Searchable.size(); i++) {
            SearchableModule searchableModule = viewType2Searchable.valueAt(i);
            if (searchableModule != null) {
                searchableModule.resetOffset();
            }
        }
        // Offsets are reset before viewType2Searchable is cleared, because that map is the only
        // place where the fragment finds the modules.
        mergedSearchResult.clear();
        viewType2Searchable.clear();
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public void onSearchComplete(String keyword) {//搜索结束
        if (!isAdded()) {
            return;
        }

        updateEmptyView(keyword);
    }

    @Override
    public void onSearchStart(String keyword) {//搜索开始
        if(mDialog != null && !mDialog.isShowing()){
            mDialog.show();
        }
        // Cleared on every new search so that rows from the previous keyword do not mix with the
        // new results.
        mergedSearchResult.clear();
        viewType2Searchable.clear();
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartSubSearch(
                                 SearchableModule parentSearchable,
                                 SearchableModule subSearchable,
                                 String keyword) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) { // 吸收触摸事件
        return true;
    }

    public void setBackStackManager(BackStackManager backStackManager) {
        this.backStackManager = backStackManager;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnShowMoreItemClickListener(OnShowMoreItemClickListener listener) {
        onShowMoreItemClickListener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null before onCreateView, so a visibility change before the view exists
        // is ignored; once the fragment is visible, all rows are rebound.
        if (isVisibleToUser && searchResultAdapter != null) {
            searchResultAdapter.notifyDataSetChanged();
        }
    }
}
