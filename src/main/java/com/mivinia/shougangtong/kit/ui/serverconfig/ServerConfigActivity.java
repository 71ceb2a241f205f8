/*
 * Screen that lists saved server addresses, lets the user check one, and applies a changed choice
 * by fetching that server's configuration, saving the list, switching the IM app key and
 * restarting the process. loadServers reads and sorts the entries from ServerConfigHelper and
 * derives the shared state currentAddress, hasSelection and selectedBean from their check flags.
 * The adapter's check callback changes currentAddress and hasSelection. checkAndSave is reached
 * from the save button, the action bar back action and onKeyDown, and compares the current choice
 * with the one found at creation to decide between finishing and applying. Applying runs fetch,
 * confirmation dialog, save, response parsing and restart in that order.
 */
package com.mivinia.shougangtong.kit.ui.serverconfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.widget.LoadingDialog;

import com.google.gson.Gson;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.RceApp;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.SplashActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.helper.ServerConfigHelper;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigResult;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

public class ServerConfigActivity extends BaseActivity {
    /**
     * Holds its own copy of the list, so changes to serverBeans reach the screen only through
     * setData.
     */
    private ServerConfigAdapter adapter;
    /**
     * Address of the checked entry, or empty when none is checked; it is the address fetched on
     * apply and compared on save.
     */
    private String currentAddress = "";
    /**
     * True once some entry is checked, either found checked by loadServers or picked by the user;
     * while false, checkAndSave only shows the empty-address dialog.
     */
    private boolean hasSelection = false;
    private Gson gson;
    private RecyclerView serverList;
    /**
     * Working list shared by loading, picking and saving; its check flags are what
     * saveServerConfigs receives.
     */
    private List<ServerConfigBean> serverBeans;
    private Button saveButton;
    /**
     * Entry that was checked when the screen was first loaded; later reloads leave it alone, so it
     * stays the baseline for detecting a changed choice.
     */
    private ServerConfigBean selectedBean;

    /**
     * Applies only a real change: with A checked at creation and B picked, B differs from A and
     * the address is applied; picking A again just finishes. A null selectedBean means nothing was
     * checked at creation, so any pick is applied.
     */
    private void checkAndSave() {
        if (this.hasSelection) {
            ServerConfigBean serverConfigBean = this.selectedBean;
            if (serverConfigBean == null || !serverConfigBean.getAddress().equals(this.currentAddress)) {
                applyServerAddress();
            } else {
                finish();
            }
        } else {
            showEmptyAddressDialog();
        }
    }

    /**
     * Fetches currentAddress before anything is saved, so a failing request leaves the stored list
     * as it was. On an HTTP success the user must confirm the restart, and cancel dismisses with
     * nothing saved. On a non-success status the toast shows the invalid-url text followed by the
     * status code, for example 404.
     */
    private void applyServerAddress() {
        ServerConfigHelper.fetchServerConfigs(this.currentAddress, new ServerConfigHelper.ResultCallback() {
            @Override
            public void onSuccess(final Response response) {
                if (response.isSuccessful()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ServerConfigActivity.this);
                    builder.setTitle(R.string.server_apply_need_restart);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The timestamp appears only in the log line together with the chosen
                            // address.
                            long tempId = System.currentTimeMillis();
                            LogHelper.logInfo(ServerConfigActivity.this.tag, "saveUrl:" + ServerConfigActivity.this.currentAddress + "_temp:" + tempId);
                            // The list, with its new check flags, is saved before the response is
                            // parsed, so a failed save stops both the key switch and the restart.
                            if (ServerConfigHelper.saveServerConfigs(ServerConfigActivity.this, ServerConfigActivity.this.serverBeans)) {
                                ServerConfigActivity.this.handleApplyResponse(response);
                                return;
                            }
                            Toast.makeText(ServerConfigActivity.this, R.string.server_setting_failed, 0).show();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                    return;
                }
                Toast.makeText(ServerConfigActivity.this, ServerConfigActivity.this.getString(R.string.server_invalid_url) + response.code(), 0).show();
            }

            @Override
            public void onError(final Exception exception) {
                // The error toast is posted with runOnUiThread and shows the exception message
                // after a fixed text.
                ServerConfigActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServerConfigActivity.this, ServerConfigActivity.this.getString(R.string.server_address_get_error) + exception.getMessage(), 0).show();
                    }
                });
            }
        });
    }

    /**
     * Shown when nothing is checked; both buttons only close the dialog and leave the user on this
     * screen.
     */
    private void showEmptyAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.server_address_no_null);
        builder.setPositiveButton(R.string.confirm, null);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Posts to the main handler, shows a loading dialog for 2000 ms through a timer whose 1000 ms
     * ticks do nothing, then dismisses it, starts SplashActivity from the application context and
     * kills the current process.
     */
    private void restartApp() {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final LoadingDialog loadingDialog = LoadingDialog.create(ServerConfigActivity.this);
                loadingDialog.setDetailLabel(ServerConfigActivity.this.getString(R.string.server_apply));
                loadingDialog.show();
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(RceApp.getContext(), SplashActivity.class);
                        intent.addFlags(268435456);
                        RceApp.getContext().startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }.start();
            }
        });
    }

    /**
     * Both request codes come from this screen: 666 from the action bar add text and 777 from
     * editing a row. Only result code -1 reloads, with isFirst false so selectedBean keeps its
     * baseline.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            if (requestCode == 666) {
                loadServers(false);
            } else if (requestCode == 777) {
                loadServers(false);
            }
        }
    }

    @Override
    public void onBackClick() {
        checkAndSave();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setRightText(getString(R.string.server_add_to));
        actionBar.setOptionVisible(8);
        actionBar.setTitle(getString(R.string.server_title));
        // The right text opens ServerAddActivity with request code 666, which onActivityResult
        // answers with a reload.
        actionBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerConfigActivity.this.startActivityForResult(new Intent(ServerConfigActivity.this, ServerAddActivity.class), 666);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is handled by checkAndSave without calling the superclass; every other key
        // keeps the default handling.
        if (4 != event.getKeyCode()) {
            return super.onKeyDown(keyCode, event);
        }
        checkAndSave();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_config);
        // initView must run first so serverList exists, and serverBeans must exist before the
        // adapter copies it.
        initView();
        this.serverBeans = new ArrayList();
        this.gson = new Gson();
        this.adapter = new ServerConfigAdapter(this, this.serverBeans);
        this.serverList.setLayoutManager(new LinearLayoutManager(this));
        this.serverList.setAdapter(this.adapter);
        this.adapter.setItemClickListener(new ServerConfigAdapter.ItemClickListener() {
            @Override
            public void onServerChecked(String address) {
                if (!ServerConfigActivity.this.currentAddress.equals(address)) {
                    List<ServerConfigBean> serverConfigBeanList = ServerConfigHelper.getServerConfigs(ServerConfigActivity.this);
                    ServerConfigActivity.this.serverBeans.clear();
                    ServerConfigActivity.this.serverBeans.addAll(serverConfigBeanList);
                    for (int i = 0; i < ServerConfigActivity.this.serverBeans.size(); i++) {
                        ServerConfigBean serverConfigBean = (ServerConfigBean) ServerConfigActivity.this.serverBeans.get(i);
                        if (serverConfigBean.getAddress().equalsIgnoreCase(address)) {
                            serverConfigBean.setCheck(true);
                        } else {
                            serverConfigBean.setCheck(false);
                        }
                    }
                    // The pick is kept only in memory here; it is handed to saveServerConfigs only
                    // when applyServerAddress's confirm button is pressed.
                    ServerConfigActivity.this.currentAddress = address;
                    ServerConfigActivity.this.adapter.setData(ServerConfigActivity.this.serverBeans);
                    ServerConfigActivity.this.hasSelection = true;
                }
            }

            @Override
            public void onServerEdit(ServerConfigBean configBean) {
                Intent intent = new Intent(ServerConfigActivity.this, ServerAddActivity.class);
                intent.putExtra("serverConfig", configBean);
                ServerConfigActivity.this.startActivityForResult(intent, 777);
            }
        });
        // The only load with isFirst true, so the entry checked now becomes selectedBean.
        loadServers(true);
    }

    private void initView() {
        this.serverList = (RecyclerView) findViewById(R.id.server_list);
        this.saveButton = (Button) findViewById(R.id.server_save);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerConfigActivity.this.checkAndSave();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadServers(false);
    }

    /**
     * A null list leaves all state unchanged. Entries are sorted newest first by
     * getAddressAddTemp, for example stamps 100, 300, 200 become 300, 200, 100, and that order is
     * saved back. If several entries are checked, the last one in sorted order sets currentAddress
     * and, on the first load, selectedBean; with none checked currentAddress becomes empty.
     */
    private void loadServers(boolean isFirst) {
        List<ServerConfigBean> serverConfigBeanList = ServerConfigHelper.getServerConfigs(this);
        if (serverConfigBeanList != null) {
            this.serverBeans.clear();
            this.serverBeans.addAll(serverConfigBeanList);
            Collections.sort(this.serverBeans, new Comparator<ServerConfigBean>() {
                @Override
                public int compare(ServerConfigBean o1, ServerConfigBean o2) {
                    // Arguments are swapped to get descending order.
                    return Long.compare(o2.getAddressAddTemp(), o1.getAddressAddTemp());
                }
            });
            ServerConfigHelper.saveServerConfigs(this, this.serverBeans);
            boolean hasCheck = false;
            for (ServerConfigBean serverConfigBean : this.serverBeans) {
                if (serverConfigBean.isCheck()) {
                    if (isFirst) {
                        this.selectedBean = serverConfigBean;
                    }
                    hasCheck = true;
                    this.currentAddress = serverConfigBean.getAddress();
                }
            }
            if (!hasCheck) {
                this.currentAddress = "";
            }
            this.hasSelection = hasCheck;
            this.adapter.setData(this.serverBeans);
        }
    }

    /**
     * Reads and parses the body on the callback handler. The IM app key, taken from data, config
     * and imConfig, is switched only when the result code equals the success value, but the
     * restart follows in either case. Any exception, such as a null body, malformed JSON or a
     * missing nested object, shows a toast with its message and skips the restart.
     */
    private void handleApplyResponse(final Response response) {
        TaskManager.getInstance().getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    // An OkHttp body can be read only once, so it is kept as a string for both
                    // logging and parsing.
                    String body = response.body().string();
                    Log.e(ServerConfigActivity.this.tag, "onClick: " + body);
                    ServerConfigResult configResult = (ServerConfigResult) gson.fromJson(body, ServerConfigResult.class);
                    if (configResult.getCode() == RceErrorCode.SUCCESS.getValue()) {
                        RongIMClient.getInstance().switchAppKey(configResult.getData().getConfig().getImConfig().getAppKey());
                    }
                    ServerConfigActivity.this.restartApp();
                } catch (Exception e) {
                    Toast.makeText(ServerConfigActivity.this, "数据转换异常：" + e.getMessage(), 0).show();
                }
            }
        });
    }
}
