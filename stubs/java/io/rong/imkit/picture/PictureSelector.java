// Stand-in for the IM UI kit's PictureSelector: reads the pictures picked (result extra "extra_result_media").
package io.rong.imkit.picture;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.picture.entity.LocalMedia;

public class PictureSelector {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data == null) return new ArrayList<>();
        Object list = data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        return list instanceof List ? (List<LocalMedia>) list : new ArrayList<LocalMedia>();
    }
}
