/*
 * Binds one picked staff member to a list row showing an avatar, a display name, a department path
 * and a delete icon. The constructor looks up the row's views and wires the delete icon to report
 * a user id to the removal listener. update stores the bound member in staffInfo, which is the
 * member that click handler reports. The department path is parsed by the organization task and
 * joined into a breadcrumb line.
 */
package cn.rongcloud.picker.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.picker.organization.PickedStaffListAdapter;

import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class PickedStaffItemViewHolder extends BaseItemViewHolder<StaffInfo> {
    protected AsyncImageView portrait;
    private TextView nameTextView;
    private TextView pathTextView;
    private ImageView deleteImageView;
    private PickedStaffListAdapter.OnRemoveStaffButtonClickListener listener;
    private StaffInfo staffInfo;

    public PickedStaffItemViewHolder(View itemView,
                                     PickedStaffListAdapter.OnRemoveStaffButtonClickListener listener) {
        super(itemView);
        portrait = itemView.findViewById(R.id.rce_portrait);
        nameTextView = itemView.findViewById(R.id.rce_title);
        pathTextView = itemView.findViewById(R.id.rce_detail);
        deleteImageView = itemView.findViewById(R.id.rce_delete);
        // The handler reads the listener and staffInfo fields at click time, so it uses the
        // listener assigned at the end of this constructor and the member most recently bound by
        // update to this reused row.
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PickedStaffItemViewHolder.this.listener != null) {
                    PickedStaffItemViewHolder.this.listener.onRemoveStaffButtonClick(staffInfo.getUserId());
                }
            }
        });
        this.listener = listener;
    }

    @Override
    public void update(StaffInfo info) {
        this.staffInfo = info;
        // With no portrait URL, the avatar is built from the user id and name. Otherwise the URL
        // is loaded. Both paths fall back to the default portrait drawable.
        if (TextUtils.isEmpty(info.getPortraitUrl())) {
            portrait.setAvatar(info.getUserId(), info.getName(), R.drawable.rce_default_portrait);
        } else {
            portrait.setAvatar(info.getPortraitUrl(), info.getName(), info.getUserId(), R.drawable.rce_default_portrait);
        }

        // A non-empty alias takes precedence over the real name.
        if (TextUtils.isEmpty(info.getAlias())) {
            nameTextView.setText(info.getName());
        } else {
            nameTextView.setText(info.getAlias());
        }
        // Only a null path hides the detail line. A path that parses to nothing still shows the
        // line, with empty text.
        if (info.getDepartPath() == null) {
            pathTextView.setVisibility(View.GONE);
        } else {
            pathTextView.setVisibility(View.VISIBLE);
            List<OrganizationPathInfo> pathInfos = OrganizationTask.getInstance().parsePath(info.getDepartPath(), true);
            StringBuilder pathStringBuilder = new StringBuilder();
            if (pathInfos != null) {
                // Each name is followed by the separator. For example, names A and B build "A > B
                // > ", and removing the last three characters below gives "A > B". The length
                // check stops an empty builder from being cut.
                for (OrganizationPathInfo pathInfo : pathInfos) {
                    pathStringBuilder.append(pathInfo.getName());
                    pathStringBuilder.append(" > ");
                }
            }
            // drop the trailing " > " separator
            if (pathStringBuilder.length() >= 3) {
                pathStringBuilder.setLength(pathStringBuilder.length() - 3);
            }
            pathTextView.setText(pathStringBuilder.toString());
        }
    }

}
