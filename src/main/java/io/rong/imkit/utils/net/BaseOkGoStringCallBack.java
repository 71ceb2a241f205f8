package io.rong.imkit.utils.net;

import com.lzy.okgo.request.base.Request;

/**
 * OkGo请求回调
 */
public  interface BaseOkGoStringCallBack {
    /**
     * 请求开始
     */
    void onStart(Request<String, ? extends Request> request);
    /**
     * 成功
     * @param code 错误码
     */
    void onSuccess(String response,String code);


    /**
     * 错误
     * @param message 错误信息
     */
    void onError(String message);

    /**
     * 上传进度
     */
    void onProgress(float percent);

    /**
     * 完成
     */
    void onFinish();

}
