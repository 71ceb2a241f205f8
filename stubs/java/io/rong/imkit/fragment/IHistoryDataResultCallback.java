// Stand-in for the IM UI kit's IHistoryDataResultCallback: the result of loading history for a chat.
package io.rong.imkit.fragment;

public interface IHistoryDataResultCallback<T> {
    void onResult(T data);
}
