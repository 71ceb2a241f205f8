/*
 * Lists favorites search results from all modules. It receives forwarded search callbacks and also
 * supplies data and holders to SearchResultAdapter. Each module's results become
 * FavoritesSearchEntry objects appended to results, and the whole list is re-sorted newest first
 * by createDate. onSearchStart and onResetSearch empty the list. The module that reports each view
 * type is remembered so that onCreateViewHolder can hand holder creation back to it. A ValueHolder
 * event from EventBus drops entries whose favorite uid equals its value.
 */
package com.mivinia.shougangtong.kit.ui.favorites.list;

import android.os.Bundle;
import android.util.SparseArray;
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
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesSearchEntry;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.adapter.SearchResultAdapter;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesViewHolder;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SearchResultFragment extends Fragment implements SearchResultSupportFragment, SearchListener, View.OnTouchListener {

    private static final String TAG = SearchResultFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private List<FavoritesSearchEntry> results = new ArrayList<>();
    private SearchResultAdapter adapter;
    /**
     * Filled by getItemViewType, which RecyclerView calls for a position before creating a holder
     * of that type. If two modules report the same type, the later one is kept.
     */
    private SparseArray<SearchableModule> viewTypeModules = new SparseArray<>();
    private String keyword;
    private LinearLayout emptyView;
    private BackStackManager backStackManager;

    private void updateEmptyView(String keyword) {
        RLog.i(TAG, "updateEmptyView");
        // When there are no results the empty view takes the list's place, and the other way round
        // otherwise.
        if (results.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        SearchableModule module = results.get(position).module;
        // The module picks the view type for the entry's info, with 0 passed as the second
        // argument.
        int viewType = module.getItemViewType(results.get(position).info, 0);
        viewTypeModules.put(viewType, module);
        return viewType;
    }

    @Override
    public String getKeyword() {
        RLog.i(TAG, "getKeyword");
        return keyword;
    }

    @Override
    public void onAllModulesSearchComplete(String keyword) {
        RLog.i(TAG, "onAllModulesSearchComplete");
        // The forwarded callbacks are posted, so the fragment may have been detached by the time
        // one arrives.
        if (!isAdded()) {
            return;
        }
        // The list is refreshed only when there is something to show, but the empty view is
        // updated either way.
        if (results.size() != 0) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView(keyword);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FavoritesSearchEntry entry = results.get(position);
        final SearchableModule module = entry.module;
        // The holders come from the modules' onCreateViewHolder, and this cast requires them to be
        // FavoritesViewHolder instances.
        final FavoritesViewHolder tmpHolder = (FavoritesViewHolder) holder;
        module.onBindViewHolder(holder, entry.info, false);
        tmpHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is handed to the entry's module along with the back stack manager, which
                // setBackStackManager must have provided.
                module.onItemClick(getActivity(), backStackManager, entry.info);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RLog.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.rce_favorites_search_result_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.favorites_empty_view);
        adapter = new SearchResultAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.setOnTouchListener(this);
        // Registration is tied to the view's lifetime, and onDestroyView unregisters.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The module stored by getItemViewType for this type builds the holder.
        return viewTypeModules.get(viewType).onCreateViewHolder(parent, viewType, null);
    }

    @Override
    public void onDestroyView() {
        RLog.i(TAG, "onDestroyView");
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes every entry whose favorite uid equals the event value, using the iterator so the
     * list can be changed while it is walked. For example, a value of u1 removes all u1 entries,
     * and the list and empty view then refresh.
     */
    public void onEventMainThread(FavoritesHolders.ValueHolder holder) {
        if (results != null && results.size() > 0) {
            for (Iterator<FavoritesSearchEntry> iterator = results.iterator(); iterator.hasNext(); ) {
                FavoritesSearchEntry value = iterator.next();
                if (holder.getValue().equals(value.info.getFavoritesInfo().getUid())) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyView("");
        }
    }

    @Override
    public void onModuleSearchComplete(SearchableModule module, String keyword, List<?> result) {
        RLog.i(TAG, "onModuleSearchComplete");
        if (!isAdded()) {
            return;
        }
        // An empty or missing module result adds nothing; only the empty view is updated.
        if (result == null || result.size() == 0) {
            updateEmptyView(keyword);
            return;
        }
        int size = result.size();
        int position = 0;
        if (results.size() > 0) {
            position = results.size();
        }
        for (int i = 0; i < size; i++) {
            //result.get(i)返回的是 favoritesInfo对象
            UIFavoritesInfo info = UIFavoritesInfo.fromFavorites((FavoritesInfo) result.get(i));
            info.setChecked(true);
            info.setNote(keyword);
            FavoritesSearchEntry entry = new FavoritesSearchEntry(module, info);
            // Entries from every module go into one shared list, so the order is restored by the
            // sort below.
            results.add(entry);
        }
        // Sorts by createDate in descending order. For example, with lhs at 200 and rhs at 100,
        // rhs is smaller, so -1 puts lhs first. Equal dates return 0, and Collections.sort, being
        // stable, keeps them in arrival order.
        Collections.sort(results, new Comparator<FavoritesSearchEntry>() {
            @Override
            public int compare(FavoritesSearchEntry lhs, FavoritesSearchEntry rhs) {
                int res;
                if (rhs.info.getFavoritesInfo().getCreateDate() < lhs.info.getFavoritesInfo().getCreateDate()) {
                    res = -1;
                } else if (rhs.info.getFavoritesInfo().getCreateDate() > lhs.info.getFavoritesInfo().getCreateDate()) {
                    res = 1;
                } else {
                    res = 0;
                }
                return res;
            }
        });
        // A full refresh is needed because the sort can move entries that were already shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onModuleSearchResultRemoved(SearchableModule module, Object result) {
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
        // This and onSearchStart run without the isAdded guard and use the adapter, which exists
        // only once onCreateView has run.
        results.clear();
        viewTypeModules.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchComplete(String keyword) {
        RLog.i(TAG, "onSearchComplete");
        if (!isAdded()) {
            return;
        }
        // Only the empty state is updated here, because the rows were already refreshed as each
        // module reported.
        updateEmptyView(keyword);
    }

    @Override
    public void onSearchStart(String query) {
        RLog.i(TAG, "onSearchStart");
        // Old results and type mappings are dropped so that a new query starts from an empty list.
        results.clear();
        viewTypeModules.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartSubSearch(SearchableModule module, SearchableModule subModule, String keyword) {
        RLog.i(TAG, "onStartSubSearch");
    }

    public void setBackStackManager(BackStackManager backStackManager) {
        RLog.i(TAG, "setBackStackManager");
        // This must be set before any row is tapped, because item clicks pass it to the module.
        this.backStackManager = backStackManager;
    }

    @Override
    public void setKeyword(String key) {
        RLog.i(TAG, "setKeyword");
        this.keyword = key;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        RLog.i(TAG, "setUserVisibleHint");
        super.setUserVisibleHint(isVisibleToUser);
        // Rebinds all rows whenever the fragment becomes visible to the user.
        if (isVisibleToUser) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch so that views behind this page do not receive it.
        return true;
    }
}
