/*
 * Per-contact settings screen opened for one user id. It edits the contact's alias through
 * SetAliasActivity, toggles whether the contact is marked as a favorite, and, when the friend
 * feature is on, offers adding or deleting the contact as a friend. The favorite state is read
 * from StaffManager on start, and each later toggle is sent to the server at once, with the switch
 * flipped back on failure. ignoreMarkChange lets code change the switch without triggering a
 * server call. When the screen is left by back or by the navigation button, saveResult tells the
 * caller whether the alias or the favorite state changed.
 */
package com.mivinia.shougangtong.kit.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.contact.InviteFriendActivity;
import cn.rongcloud.contactx.portal.FriendActivity;
import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.imkit.RongIM;

import java.util.Objects;

public class SetUserProfileActivity extends BaseActivity {
    private ListItemTextView aliasItem;
    private ListItemSwitchButton markSwitch;
    /**
     * Favorite state as first loaded from the server; saveResult compares the final switch state
     * with it to report a change.
     */
    private boolean markedOriginal;
    private String nickname;
    private String originalAlias = "";
    private String targetId;
    /**
     * True means a switch change comes from the user and is sent to the server; code that sets the
     * switch itself clears it first so the listener skips one call, and the listener then sets it
     * back to true.
     */
    private boolean ignoreMarkChange = true;
    /**
     * Set by loadMarkState on start and refreshed after a successful add in setMark.
     */
    String markId = "";
    /**
     * Alias returned by SetAliasActivity; null until that screen returns RESULT_OK.
     */
    private String aliasResult;
    private ListItemTextView addFriendItem;
    private Button deleteFriendButton;

    /**
     * Relies on targetId, which onCreate reads from the intent before calling this.
     */
    private void initView() {
        addFriendItem = (ListItemTextView) findViewById(R.id.liv_add_friend);
        deleteFriendButton = (Button) findViewById(R.id.btn_delete_friend);
        // With the friend feature off, both friend controls are hidden and no friend lookup is
        // made.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND)) {
            addFriendItem.setVisibility(View.GONE);
            deleteFriendButton.setVisibility(View.GONE);
        } else {
            // The delete button is shown when the target is reported as a friend, the add-friend
            // row otherwise.
            FriendSyncTask.getInstance().isFriend(targetId, new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean result) {
                    if (result) {
                        deleteFriendButton.setVisibility(View.VISIBLE);
                        addFriendItem.setVisibility(View.GONE);
                    } else {
                        deleteFriendButton.setVisibility(View.GONE);
                        addFriendItem.setVisibility(View.VISIBLE);
                    }
                }
            });
            addFriendItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInviteFriend();
                }
            });
            deleteFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        }

    }

    /**
     * The confirm button uses the delete label; cancel does nothing, so the friendship is left
     * unchanged.
     */
    private void showDeleteDialog() {
        PromptDialog promptDialog = PromptDialog.newInstance(this,
                null, getString(R.string.rce_tip_delete_friend),
                getString(R.string.rce_button_delete));
        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                deleteFriend();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        promptDialog.show();
    }

    private void openInviteFriend() {
        Intent intent = new Intent(this, InviteFriendActivity.class);
        intent.putExtra(ExtraKeys.userId, targetId);
        startActivity(intent);
    }

    /**
     * On success the user is sent to the friend list with FLAG_ACTIVITY_CLEAR_TOP, which removes
     * activities above an existing FriendActivity in the task, and this screen finishes; on
     * failure the error is logged and only a toast is shown.
     */
    private void deleteFriend() {
        FriendSyncTask.getInstance().deleteFriend(targetId, new BooleanCallback() {
            @Override
            public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                DebugLog.logError(tag, "delete friend failed " + rceErrorCode);
                Toast.makeText(SetUserProfileActivity.this, getString(R.string.rce_operation_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(SetUserProfileActivity.this, getString(R.string.rce_delete_friend_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SetUserProfileActivity.this, FriendActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Always returns RESULT_OK, and the extras tell the caller what changed. Example: the favorite
     * was loaded as off and the user turned it on, so favContactChanged is put; turning it on and
     * then off again leaves it equal to markedOriginal, and the extra is absent.
     */
    private void saveResult() {
        Intent data = new Intent();
        if (!Objects.equals(originalAlias, aliasResult)) {
            data.putExtra(ExtraKeys.alias, aliasResult);
        }
        boolean marked = markSwitch.isChecked();
        if (markedOriginal != marked) {
            data.putExtra(ExtraKeys.favContactChanged, true);
        }
        setResult(Activity.RESULT_OK, data);
    }

    private void loadMarkState() {
        // The switch cannot be tapped until the lookup answers, so a user toggle cannot race with
        // the initial state being applied.
        markSwitch.setClickable(false);
        StaffManager.getInstance().checkFavoriteStatus(RongIM.getInstance().getCurrentUserId(),
                targetId, new SimpleResultCallback<String>() {
                    @Override
                    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                        super.onFailOnUiThread(rceErrorCode);
                        // A failed lookup treats the contact as unmarked and still re-enables the
                        // switch.
                        markedOriginal = false;
                        markSwitch.setCheckedImmediately(false);
                        markSwitch.setClickable(true);
                    }

                    @Override
                    public void onSuccessOnUiThread(String response) {
                        // A non-empty response is the favorite record id and means marked; an
                        // empty one leaves the switch off and markedOriginal false.
                        if (!TextUtils.isEmpty(response.toString())) {
                            markedOriginal = true;
                            // Cleared before the switch is checked so that the listener, if it
                            // fires for this change, does not add the favorite again on the
                            // server.
                            ignoreMarkChange = false;
                            markId = response;
                            markSwitch.setCheckedImmediately(true);
                        }
                        markSwitch.setClickable(true);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 0x002a is the request code used when launching SetAliasActivity in onCreate.
                case 0x002a:
                    aliasResult = data.getStringExtra(ExtraKeys.alias);
                    // Only the display and aliasResult change; originalAlias keeps the value from
                    // the intent, which is what saveResult compares against.
                    aliasItem.setDetail(aliasResult);
                    break;
            }
        } else {
            // Results other than RESULT_OK go to the base class; an OK result with any other
            // request code is ignored.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive these extras.
        saveResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_user_profile);
        nickname = getIntent().getStringExtra(ExtraKeys.userName);
        // originalAlias keeps its empty default when the extra is missing or empty, so it is never
        // null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(ExtraKeys.userAlias))) {
            originalAlias = getIntent().getStringExtra(ExtraKeys.userAlias);
        }
        targetId = getIntent().getStringExtra(ExtraKeys.userId);
        aliasItem = (ListItemTextView) findViewById(R.id.liv_alias_name);
        aliasItem.setDetail(originalAlias);
        aliasItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alias screen gets the current alias, the user id and the name; the name lets
                // it prefill the field when there is no alias.
                Intent intent = new Intent(SetUserProfileActivity.this, SetAliasActivity.class);
                intent.putExtra(ExtraKeys.userAlias, originalAlias);
                intent.putExtra(ExtraKeys.userId, targetId);
                intent.putExtra(ExtraKeys.userName, getIntent().getStringExtra(ExtraKeys.userName));
                startActivityForResult(intent, 0x002a);
            }
        });

        markSwitch = (ListItemSwitchButton) findViewById(R.id.lisBtn_mark);
        // Registered before loadMarkState runs, so programmatic checks from the lookup pass
        // through the ignoreMarkChange guard.
        markSwitch.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // a false flag skips the server call for one programmatic change
                if (ignoreMarkChange) {
                    setMark(isChecked);
                }
                // Reset after every change, so a cleared flag covers exactly one change.
                ignoreMarkChange = true;
            }
        });

        // Both calls use targetId, read above; loadMarkState also needs markSwitch and its
        // listener in place.
        initView();
        loadMarkState();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        View actionBarView = actionBarController.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton actionBarLeftBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        actionBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button reports the same result as the back key before finishing.
                saveResult();
                finish();
            }
        });
        TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
        actionBarTitle.setText(R.string.rce_more_setting);

        actionBarView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(
                skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        actionBarLeftBtn.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        actionBarTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));


    }

    private void setMark(boolean mark) {
        if (mark) {
            // The nickname from the intent is sent along with the new favorite.
            StaffManager.getInstance().addContactFavorite(RongIM.getInstance().getCurrentUserId(), targetId, nickname, new HttpClientHelper.ResultCallback<Object>() {
                @Override
                public void onFail(RceErrorCode errorCode, Object errorData) {
                    // On failure the switch is flipped back with the flag cleared, so the revert
                    // does not trigger a delete request.
                    ignoreMarkChange = false;
                    markSwitch.setChecked(false);
                }

                @Override
                public void onSuccess(Object response) {
                    // The add response is not used; markId is fetched by a second status lookup
                    // and keeps its previous value until that lookup answers.
                    StaffManager.getInstance().checkFavoriteStatus(RongIM.getInstance().getCurrentUserId(),
                            targetId, new SimpleResultCallback<String>() {
                                @Override
                                public void onSuccessOnUiThread(String status) {
                                    markId = status;
                                }
                            });
                }
            });
        } else {
            // Deleting needs markId from a favorite status lookup. It is empty until a lookup
            // reports the contact as marked.
            StaffManager.getInstance().deleteFavoriteUser(markId, new SimpleResultCallback<Object>() {
                @Override
                public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                    super.onFailOnUiThread(rceErrorCode);
                    // A failed delete puts the switch back on without sending another add request.
                    ignoreMarkChange = false;
                    markSwitch.setChecked(true);
                }

                @Override
                public void onSuccessOnUiThread(Object response) {
                }
            });
        }
    }
}
