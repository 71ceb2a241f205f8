/*
 * Shows pins in a ListView backed by PinMessageAdapter. On each onResume, load fetches an array
 * and the callback replaces the adapter's whole list, clearing it when the array is null or the
 * call fails. A row click passes that row's PinMessageInfo as the Serializable extra "messageInfo"
 * to PinDetailActivity. Subclasses change only which pins are fetched, by overriding load.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The received pins the user has not confirmed yet (GET /pins/inbox/unconfirm); a tap opens the
 * pin. The list is loaded again on every resume, so a pin confirmed in its detail leaves it.
 */
public class PinUnconfirmedListActivity extends BaseActivity {
    /**
     * Starts empty and holds whatever the last load delivered; protected so subclasses share it.
     */
    protected PinMessageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new PinMessageAdapter(this, new ArrayList<PinMessageInfo>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PinUnconfirmedListActivity.this, PinDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes the adapter's current list, so the pin opened is the one the
                // row displays.
                bundle.putSerializable("messageInfo", (PinMessageInfo) adapter.getItem(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the rows each time the screen returns to
        // the front.
        load(new SimpleResultCallback<PinMessageInfo[]>() {
            @Override
            public void onSuccessOnUiThread(PinMessageInfo[] infos) {
                // A null array counts as empty. The Arrays.asList view is copied into an
                // ArrayList, so the adapter gets a resizable list of its own.
                adapter.resetMessages(infos == null ? new ArrayList<PinMessageInfo>() : new ArrayList<>(Arrays.asList(infos)));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // A failed load clears the rows rather than keeping the previous ones.
                adapter.resetMessages(new ArrayList<PinMessageInfo>());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Overridable source of the rows; by default it fetches the unconfirmed pins from PinTask and
     * hands the result to the given callback.
     */
    protected void load(SimpleResultCallback<PinMessageInfo[]> callback) {
        PinTask.getInstance().getUnconfirmedPins(callback);
    }
}
