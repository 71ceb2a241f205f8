// Stand-in for the IM UI kit's EdocResponseCallback: result of an eDoc request.
package io.rong.imkit;

public interface EdocResponseCallback {
    void onSuccess(String result);
    void onFail(String error);
}
