/*
 * Static helpers for device state and small UI actions: display size, status bar height, soft
 * keyboard control, network state, the GPU's maximum texture size, clipboard, language and a
 * custom toast. The methods keep no state and read what they need from the Context or Activity
 * passed in. hideKeyboard and showKeyboard both check isKeyboardShowing first, so each acts only
 * when the keyboard is in the opposite state.
 */
package io.rongcloud.moment.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES10;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.rongcloud.moment.R;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class DeviceUtils {

    //---------------------------------------屏幕相关-------------------------------
    public static int getScreenWidth(Context context) {
        // Pixels come from the application context's display metrics, not from the size of any
        // particular window.
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Judges visibility from window geometry instead of asking the input method. The decor view
     * must already be laid out: before layout getHeight is 0, the difference is negative and the
     * result is false.
     */
    public static boolean isKeyboardShowing(Activity activity) {
        View contentView = activity.getWindow().getDecorView();
        int screenHeight = contentView.getHeight();
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // getIdentifier returns 0 when the platform has no such dimension, and the bar height is
        // then taken as 0.
        int navBarId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navBarHeight = navBarId > 0 ? activity.getResources().getDimensionPixelSize(navBarId) : 0;
        // A gap between the decor view's height and the visible frame's bottom that is larger than
        // the navigation bar counts as a keyboard. Example: 2000 minus 1200 means showing.
        if (screenHeight - r.bottom - navBarHeight <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns quietly when either argument is null or the keyboard already looks hidden.
     */
    public static void hideKeyboard(Activity activity,EditText editText) {
        if (editText == null || activity == null)
            return;
        if(!isKeyboardShowing(activity)) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Focus is requested before the visibility check so it moves even when the keyboard is already
     * up. The toggle is skipped in that case because toggling a shown keyboard would hide it.
     */
    public static void showKeyboard(Activity activity,EditText editText) {
        if (editText == null || activity == null)
            return;
        editText.requestFocus();
        if(isKeyboardShowing(activity)) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        // Looked up by name in the platform resources; 0 is returned when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 网络连接状态
     *
     * @return true为网络连接正常
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Also true while a connection is still being set up; no active network gives false.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * 最大纹理尺寸
     */
    public static int getMaxTextureSize() {
        // From API 21 a temporary EGL context is built for the query. Below that, the value comes
        // from whatever GL context is already current on the calling thread.
        return Build.VERSION.SDK_INT >= 21
            ? queryMaxTextureSizeEgl() : queryMaxTextureSizeGles();
    }

    /**
     * Builds a throwaway offscreen context from the default display, one chosen config and a 64 by
     * 64 pbuffer, then reads the limit. The pbuffer only gives the context a surface to be current
     * on. Unbinding comes before the destroy calls because EGL defers freeing objects that are
     * still current.
     */
    private static int queryMaxTextureSizeEgl() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // raw EGL config attribute list, terminated by EGL_NONE (12344)
        int[] configurationAttributes = {12351, 12430, 12329, 0, 12339, 1, 12344};
        EGLConfig[] configurations = new EGLConfig[1];
        int[] totalConfigurations = new int[1];
        egl.eglChooseConfig(display, configurationAttributes, configurations, 1, totalConfigurations);
        int configurationCount = totalConfigurations[0];
        EGLConfig configuration = configurations[0];

        int[] attributes =
            new int[]{
                EGL10.EGL_WIDTH /* 0x3057 */, 64, EGL10.EGL_HEIGHT /* 0x3056 */, 64,
                EGL10.EGL_NONE
            };
        EGLSurface surface = egl.eglCreatePbufferSurface(display, configuration, attributes);
        int[] contextAttributes =
            {
                0x3098 /* EGL10.EGL_CONTEXT_CLIENT_VERSION */, 1, EGL10.EGL_NONE
            };
        EGLContext context =
            egl.eglCreateContext(display, configuration, EGL10.EGL_NO_CONTEXT, contextAttributes);
        egl.eglMakeCurrent(display, surface, surface, context);

        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return maxSize[0];
    }

    private static int queryMaxTextureSizeGles() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    /**
     * 复制到粘贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cmb
            =
            (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Empty label; the new clip replaces whatever the clipboard held.
        ClipData clipData = ClipData.newPlainText("", text);
        cmb.setPrimaryClip(clipData);
    }

    /**
     * 根据分辨率将dp转成px
     */
    public static int dpToPx(Context context, int dpVal) {
        // Adding 0.5 before the int cast rounds to nearest instead of truncating. For example, 10
        // dp at density 2.625 gives 26.75, so 26, and 3 dp at 1.5 gives 5.0, so 5.
        return (int) (dpVal * context.getApplicationContext().getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Uses the first entry of the locale list on API 24 and later and the single locale field
     * before that. Returns only the language code, falling back to "zh" when it is null.
     */
    public static String getLanguage(Context context){
        String language;
        if(Build.VERSION.SDK_INT >= 24){
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            language = locale.getLanguage();
        }else{
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        if(language!=null){
            return language;
        }else {
            return "zh";
        }
    }

    public static void showToast(Context context, String msg){
        // The message goes into the custom layout's text view. The toast sits at the bottom,
        // raised by 120 pixels, and uses the short duration.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.rcm_moment_toast_tip, null);
        TextView moment_toast_content = (TextView) view.findViewById(R.id.moment_toast_content);
        moment_toast_content.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM,0,120);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();

    }
}
