/*
 * Launcher-style activity that shows a layout with one button. On creation it asks for the storage
 * write permission. The request is made only when the device and the app's target SDK are both
 * Marshmallow or later and the permission is not yet granted.
 */
package com.mivinia.uniappplugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends Activity {


    /**
     * Stops at the first permission that is not granted and returns false. An empty array returns
     * true.
     */
    private boolean hasAllPermissions(String[] permissions) {
        for (String item : permissions) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, item) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void checkPermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Stays 0 if the package lookup fails, which makes the version check below false, so no
        // request is made.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(MainActivity.class.getSimpleName(),e.toString());
        }
        // Runtime permission prompts apply only when both the device and the target SDK are at
        // least M. Otherwise the permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            if (hasAllPermissions(permissions)) {
                Log.e("err","所有权限已经授权！");
            } else {
                // Request code 1. This class does not override a result handler, so the user's
                // answer is not read here.
                ActivityCompat.requestPermissions(MainActivity.this,permissions,1);
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        View button = findViewById(R.id.btn_open);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Runs after the layout is set, so the permission dialog opens over the loaded screen.
        checkPermission();
    }


}
