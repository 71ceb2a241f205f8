/*
 * Shows the other-company list by placing an OtherCompanyFragment into the ll_content container
 * under a fixed tag, with a titled action bar whose option button is hidden. The fragment is
 * created without arguments, so its enablePick defaults to false and picking stays off.
 */
package cn.rongcloud.contactx.portal;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.contact.R;

/**
 * @类描述：其它企业成员列表展示
 */
public class OtherCompanyActivity extends BaseActivity {
    private String FRAGMENT_TAG = "otherCompanyFrgament";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, new OtherCompanyFragment(), FRAGMENT_TAG).commit();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.rce_other_company_title));
        actionBar.setOptionVisible(View.GONE);
    }

}
