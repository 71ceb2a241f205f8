/*
 * Shows the raw text of a scanned QR code. When the text contains the asset link, it first
 * refreshes the login token and then opens a mini program with the code's type and code values
 * plus the user token. The text is shown in either case, and a failed refresh does nothing more.
 */
package com.mivinia.shougangtong.kit.qrcode;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;
import com.mivinia.uniappplugin.UniappStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 展示扫码结果，资产码则跳转小程序处理
 **/
public class QRCodeResultActivity extends BaseNoActionbarActivity {
    /**
     * Splits a query string into a map; for example "type=1&code=ab&flag" gives type to 1, code to
     * ab and flag to an empty string, and "" gives an empty map.
     */
    public static Map<String, String> paramToMap(String query) {
        Map<String, String> result = new HashMap<>();

        String[] pairs = query.split("[&]");
        for (String pair : pairs) {
            String[] param = pair.split("[=]");

            String key = null;
            String value = null;
            // Only the first two pieces count, so "a=b=c" maps a to b.
            if (param.length > 1) {
                key = param[0];
                value = param[1];
            } else if (!param[0].equals("")) {
                key = param[0];
                value = "";
            }

            if (key != null) {
                result.put(key, value);
            }
        }

        return result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_qrcode_result);
        TextView qrResult = findViewById(R.id.qr_result_txt);
        String result = getIntent().getStringExtra("qr_result");
        // Matched anywhere in the text with contains, not only as a prefix.
        String mainLink = "portal://openPuyuanApp/asset";
        if(result.contains(mainLink)){
            //跳转小程序

            LoginManager.getInstance().refreshTokenIfExpired(this, new HttpClientHelper.ResultCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo info) {
                    // Without a query part nothing is launched, though the text is still shown.
                    if (result.indexOf("?") < 0) {
                        return;
                    }
                    String url = result.substring(0, result.indexOf("?"));
                    // Takes everything after the first "?", for example "link?type=1&code=ab"
                    // gives "type=1&code=ab".
                    String paramStr = result.substring(url.length()+1,result.length());
                    Map<String, String> param = paramToMap(paramStr);
                    JSONObject params = new JSONObject();
                    JSONObject data = new JSONObject();
                    try {
                        // Read inside the callback, so the token from the refresh is the one sent.
                        params.put("usertoken", SessionStore.getInstance().getUserToken());
                        // A missing parameter yields null, and JSONObject.put with a null value
                        // leaves the key out.
                        data.put("type",param.get("type"));
                        data.put("code",param.get("code"));
                        params.put("scanData",data);
                        MiniProgramUtils.launchUniApp(QRCodeResultActivity.this, UniappStore.getInstance().getLegacyWgtPath(QRCodeResultActivity.this, "zichanguanli"), "__UNI__99061E3", "zichanguanli", params, false);
                    } catch (Exception e) {
                        Log.e(QRCodeResultActivity.class.getSimpleName(), e.toString());
                    }
                }

                @Override
                public void onFail(RceErrorCode code, LoginInfo result) {

                }
            });
        }
        // Runs at once, before the token refresh callback fires.
        qrResult.setText(result);

        findViewById(R.id.imgbtn_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
