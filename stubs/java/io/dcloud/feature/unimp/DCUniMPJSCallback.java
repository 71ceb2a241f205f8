package io.dcloud.feature.unimp;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Stand-in for the uni-app SDK's JS callback (not served): it travels in an Intent; with no mini-program
 * runtime here, a result handed to it is only logged.
 */
public class DCUniMPJSCallback implements Parcelable {

    public void invoke(Object result) {
        Log.i("DCUniMP", "js callback: " + result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DCUniMPJSCallback> CREATOR = new Creator<DCUniMPJSCallback>() {
        @Override
        public DCUniMPJSCallback createFromParcel(Parcel in) {
            return new DCUniMPJSCallback();
        }

        @Override
        public DCUniMPJSCallback[] newArray(int size) {
            return new DCUniMPJSCallback[size];
        }
    };
}
