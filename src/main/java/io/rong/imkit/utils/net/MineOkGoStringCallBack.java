package io.rong.imkit.utils.net;

import com.lzy.okgo.request.base.Request;

/**
 * OkGo请求回调 默认不实现的方法
 */
public abstract class MineOkGoStringCallBack implements BaseOkGoStringCallBack {
    /**
     * 请求开始
     */
    public  void onStart(Request<String,? extends Request> request){}

    /**
     * 错误
     * @param message 错误信息
     */
    public  void onError(String message){}

    /**
     * 上传进度
     */
    public  void onProgress(float percent){}

    /**
     * 完成
     */
    public  void onFinish(){}

}
