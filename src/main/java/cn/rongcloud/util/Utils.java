/*
 * Static helpers for the app's screens: keyboard control, intent and network checks, toasts, dp
 * conversion, screenshots and blurring, package info, comparison of staff records, and building of
 * jump URLs that carry session tokens. The URL builders read tokens from the session stores and
 * append them as query parameters, and handleJumpUrl may also call a Yunpan permission check. The
 * only shared state is the per-flag click time map used by isFastDoubleClick, which records a
 * timestamp only for the clicks it lets through.
 */
package cn.rongcloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.contact.R;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.net.ParamsBuilder;

import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Maps a caller-chosen flag to the time in ms of the last click accepted for it; entries are
     * never removed.
     */
    private static Map<String, Long> mapLastClickTime = new HashMap();

    public static boolean checkIntent(Context activityContext, Intent intent) {
        //第二个参数 -- 表示Intent的检索策略，可以取0，MATCH_DEFAULT_ONLY,GET_RESOLVED_FILTER,GET_SHARED_LIBRARY_FILES.
        //解释：1个Activity中可含多个intent-filter，当检索策略宽松时，只要这些intent-filter中的1个通过检测，则检测结果
        //      返回的resolveInfos中都含有该Activity的信息
        List<ResolveInfo> resolveInfos = activityContext.getPackageManager().queryIntentActivities(intent, 0);
        // True when at least one activity is registered for the intent, so callers can check
        // before starting it and avoid the failure raised when no activity can handle it.
        return resolveInfos.size() > 0;
    }

    public static void closeKeyBoard(Activity activity, View view) {
        IBinder token;
        // Prefers the given view's window token. When the view is null or not attached, it falls
        // back to the activity's decor view, and it returns silently if there is none. The
        // activity supplies the input method service in both branches, so it must be non-null
        // whenever a token is found.
        if (view != null && view.getWindowToken() != null) {
            token = view.getWindowToken();
        } else {
            if (activity == null) {
                return;
            }
            Window currentWindow = activity.getWindow();
            if (currentWindow == null) {
                return;
            }
            View decorView = currentWindow.peekDecorView();
            if (decorView == null) {
                return;
            }
            token = decorView.getWindowToken();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(token, 0);
    }

    public static int dp2px(Context context, int dpValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 10 dp
        // gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (scale * dpValue + 0.5);
    }

    public static Bitmap getActivityScreenshot(Activity activity) {
        if (activity == null) {
            return null;
        }
        final View rootView = activity.findViewById(android.R.id.content);
        rootView.buildDrawingCache();
        // The cache bitmap is copied before destroyDrawingCache frees it, so the returned bitmap
        // stays valid after this method.
        Bitmap screenshot = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.destroyDrawingCache();
        return screenshot;
    }

    public static String getApplicationName(Context context) {
        String applicationName = null;
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        // Returns the app label, or null when the package lookup fails.
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            applicationName = null;
        }
        return applicationName;
    }

    /**
     * @param context    上下文
     * @param bitmap     需要模糊的图片
     * @param blurRadius 设置模糊度
     * @param scale      图像缩放的比例，参与模糊计算的图像按此比例缩放
     */
    public static Bitmap getBlurryBitmap(Context context, Bitmap bitmap, float blurRadius, float scale) {

        RenderScript rs = RenderScript.create(context);

        // 原图按比例缩放
        Bitmap overlay = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (scale * bitmap.getHeight()), false);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);

        // blurInput receives the blur output with the same type as the input, and copyTo then
        // writes it back into overlay, which is the bitmap returned.
        final Allocation blurInput = Allocation.createTyped(rs, overlayAlloc.getType());

        final Element eid = Element.U8_4(rs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, eid);
            blurScript.setInput(overlayAlloc);
            //设置模糊度
            blurScript.setRadius(blurRadius);
            blurScript.forEach(blurInput);
        }

        blurInput.copyTo(overlay);

        // The RenderScript context is released before returning, once overlay already holds the
        // pixels.
        rs.destroy();
        return overlay;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int version = 0;
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        return version;
    }

    /**
     * Appends usertoken with ? or &, depending on whether a query already exists. It then adds
     * code unless a code parameter is present, adds username and tokens for the listed appids,
     * swaps in the Yunpan token when isYunpanLink is true, and always ends with sgtVersion.
     * Example: p?x=1 with token T and code C becomes p?x=1&usertoken=T&code=C&sgtVersion=newsgt.
     */
    public static String handleJumpUrl(Context context, String url, String appid) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String userToken = com.mivinia.common.thread.SessionStore.getInstance().getUserToken();
        String newUrl;
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            newUrl = url + "&" + "usertoken="
                    + userToken;
        } else {
            newUrl = url + "?" + "usertoken="
                    + userToken;
        }

        // A code parameter already present after ? or & is kept, not duplicated; by this point the
        // URL always has a query, so & is the right joiner.
        if (!newUrl.contains("&code") && !newUrl.contains("?code")) {
            newUrl = newUrl + "&code=" + AppSession.getInstance().getCode();
        }

        // Only for these appids are the username, the ParamsBuilder token and the session token
        // appended as well.
        if (!TextUtils.isEmpty(appid) && (appid.equals("54e04e05-4534-4d13-8ab2-754d3c700a8b")
                || appid.equals("1e09d4dd-0c0f-4415-8a33-1077bae9d4fd")
                || appid.equals("NvPZHngwTOoht_9mrSx2NE")
                || appid.equals("oUgxdB3iS2gh5J5QPhUALw")
                || appid.equals("cd545f6e-250b-4571-8ffb-d439a4dc78f9"))) {
            newUrl = newUrl + "&username=" + AppSession.getInstance().getUserName() + "&userToken="
                    + ParamsBuilder.getToken(context) + "&token=" + userToken;
        }

        // The flag is read from the query of the URL built so far, so it can only come from the
        // caller's url.
        Boolean isYunPanUrl = Uri.parse(newUrl).getBooleanQueryParameter("isYunpanLink", false);
        if (isYunPanUrl) {
            String yunPanToken = AppSession.getInstance().getYunpanToken();
            if (TextUtils.isEmpty(yunPanToken)) {
                // With no Yunpan token in the session, the permission check is called first, and
                // the token is read again afterwards.
                LoginManager.getInstance().checkYunPanPermission(context, (MineOkGoStringCallBack) null);
            }
            yunPanToken = AppSession.getInstance().getYunpanToken();
            // The pattern is unanchored, so it rewrites the value after every token=, including
            // inside usertoken= and userToken=, to the Yunpan token.
            newUrl = newUrl.replaceAll("(token=[^&]*)", "token=" + yunPanToken);
        }

        newUrl += "&sgtVersion=" + "newsgt";

        return newUrl;
    }

    /**
     * Works like handleJumpUrl but takes a caller-chosen parameter name and adds no code, Yunpan
     * or version parameters. When type is 0, the token is Base64 encoded without line breaks and
     * then URI-encoded, so characters such as + / = survive in the query.
     */
    public static String handleXXZXJumpUrl(Context context, String tempUrl, int type, String keyName, String appid) {
        if (TextUtils.isEmpty(tempUrl)) {
            return "";
        }
        String userToken = com.mivinia.common.thread.SessionStore.getInstance().getUserToken();
        if (type == 0) {
            userToken = Uri.encode(Base64.encodeToString(userToken.getBytes(), Base64.NO_WRAP));
        }
        String newUrl;
        if (tempUrl.contains("?")) {
            newUrl = tempUrl + "&" + keyName + "="
                    + userToken;
        } else {
            newUrl = tempUrl + "?" + keyName + "="
                    + userToken;
        }

        // The extra username and tokens are added only for the single appid checked here; the
        // token= value is the same raw or encoded token used above.
        if (!TextUtils.isEmpty(appid) && appid.equals("dbzx")) {
            newUrl = newUrl + "&username=" + AppSession.getInstance().getUserName() + "&userToken="
                    + ParamsBuilder.getToken(context) + "&token=" + userToken;
        }
        return newUrl;
    }

    public static void hideSoftKeyboard(Activity ctx) {
        InputMethodManager manager = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since the focused view supplies the window token.
        if(ctx.getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
        }

    }

    public static boolean isFastDoubleClick() {
        // Uses the shared "Default" flag, so all callers of this overload throttle one another.
        return isFastDoubleClick("Default");
    }

    public static boolean isNetWorkAvailable(Context cxt) {

        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports connected; cxt must be non-null.
        if (ni != null) {
            return ni.isConnected();
        } else {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // A stricter, null-tolerant variant: it returns false for a null context and otherwise
        // requires the active network to be both available and connected.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    public static boolean isSightDownloaded(SightMessage sightMessage) {
        boolean mIsDown = false;
        if (sightMessage.getLocalPath() != null && !TextUtils.isEmpty(sightMessage.getLocalPath().toString())) {
            Uri cur = sightMessage.getLocalPath();
            String path = cur.toString();
            if (path.startsWith("file://")) {
                path = path.substring(7);
            }
            File file = new File(path);
            if (file.exists()) {
                mIsDown = true;
            }

        }
        return mIsDown;
    }

    public static boolean isUserInfoChanged(StaffInfo oldUserInfo, StaffInfo newUserInfo) {
        // Returns false only when user id and name match, the aliases are both empty or equal, and
        // the portrait URLs are both empty or equal; any other difference leaves true. An empty
        // old alias with a non-empty new one stays true, because that branch has no else.
        boolean isNeedUpdateUserInfo = true;

        if ((oldUserInfo.getUserId().equals(newUserInfo.getUserId())
                && oldUserInfo.getName().equals(newUserInfo.getName()))) {
            if (TextUtils.isEmpty(oldUserInfo.getAlias())) {
                if (TextUtils.isEmpty(newUserInfo.getAlias())) {
                    if (TextUtils.isEmpty(oldUserInfo.getPortraitUrl())) {
                        isNeedUpdateUserInfo = !(TextUtils.isEmpty(newUserInfo.getPortraitUrl()));
                    } else {
                        isNeedUpdateUserInfo = !(oldUserInfo.getPortraitUrl()
                                .equals(newUserInfo.getPortraitUrl()));
                    }
                }
            } else {
                if ((oldUserInfo.getAlias().equals(newUserInfo.getAlias()))) {
                    if (TextUtils.isEmpty(oldUserInfo.getPortraitUrl())) {
                        isNeedUpdateUserInfo = !(TextUtils.isEmpty(newUserInfo.getPortraitUrl()));
                    } else {
                        isNeedUpdateUserInfo = !(oldUserInfo.getPortraitUrl().equals(newUserInfo.getPortraitUrl()));
                    }

                }
            }
        }
        return isNeedUpdateUserInfo;
    }

    public static boolean isShowImageThumb(Message message) {
        return false;
    }

    /**
     * 计算MD5
     */
    public static String shortMD5(List<String> list) {
        // The current time is put first, so the same list gives a different id on each call.
        String id = "" + System.currentTimeMillis();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(id);
            for (String b : list) {
                sb.append(b);
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(sb.toString().getBytes());
            // A 16-byte MD5 digest is 24 Base64 characters; dropping the two = pads and swapping +
            // and / for - and _ leaves a 22-character URL-safe id.
            byte[] output = Base64.encode(digest.digest(), Base64.NO_WRAP);
            return new String(output).replace("=", "")
                    .replace("+", "-").replace("/", "_").replace("\n", "");
        } catch (Exception e) {
            // On any failure the bare timestamp string is returned as the id.
            return id;
        }
    }

    public static void showErrorMessageToast(Context context, String content) {
        View toastView = LayoutInflater.from(context).inflate(R.layout.rce_toast_tip, null);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_content);
        Toast toast = new Toast(context);
        // Anchored at the bottom and raised 120 px from the edge.
        toast.setGravity(Gravity.BOTTOM, 0, 120);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        textView.setText(content);
        toast.show();
    }

    public static void showKeyBoard(Activity activity, EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public static void showToastCenter(Context context, String content) {
        // 创建toast
        Toast toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        // 获取消息文本的id
        int titleDivider = Resources.getSystem().getIdentifier("message", "id", "android");
        // 获取消息文本的View
        TextView title = toast.getView() == null ? null : (TextView) toast.getView().findViewById(titleDivider);
        // getView can return null; the text then keeps its default gravity.
        if (title != null) {
            // 居中
            title.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    /**
     * Returns true when the last accepted click with this flag was under 800 ms ago. Only clicks
     * that return false update the time, so a burst is measured from the last accepted click. With
     * an accepted click at 1000 ms, a click at 1500 returns true and changes nothing, and one at
     * 1900 returns false and records 1900.
     */
    public static boolean isFastDoubleClick(String flag) {
        Long time = mapLastClickTime.get(flag);
        if (time == null) {
            time = 0L;
        }

        long now = System.currentTimeMillis();
        long timeD = now - time;
        // A first click (stored time 0), or a clock that moved backwards, gives a difference
        // outside (0, 800), so the click is accepted.
        if (timeD > 0L && timeD < 800L) {
            return true;
        } else {
            mapLastClickTime.put(flag, now);
            return false;
        }
    }
}
