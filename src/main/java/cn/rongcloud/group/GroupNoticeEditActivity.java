/*
 * Lets the user write a group notice and publish it to the server. onCreate reads the group id and
 * any previous notice text from the intent and prefills the editor. The action-bar publish button
 * is enabled only while the text has non-blank content. Publishing goes through a confirmation
 * dialog and, on success, returns RESULT_OK so the notice screen that launched it closes as well.
 * Leaving with text typed asks for confirmation first.
 */
package cn.rongcloud.group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.GeneralDialog;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;

public class GroupNoticeEditActivity extends BaseActivity {
  private EditText etNotice;

  private TextView rightText;
  private String groupId;
  /**
   * Previous notice text from the Const.GROUP_NOTICE extra; null when the screen is opened to
   * create a new notice.
   */
  private String groupLastNotice;

  private void initView() {
    etNotice = (EditText) findViewById(R.id.editText_notice);
    if (null != groupLastNotice) {
      etNotice.setText(groupLastNotice);
      // Puts the cursor after the prefilled text so typing continues at its end.
      etNotice.setSelection(groupLastNotice.length());
    }
    // Added after setText, so the prefilled text alone does not fire it. The publish button keeps
    // the disabled state set in onCreateActionBar until the text changes.
    etNotice.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank means empty or whitespace only: "  " disables publish and greys the label, while "
        // a " enables it.
        if (s == null || s.toString() == null || s.toString().trim().length() == 0) {
          rightText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(GroupNoticeEditActivity.this,R.color.base_disable_text_color));
          rightText.setEnabled(false);
        } else {
          rightText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(GroupNoticeEditActivity.this,R.color.base_title_text_color));
          rightText.setEnabled(true);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void publishNotice() {
    // Offline attempts stop here with a toast, before any request.
    if (!Utils.isNetWorkAvailable(this)) {
      Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
      return;
    }
    GroupTask.getInstance()
        .publishGroupNotice(
            groupId,
            null,
            etNotice.getText().toString(),
            new BooleanCallback() {
              @Override
              public void onTrueOnUiThread() {
                Toast.makeText(
                    GroupNoticeEditActivity.this,
                    getString(R.string.rce_group_notice_publish_success),
                    Toast.LENGTH_SHORT)
                    .show();
                // RESULT_OK tells the launching notice screen to close too.
                setResult(RESULT_OK);
                finish();
              }

              @Override
              public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                // Lacking permission closes the editor without a result. Other failures keep it
                // open with the text intact so the user can retry.
                if (RceErrorCode.GROUP_OPERATION_MANAGER_ONLY.equals(errorCode)) {
                  // 作为群成员无权限发公告
                  String str =
                      getString(R.string.rce_group_manager_only_operate_notice);
                  Toast.makeText(GroupNoticeEditActivity.this, str, Toast.LENGTH_SHORT).show();
                  finish();
                } else {
                  Toast.makeText(
                      GroupNoticeEditActivity.this,
                      getString(R.string.rce_group_notice_publish_fail),
                      Toast.LENGTH_SHORT)
                      .show();
                }
              }
            });
  }

  @Override
  public void onBackPressed() {
    // Counts any character, including spaces, whereas the action-bar back button trims first.
    // Whitespace-only text therefore prompts here but not there.
    if (etNotice.getText().length() > 0) {
      GeneralDialog confirm =
          new GeneralDialog(
              this,
              getString(R.string.rce_group_confirm_exit_edit_group_notice),
              getString(R.string.rce_group_notice_edit_confirm_exit),
              getString(R.string.rce_group_notice_continue_edit));
      confirm.setPositiveClickListener(
          new GeneralDialog.OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
              finish();
            }
          });
      confirm.show();
    } else {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rce_activity_group_notice_edit);
    groupId = getIntent().getStringExtra(Const.GROUP_ID);
    // Read before initView, which uses it to prefill the editor.
    groupLastNotice = getIntent().getStringExtra(Const.GROUP_NOTICE);
    initView();
  }

  @Override
  public void onCreateActionBar(ActionBar actionBar) {
    View view = actionBar.setActionBar(R.layout.rce_actionbar_group);
    TextView titleText = view.findViewById(R.id.tv_nav_group_title);
    titleText.setText(getString(R.string.rce_group_notice));
    view.findViewById(R.id.imgbtn_nav_group_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (etNotice.getText() != null
            && etNotice.getText().toString() != null
            && etNotice.getText().toString().trim().length() > 0) {
          GeneralDialog confirm =
              new GeneralDialog(
                  GroupNoticeEditActivity.this,
                  getString(R.string.rce_group_confirm_exit_edit_group_notice),
                  getString(R.string.rce_group_notice_edit_confirm_exit),
                  getString(R.string.rce_group_notice_continue_edit));
          confirm.setPositiveClickListener(
              new GeneralDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                  finish();
                }
              });
          confirm.show();
        } else {
          finish();
        }
      }
    });

    rightText = view.findViewById(R.id.tv_right_text);
    rightText.setText(getString(R.string.rce_group_notice_publish));
    // Starts disabled until the text watcher sees non-blank content.
    rightText.setEnabled(false);
    rightText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GeneralDialog confirm =
            new GeneralDialog(
                GroupNoticeEditActivity.this,
                getString(R.string.rce_group_notice_publish_confirm),
                getString(R.string.rce_group_notice_publish));
        // Made non-cancelable, unlike the exit-confirmation dialogs in this screen.
        confirm.setCancelable(false);
        confirm.setPositiveClickListener(
            new GeneralDialog.OnPositiveClickListener() {
              @Override
              public void onPositiveClick() {
                publishNotice();
              }
            });
        confirm.show();
      }
    });

    ImageButton imageButton = view.findViewById(R.id.imgbtn_nav_group_back);
    imageButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this,R.drawable.rce_ic_nav_back));
    titleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this,R.color.base_title_text_color));
    // The disabled colour is taken from plain resources; the watcher later switches it to skin
    // colours as the text changes.
    rightText.setTextColor(getResources().getColor(R.color.base_disable_text_color));
    view.findViewById(R.id.rl_actionbar_group).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this,R.color.base_title_bg_color));
  }
}
