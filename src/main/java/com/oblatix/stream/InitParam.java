package com.oblatix.stream;

/**
 * Start parameters of one stream client: the device (serial, channel), the stat session, the
 * stream types it may not or should use (streamInhibit bits, forwardType, preferredType) and a
 * prepare timeout in milliseconds (0 = the player's default).
 */
public class InitParam {
    public int type;
    public String statSession;
    public String serial;
    public int channelNo;
    public int streamInhibit;
    public int forwardType;
    public int preferredType;
    public int timeout;
}
