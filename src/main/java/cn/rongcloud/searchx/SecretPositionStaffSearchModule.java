/*
 * Staff search within one position. A row is shown half grey when AccessChecker denies access to
 * that staff member or when the row is the current user; with no staff info bound, the row is not
 * greyed.
 */
package cn.rongcloud.searchx;

import android.content.Context;

import cn.rongcloud.searchx.modules.PositionStaffSearchModule;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

public class SecretPositionStaffSearchModule extends PositionStaffSearchModule {

    public SecretPositionStaffSearchModule(Context context, String position) {
        super(context, position);
    }

    @Override
    protected boolean isHalfGrey() {
        if (searchStaffInfo == null) {
            return false;
        }
        String selfId = AppSession.getInstance().getCurrentUser().getUserId();
        return !AccessChecker.canAccess(searchStaffInfo.getId(), searchStaffInfo.isExecutive())
                || selfId.equals(searchStaffInfo.getId());
    }
}
