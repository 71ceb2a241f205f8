/*
 * Shows the search portal: a row of category tabs for up to four primary modules above an embedded
 * search history list. init must give the module list and the parent search fragment before the
 * view is created. initView binds one tab per module by index and returns early when there is no
 * list. A tab tap underlines that tab, makes its module the default, tells the select listener and
 * passes the module to the parent fragment. The category row is hidden for visitors, and
 * visibility hints are forwarded to the history child.
 */
package cn.rongcloud.searchx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.common.OnSearchModuleSelectListener;
import cn.rongcloud.widget.UnderlineTextView;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.StaffManager;

import java.util.List;

public class SearchPortalFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	private UnderlineTextView appUnderlineTextView;
	private View categoryContainer;
	private UnderlineTextView contactUnderlineTextView;
	private SearchableModule defaultSearchModule;
	/**
	 * The child history fragment, kept so that visibility hints can be forwarded to it.
	 */
	private SearchHistoryFragment historyFragment;
	/**
	 * Handed to the history fragment only in initView, so it must be set before the view is
	 * created.
	 */
	private SearchHistoryFragment.OnSearchHistoryClickListener onSearchHistoryClickListener;
	private UnderlineTextView organizationUnderlineTextView;
	private UnderlineTextView positionUnderlineTextView;
	/**
	 * Ordered modules; indexes 0 to 3 map to the contact, position, organization and app tabs.
	 */
	private List<SearchableModule> primarySearchModules;
	private BaseSearchCenterFragment searchManagerFragment;
	private OnSearchModuleSelectListener searchModuleSelectListener;
	/**
	 * Current staff, looked up in onCreate and used to hide the category row for visitors.
	 */
	private StaffInfo staffInfo;

	private void initView(View contentView) {
		// Without modules from init, no tab is bound and no history fragment is added.
		if (primarySearchModules == null) {
			return;
		}
		if (primarySearchModules.size() > 0) {
			contactUnderlineTextView = (UnderlineTextView) contentView
					.findViewById(R.id.utv_contact);
			// Identity comparison: a tab starts underlined only when the default is that same
			// module instance.
			if (defaultSearchModule == primarySearchModules.get(0)) {
				contactUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
			}
			contactUnderlineTextView.setOnClickListener(this);
		}
		if (primarySearchModules.size() > 1) {
			positionUnderlineTextView = (UnderlineTextView) contentView
					.findViewById(R.id.utv_position);
			if (defaultSearchModule == primarySearchModules.get(1)) {
				positionUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
			}
			positionUnderlineTextView.setOnClickListener(this);
		}
		if (primarySearchModules.size() > 2) {
			organizationUnderlineTextView = (UnderlineTextView) contentView
					.findViewById(R.id.utv_organization);
			if (defaultSearchModule == primarySearchModules.get(2)) {
				organizationUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
			}
			organizationUnderlineTextView.setOnClickListener(this);
		}
		// The app tab is always looked up but shown only when there is a fourth module; with 3
		// modules, indexes 0 to 2 get tabs, and the app tab and its divider are hidden.
		appUnderlineTextView = (UnderlineTextView) contentView.findViewById(R.id.utv_app);
		if (primarySearchModules.size() > 3) {
			if (defaultSearchModule == primarySearchModules.get(3)) {
				appUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
			}
			appUnderlineTextView.setOnClickListener(this);
		} else {
			appUnderlineTextView.setVisibility(View.GONE);
			contentView.findViewById(R.id.app_divider).setVisibility(View.GONE);
		}
		// The child container is checked first, because the child manager may already hold a
		// history fragment when the view is recreated.
		SearchHistoryFragment fragment = (SearchHistoryFragment) getChildFragmentManager()
				.findFragmentById(R.id.container);
		// Adds a history fragment into the child container only when none is there yet.
		if (fragment == null) {
			fragment = new SearchHistoryFragment();
			getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
		// The listener is set on both a new and a reused history fragment.
		fragment.setOnSearchHistoryClickListener(onSearchHistoryClickListener);
		historyFragment = fragment;
	}

	private void onSelectModuleClick(View v) {
		if (searchModuleSelectListener != null) {
			searchModuleSelectListener.onSearchModuleSelected(v, defaultSearchModule);
		}
	}

	private void setAllUnderlineVisibilityGone() {
		contactUnderlineTextView.setUnderlineVisibility(View.GONE);
		positionUnderlineTextView.setUnderlineVisibility(View.GONE);
		organizationUnderlineTextView.setUnderlineVisibility(View.GONE);
		appUnderlineTextView.setUnderlineVisibility(View.GONE);
	}

	public void init(List<SearchableModule> searchModules,
			BaseSearchCenterFragment searchManagerFragment) {
		this.searchManagerFragment = searchManagerFragment;
		primarySearchModules = searchModules;
	}

	@Override public void onClick(View v) {
		// All underlines are cleared first, so only the tapped tab stays underlined.
		setAllUnderlineVisibilityGone();
		if (v.getId() == R.id.utv_contact) {
			contactUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
			defaultSearchModule = primarySearchModules.get(0);
			onSelectModuleClick(v);
		} else if (v.getId() == R.id.utv_position) {
			positionUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
			defaultSearchModule = primarySearchModules.get(1);
			onSelectModuleClick(v);
		} else if (v.getId() == R.id.utv_organization) {
			organizationUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
			defaultSearchModule = primarySearchModules.get(2);
			onSelectModuleClick(v);
		} else if (v.getId() == R.id.utv_app) {
			appUnderlineTextView.setUnderlineVisibility(View.VISIBLE);
			defaultSearchModule = primarySearchModules.get(3);
			onSelectModuleClick(v);
		}
		// The parent fragment is updated only when a default exists; a tap that matches no tab
		// leaves the previous default and forwards it again.
		if (defaultSearchModule != null) {
			searchManagerFragment.setDefaultSearchModule(defaultSearchModule);
		}
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		staffInfo = AppSession.getInstance().getCurrentStaff();
		// Falls back to the staff manager when the session has no current staff.
		if (staffInfo == null) {
			staffInfo = StaffManager.getInstance().getCurrentStaff();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {


		View contentView = inflater.inflate(R.layout.rce_searchx_fragment_portal, container, false);
		contentView.setOnTouchListener(this);

		contentView.findViewById(R.id.utv_contact).setOnClickListener(this);
		contentView.findViewById(R.id.ll_search_category_container);
		View categoryContainer = contentView.findViewById(R.id.ll_search_category_container);
		// Only a known visitor hides the category row; with no staff info the row stays visible.
		if (staffInfo != null && staffInfo.getUserType() == UserType.VISITOR) {
			categoryContainer.setVisibility(View.GONE);
		} else {
			categoryContainer.setVisibility(View.VISIBLE);
		}
		initView(contentView);
		return contentView;
	}

	/**
	 * Affects the initial underline only when set before initView runs.
	 */
	public void setDefaultSearchModule(SearchableModule defaultSearchModule) {
		this.defaultSearchModule = defaultSearchModule;
	}

	public void setOnSearchHistoryClickListener(
			SearchHistoryFragment.OnSearchHistoryClickListener onSearchHistoryClickListener) {
		this.onSearchHistoryClickListener = onSearchHistoryClickListener;
	}

	public void setSearchModuleSelectListener(OnSearchModuleSelectListener searchModuleSelectListener) {
		this.searchModuleSelectListener = searchModuleSelectListener;
	}

	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (historyFragment != null) {
			// Passes the hint on, so the history reloads when the portal becomes visible.
			historyFragment.setUserVisibleHint(isVisibleToUser);
		}
	}

	@SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch that reaches the root, as the history fragment does.
		return true;
	}
}
