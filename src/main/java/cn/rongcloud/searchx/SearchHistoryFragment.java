/*
 * Shows recent search keywords in a list and reports a tapped keyword to the registered listener.
 * onCreateView inflates the view, builds the adapter and starts loading up to five keywords from
 * the app session. The callback fills the adapter on the UI thread and hides the whole view when
 * the list is empty. History loads again each time the fragment becomes visible, and the root view
 * consumes every touch.
 */
package cn.rongcloud.searchx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;

import java.util.List;

public class SearchHistoryFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnTouchListener {
	private View contentView;
	private ListView listView;
	private OnSearchHistoryClickListener onSearchHistoryClickListener;
	private SearchHistoryAdapter searchHistoryAdapter;

	/**
	 * Needs listView to be set already; it is called from onCreateView right after the lookup.
	 */
	private void init() {
		listView.setOnItemClickListener(this);
		searchHistoryAdapter = new SearchHistoryAdapter();
		listView.setAdapter(searchHistoryAdapter);
		loadSearchHistory();
	}

	private void updateContainerVisibility() {
		// An empty or null history hides the whole content instead of showing an empty list.
		if (searchHistoryAdapter.getCount() > 0) {
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.GONE);
		}
	}

	public void loadSearchHistory() {
		AppSession.getInstance().getSearchHistory(5, new SimpleResultCallback<List<String>>() {
			@Override public void onSuccessOnUiThread(List<String> strings) {
				// The adapter is null until onCreateView runs, so a load started earlier from
				// setUserVisibleHint ignores its result.
				if (searchHistoryAdapter != null) {
					searchHistoryAdapter.setKeywords(strings);
					searchHistoryAdapter.notifyDataSetChanged();
					updateContainerVisibility();
				}
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.rce_searchx_fragment_history, container, false);

		listView = (ListView) contentView.findViewById(R.id.listView);

		contentView.setOnTouchListener(this);
		init();
		return contentView;
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onSearchHistoryClickListener != null) {
			onSearchHistoryClickListener
					.onClickSearchHistory((String) searchHistoryAdapter.getItem(position));
		}
	}

	public void setOnSearchHistoryClickListener(
			OnSearchHistoryClickListener onSearchHistoryClickListener) {
		this.onSearchHistoryClickListener = onSearchHistoryClickListener;
	}

	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads on becoming visible so that keywords saved since the last load appear.
		if (isVisibleToUser) {
			loadSearchHistory();
		}
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch that reaches the root, so taps on empty areas stop here.
		return true;
	}

	public interface OnSearchHistoryClickListener {
		void onClickSearchHistory(String keyword);
	}
}
