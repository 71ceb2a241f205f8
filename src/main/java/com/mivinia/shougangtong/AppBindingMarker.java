package com.mivinia.shougangtong;

import androidx.databinding.BindingBuildInfo;

/**
 * Marker class carrying the data binding build info.
 */

@BindingBuildInfo
public class AppBindingMarker {
}
