package com.mivinia.common.net;

import androidx.lifecycle.t;

public class ResultLiveData<T> extends t<T> {

    private t<Integer> codeLiveData;

    /**
     * codeLiveData is created on first use, so the post methods work on a fresh instance without
     * setup.
     */
    private void initCodeLiveData() {
        if (codeLiveData == null) {
            codeLiveData = new t<>();
        }
    }

    public void postResult(int code, T result) {
        super.a(result);
        initCodeLiveData();
        if (codeLiveData == null) {
            codeLiveData = new t<>();
        }
        codeLiveData.a(code);
    }

    public void postErrorCode(int code) {
        initCodeLiveData();
        if (codeLiveData == null) {
            codeLiveData = new t<>();
        }
        codeLiveData.a(code);
    }

    public void postCode(int code) {
        initCodeLiveData();
        if (codeLiveData == null) {
            codeLiveData = new t<>();
        }
        codeLiveData.a(code);
    }

    /**
     * 清除错误码
     */
    public void clearCode(){
        codeLiveData.b(null);
    }

    public t<Integer> getCodeLiveData() {
        if (codeLiveData == null) {
            codeLiveData = new ResultLiveData<>();
        }
        return codeLiveData;
    }

    /**
     * Returns true only when a code has been set and equals 10000. A null code or any other value
     * gives false.
     */
    public boolean isSuccess() {
        return getCodeLiveData() != null
                && getCodeLiveData().a() != null
                && getCodeLiveData().a() == 10000;
    }
}
