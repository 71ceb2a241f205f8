package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo 3.x PostRequest (not served): a given body (upRequestBody), a JSON body (upJson), or the parameters as a form,
 * multipart when asked or when a file is among them.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private String json;
    private RequestBody requestBody;
    private boolean multipart;
    private final List<Object[]> files = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(org.json.JSONObject jsonObject) {
        this.json = String.valueOf(jsonObject);
        return this;
    }

    public PostRequest<T> upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return this;
    }

    public PostRequest<T> params(String key, File file, String fileName) {
        if (key != null && file != null) files.add(new Object[]{key, file, fileName == null ? file.getName() : fileName});
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest() {
        RequestBody body;
        if (requestBody != null) {
            body = requestBody;
        } else if (json != null) {
            body = RequestBody.create(JSON, json);
        } else if (multipart || !files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String v : e.getValue()) b.addFormDataPart(e.getKey(), v);
            }
            for (Object[] f : files) {
                // Each file part is sent as application/octet-stream, while OkGo guesses the
                // part's type from the file name.
                b.addFormDataPart((String) f[0], (String) f[2], RequestBody.create(STREAM, (File) f[1]));
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String v : e.getValue()) b.add(e.getKey(), v);
            }
            body = b.build();
        }
        return new okhttp3.Request.Builder().url(url).headers(buildHeaders()).tag(tag).post(body).build();
    }
}
