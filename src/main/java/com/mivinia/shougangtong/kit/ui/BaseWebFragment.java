/*
 * Hosts a Cordova web view in a fragment. The WebContainer implements CordovaInterface, so plugins
 * start activities and ask for permissions through the fragment. The fragment forwards pause,
 * resume and the results back to the container. Only one plugin at a time can wait for a result.
 */
package com.mivinia.shougangtong.kit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A tab page that shows a local Cordova web app. The page's container is created with the view,
 * then initData loads it; the container follows the fragment's pause, resume and destroy.
 */
public class BaseWebFragment extends Fragment {

    /**
     * Rebuilt each time the view is created, and null until the first onCreateView.
     */
    protected WebContainer webContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view destroys the previous container first, so its web view and thread pool
        // do not outlive it.
        if (webContainer != null) {
            webContainer.destroy();
        }
        webContainer = new WebContainer(getActivity());
        // initData runs after the container exists, so subclasses can load into it.
        initData();
        return webContainer;
    }

    /** Loads the page; subclasses call super first. */
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webContainer != null) {
            // Lets Cordova resume the page and notify its plugins.
            webContainer.cordovaWebView.handleResume(true);
        }
    }

    @Override
    public void onPause() {
        if (webContainer != null) {
            webContainer.cordovaWebView.handlePause(true);
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The waiting plugin is cleared before it is called, so a plugin that starts another
        // request from its callback can register itself again.
        if (webContainer != null && webContainer.resultPlugin != null) {
            CordovaPlugin plugin = webContainer.resultPlugin;
            webContainer.resultPlugin = null;
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the same single slot as activity results; a permission answer goes to whichever
        // plugin asked last.
        if (webContainer != null && webContainer.resultPlugin != null) {
            CordovaPlugin plugin = webContainer.resultPlugin;
            webContainer.resultPlugin = null;
            try {
                plugin.onRequestPermissionResult(requestCode, permissions, grantResults);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Cordova web view of the page with its plugins (from res/xml/config.xml). Plugins reach
     * the hosting activity through it; activity results come back through the fragment.
     */
    public class WebContainer extends FrameLayout implements CordovaInterface {
        private final Activity activity;
        private final CordovaWebView cordovaWebView;
        private final ExecutorService threadPool = Executors.newCachedThreadPool();
        /**
         * The one plugin waiting for an activity result or permission answer; a newer request
         * replaces it.
         */
        private CordovaPlugin resultPlugin;

        WebContainer(Activity activity) {
            super(activity);
            this.activity = activity;
            // Reads the app's Cordova config for preferences and plugin entries; both the engine
            // and init use them.
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(activity);
            cordovaWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
            cordovaWebView.init(this, parser.getPluginEntries(), parser.getPreferences());
            addView(cordovaWebView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        /** Loads a page, or runs a "javascript:" url in the current page, straight through the engine. */
        public void loadUrl(String url) {
            // False keeps the navigation history.
            cordovaWebView.getEngine().loadUrl(url, false);
        }

        public WebView getWebview() {
            View view = cordovaWebView.getView();
            // Null when the engine's view is not an Android WebView.
            return view instanceof WebView ? (WebView) view : null;
        }

        public void destroy() {
            cordovaWebView.handleDestroy();
            // Running tasks may finish, but no new ones are accepted.
            threadPool.shutdown();
        }

        @Override
        public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
            resultPlugin = plugin;
            // Started through the fragment, so the result arrives in this fragment's
            // onActivityResult.
            BaseWebFragment.this.startActivityForResult(intent, requestCode);
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            resultPlugin = plugin;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Object onMessage(String id, Object data) {
            return null;
        }

        @Override
        public ExecutorService getThreadPool() {
            return threadPool;
        }

        @Override
        public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
            requestPermissions(plugin, requestCode, new String[]{permission});
        }

        @Override
        public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
            resultPlugin = plugin;
            // Asked through the fragment, so the answer reaches this fragment's
            // onRequestPermissionsResult.
            BaseWebFragment.this.requestPermissions(permissions, requestCode);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Checked against the hosting activity's context.
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
