/*
 * Concrete organization browser that lists staff alongside departments and sub-companies, and
 * opens a staff member's details on tap unless another listener is set. It subscribes to EventBus
 * in onCreate and unsubscribes in onDestroyView. While subscribed, alias and staff-info changes
 * refresh the matching row through the adapter. Its root view consumes every touch that reaches
 * it.
 */
package cn.rongcloud.contactx.organization;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;

import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.eventbus.EventBus;

public class OrganizationMemberFragment
    extends BaseOrganizationMemberHomeFragment
    implements OnStaffItemClickListener, View.OnTouchListener {

  private OnStaffItemClickListener onStaffItemClickListener;

  /**
   * Puts the id under INITIAL_ORGANIZATION_ID and the back flag under SHOW_PARENT_ON_BACK_PRESSED
   * into one arguments bundle, which the base class's onCreate reads back.
   */
  public static OrganizationMemberFragment newFragment(
      String rootOrganizationId, boolean showParentOnBackPressed) {
    OrganizationMemberFragment fragment = new OrganizationMemberFragment();
    Bundle bundle = new Bundle();
    bundle.putString(INITIAL_ORGANIZATION_ID, rootOrganizationId);
    fragment.setArguments(bundle);
    bundle.putBoolean(SHOW_PARENT_ON_BACK_PRESSED, showParentOnBackPressed);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    // onTouch always returns true, so touches that no child view handles stop at this root and do
    // not reach views behind the fragment.
    rootView.setOnTouchListener(this);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  /**
   * The onEventMainThread name makes EventBus deliver the event on the main thread, where the
   * adapter can be updated.
   */
  public void onEventMainThread(Event.AliasChangedEvent event) {
    ((OrganizationMemberAdapter) organizationMemberAdapter)
        .updateStaffAlias(event.getUserId(), event.getAlias());
  }

  @Override
  protected BaseOrganizationMemberAdapter onResolveAdapter() {
    // The fragment itself is the department, sub-company and staff listener, so row taps reach the
    // base class's navigation handlers and onStaffItemClick.
    OrganizationMemberAdapter adapter = new OrganizationMemberAdapter(getActivity());
    adapter.setOnOrganizationItemClickListener(this);
    adapter.setOnSubCompanyItemClickListener(this);
    adapter.setOnStaffItemClickListener(this);
    return adapter;
  }

  @Override
  public void onStaffItemClick(String staffId) {
    // A listener set through setOnStaffItemClickListener replaces the default, which opens
    // UserDetailActivity with the staff id under Const.USER_ID.
    if (onStaffItemClickListener != null) {
      onStaffItemClickListener.onStaffItemClick(staffId);
    } else {
      Intent intent = new Intent(getContext(), UserDetailActivity.class);
      intent.putExtra(Const.USER_ID, staffId);
      startActivity(intent);
    }
  }

  public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
    this.onStaffItemClickListener = onStaffItemClickListener;
  }

  public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
    StaffInfo staffInfo = event.getStaffInfo();
    ((OrganizationMemberAdapter) organizationMemberAdapter)
        .updateStaffPortrait(staffInfo.getUserId(), staffInfo.getPortraitUrl());
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return true;
  }
}
