/* Stand-in for the TUTK IOTC SDK (com.tutk.IOTC, not served): the IOCtrl types this app's camera
 * speaks and builders for their request payloads. A reply has the request type plus one. */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

/**
 * IOCtrl types and request builders. Ints are little-endian. Get requests carry the channel at
 * 0; set requests carry the channel at 0 and the value at 4 (a byte, or an int for motion).
 * Replies carry the channel at 0 and the value at 4; set replies carry a result at 0 (0 = done).
 */
public class AVIOCTRLDEFs {
    public static final int IOTYPE_SET_MOTIONDETECT_REQ = 804;
    public static final int IOTYPE_SET_MOTIONDETECT_RESP = 805;
    public static final int IOTYPE_GET_MOTIONDETECT_REQ = 806;
    public static final int IOTYPE_GET_MOTIONDETECT_RESP = 807;
    /** Reply: model (ASCII) at 0-15, vendor at 16-31, version int at 32, total and free disk (MB) ints at 40 and 44. */
    public static final int IOTYPE_DEVINFO_REQ = 816;
    public static final int IOTYPE_DEVINFO_RESP = 817;
    public static final int IOTYPE_SETPASSWORD_REQ = 818;
    public static final int IOTYPE_SETPASSWORD_RESP = 819;
    /** Video mode: 0 normal, 1 mirror, 2 flip, 3 both. */
    public static final int IOTYPE_SET_VIDEOMODE_REQ = 880;
    public static final int IOTYPE_SET_VIDEOMODE_RESP = 881;
    public static final int IOTYPE_GET_VIDEOMODE_REQ = 882;
    public static final int IOTYPE_GET_VIDEOMODE_RESP = 883;
    public static final int IOTYPE_GET_LED_REQ = 38400;
    public static final int IOTYPE_GET_LED_RESP = 38401;
    public static final int IOTYPE_SET_LED_REQ = 38402;
    public static final int IOTYPE_SET_LED_RESP = 38403;
    public static final int IOTYPE_GET_INFRARED_REQ = 38404;
    public static final int IOTYPE_GET_INFRARED_RESP = 38405;
    public static final int IOTYPE_SET_INFRARED_REQ = 38406;
    public static final int IOTYPE_SET_INFRARED_RESP = 38407;
    /** Firmware update from the URL in the request; then started (38424), percent at 4 (38425), result at 4, 0 = done (38426). */
    public static final int IOTYPE_UPDATE_REQ = 38423;
    public static final int IOTYPE_UPDATE_STARTED = 38424;
    public static final int IOTYPE_UPDATE_PROGRESS = 38425;
    public static final int IOTYPE_UPDATE_RESULT = 38426;
    public static final int IOTYPE_GET_AUDIO_REQ = 38427;
    public static final int IOTYPE_GET_AUDIO_RESP = 38428;
    public static final int IOTYPE_SET_AUDIO_REQ = 38429;
    public static final int IOTYPE_SET_AUDIO_RESP = 38430;
    public static final int IOTYPE_GET_FPS_REQ = 38432;
    public static final int IOTYPE_GET_FPS_RESP = 38433;
    public static final int IOTYPE_SET_FPS_REQ = 38434;
    public static final int IOTYPE_SET_FPS_RESP = 38435;

    static byte[] channelRequest(int channel) {
        byte[] data = new byte[8];
        Packet.intToByteArray_Little(channel, data, 0);
        return data;
    }

    static byte[] valueRequest(int channel, int value) {
        byte[] data = channelRequest(channel);
        data[4] = (byte) value;
        return data;
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] build() {
            return new byte[4];
        }
    }

    /** The URL is sent as ASCII in at most 256 bytes after the channel. */
    public static class SMsgAVIoctrlUpdateReq {
        public static byte[] build(int channel, String address) {
            byte[] url = address != null ? address.getBytes(StandardCharsets.US_ASCII) : new byte[0];
            byte[] data = new byte[4 + 256];
            Packet.intToByteArray_Little(channel, data, 0);
            System.arraycopy(url, 0, data, 4, Math.min(url.length, 255));
            return data;
        }
    }

    public static class SMsgAVIoctrlGetEnableAudioReq {
        public static byte[] build(int channel) {
            return channelRequest(channel);
        }
    }

    public static class SMsgAVIoctrlGetFpsReq {
        public static byte[] build(int channel) {
            return channelRequest(channel);
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] build(int channel) {
            return channelRequest(channel);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] build(int channel) {
            return channelRequest(channel);
        }
    }

    /** on: 1 or 0. */
    public static class SMsgAVIoctrlSetLedReq {
        public static byte[] build(int channel, int on) {
            return valueRequest(channel, on);
        }
    }

    /** on: 1 or 0. */
    public static class SMsgAVIoctrlSetInfraredReq {
        public static byte[] build(int channel, int on) {
            return valueRequest(channel, on);
        }
    }

    /** on: 1 or 0. */
    public static class SMsgAVIoctrlSetEnableAudioReq {
        public static byte[] build(int channel, int on) {
            return valueRequest(channel, on);
        }
    }

    /** The fps value as the 38433 reply carries it. */
    public static class SMsgAVIoctrlSetFpsReq {
        public static byte[] build(int channel, int fps) {
            return valueRequest(channel, fps);
        }
    }

    /** mode: 0 normal, 1 mirror, 2 flip, 3 both. */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] build(int channel, int mode) {
            return valueRequest(channel, mode);
        }
    }

    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] build(int channel, int sensitivity) {
            byte[] data = channelRequest(channel);
            Packet.intToByteArray_Little(sensitivity, data, 4);
            return data;
        }
    }

    /** Old and new password as ASCII, 32 bytes each. */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] build(String oldPassword, String newPassword) {
            byte[] data = new byte[64];
            byte[] oldBytes = oldPassword.getBytes(StandardCharsets.US_ASCII);
            byte[] newBytes = newPassword.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(oldBytes, 0, data, 0, Math.min(oldBytes.length, 31));
            System.arraycopy(newBytes, 0, data, 32, Math.min(newBytes.length, 31));
            return data;
        }
    }
}
