/*
 * Adapts a list of history keywords to a ListView, one recycled row per keyword, with each row's
 * root view being the TextView that shows it.
 */
package cn.rongcloud.searchx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rongcloud.contact.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	/**
	 * Held by reference from setKeywords; null means zero rows.
	 */
	private List<String> keywords;

	@Override public int getCount() {
		return keywords == null ? 0 : keywords.size();
	}

	@Override public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override public long getItemId(int position) {
		return 0;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.rce_searchx_history_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			// The holder is stored in the row's tag, so recycled rows skip inflation and the view
			// lookup.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.update(keywords.get(position));
		return convertView;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	private static class ViewHolder {
		private TextView keywordTextView;

		public ViewHolder(View convertView) {
			// Assumes the item layout's root view is itself a TextView.
			this.keywordTextView = (TextView) convertView;
		}

		void update(String keyword) {
			keywordTextView.setText(keyword);
		}
	}
}
