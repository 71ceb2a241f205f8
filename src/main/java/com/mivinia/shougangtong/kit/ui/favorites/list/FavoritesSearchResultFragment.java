/*
 * Lists saved favorites for one search module in a RecyclerView. It is passed to
 * SearchResultAdapter as its SearchResultSupportFragment, supplying the item count, view types,
 * holder creation and binding; the module itself creates and binds each row and handles its
 * clicks. On view creation, and again after onResetSearch, it loads every favorite of the module's
 * message types. During a search, onSearchStart clears the list and onModuleSearchComplete appends
 * the hits. An EventBus event carrying a favorite uid removes matching rows, and the empty view
 * appears whenever the list is empty.
 */
package com.mivinia.shougangtong.kit.ui.favorites.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.SearchListener;
import cn.rongcloud.searchx.SearchResultSupportFragment;
import cn.rongcloud.searchx.SearchableModule;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.adapter.SearchResultAdapter;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders.ValueHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.search.FavoritesSearchModule;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息收藏搜索结果
 */
public class FavoritesSearchResultFragment extends Fragment implements SearchResultSupportFragment, SearchListener, View.OnTouchListener {

    private static final String TAG = FavoritesSearchResultFragment.class.getSimpleName();
    private SearchResultAdapter adapter;
    private RecyclerView resultList;
    private LinearLayout emptyView;
    private String keyword;
    /**
     * Backing list for all adapter callbacks. onCreateView replaces it with a new empty list, and
     * later searches clear and refill it in place.
     */
    private List<UIFavoritesInfo> items;
    private SearchableModule searchableModule;
    private BackStackManager backStackManager;


    public FavoritesSearchResultFragment() {
        super();
    }

    /**
     * Requires searchableModule to be a FavoritesSearchModule, since the cast supplies the message
     * types to query. Results are appended rather than replacing items, so the list must be
     * cleared first, as onResetSearch does and as the fresh list in onCreateView provides.
     */
    private void loadData() {
        FavoritesTask.getInstance().getFavoritesByTypes(((FavoritesSearchModule) searchableModule).getMessageTypes(), new SimpleResultCallback<List<FavoritesInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavoritesInfo> favoritesInfos) {
                UIFavoritesInfo uiFavoritesInfo;
                for (int i = 0; i < favoritesInfos.size(); i++) {
                    uiFavoritesInfo = UIFavoritesInfo.fromFavorites(favoritesInfos.get(i));
                    items.add(uiFavoritesInfo);
                }
                updateEmptyView(keyword);
                if (items != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Chooses between the empty view and the list only by whether items is empty.
     */
    private void updateEmptyView(String filter) {
        RLog.i(TAG, "updateEmptyView");
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return searchableModule.getItemViewType(items.get(position), 0);
    }

    @Override
    public String getKeyword() {
        RLog.i(TAG, "getKeyword");
        return keyword;
    }

    public SearchableModule getSearchableModule() {
        return searchableModule;
    }

    @Override
    public void onAllModulesSearchComplete(String keyword) {
        RLog.i(TAG, "onAllModulesSearchComplete");
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click listener captures the item as it is at bind time. When a holder is recycled,
        // its next bind installs a new listener for the new item. Clicks go to the module with the
        // activity and back-stack manager.
        FavoritesViewHolder viewHolder = (FavoritesViewHolder) holder;
        searchableModule.onBindViewHolder(holder, items.get(position), false);
        final Object item = items.get(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchableModule.onItemClick(getActivity(), backStackManager, item);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties delivery to onEventMainThread to
        // the fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RLog.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.rce_favorites_search_result_fragment, container, false);
        resultList = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (LinearLayout) view.findViewById(R.id.favorites_empty_view);

        items = new ArrayList<>();
        adapter = new SearchResultAdapter(this);
        resultList.setAdapter(adapter);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.setOnTouchListener(this);

        loadData();
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return searchableModule.onCreateViewHolder(parent, viewType, null);
    }

    @Override
    public void onDestroy() {
        RLog.i(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes every row whose favorite uid equals the event's value, using the iterator so removal
     * during the loop is allowed. It then refreshes the adapter and empty view. Nothing happens
     * when the list is null or empty.
     */
    public void onEventMainThread(ValueHolder valueHolder) {
        if (items != null && items.size() > 0) {
            Iterator<UIFavoritesInfo> iterator = items.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                if (valueHolder.getValue().equals(((UIFavoritesInfo) element).getFavoritesInfo().getUid())) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
            String value = "";
            updateEmptyView(value);
        }
    }

    @Override
    public void onModuleSearchComplete(SearchableModule module, String keyword, List<?> data) {
        RLog.i(TAG, "onModuleSearchComplete");
        if (!isAdded()) {
            return;
        }
        UIFavoritesInfo uiFavoritesInfo;
        // Each hit is wrapped, marked checked and given the keyword as its note, then appended.
        // For example, two hits for "report" add two rows whose note is "report". Entries in data
        // are cast to FavoritesInfo.
        for (int i = 0; i < data.size(); i++) {
            uiFavoritesInfo = UIFavoritesInfo.fromFavorites((FavoritesInfo) data.get(i));
            uiFavoritesInfo.setChecked(true);
            uiFavoritesInfo.setNote(keyword);
            items.add(uiFavoritesInfo);
        }
        updateEmptyView(keyword);
        if (items != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onModuleSearchResultRemoved(SearchableModule module, Object data) {
        RLog.i(TAG, "onModuleSearchResultRemoved");
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onModuleSearchResultUpdate(SearchableModule module) {
        RLog.i(TAG, "onModuleSearchResultUpdate");
        if (!isAdded()) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResetSearch() {
        RLog.i(TAG, "onResetSearch");
        // Clears before reloading because loadData appends to items.
        items.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onSearchComplete(String keyword) {
        RLog.i(TAG, "onSearchComplete");
        if (!isAdded()) {
            return;
        }
        updateEmptyView(keyword);
    }

    @Override
    public void onSearchStart(String keyword) {
        RLog.i(TAG, "onSearchStart");
        // Clearing here lets onModuleSearchComplete append the new results without the previous
        // keyword's rows.
        items.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartSubSearch(SearchableModule module, SearchableModule subModule, String keyword) {
        RLog.i(TAG, "onStartSubSearch");
    }

    public void setBackStackManager(BackStackManager backStackManager) {
        RLog.i(TAG, "setBackStackManager");
        this.backStackManager = backStackManager;
    }

    @Override
    public void setKeyword(String keyword) {
        RLog.i(TAG, "setKeyword");
        this.keyword = keyword;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void setSearchableModule(SearchableModule searchableModule) {
        RLog.i(TAG, "setSearchableModule");
        // Rows are cleared only when a different module is set; setting the same module again
        // keeps the current rows. If this is called before onCreateView it creates the list, which
        // onCreateView later replaces.
        if (this.searchableModule != searchableModule) {
            if (items == null) {
                items = new ArrayList<UIFavoritesInfo>();
            } else {
                items.clear();
            }
        }
        this.searchableModule = searchableModule;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        RLog.i(TAG, "setUserVisibleHint");
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the rows each time the page becomes visible to the user.
        if (isVisibleToUser) {
            adapter.notifyDataSetChanged();
        }
    }

}
