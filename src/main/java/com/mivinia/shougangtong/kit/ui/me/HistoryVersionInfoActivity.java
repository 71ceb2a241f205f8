/*
 * Screen that lists the app's past Android releases and opens the release note of the tapped one.
 * On create it binds an adapter to an initially empty list and then fetches the version history
 * asynchronously. On success it swaps the list into the adapter; when the list is null, empty or
 * the fetch fails, it shows the empty view instead. A tap passes the chosen entry as a
 * Serializable extra to ReleaseNoteActivity, which formats the date with the same two patterns
 * defined here.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.ThemeTask;
import com.mivinia.shougangtong.lib.model.internal.HistoryVersionInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryVersionInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String RELEASE_NOTE_DATE_FORMAT = "yyyy/MM/dd";
    public static final String RELEASE_NOTE_DATE_MONTHS_FORMAT = "MM/dd";

    /**
     * Starts as the same empty list the adapter holds and is replaced by the fetched list.
     * onItemClick reads positions from this field, so it must stay in step with the adapter's
     * list.
     */
    private List<HistoryVersionInfo.AndroidBean> versions = new ArrayList<>();

    private VersionListAdapter versionAdapter;
    private TextView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_history_version);
        ListView list = findViewById(R.id.rce_version_list_view);
        emptyView = findViewById(R.id.empty_history);
        list.setAdapter(versionAdapter = new VersionListAdapter(versions, this));
        list.setOnItemClickListener(this);
        ThemeTask.getInstance().getHistoryVersions(new SimpleResultCallback<HistoryVersionInfo>() {
            @Override
            public void onSuccessOnUiThread(HistoryVersionInfo result) {
                // Assigned before the null check, so after a null result this field is null, which
                // is why onItemClick guards against null.
                versions = result.getAndroid();
                if (versions != null && versions.size() > 0) {
                    versionAdapter.updateVersions(versions);
                } else {
                    // The adapter keeps its empty list here, so the ListView shows no rows and the
                    // empty view is the only content.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                emptyView.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        actionBarController.setOptionVisible(View.GONE);
        actionBarController.setTitleRes(R.string.rce_version_history);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (versions != null) {
            HistoryVersionInfo.AndroidBean versionInfo = versions.get(position);
            Intent intent = new Intent(HistoryVersionInfoActivity.this, ReleaseNoteActivity.class);
            // The key "updateInfo" must match the one ReleaseNoteActivity reads with
            // getSerializableExtra.
            intent.putExtra("updateInfo", versionInfo);
            startActivity(intent);
        }
    }

    static class VersionListAdapter extends BaseAdapter {
        private List<HistoryVersionInfo.AndroidBean> versions;
        private Context context;
        /**
         * A single holder field is reassigned on every getView call and is valid only for the row
         * being bound at that moment.
         */
        private VersionViewHolder holder;

        VersionListAdapter(List<HistoryVersionInfo.AndroidBean> versions, Context context) {
            this.versions = versions;
            this.context = context;
        }

        void updateVersions(List<HistoryVersionInfo.AndroidBean> versions) {
            this.versions = versions;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.versions.size();
        }

        @Override
        public Object getItem(int position) {
            return this.versions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the item layout and stores its holder as the view tag. A recycled
            // row gets its holder back from the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new VersionViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.rce_history_version_item, parent, false);
                holder.versionInfoView = convertView.findViewById(R.id.version_info);
                holder.versionTimeView = convertView.findViewById(R.id.version_time);
                convertView.setTag(holder);
            } else {
                holder = (VersionViewHolder) convertView.getTag();
            }
            HistoryVersionInfo.AndroidBean versionInfoVo = versions.get(position);
            holder.versionInfoView.setText(String.format(context.getString(R.string.rce_update_introduction), versionInfoVo.getVersionName()));
            // Dates in the current year show month and day only ("MM/dd"); older dates also show a
            // four-digit year ("yyyy/MM/dd").
            SimpleDateFormat dateFormat = DateUtils.isSameYear(versionInfoVo.getCreateDt()) ? new SimpleDateFormat(RELEASE_NOTE_DATE_MONTHS_FORMAT) : new SimpleDateFormat(RELEASE_NOTE_DATE_FORMAT);
            holder.versionTimeView.setText(dateFormat.format(versionInfoVo.getCreateDt()));
            return convertView;
        }
    }

    static final class VersionViewHolder {
        TextView versionInfoView;
        TextView versionTimeView;
    }
}
