// Stand-in for the IM SDK's group read-receipt state of a message: who has read it and when.
package io.rong.imlib.model;

import java.util.HashMap;

public class ReadReceiptInfo {
    private boolean isReadReceiptMessage;
    private boolean hasRespond;
    private HashMap<String, Long> respondUserIdList = new HashMap<>();

    public boolean isReadReceiptMessage() { return isReadReceiptMessage; }
    public void setIsReadReceiptMessage(boolean b) { this.isReadReceiptMessage = b; }
    public boolean hasRespond() { return hasRespond; }
    public void setHasRespond(boolean b) { this.hasRespond = b; }
    public HashMap<String, Long> getRespondUserIdList() { return respondUserIdList; }
    public void setRespondUserIdList(HashMap<String, Long> m) { this.respondUserIdList = m; }
}
