// Stand-in for the IM UI kit's AMapPreviewActivity: shows a shared location (intent extra "location"
// with latitude, longitude and poi) as text and opens it in a map app on click; no map engine here.
package io.rong.imkit.plugin.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.rong.imkit.RongBaseActivity;

public class AMapPreviewActivity extends RongBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void openInMap(double latitude, double longitude, String poi) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(poi == null ? "" : poi)));
        if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
    }
}
