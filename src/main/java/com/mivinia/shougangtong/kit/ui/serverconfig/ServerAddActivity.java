/*
 * Builds a vertical form in code: an address field and a save button. When an entry is passed for
 * editing, its address is prefilled and a delete button is added. Save trims the text, strips
 * trailing slashes and rejects anything OkHttp's HttpUrl cannot parse. It then adds a new
 * unchecked entry, or replaces the edited one by removing it and adding the new address with the
 * old checked flag. RESULT_OK is set only after ServerConfigHelper reports a change; saving an
 * unchanged address finishes without a result.
 */
package com.mivinia.shougangtong.kit.ui.serverconfig;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;
import com.mivinia.shougangtong.kit.ui.serverconfig.helper.ServerConfigHelper;

import okhttp3.HttpUrl;

/**
 * Adds a server address to the stored list, or edits / deletes the entry passed as extra
 * "serverConfig". Returns RESULT_OK when the list changed, so ServerConfigActivity reloads it.
 */
public class ServerAddActivity extends BaseActivity {

    private EditText addressInput;
    /**
     * Null when adding. When set, save works in replace mode and the delete button is shown.
     */
    private ServerConfigBean editBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editBean = (ServerConfigBean) getIntent().getSerializableExtra("serverConfig");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addressInput = new EditText(this);
        // URI input type, so the keyboard offers characters such as "/" and ":".
        addressInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressInput.setHint("https://host:port/rce-api");
        layout.addView(addressInput);
        Button saveButton = new Button(this);
        saveButton.setText(R.string.rce_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);
        if (editBean != null) {
            addressInput.setText(editBean.getAddress());
            Button deleteButton = new Button(this);
            deleteButton.setText(R.string.rce_button_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The helper refuses (with a toast) to delete the last stored address.
                    if (ServerConfigHelper.removeAddressConfig(ServerAddActivity.this, editBean.getAddress())) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
            layout.addView(deleteButton);
        }
        setContentView(layout);
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getString(R.string.server_add_to));
        actionBar.setOptionVisible(View.GONE);
    }

    private void save() {
        String address = addressInput.getText().toString().trim();
        // Loops so that any number of trailing slashes is removed; input of only slashes ends as
        // "".
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        // HttpUrl.parse returns null for anything that is not an http or https url, including the
        // empty string, so such input only shows a toast.
        if (HttpUrl.parse(address) == null) {
            Toast.makeText(this, R.string.server_illegal_url, Toast.LENGTH_SHORT).show();
            return;
        }
        if (editBean != null) {
            // Compared after normalising, so adding a trailing slash to an existing address counts
            // as unchanged and finishes without RESULT_OK.
            if (editBean.getAddress().equals(address)) {
                finish();
                return;
            }
            // The edited entry keeps its checked state; it is replaced, so it may be the only one.
            ServerConfigHelper.removeAddressConfigAllowingLast(this, editBean.getAddress(), true);
            // The replacement gets a fresh timestamp but keeps the old entry's checked state.
            ServerConfigBean changed = new ServerConfigBean(editBean.isCheck(), System.currentTimeMillis(), address);
            // When the new address is refused, the old entry is added back and the screen stays
            // open for another try.
            if (!ServerConfigHelper.addServerConfig(this, changed)) {
                ServerConfigHelper.addServerConfig(this, editBean);
                return;
            }
        } else if (!ServerConfigHelper.addServerConfig(this, new ServerConfigBean(false, System.currentTimeMillis(), address))) {
            return;
        }
        // Reached only after a successful add, so the caller reloads only when the list changed.
        setResult(RESULT_OK);
        finish();
    }
}
