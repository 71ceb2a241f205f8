/*
 * Pairs a LiveData value with a separate, lazily created LiveData of integer status codes, so
 * observers can watch a result and its code apart. postResult posts both, while postErrorCode and
 * postCode post only the code and leave the value untouched.
 */
package com.mivinia.common.net;

import androidx.lifecycle.MutableLiveData;

public class ResultLiveData<T> extends MutableLiveData<T> {

    private MutableLiveData<Integer> codeLiveData;

    private void initCodeLiveData() {
        if (codeLiveData == null) {
            codeLiveData = new MutableLiveData<>();
        }
    }

    public void postResult(int code, T result) {
        super.postValue(result);
        initCodeLiveData();
        if (codeLiveData == null) {
            codeLiveData = new MutableLiveData<>();
        }
        codeLiveData.postValue(code);
    }

    public void postErrorCode(int code) {
        initCodeLiveData();
        if (codeLiveData == null) {
            codeLiveData = new MutableLiveData<>();
        }
        codeLiveData.postValue(code);
    }

    public void postCode(int code) {
        initCodeLiveData();
        if (codeLiveData == null) {
            codeLiveData = new MutableLiveData<>();
        }
        codeLiveData.postValue(code);
    }

    /**
     * 清除错误码
     */
    public void clearCode(){
        initCodeLiveData();
        // setValue, unlike the post methods, must run on the main thread and takes effect at once.
        codeLiveData.setValue(null);
    }

    public MutableLiveData<Integer> getCodeLiveData() {
        if (codeLiveData == null) {
            codeLiveData = new ResultLiveData<>();
        }
        return codeLiveData;
    }

    /**
     * True only when the latest code is exactly 10000; a cleared or never-posted code gives false.
     */
    public boolean isSuccess() {
        return getCodeLiveData() != null
                && getCodeLiveData().getValue() != null
                && getCodeLiveData().getValue() == 10000;
    }
}
