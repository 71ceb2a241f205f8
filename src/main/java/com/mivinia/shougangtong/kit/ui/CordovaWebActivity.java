/*
 * Starts a Cordova activity and loads one fixed web page into its web view as soon as the activity
 * is created.
 */
package com.mivinia.shougangtong.kit.ui;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class CordovaWebActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String url = "https://blog.example/post.html";
        loadUrl(url);

    }

}
