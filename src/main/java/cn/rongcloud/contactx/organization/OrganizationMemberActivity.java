/*
 * Hosts OrganizationMemberFragment for a given organization, falling back to the logged-in user's
 * company. It titles the action bar from organization info fetched in the background. When started
 * with isFinish, back closes the screen at once. Otherwise back goes to the fragment first so it
 * can step up the path, and the screen closes only when the fragment is at the top.
 */
package cn.rongcloud.contactx.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;

public class OrganizationMemberActivity extends BaseActivity {

  private static final String FRAGMENT_TAG = "organizationMember";
  private OrganizationMemberFragment organizationMemberFragment;
  private BaseActivity.ActionBar actionBar;
  private boolean isFinish;

  /**
   * Uses the same rule as the fragment's getTitle: the organization's own name for an empty path
   * or an independent company, otherwise the first path entry's name. A null result or null path
   * leaves the title unchanged.
   */
  private void init(String currentOrganizationMemberId) {
    OrganizationTask.getInstance()
        .getOrganizationInfoAsync(
            currentOrganizationMemberId,
            new SimpleResultCallback<OrganizationMemberInfo>() {
              @Override
              public void onSuccessOnUiThread(OrganizationMemberInfo result) {
                if (result != null && result.getPath() != null) {
                  if (result.getPath().isEmpty()
                      || result.getCompanyType() == CompanyType.INDEPENDENT) {
                    actionBar.setTitle(result.getName());
                  } else {
                    actionBar.setTitle(result.getPath().get(0).getName());
                  }
                }
              }
            });
  }

  /**
   * onCreate reads these extras back under the same keys; there, a null or empty orgId falls back
   * to the session's company id.
   */
  public static void start(Context context, String orgId, boolean isFinish) {
    Intent intent = new Intent(context, OrganizationMemberActivity.class);
    intent.putExtra("organizationId", orgId);
    intent.putExtra("isFinish", isFinish);
    context.startActivity(intent);
  }

  @Override
  public void onBackClick() {
    // With isFinish set, back leaves the screen even when the user is deeper in the tree.
    if (isFinish) {
      finish();
      return;
    }
    // The fragment returns false once it cannot step up further, and only then does the activity
    // finish.
    if (!organizationMemberFragment.onBackPressed()) {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    if (isFinish) {
      finish();
      return;
    }
    if (!organizationMemberFragment.onBackPressed()) {
      finish();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    String organizationId = intent.getStringExtra("organizationId");
    isFinish = intent.getBooleanExtra("isFinish", false);
    if (TextUtils.isEmpty(organizationId)) {
      organizationId = AppSession.getInstance().getLoginInfo().getCompanyId();
    }
    organizationMemberFragment =
        OrganizationMemberFragment.newFragment(organizationId, true);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.ll_content, organizationMemberFragment, FRAGMENT_TAG)
        .commit();
    init(organizationId);
  }

  @Override
  public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
    super.onCreateActionBar(actionBar);
    this.actionBar = actionBar;
    // The option button is hidden, though its drawable is still set; onOptionClick closes the
    // screen.
    this.actionBar.setOptionVisible(View.GONE);
    this.actionBar.setOptionDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_search_clear_base_big));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onOptionClick() {
    finish();
  }
}
