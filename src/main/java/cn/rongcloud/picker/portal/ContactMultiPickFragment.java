/*
 * Shows the contact portal in multi-pick mode and routes what the user taps. Department, friend
 * and other-company taps go to the host activity, which is cast to ContactMultiPickActivity, so
 * the fragment must live inside that activity. Staff check toggles go to the PickManager
 * singleton, which holds the check state and calls back onCheckStatusUpdate so the list can
 * redraw. The launch mode in from, read from the arguments, sets the adapter's forward flag and
 * decides whether the group entry is wired. While the view exists, the fragment is registered with
 * EventBus and PickManager, and onDestroyView undoes both and drops the sticky message event.
 */
package cn.rongcloud.picker.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.rongcloud.contact.MyGroupActivity;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.portal.BaseContactAdapter;
import cn.rongcloud.contactx.portal.BaseContactFragment;
import cn.rongcloud.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.contactx.portal.OnMyGroupItemClickListener;
import cn.rongcloud.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.contactx.portal.OnStarContactCategoryItemClickListener;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.PickManager;

import com.mivinia.common.router.From;
import com.mivinia.shougangtong.lib.message2.MessageHolder;

import io.rong.imlib.model.Message;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactMultiPickFragment extends BaseContactFragment implements OnOrganizationItemClickListener,
        OnOtherCompanyItemClickListener,
        OnMyFriendItemClickListener,
        OnCheckStaffItemListener,
        OnMyGroupItemClickListener, PickManager.OnCheckStatusUpdateListener, OnStarContactCategoryItemClickListener{
    /**
     * Launch mode code from the "from" argument, compared against From values; it stays 0 when no
     * arguments were set.
     */
    private int from;
    /**
     * Set only by the sticky MessageListHolder event and passed on unchanged when the group picker
     * opens in forward mode.
     */
    private Message forwardMessage;
    /**
     * Starts as an empty list, so the group-picker intent carries a list even if no sticky event
     * arrived before the tap.
     */
    private ArrayList<Message> forwardMessages=new ArrayList<>();

    /**
     * Stores the mode in the fragment arguments, which the framework restores when it recreates
     * the fragment.
     */
    public static ContactMultiPickFragment newInstance(int from) {
        ContactMultiPickFragment fragment = new ContactMultiPickFragment();
        Bundle args = new Bundle();
        args.putInt("from",from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCheckStaff(String staffId, boolean checked, int position) {
        // The row position is ignored; PickManager keys the check state by staff id alone.
        PickManager.getInstance().checkStaff(staffId, checked);
    }

    @Override
    public void onCheckStatusUpdate(String staffId) {
        // Redraws every row so each check box matches the state now held in PickManager.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The mode is read before super.onCreate runs, so it is already set when the base
            // class starts its own setup.
            from = getArguments().getInt("from");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registration happens per view creation and is undone in onDestroyView, so the pair stays
        // balanced when the view is rebuilt from the back stack.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        // The guard prevents a second EventBus registration, which EventBus rejects. Registering
        // also delivers any pending sticky MessageListHolder to onEvent at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDepartItemClick(String departId, String departName) {
        ((ContactMultiPickActivity) this.getActivity()).onOrganizationItemClick(departId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sticky event is removed so that a later subscriber does not receive these forward
        // messages again.
        MessageHolder.MessageListHolder messageListHolder = EventBus.getDefault().getStickyEvent(MessageHolder.MessageListHolder.class);
        if (messageListHolder!=null) {
            EventBus.getDefault().removeStickyEvent(messageListHolder);
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    /**
     * Sticky main-thread subscriber: it receives the last posted holder even if that holder was
     * posted before this fragment registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageHolder.MessageListHolder holder) {
        forwardMessage=holder.getMessage();
        forwardMessages=holder.getMessages();
    }
    @Override
    public void onMyFriendItemClick() {
        ((ContactMultiPickActivity) this.getActivity()).onMyFriendItemClick();
    }

    @Override
    public void onMyGroupItemClick() {
        // In forward mode, the group picker is opened through an action string limited to this
        // app's package and is given the message or messages plus the multi-select flag. In every
        // other mode MyGroupActivity opens.
        if (From.FORWARD_SELECT.getFrom() == from) {//转发
            Intent intent = new Intent();
            intent.putExtra("message", forwardMessage);
            intent.putParcelableArrayListExtra("message_list", forwardMessages);
            intent.putExtra("isMultiSelect",true);
            intent.setAction(getContext().getPackageName() + ".kit.ui.forward.ForwardSelectGroupActivity");
            intent.setPackage(getContext().getPackageName());
            startActivity(intent);
        } else {//群管理
            startActivity(new Intent(getContext(), MyGroupActivity.class));
        }
    }

    @Override
    public void onOtherCompanyItemClick() {
        ((ContactMultiPickActivity) this.getActivity()).onOtherCompanyItemClick();
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        // The second argument turns on the adapter's forward behaviour only for FORWARD_SELECT.
        ContactMultiPickAdapter adapter=new ContactMultiPickAdapter(this, From.FORWARD_SELECT.getFrom() == from);
        adapter.setCheckStaffListener(this);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnOtherCompanyItemClickListener(this);
        adapter.setOnMyFriendItemClickListener(this);
        adapter.setOnStarContactCategoryItemClickListener(this);
        // The group entry reaches this fragment only in FORWARD_SELECT or PIN_ADD_MEMBER_SELECT.
        // The MyGroupActivity branch above is therefore reached only in PIN_ADD_MEMBER_SELECT.
        if (From.FORWARD_SELECT.getFrom() == from || From.PIN_ADD_MEMBER_SELECT.getFrom() == from) {
            adapter.setOnMyGroupItemClickListener(this);
        }
        return adapter;
    }

    /**
     * Star-contact category taps are received but have no effect in multi-pick mode.
     */
    @Override
    public void onStarContactCategoryItemClick() {

    }
}
