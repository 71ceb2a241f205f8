/*
 * Base for search modules, holding the paging and result state that subclasses change in their
 * search callbacks and read back through the SearchableModule getters. onInit must run before a
 * search so that searchManager and attachTag are set. cancelSearch only resets paging, through the
 * subclass's resetOffset. Views are built by inflating the item view type as a layout resource, so
 * subclasses must return layout ids from getItemViewType.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.searchx.SearchManager;
import cn.rongcloud.searchx.SearchableModule;

import java.util.List;

public abstract class SimpleSearchModule<ResultItemType>
    implements SearchableModule<ResultItemType> {

    protected OnSearchResultItemClickListener<ResultItemType> onSearchResultItemClickListener;
    public SearchManager searchManager;
    private long attachTag;
    /**
     * Server-reported total for the current keyword; subclasses set it and return it.
     */
    public int totalSearchResultCount;
    public final int NORMAL_TYPE = 0;
    public final int FOOT_TYPE = 1;
    public int currentPage;
    /**
     * Rows requested per server page; pageSize and pageOffset drive offset paging into the local
     * database instead.
     */
    public int maxNumber;
    public int AllNumber;
    public int pageSize;
    public int pageOffset;
    /**
     * Rows loaded so far, as computed by whoever calls setCurrentPage.
     */
    public int currentAmount;
    public String searchKeyWord;

    public SimpleSearchModule() {
        totalSearchResultCount = 0;
        currentPage = 1;
        maxNumber = 50;
        AllNumber = 0;
        pageSize = 50;
        pageOffset = 0;
        currentAmount = 0;
    }

    @Override
    public void cancelSearch() {
        resetOffset();
    }

    @Override
    public boolean enableItemClick(ResultItemType item) {
        return true;
    }

    @Override
    public boolean enableItemLongClick(ResultItemType item) {
        return false;
    }

    @Override
    public long getAttachTag() {
        return attachTag;
    }

    @Override
    public int getCurrentAmount() {
        return currentAmount;
    }

    @Override
    public String getHint(Context context) {
        return "";
    }

    public OnSearchResultItemClickListener<ResultItemType> getOnSearchResultItemClickListener() {
        return onSearchResultItemClickListener;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Inflates viewType as a layout id without attaching it to viewGroup, then passes the view to
     * the subclass overload. The method is final, so every module builds its views this way.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType, List<ResultItemType> searchResults) {
        return onCreateViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false),
                viewType,
                searchResults);
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(
            View itemView, int viewType, List<ResultItemType> searchResults);

    @Override
    public void onDeInit() {
    }

    /**
     * Copies the manager's attach tag, so the module shares that tag until setAttachTag changes
     * it.
     */
    @Override
    public void onInit(SearchManager searchManager, Context context) {
        this.searchManager = searchManager;
        attachTag = searchManager.getAttachTag();
    }

    @Override
    public void onItemLongClick(Context context, ResultItemType item) {
    }

    @Override
    public void setAttachTag(long attachTag) {
        this.attachTag = attachTag;
    }

    /**
     * Stores length as the amount loaded and advances currentPage by exactly one on each call.
     */
    public void setCurrentPage(int length, int current) {
        currentAmount = length;
        currentPage++;
    }

    public void setOnSearchResultItemClickListener(
            OnSearchResultItemClickListener<ResultItemType> onSearchResultItemClickListener) {
        this.onSearchResultItemClickListener = onSearchResultItemClickListener;
    }
}
