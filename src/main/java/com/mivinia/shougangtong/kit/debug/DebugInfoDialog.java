package com.mivinia.shougangtong.kit.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.ServerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Dialog listing debug lines for the mode chosen at construction; each row shows one string from
 * lines.
 */
public class DebugInfoDialog extends AlertDialog {

    /**
     * Mode values for the constructor; any other value sets no title and adds no lines, so only
     * the wait text shows.
     */
    public static final int MODE_SERVER_VERSION = 0;
    public static final int MODE_APP_KEY = 1;
    public static final int MODE_APP_VERSION = 2;
    private static final String TAG = "InformationDialog";

    private LayoutInflater inflater;
    private ListView listView;
    private ArrayList<String> lines = new ArrayList<>();
    private TextView statusView;

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // attachToRoot is false because the ListView attaches the row itself; passing
                // parent still gives the row its layout params.
                convertView = inflater.inflate(R.layout.rc_item_debug_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so the text is set on every call, not only when a row is
            // inflated.
            holder.getTitle().setText(lines.get(position));
            return convertView;
        }

        class ViewHolder {
            private View view;
            private TextView title;

            ViewHolder(View view) {
                this.view = view;
                this.view = view;
                // Each row hides its own divider view; the list's divider height is also 0, so
                // rows show no separators.
                view.findViewById(R.id.rce_divider_2).setVisibility(View.GONE);
                title = view.findViewById(R.id.title);
            }

            public TextView getTitle() {
                return title;
            }
        }
    };

    /**
     * Adds Version, Branch and BuildTime lines on the UI thread; the builder is reused, and
     * replace over its full length clears the previous line first.
     */
    private SimpleResultCallback<ServerInfo> serverCallback = new SimpleResultCallback<ServerInfo>() {
        @Override
        public void onSuccessOnUiThread(ServerInfo serverInfo) {
            StringBuilder sb = new StringBuilder();
            sb.append("Version: ").append(serverInfo.getVersion());
            lines.add(sb.toString());
            sb.replace(0, sb.length(), "Branch: ").append(serverInfo.getBranch());
            lines.add(sb.toString());
            sb.replace(0, sb.length(), "BuildTime: ").append(serverInfo.getBuildTime());
            lines.add(sb.toString());
            // Once lines is non-empty, the ListView hides the status view and shows the rows.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailOnUiThread(RceErrorCode e) {
            super.onFailOnUiThread(e);
            // The status view is the list's empty view, so the error text is only visible while no
            // line has been added.
            if (null != statusView) {
                statusView.setText(R.string.rce_about_debug_error);
            }
        }
    };

    public DebugInfoDialog(Context context, int mode) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        statusView = new TextView(context);
        statusView.setText(R.string.rce_about_debug_wait);

        listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);

        FrameLayout layout = new FrameLayout(context);
        layout.addView(statusView);
        layout.addView(listView);

        // statusView and listView overlap in the same FrameLayout; the ListView shows one or the
        // other depending on whether the adapter is empty.
        listView.setEmptyView(statusView);

        setView(layout);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.rce_OK), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // Runs in the constructor, so lines are filled, or the server request is started, before
        // show().
        switch (mode) {
            case MODE_APP_KEY:
                showAppKey();
                break;
            case MODE_APP_VERSION:
                showAppVersion();
                break;
            case MODE_SERVER_VERSION:
                showServerVersion();
                break;

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        serverCallback = null;
    }

    @Override
    public void show() {
        super.show();
    }

    private void showAppKey() {
        setTitle(R.string.rce_about_debug_app_key);
        // Reads "appkey" from the "RceSp" preferences; a missing value still adds one empty row,
        // which hides the wait text.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        String appKey = sharedPreferences.getString("appkey", "");
        lines.add(appKey);
        adapter.notifyDataSetChanged();
    }

    private void showAppVersion() {
        setTitle(R.string.rce_about_debug_app_version);
        PackageManager pm = getContext().getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // If the package lookup fails, no line is added and the wait text stays.
        if (pinfo == null) return;

        int versionCode = pinfo.versionCode;
        String versionName = pinfo.versionName;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        long lastUpdateTime = pinfo.lastUpdateTime;
        // lastUpdateTime is epoch milliseconds, formatted as year-month-day in the device's
        // default time zone.
        String updateTime = sdf.format(lastUpdateTime);

        StringBuilder sb = new StringBuilder();
        sb.append("VersionCode: ").append(versionCode);
        lines.add(sb.toString());
        sb.replace(0, sb.length(), "VersionName: ").append(versionName);
        lines.add(sb.toString());
        sb.replace(0, sb.length(), "LastUpdateTime: ").append(updateTime);
        lines.add(sb.toString());

        adapter.notifyDataSetChanged();
    }

    private void showServerVersion() {
        setTitle(R.string.rce_about_debug_server_version);
        // The result arrives later through serverCallback, which fills the list or shows the error
        // text.
        LoginManager.getInstance().fetchServerVersion(serverCallback);
    }
}
