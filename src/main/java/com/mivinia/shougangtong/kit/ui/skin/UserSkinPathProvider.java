/*
 * Skin loader that the skin library picks for strategy Integer.MAX_VALUE, so skin files load from
 * the current user's own skin directory.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.content.Context;

import com.mivinia.shougangtong.lib.utils.AesUtils;

import skin.support.load.SkinSDCardLoader;

public class UserSkinPathProvider extends SkinSDCardLoader {

    public static final int MAX_TYPE = Integer.MAX_VALUE;

    @Override
    protected String getSkinPath(Context context, String skinName) {
        // The user id is read from the "RceSp" preferences, decrypted and used to build the
        // directory. The skin name is appended as given.
        return SkinFileUtils.buildSkinDir(context,
                AesUtils.decrypt(context.getSharedPreferences("RceSp", Context.MODE_PRIVATE).getString("userId", null)))
                + skinName;
    }

    @Override
    public int getType() {
        return MAX_TYPE;
    }
}
