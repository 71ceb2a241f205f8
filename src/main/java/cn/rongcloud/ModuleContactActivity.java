/*
 * Hosts the contact screen: on creation it sets a layout with a container view and, in one
 * fragment transaction, adds the ContactFragment built by newInstance(true) into that container.
 */
package cn.rongcloud;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.portal.ContactFragment;

public class ModuleContactActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_contact);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.module_contact_container, ContactFragment.newInstance(true));
        transaction.commit();
    }
}
