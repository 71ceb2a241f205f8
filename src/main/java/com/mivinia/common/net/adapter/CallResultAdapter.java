/*
 * Turns a Retrofit call whose body is an ApiResponse into a ResultLiveData that is returned at
 * once while enqueue runs the request asynchronously. On a reply, the body's code and, when a
 * result is present, the body itself are posted; a missing or undecodable body is reported as the
 * network-error code. Outcomes are also broadcast on the default EventBus: a URL-dependent code
 * event after a decoded reply, and a ResponseError event on transport failure. type is the
 * response type Retrofit decodes with, and it is reused for error bodies.
 */
package com.mivinia.common.net.adapter;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivinia.common.application.MultiDexApp;
import com.mivinia.common.net.ResultLiveData;
import com.mivinia.common.net.ErrorCode;
import com.mivinia.common.net.event.NetResults;
import com.mivinia.common.net.response.ApiResponse;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.common.util.log.Logger;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

public class CallResultAdapter<R> implements CallAdapter<ApiResponse<R>, ResultLiveData<ApiResponse<R>>> {

    private Type type;

    public CallResultAdapter(Type type) {
        this.type = type;
    }

    @NonNull
    @Override
    public Type responseType() {
        return type;
    }

    @Override
    public ResultLiveData<ApiResponse<R>> adapt(final Call<ApiResponse<R>> call) {
        final ResultLiveData<ApiResponse<R>> liveData = new ResultLiveData<>();
        AtomicBoolean calledAtomicBoolean = new AtomicBoolean(false);
        // The flag is new for every adapt call, so the compare-and-set always succeeds and each
        // adapted call is enqueued once.
        if (calledAtomicBoolean.compareAndSet(false, true)) {
            call.enqueue(new Callback<ApiResponse<R>>() {
                @Override
                public void onResponse(Call<ApiResponse<R>> call, Response<ApiResponse<R>> response) {
                    ApiResponse body = response.body();
                    response.isSuccessful();
                    response.raw().body();
                    // A non-2xx response has no body, only an error body; it is decoded the same way.
                    if (body == null && response.errorBody() != null) {
                        try {
                            body = new Gson().fromJson(response.errorBody().charStream(), type);
                        } catch (JsonParseException e) {
                            // not the usual JSON answer: left as a missing body
                        }
                    }
                    // Null here means neither the body nor the error body decoded; only the
                    // network-error code is posted and no EventBus event is sent.
                    if (body == null) {
                        Logger.info("SealMeetingNet", "url:" + call.request().url().toString() + ", no response body");
                        liveData.postErrorCode(ErrorCode.NETWORK_ERROR.getCode());
                        return;
                    }
                    // For a 2xx reply with a null result only the code is posted, so the LiveData
                    // keeps its earlier value. postValue delivers on the main thread later, after
                    // this callback returns.
                    if (response.isSuccessful()) {
                        if (body.getResult() == null) {
                            liveData.postCode(body.getCode());
                        } else {
                            liveData.postResult(body.getCode(), body);
                        }
                    } else {
                        Logger.info("SealMeetingNet", "url:" + call.request().url().toString() + " , errorMsg:" + body.getCode() + ", errorDetail:" + body.getMessage());
                        liveData.postErrorCode(body.getCode());
                    }
                    String url = call.request().url().toString();
                    // meetingControl is tested first because any such URL also contains meeting;
                    // e.g. a URL containing /meetingControl/x posts NetCode, one containing
                    // /meeting/join posts NetStatus, and any other URL posts nothing.
                    if (url.contains("meetingControl")) {
                        EventBus.getDefault().post(new NetResults.NetCode(body.getCode()));
                    } else if (url.contains("meeting")) {
                        EventBus.getDefault().post(new NetResults.NetStatus(body.getCode()));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<R>> call, Throwable t) {
                    Logger.info("SealMeetingNet", call.request().url().toString() + " - " + t.getMessage());
                    // A transport failure with no HTTP reply shows the localized request_failed
                    // text followed by the exception message, then posts the network-error code.
                    ToastUtils2.show(MultiDexApp.getContext().getString(com.mivinia.common.R.string.request_failed) + t.getMessage());
                    liveData.postErrorCode(ErrorCode.NETWORK_ERROR.getCode());
                    EventBus.getDefault().post(new NetResults.ResponseError(call.request(), t));
                }
            });
        }

        return liveData;
    }
}
