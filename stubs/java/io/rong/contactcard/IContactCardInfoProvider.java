// Stand-in for the IM SDK's contact card info provider, which the app fills in with its staff directory.
package io.rong.contactcard;

import java.util.List;

import io.rong.imlib.model.UserInfo;

public interface IContactCardInfoProvider {
    interface IContactCardInfoCallback {
        void getContactCardInfoCallback(List<? extends UserInfo> list);
    }

    void getContactAppointedInfoProvider(String userId, String name, String portraitUri, IContactCardInfoCallback callback);

    void getContactAllInfoProvider(IContactCardInfoCallback callback);
}
