/*
 * Defines what a search module provides: running a search for a word, paging through offsets, a
 * category name, priority and hint, and creating, binding and handling clicks on its own result
 * rows. SearchResultSummaryFragment orders module blocks by getPriority, caches getItemViewType
 * results to route onCreateViewHolder, and calls onItemClick only where enableItemClick allows it.
 */
package cn.rongcloud.searchx;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface SearchableModule<ResultItemType> {

    void onInit(SearchManager searchManager, Context context);
    /**
     * SearchResultSummaryFragment always passes a result mode of 0.
     */
    int getItemViewType(ResultItemType item, int resultMode);
    /** 搜索结果的模块名, 汇总模式中显示在结果前 */
    String getCategoryName(Context context);
    /** 搜索结果的输入框提示文字 */
    String getHint(Context context);
    int getPageOffset();
    /** 综合搜索中搜索结果组的排序优先级 */
    int getPriority();
    /** 综合搜索时用作判断指定的searchManager是自己的回调 */
    void setAttachTag(long attachTag);
    long getAttachTag();
    /**
     * SearchResultSummaryFragment shows this value in the module's category label.
     */
    int getTotalSearchResultCount(List<ResultItemType> resultItemList);
    int getCurrentAmount();

    /** 修改offset */
    void changeOffset();

    /** 重置offset */
    void resetOffset();

    void onDeInit();
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                                               List<ResultItemType> resultItemList);
    void onBindViewHolder(RecyclerView.ViewHolder holder, ResultItemType item,
                          boolean rawViewType);

    /** 获取整个搜索列表条目的数量 */
    int getItemCount(List<ResultItemType> resultItemList);

    void search(String searchWord);

    void cancelSearch();

    String getSearchWord();

    void onItemClick(Context context, BackStackManager backStackManager, ResultItemType resultItem);

    void onItemLongClick(Context context, ResultItemType resultItem);

    boolean enableItemClick(ResultItemType resultItem);
    boolean enableItemLongClick(ResultItemType resultItem);
}
