/*
 * Shows one saved favorite message in detail. onCreateView reads the UIFavoritesInfo passed in the
 * arguments and picks a detail binder from the favorite's message type. It then fills the source
 * name and saved-time header, and lets the binder create, attach and bind the content view.
 * refreshContent, playContent, the click and long-click handlers and onStop then call into that
 * binder with the stored info. So the binder and info fields must be set by onCreateView before
 * any of those methods run.
 */
package com.mivinia.shougangtong.kit.ui.favorites.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.detail.BaseDetailBinder;
import com.mivinia.shougangtong.kit.ui.favorites.detail.ImageDetailBinder;
import com.mivinia.shougangtong.kit.ui.favorites.detail.SightDetailBinder;
import com.mivinia.shougangtong.kit.ui.favorites.detail.TextMessageRenderer;
import com.mivinia.shougangtong.kit.ui.favorites.detail.VoiceMessageRenderer;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imlib.model.MessageContent;

/**
 * 消息收藏详情
 */
public class FavoritesDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View rootView;
    private UIFavoritesInfo info;
    private MessageContent message;
    private FavoritesTask.FavoritesMessageType messageType;
    private TextView nameView, timeView;
    private FrameLayout contentContainer;
    private View contentView;
    /**
     * Chosen in onCreateView from messageType; every later callback in this class delegates to
     * this one instance.
     */
    private BaseDetailBinder renderer;


    public FavoritesDetailFragment() {
    }

    /**
     * Stores the item as a Parcelable under the "item_data" key. onCreateView reads it back with
     * the same key, so both places must change together.
     */
    public static FavoritesDetailFragment newInstance(UIFavoritesInfo MessageItem) {
        Bundle args = new Bundle();
        args.putParcelable("item_data", MessageItem);
        FavoritesDetailFragment fragment = new FavoritesDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the content container and current item to the binder's delete; it relies on
     * onCreateView having already set both, and on the binder.
     */
    public void refreshContent() {
        renderer.delete(contentContainer, info);
    }

    /**
     * Voice favorites never reach the binder here: they get a prompt dialog with the forbid hint,
     * and cancel is disabled. Every other type calls the binder's forward with the container and
     * item.
     */
    public void playContent() {
        if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_VOICE.equals(messageType)) {
            PromptDialog promptDialog = PromptDialog.newInstance(getActivity(), getString(R.string.rce_favorites_voice_forbid_hint));
            promptDialog.disableCancel();
            promptDialog.show();
        } else {
            renderer.forward(contentContainer, info);
        }
    }

    @Override
    public void onClick(View v) {
        renderer.openItem(v, info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rce_favorites_detail_fragment, container, false);
        // Fragments built through newInstance always carry this argument, which is why
        // getArguments is used without a null check.
        info = getArguments().getParcelable("item_data");
        message = info.getMessage().getContent();
        nameView = (TextView) rootView.findViewById(R.id.favorites_detail_name);
        timeView = (TextView) rootView.findViewById(R.id.favorites_detail_time);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.favorites_detail_content);

        // Maps the stored numeric type to the enum. Only text, voice, sight and image select a
        // binder in the chain below.
        messageType = FavoritesTask.FavoritesMessageType.setValue(info.getFavoritesInfo().getType());
        if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_TEXT.equals(messageType)) {
            renderer = new TextMessageRenderer(getActivity());
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_VOICE.equals(messageType)) {
            renderer = new VoiceMessageRenderer(getActivity());
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_SIGHT.equals(messageType)) {
            renderer = new SightDetailBinder(getActivity());
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_IMAGE.equals(messageType)) {
            renderer = new ImageDetailBinder(getActivity());
        }
        nameView.setText(getSourceName(info));
        // The time shown is the favorite's update date, formatted by FavoritesMessageUtils and
        // inserted into the rce_favorites_time format string.
        timeView.setText(String.format(getResources().getString(R.string.rce_favorites_time), formatTime(info.getFavoritesInfo().getUpdateDate())));
        // The binder builds its own view for the container. That view is then added and bound to
        // the item, so newView must run before bindDetail fills it.
        contentView = renderer.newView(getActivity(), contentContainer);
        contentContainer.addView(contentView);
        renderer.bindDetail(contentView, info);
        contentView.setOnClickListener(this);
        // The long-click listener goes on this fragment's own content view, not on rootView.
        contentView.setOnLongClickListener(this);
        return rootView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false reports the long click as not handled to the view system.
        renderer.bindView(v, info);
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only voice favorites get the binder's onBind call when the fragment stops.
        if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_VOICE.equals(messageType)) {
            renderer.onBind(info);
        }
    }

    private String formatTime(long time) {
        return FavoritesMessageUtils.formatFavoriteTime(time, getContext());
    }

    /**
     * Builds the header name from the favorite's source type. Private and moment sources use the
     * sender's staff name, and public-service sources use the account loaded by sender id. Group
     * sources join the sender's nickname in the target group to the group name with an em dash,
     * for example nick and Team give "nick—Team". A failed lookup, or a source type with no case
     * here, leaves the empty string.
     */
    private String getSourceName(UIFavoritesInfo info) {
        FavoritesTask.FavoritesSourceType sFavoritesSourceType = FavoritesTask.FavoritesSourceType.setValue(info.getFavoritesInfo().getFavoritesContentInfo().getSourceType());
        String nameText = "";
        switch (sFavoritesSourceType) {
            case SOURCE_TYPE_PRIVATE:
            case SOURCE_TYPE_MOMENT:
                StaffInfo currentStaff = StaffManager.getInstance().getStaffInfo(info.getFavoritesInfo().getFavoritesContentInfo().getSenderId());
                nameText = currentStaff != null ? currentStaff.getName() : "";
                break;
            case SOURCE_TYPE_GROUP:
                GroupInfo currentGroup = GroupTask.getInstance().getGroupInfoFromDb(info.getFavoritesInfo().getFavoritesContentInfo().getTargetId());
                // The group row must exist in the local database before any nickname is resolved;
                // otherwise the whole name stays empty.
                nameText = (currentGroup != null) ? GroupTask.getInstance().resolveGroupNickName(info.getFavoritesInfo().getFavoritesContentInfo().getTargetId(), info.getFavoritesInfo().getFavoritesContentInfo().getSenderId(), "") + "—" + currentGroup.getName() : "";
                break;
            case SOURCE_TYPE_PUBLIC_SERVICE:
                PublicServiceInfo currentPublicService = PublicServiceManager.getInstance().loadInfoFromDb(info.getFavoritesInfo().getFavoritesContentInfo().getSenderId());
                nameText = currentPublicService != null ? currentPublicService.getName() : "";
                break;
        }
        return nameText;
    }
}
