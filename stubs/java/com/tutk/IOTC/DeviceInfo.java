/* Stand-in for the TUTK IOTC SDK (com.tutk.IOTC, not served): the connection data of a camera. */
package com.tutk.IOTC;

/**
 * UID, name, viewer credentials and the AV channel the app watches (0 unless set).
 */
public class DeviceInfo {
    public String UID;
    public String NickName;
    public String View_Account;
    public String View_Password;
    public int ChannelIndex;

    public DeviceInfo() {
    }

    public DeviceInfo(String nickName, String uid, String viewAccount, String viewPassword, int channelIndex) {
        this.NickName = nickName;
        this.UID = uid;
        this.View_Account = viewAccount;
        this.View_Password = viewPassword;
        this.ChannelIndex = channelIndex;
    }

    public String getUid() {
        return UID;
    }
}
