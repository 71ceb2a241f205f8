/*
 * Shows a list of debug actions that export logs, databases and preferences, open info dialogs,
 * toggle two push settings on the IM server, and turn debug mode off. initData fills menuItems
 * with text rows that carry a DebugAction and switch rows that carry a checked-change listener.
 * DebugAdapter renders those rows and routes taps back through itemClickListener by position.
 * Export steps copy files into cache locations and record their paths in the shared
 * exportedFilePaths set; the send action adds preferences and log files to it, zips the set, and
 * sends the archive as a file message. The switch rows stay inert until the server reports the
 * current push language or content setting, and that reply also sets their checked state.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.widget.SwitchButton;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.debug.DebugInfoDialog;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.PermissionUtil;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugActivity extends BaseActivity {

    private static final String TAG = "DebugActivity";

    /**
     * File names handled by exportDatabase: rce_db is read from the app's database directory, the
     * other two from the per-user folder under the files directory.
     */
    private static final String STORAGE_DB_NAME = "storage.db";
    private static final String RCE_DB_NAME = "rce_db";
    private static final String USER_INFO_CACHE_NAME = "IMKitUserInfoCache";
    /**
     * View types returned by DebugMenuItem.getViewType. Both types use the same row layout;
     * TYPE_SWITCH only makes the switch visible and wires its listener.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_SWITCH = 1;

    private ActionBarController actionBar;
    private ArrayList<DebugMenuItem> menuItems;
    /**
     * Absolute paths gathered by the export actions. Because it is a set, exporting the same file
     * twice keeps one entry. It lives as long as the activity and is what packAndSendDebugInfo
     * zips, so files from rows tapped earlier (logcat, databases) end up in the archive.
     */
    private Set<String> exportedFilePaths;
    /**
     * Filled lazily by getSdkDatabaseFile from saved preferences and reused after that.
     */
    private String appKey;
    private RecyclerView recyclerView;
    /**
     * Kept as fields because their server callbacks must update these exact items after initData
     * has returned.
     */
    private DebugMenuItem pushLanguageItem;
    private DebugMenuItem pushContentItem;

    /**
     * Looks up the tapped row by the position DebugAdapter stored in the view tag. Switch rows are
     * built without a DebugAction, so a tap on their row area does nothing here; their work
     * happens in the switch's own listener.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            Log.i(TAG, "onItemClick position = " + pos);
            DebugAction action = menuItems.get(pos).getAction();
            if (action != null) {
                action.action();
            }
        }
    };

    /**
     * Builds the rows in display order, so list positions follow the add calls: 0 logcat, 1
     * databases, 2 send files, 3 app version, 4 server version, 5 app key, 6 push language, 7 push
     * content, 8 close debug. It must run after onCreate has created menuItems.
     */
    private void initData() {
        menuItems.add(new DebugMenuItem(R.string.rce_about_debug_logcat,
                TYPE_TEXT, new DebugAction() {
            @Override
            public void action() {
                exportLogcat();
            }
        }));
        menuItems.add(new DebugMenuItem(R.string.rce_about_debug_database,
                TYPE_TEXT, new DebugAction() {
            @Override
            public void action() {
                exportDatabases();
            }
        }));
        menuItems.add(new DebugMenuItem(R.string.rce_about_debug_send_files,
                TYPE_TEXT, new DebugAction() {
            @Override
            public void action() {
                // Storage permissions are requested with request code 104, and packing goes on
                // only when the helper returns true.
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                if (!PermissionUtil.requestPermissions(DebugActivity.this, permissions, 104)) {
                    return;
                }
                packAndSendDebugInfo();
            }
        }));
        menuItems.add(new DebugMenuItem(R.string.rce_about_debug_app_version,
                TYPE_TEXT, new DebugAction() {
            @Override
            public void action() {
                showAppVersionDialog();
            }
        }));
        menuItems.add(new DebugMenuItem(R.string.rce_about_debug_server_version,
                TYPE_TEXT, new DebugAction() {
            @Override
            public void action() {
                showServerVersionDialog();
            }
        }));
        menuItems.add(new DebugMenuItem(R.string.rce_about_debug_app_key,
                TYPE_TEXT, new DebugAction() {
            @Override
            public void action() {
                showAppKeyDialog();
            }
        }));
        pushLanguageItem =
                new DebugMenuItem(R.string.rce_about_debug_push_language, TYPE_SWITCH,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(final CompoundButton buttonView,
                                                         boolean isChecked) {
                                // The switch is made unclickable until the server answers, so the
                                // user cannot toggle it again while this request is pending.
                                buttonView.setClickable(false);
                                if (isChecked) {
                                    // Checked maps to ZH_CN and unchecked maps to EN_US.
                                    RongIMClient.getInstance().setPushLanguage(RongIMClient
                                                    .PushLanguage.ZH_CN,
                                            new RongIMClient.OperationCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    buttonView.setClickable(true);
                                                    // On success the switch already shows the new state,
                                                    // so only the model is updated and no rebind is
                                                    // needed.
                                                    pushLanguageItem.setChecked(true);
                                                    Toast.makeText(DebugActivity.this,
                                                            "set Push language success",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode ErrorCode) {
                                                    buttonView.setClickable(true);
                                                    // On failure the model is set back to the old state
                                                    // and the list is rebound. The adapter detaches the
                                                    // listener before setChecked, so the revert does not
                                                    // send another request. For example, the user turns
                                                    // it on and the server fails: checked becomes false,
                                                    // and the rebind shows the switch off without
                                                    // calling setPushLanguage(EN_US).
                                                    pushLanguageItem.setChecked(false);
                                                    recyclerView.getAdapter().notifyDataSetChanged();
                                                    Toast.makeText(DebugActivity.this, "set Push " +
                                                                    "language failed errorCode = " + ErrorCode,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                } else {
                                    RongIMClient.getInstance().setPushLanguage(RongIMClient
                                                    .PushLanguage.EN_US,
                                            new RongIMClient.OperationCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    buttonView.setClickable(true);
                                                    pushLanguageItem.setChecked(false);
                                                    Toast.makeText(DebugActivity.this,
                                                            "set Push language success",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode ErrorCode) {
                                                    buttonView.setClickable(true);
                                                    // Mirror of the checked branch: a failed switch to
                                                    // EN_US restores checked to true, and the rebind
                                                    // redraws the switch as on.
                                                    pushLanguageItem.setChecked(true);
                                                    recyclerView.getAdapter().notifyDataSetChanged();
                                                    Toast.makeText(DebugActivity.this, "set Push " +
                                                                    "language failed errorCode = " + ErrorCode,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }
                        });
        menuItems.add(pushLanguageItem);

        pushContentItem =
                new DebugMenuItem(R.string.rce_about_debug_push_content, TYPE_SWITCH,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(final CompoundButton buttonView,
                                                         boolean isChecked) {
                                // Same pattern as the language switch: lock the switch, send the
                                // new show-content flag, then unlock it and either keep or revert
                                // the model.
                                buttonView.setClickable(false);
                                if (isChecked) {
                                    RongIMClient.getInstance().setPushContentShowStatus(true,
                                            new RongIMClient.OperationCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    buttonView.setClickable(true);
                                                    pushContentItem.setChecked(true);
                                                    Toast.makeText(DebugActivity.this,
                                                            "set Push content success",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode ErrorCode) {
                                                    buttonView.setClickable(true);
                                                    // A failed enable reverts the model to off and
                                                    // rebinds, so the switch redraws without firing its
                                                    // listener.
                                                    pushContentItem.setChecked(false);
                                                    recyclerView.getAdapter().notifyDataSetChanged();
                                                    Toast.makeText(DebugActivity.this, "set Push " +
                                                                    "content failed errorCode = " + ErrorCode,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                } else {
                                    RongIMClient.getInstance().setPushContentShowStatus(false,
                                            new RongIMClient.OperationCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    buttonView.setClickable(true);
                                                    pushContentItem.setChecked(false);
                                                    Toast.makeText(DebugActivity.this,
                                                            "set Push content success",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode ErrorCode) {
                                                    buttonView.setClickable(true);
                                                    // A failed disable reverts the model to on in the
                                                    // same way.
                                                    pushContentItem.setChecked(true);
                                                    recyclerView.getAdapter().notifyDataSetChanged();
                                                    Toast.makeText(DebugActivity.this, "set Push " +
                                                                    "content failed errorCode = " + ErrorCode,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }
                        });
        menuItems.add(pushContentItem);

        // Turns debug mode off and closes the screen straight away.
        menuItems.add(new DebugMenuItem(R.string.rce_about_closed_debug, TYPE_TEXT, new DebugAction() {
            @Override
            public void action() {
                closeDebugMode();
                finish();
            }
        }));

        // Reads the current push language so the switch starts in the server's state. The listener
        // is enabled only after this reply; until then the adapter binds the switch with no
        // listener, so toggling it changes nothing on the server. Any value other than ZH_CN or
        // EN_US leaves checked at its default of false.
        RongIMClient.getInstance().getPushLanguage(new RongIMClient.ResultCallback<RongIMClient
                .PushLanguage>() {
            @Override
            public void onSuccess(RongIMClient.PushLanguage pushLanguage) {
                switch (pushLanguage) {
                    case ZH_CN:
                        pushLanguageItem.setChecked(true);
                        break;
                    case EN_US:
                        pushLanguageItem.setChecked(false);
                        break;
                }
                pushLanguageItem.setListenerEnabled(true);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error listenerEnabled stays false, so the language switch stays inert for the
                // life of this screen.
                Toast.makeText(DebugActivity.this, "get push language error: " + errorCode
                        .getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Same for the push-content flag: the server's boolean becomes the checked state, and then
        // the listener is enabled.
        RongIMClient.getInstance().getPushContentShowStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                pushContentItem.setChecked(aBoolean);
                pushContentItem.setListenerEnabled(true);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(DebugActivity.this, "get push content error: " + errorCode
                        .getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each name is copied on its own; a failed copy skips only that file and its toast.
     */
    private void exportDatabases() {
        exportDatabase(RCE_DB_NAME);
        exportDatabase(USER_INFO_CACHE_NAME);
        exportDatabase(STORAGE_DB_NAME);
    }

    /**
     * Drops the collected paths and clears the debug flag in AppSession; the caller finishes the
     * activity right after.
     */
    private void closeDebugMode() {
        exportedFilePaths = null;
        AppSession.getInstance().setDebugMode(false);
        Toast.makeText(this, R.string.rce_about_closed_debug, Toast.LENGTH_SHORT).show();
    }

    /**
     * Path of r.log in the app's external RLog files folder, or an empty string when that folder
     * is unavailable. collectRLogFiles scans the same folder, so a logcat dump written here is
     * picked up when sending.
     */
    private String getRLogFilePath() {
        File dir;
        dir = MultiDexApp.getContext().getExternalFilesDir("RLog");
        if (dir == null) return "";

        String logcatFilePath = dir.getPath() + "/r.log";
        LogHelper.logInfo(TAG, "logcatFilePath: " + logcatFilePath);
        return logcatFilePath;
    }

    /**
     * Logcat target inside the ronglog cache folder, beside the log files that collectRongLogFiles
     * looks for.
     */
    private String getRongLogFilePath() {
        String logcatFilePath = FileUtils.getCachePath(getApplicationContext(), "ronglog") + "/RCELog.log";
        LogHelper.logInfo(TAG, "logcatFilePath: " + logcatFilePath);
        return logcatFilePath;
    }

    /**
     * Both zip paths sit in the same debugZipFile cache folder and differ only in file name; only
     * this archive is sent.
     */
    private String getDebugZipFilePath() {
        String zipFilePath = FileUtils.getCachePath(getApplicationContext(), "debugZipFile") + File.separator + "RongDebugInfo.zip";
        LogHelper.logInfo(TAG, "zipFilePath: " + zipFilePath);
        return zipFilePath;
    }

    private String getRongIMDebugZipFilePath() {
        String zipFilePath = FileUtils.getCachePath(getApplicationContext(), "debugZipFile") + File.separator + "RongIMDebugInfo.zip";
        LogHelper.logInfo(TAG, "zipFilePath: " + zipFilePath);
        return zipFilePath;
    }

    /**
     * Adds up to two log files, each only if it exists. One is named after the core client version
     * with dots turned into underscores, so version a.b.c gives RongLog_a_b_c.log; the other is
     * Debug.rlog.
     */
    private void collectRongLogFiles() {
        String rongLogPath = FileUtils.getCachePath(getApplicationContext(), "ronglog");
        String logFileName = "/RongLog_" + RongCoreClient.getVersion().replace(".", "_") + ".log";

        File logFile = new File(rongLogPath + logFileName);
        if (logFile.exists()) {
            exportedFilePaths.add(logFile.getPath());
        }

        logFile = new File(rongLogPath + "/Debug.rlog");
        if (logFile.exists()) {
            exportedFilePaths.add(logFile.getPath());
        }
    }

    /**
     * Adds every entry of the external RLog folder that exists, including the r.log written by
     * exportLogcat. Nothing is added when the folder is unavailable or missing.
     */
    private void collectRLogFiles() {
        File dir;
        dir = MultiDexApp.getContext().getExternalFilesDir("RLog");
        if (dir == null) return;
        if (dir.exists()) {
            for (File file : dir.listFiles()) {
                if (file.exists()) {
                    exportedFilePaths.add(file.getPath());
                }
            }
        }
    }

    /**
     * Returns the value stored under "appkey" in the RceSp preferences, or an empty string when
     * none was saved.
     */
    private String getSavedAppKey() {
        SharedPreferences localSp = getApplicationContext().getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        return localSp.getString("appkey", "");
    }

    /**
     * Runs logcat twice. The -d flag dumps the current buffer and exits, -f writes the output to
     * the named file, and threadtime adds date, time and thread ids to each line.
     */
    private void exportLogcat() {
        File logcatFile = new File(getRongLogFilePath());
        File rLogFile = new File(getRLogFilePath());
        try {
            // Runtime.exec starts the process and returns without waiting for it, so the toast
            // below can appear before the dump file is complete.
            Runtime.getRuntime().exec("logcat -d -v threadtime -f "
                    + logcatFile.getAbsolutePath());
            Runtime.getRuntime().exec("logcat -d -v threadtime -f "
                    + rLogFile.getAbsolutePath());
            // Only the ronglog copy is recorded here; collectRLogFiles picks up the r.log copy
            // later.
            exportedFilePaths.add(logcatFile.getAbsolutePath());
            Toast.makeText(MultiDexApp.getContext(), R
                    .string.rce_about_debug_export_logcat, Toast.LENGTH_SHORT).show();
        } catch (IOException ex) {
            // If a process cannot be started, nothing is recorded and no toast is shown.
            LogHelper.logVerbose(TAG, ex.toString());
        }
    }

    /**
     * The three dialog methods open DebugInfoDialog with different ints: 1 for the app key row, 2
     * for app version and 0 for server version.
     */
    private void showAppKeyDialog() {
        DebugInfoDialog dialog_persomal = new DebugInfoDialog(this, 1);
        dialog_persomal.show();
    }

    private void showAppVersionDialog() {
        DebugInfoDialog dialog_persomal = new DebugInfoDialog(this, 2);
        dialog_persomal.show();
    }

    private void showServerVersionDialog() {
        DebugInfoDialog dialog_persomal = new DebugInfoDialog(this, 0);
        dialog_persomal.show();
    }



    // 导出本地缓存的 SharedPreferences 到应用私有缓存目录
    public void exportCacheFile() {
        // Writes every RceSp entry as one "key: value" line into RCE_SharedPreferences.xml in the
        // cache directory, overwriting any earlier export.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("RceSp", Context.MODE_PRIVATE);

        File dbFile;

        PrintWriter printWriter = null;
        FileWriter fileWriter = null;

        File rootDir = getApplicationContext().getCacheDir();

        dbFile = new File(rootDir, "RCE_SharedPreferences.xml");

        //SharedPreferences 导出
        try {
            fileWriter = new FileWriter(dbFile);
            printWriter = new PrintWriter(fileWriter);
            for (Map.Entry<String, ?> map : sp.getAll().entrySet()) {

                printWriter.println(map.getKey() + ": " + map.getValue().toString());
            }

            // Closing inside the try, before the path is recorded, means the file is complete on
            // disk before it is listed. The finally block closes again, which has no effect on
            // writers that are already closed.
            printWriter.close();
            fileWriter.close();

            // Recorded only when writing got this far; any exception leaves the set unchanged.
            exportedFilePaths.add(dbFile.getAbsolutePath());
        } catch (Exception e) {
            LogHelper.logVerbose(getClass().getName(), e.toString());
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }

            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }


    }

    // 实体类
    private class DebugMenuItem {

        /**
         * Row model shared by both row kinds. Text rows carry action; switch rows carry
         * checkedListener and leave action null.
         */
        private int viewType;
        /**
         * The adapter pushes checked into the switch on every bind, and the server callbacks keep
         * it in line with what the server accepted.
         */
        private boolean checked;
        /**
         * Starts false, so a switch row is bound without its listener until one of initData's
         * getter callbacks turns it on.
         */
        private boolean listenerEnabled;
        private DebugAction action;
        private CompoundButton.OnCheckedChangeListener checkedListener;
        private String title;

        /**
         * Constructor for text rows; the title is resolved from resources once, when the item is
         * built.
         */
        DebugMenuItem(int titleId, int viewType, DebugAction action) {
            title = getResources().getString(titleId);
            this.viewType = viewType;
            this.action = action;
        }

        /**
         * Constructor for switch rows. action stays null, so itemClickListener ignores taps on the
         * row.
         */
        DebugMenuItem(int titleId, int viewType, CompoundButton.OnCheckedChangeListener checkedListener) {
            title = getResources().getString(titleId);
            this.viewType = viewType;
            this.checkedListener = checkedListener;
        }

        public boolean isChecked() {
            return checked;
        }

        public String getTitle() {
            return title;
        }

        public int getViewType() {
            return viewType;
        }

        boolean isListenerEnabled() {
            return listenerEnabled;
        }

        void setListenerEnabled(boolean enable) {
            listenerEnabled = enable;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setAction(DebugAction action) {
            this.action = action;
        }

        public @Nullable
        DebugAction getAction() {
            return action;
        }
    }

    /**
     * Reads menuItems straight from the activity, so any change to that list or its items needs
     * notifyDataSetChanged before it shows. The adapter is also the click listener for every row.
     */
    class DebugAdapter extends RecyclerView.Adapter<DebugAdapter.ItemViewHolder> implements View.OnClickListener {

        private ItemClickListener itemClickListener = null;

        public DebugAdapter(ItemClickListener callback) {
            itemClickListener = callback;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            // The view type comes from the item itself, so it matches the holder built in
            // onCreateViewHolder.
            final int type = getItemViewType(position);
            final DebugMenuItem item = menuItems.get(position);

            holder.titleView.setText(item.getTitle());

            switch (type) {
                case TYPE_TEXT:
                    // Text rows reuse the same layout, so a recycled holder that showed a switch
                    // must hide it here.
                    holder.switchButton.setVisibility(View.GONE);
                    break;
                case TYPE_SWITCH:
                    holder.switchButton.setVisibility(View.VISIBLE);
                    // Removing the listener before setChecked keeps a rebind from reaching the
                    // server; it is attached again only while enabled.
                    holder.switchButton.setOnCheckedChangeListener(null);
                    holder.switchButton.setChecked(item.isChecked());
                    if (item.isListenerEnabled()) {
                        holder.switchButton.setOnCheckedChangeListener(item.checkedListener);
                    } else {
                        holder.switchButton.setOnCheckedChangeListener(null);
                    }
                    break;
            }
            // onClick reads back the position stored here. It is refreshed on every bind, so it
            // follows the current list order.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return menuItems.get(position).getViewType();
        }

        @Override
        public void onClick(View v) {
            // The cast expects the Integer set in onBindViewHolder.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            ItemViewHolder holder = null;
            // Both row types inflate the same layout and differ only in what onBindViewHolder
            // shows.
            switch (viewType) {
                case TYPE_TEXT:
                case TYPE_SWITCH:
                    view = getLayoutInflater().inflate(R.layout.rc_item_debug_text, parent, false);
                    holder = new ItemViewHolder(view);
                    break;
            }
            // Clicks anywhere on the row go to this adapter's onClick.
            if (view != null) view.setOnClickListener(this);
            return holder;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView icon;
            SwitchButton switchButton;

            /**
             * Looks up the title and switch views once per holder, so later binds reuse them.
             */
            public ItemViewHolder(View view) {
                super(view);

                titleView = (TextView) view.findViewById(R.id.title);
                switchButton = (SwitchButton) view.findViewById(R.id.switch_button);
            }
        }
    }

    /**
     * Work run when a text row is tapped.
     */
    private interface DebugAction {
        void action();
    }

    /**
     * Receives the tapped view and its list position from the adapter.
     */
    private interface ItemClickListener {
        void onItemClick(View v, int pos);
    }


    /**
     * menuItems and exportedFilePaths are created before initData, which fills the first and whose
     * actions write into the second. initData's server callbacks use the adapter of recyclerView,
     * which is set up just below.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rce_activity_debug);
        menuItems = new ArrayList<>();
        exportedFilePaths = new HashSet<>();
        initData();


        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DebugAdapter adapter = new DebugAdapter(itemClickListener);
        recyclerView.setAdapter(adapter);

        // Relies on onCreateActionBar having stored the controller before this line runs.
        actionBar.setTitle(getResources().getString(R.string.rce_about_debug_info));
        actionBar.setOptionVisible(View.GONE);

    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        this.actionBar = actionBar;
    }

    /**
     * Adds the preferences dump and the log files to exportedFilePaths, zips the whole set under
     * two names, and sends only the RongDebugInfo archive. Files exported earlier on this screen,
     * such as logcat or databases, are included because they are already in the set.
     */
    private void packAndSendDebugInfo() {
        String zipFilePath = getDebugZipFilePath();
        exportCacheFile();
        collectRongLogFiles();
        collectRLogFiles();

        String RongIMZipFilePath = getRongIMDebugZipFilePath();
        // toArray takes a snapshot of the set after every collecting step has run, so both
        // archives hold the same file list.
        com.mivinia.shougangtong.kit.ui.util.ZipUtil.zipFiles(exportedFilePaths.toArray(new String[exportedFilePaths.size()]), RongIMZipFilePath);
        com.mivinia.shougangtong.kit.ui.util.ZipUtil.zipFiles(exportedFilePaths.toArray(new String[exportedFilePaths.size()]), zipFilePath);

        sendZipFile(zipFilePath);
    }


    // 将指定类型的通话引擎移到 callEngine 列表首位
    private void switchVoipEngine(int id) {
        try {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("RongNavigation", Context.MODE_PRIVATE);
            String configInfo = sharedPreferences.getString("voipCallInfo", null);
            RLog.i(TAG, "Origin VoIP CallInfo: " + configInfo);
            JSONObject jsonObject = new JSONObject(configInfo);
            JSONArray jsonArray = jsonObject.getJSONArray("callEngine");

            JSONObject defaultEngine = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (i == 0) {
                    defaultEngine = object;
                }
                if (object.optInt("engineType") == id) {
                    if (i == 0) {
                        return;
                    } else {
                        jsonArray.put(0, object);
                        jsonArray.put(i, defaultEngine);
                        jsonObject.put("callEngine", jsonArray);
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("RongNavigation", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("voipCallInfo", jsonObject.toString());
                        editor.commit();
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies one known database into the cache database folder under the same name; an unknown
     * name returns without doing anything.
     */
    private void exportDatabase(String databaseName) {

        FileChannel exportFileChannel = null;
        FileChannel importFileChannel = null;

        try {
            File appDB = null;
            File sdkDB = null;
            File cacheDB = null;
            switch (databaseName) {
                case RCE_DB_NAME:
                    appDB = getAppDatabaseFile(databaseName);
                    // For example, user id u1 reads u1_rce_db from the app's database directory.
                    importFileChannel = new FileInputStream(appDB).getChannel();
                    break;
                case USER_INFO_CACHE_NAME:
                case STORAGE_DB_NAME:
                    // These come from filesDir/<appKey>/<userId>/<name>; see getSdkDatabaseFile.
                    sdkDB = getSdkDatabaseFile(databaseName);
                    importFileChannel = new FileInputStream(sdkDB).getChannel();
                    break;
                default:
                    return;
            }

            cacheDB = getCacheDatabaseFile(databaseName);
            exportFileChannel = new FileOutputStream(cacheDB).getChannel();

            // transferFrom copies up to size() bytes into the output, starting at position 0. The
            // output stream has already truncated any earlier export with the same name.
            exportFileChannel.transferFrom(importFileChannel, 0, importFileChannel.size());

            importFileChannel.close();
            exportFileChannel.close();

            // The path and the toast are reached only when the copy completed. A missing source
            // makes FileInputStream throw FileNotFoundException, an IOException, which skips both.
            exportedFilePaths.add(cacheDB.getAbsolutePath());

            String debugExport = String.format(getResources().getString(R.string.rce_about_debug_export_database), databaseName);
            Toast.makeText(MultiDexApp.getContext(), debugExport, Toast.LENGTH_SHORT).show();
        } catch (IOException ex) {

        } finally {
            // Closing again here has no effect after the closes above, and it covers the paths
            // where an exception skipped them.
            if (importFileChannel != null) {
                try {
                    importFileChannel.close();
                } catch (IOException e) {

                }
            }
            if (exportFileChannel != null) {
                try {
                    exportFileChannel.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Destination for exportDatabase: the cache database folder plus the plain database name.
     */
    private File getCacheDatabaseFile(String databaseName) {
        String cacheDBPath = FileUtils.getCachePath(getApplicationContext(), "database") + File.separator + databaseName;
        LogHelper.logInfo(TAG, databaseName + " DBPath: " + cacheDBPath);
        return new File(cacheDBPath);
    }

    private File getAppDatabaseFile(String databaseName) {
        // The file name is the current user id, an underscore, then the database name.
        File currentAppDataFile = getApplicationContext().getDatabasePath(RongIMClient.getInstance().getCurrentUserId() + "_" + databaseName);
        LogHelper.logInfo(TAG, "currentAppDBPath: " + currentAppDataFile.getPath());
        return currentAppDataFile;
    }

    private File getSdkDatabaseFile(String databaseName) {
        String rootPath = getApplicationContext().getFilesDir().getAbsolutePath();
        // appKey is read from preferences only while it is empty, so later calls reuse the first
        // non-empty value.
        if (TextUtils.isEmpty(appKey)) {
            appKey = getSavedAppKey();
        }
        String sdkFilePath = rootPath + File.separator + appKey + File.separator + RongIMClient.getInstance().getCurrentUserId() + File.separator + databaseName;
        LogHelper.logInfo(TAG, "currentSdkDBPath: " + sdkFilePath);
        return new File(sdkFilePath);
    }

    private void sendZipFile(String filePath) {
        // A null FileMessage from obtain ends the send quietly, with no toast.
        final FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://" + filePath));
        if (fileMessage == null) {
            return;
        }
        fileMessage.setType("zip");
        // The archive goes as a private message to the file-transfer robot id that
        // FeatureConfigManager provides.
        Message message = Message.obtain(
                FeatureConfigManager.getInstance().getFileTransferRobotId(),
                Conversation.ConversationType.PRIVATE, fileMessage);
        // Only success and error are reported to the user; progress, cancel and attach events are
        // ignored.
        RongIM.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int progress) {

            }

            @Override
            public void onSuccess(Message message) {
                Toast.makeText(MultiDexApp.getContext(), R.string.rce_about_debug_send_files_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // Failure shows a toast and logs the error code.
                Toast.makeText(MultiDexApp.getContext(), R.string.rce_about_debug_send_files_fail, Toast.LENGTH_SHORT).show();
                LogHelper.logVerbose(TAG, "Sending debug zip file is failed for the reason with" +
                        "error code of " + errorCode);
            }

            @Override
            public void onCanceled(Message message) {

            }

            @Override
            public void onAttached(Message message) {

            }
        });
    }
}
