/*
 * Drives CameraEventHandler by hand with IOCtrl replies, session and channel states and frames,
 * and checks which CameraListener call each one turns into. Every listener method appends a short
 * string to events, and take() hands back and clears that list, so each assertion covers exactly
 * the calls made since the last one. The shared handler is built with true and is read straight
 * after each call, so it delivers at once; the last test builds one with false and shows that
 * delivery then waits for the main looper.
 */
package app.tutk;

import static org.junit.Assert.assertEquals;

import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How the camera's IOCtrl replies, channel states and frames reach the player's listener. */
@RunWith(RobolectricTestRunner.class)
public class CameraEventHandlerTest {

    /**
     * The camera the handler watches; replies from a MyCamera with any other UID are ignored.
     */
    private final MyCamera camera = new MyCamera("Portão", "UID1", "admin", "admin");
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback records the value it was given, so the assertions check the decoded value as
     * well as which callback ran; onRecordData records byte 4 of its payload and onStatusData only
     * that it ran.
     */
    private final CameraEventHandler.CameraListener listener = new CameraEventHandler.CameraListener() {
        public void onStreamStarted() { events.add("stream"); }
        public void onCameraInfo(byte[] info) { events.add("info " + info.length); }
        public void onMotionDetected(int motion) { events.add("motion " + motion); }
        public void onLedWifiChanged(boolean on) { events.add("led " + on); }
        public void onInfraRedChanged(boolean on) { events.add("ir " + on); }
        public void onAudioChanged(boolean on) { events.add("audio " + on); }
        public void onVideoParams(byte[] params) { events.add("params"); }
        public void onVideoModeChanged(int mode) { events.add("mode " + mode); }
        public void onFpsChanged(int fps) { events.add("fps " + fps); }
        public void onRecordData(byte[] data) { events.add("result " + data[4]); }
        public void onStatusData(byte[] data) { events.add("started"); }
        public void onConnected() { events.add("connected"); }
        public void onPasswordChanged(boolean changed) { events.add("password " + changed); }
        public void onConnectFailed(boolean wasConnected) { events.add("failed " + wasConnected); }
        public void onUpdateProgress(int progress) { events.add("progress " + progress); }
        public void onReconnectRequested() { events.add("reconnect"); }
        public void onConnecting() { events.add("connecting"); }
        public void onWrongPassword() { events.add("wrong password"); }
    };

    /**
     * Same UID as camera, on channel 0, which is the only channel whose states and frames reach
     * the listener.
     */
    private final CameraEventHandler handler = new CameraEventHandler(camera,
            new DeviceInfo("Portão", "UID1", "admin", "admin", 0), listener, true);

    /** A reply payload: channel 0, the value at byte 4. */
    private static byte[] value(int value) {
        // Eight bytes with the value at index 4; (byte) keeps only the low 8 bits, so value(-1)
        // stores 0xFF, which reads back as -1 in onRecordData.
        byte[] data = new byte[8];
        data[4] = (byte) value;
        return data;
    }

    /**
     * Returns a copy before clearing, so the caller's list is not affected by later events.
     */
    private List<String> take() {
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    @Test
    public void decodesReplies() {
        byte[] info = new byte[52];
        // Only the array length is checked here: a 52-byte reply of type 817 reaches onCameraInfo
        // as the same 52 bytes.
        Packet.intToByteArray_Little(0x01040201, info, 32);
        handler.receiveIOCtrlData(camera, 0, 817, info);
        byte[] motion = new byte[8];
        // 300 is written little-endian at offset 4 and comes back as "motion 300"; the null
        // payload that follows reads as motion -1.
        Packet.intToByteArray_Little(300, motion, 4);
        handler.receiveIOCtrlData(camera, 0, 807, motion);
        handler.receiveIOCtrlData(camera, 0, 807, null);
        // A mode byte of 3 passes through unchanged; for 38401 and 38405 the byte values 1 and 0
        // give on and off, and for 38428 the value 2 reads as off.
        handler.receiveIOCtrlData(camera, 0, 883, value(3));
        handler.receiveIOCtrlData(camera, 0, 38401, value(1));
        handler.receiveIOCtrlData(camera, 0, 38405, value(0));
        handler.receiveIOCtrlData(camera, 0, 38428, value(2));
        // The fps reply passes 10 through, while a null fps payload reports 15.
        handler.receiveIOCtrlData(camera, 0, 38433, value(10));
        handler.receiveIOCtrlData(camera, 0, 38433, null);
        assertEquals(Arrays.asList("info 52", "motion 300", "motion -1", "mode 3", "led true", "ir false",
                "audio false", "fps 10", "fps 15"), take());

        // Short payloads read as off / 0; another camera's replies and unknown types are dropped.
        handler.receiveIOCtrlData(camera, 0, 38401, new byte[4]);
        // Neither short payload reaches byte 4, so the LED reads as off and the progress as 0
        // instead of failing.
        handler.receiveIOCtrlData(camera, 0, 38425, new byte[2]);
        handler.receiveIOCtrlData(new MyCamera("x", "UID2", "admin", "admin"), 0, 38401, value(1));
        handler.receiveIOCtrlData(camera, 0, 12345, value(1));
        assertEquals(Arrays.asList("led false", "progress 0"), take());
    }

    @Test
    public void decodesFirmwareUpdateAndPassword() {
        // Types 38424, 38425 and 38426 become the status, progress and record callbacks; the
        // record payload's byte 4 is -1 here.
        handler.receiveIOCtrlData(camera, 0, 38424, value(0));
        handler.receiveIOCtrlData(camera, 0, 38425, value(40));
        handler.receiveIOCtrlData(camera, 0, 38426, value(-1));
        // For type 819 a zero first byte counts as a changed password; a first byte of 1 or a null
        // payload counts as not changed.
        handler.receiveIOCtrlData(camera, 0, 819, new byte[8]);
        byte[] refused = new byte[8];
        refused[0] = 1;
        handler.receiveIOCtrlData(camera, 0, 819, refused);
        handler.receiveIOCtrlData(camera, 0, 819, null);
        assertEquals(Arrays.asList("started", "progress 40", "result -1", "password true", "password false",
                "password false"), take());
    }

    @Test
    public void mapsConnectionStates() {
        // Session state 1 maps to connecting, and channel states 2, 5 and 8 map to connected,
        // wrong password and a failure before any frame.
        handler.receiveSessionInfo(camera, 1);
        handler.receiveChannelInfo(camera, 0, 2);
        handler.receiveChannelInfo(camera, 0, 5);
        handler.receiveChannelInfo(camera, 0, 8);
        assertEquals(Arrays.asList("connecting", "connected", "wrong password", "failed false"), take());

        // A drop after the first frame is told apart from a failure before any frame.
        handler.receiveFrameData(camera, 0, null);
        // Because a frame arrived first, state -20015 is reported as failed true; the following
        // state 3 reports failed false.
        handler.receiveChannelInfo(camera, 0, -20015);
        handler.receiveChannelInfo(camera, 0, 3);
        // Other channels are not the watched one.
        handler.receiveChannelInfo(camera, 1, 5);
        handler.receiveFrameData(camera, 1, null);
        assertEquals(Arrays.asList("stream", "failed true", "failed false"), take());
    }

    @Test
    public void deliversOnTheLooperOfItsCreator() {
        // With false the handler posts each event instead of calling the listener directly, so
        // nothing is recorded until the main looper runs.
        CameraEventHandler posting = new CameraEventHandler(camera, new DeviceInfo("Portão", "UID1", "admin", "admin", 0), listener, false);
        posting.receiveIOCtrlData(camera, 0, 38425, value(70));
        posting.receiveChannelInfo(camera, 0, 5);
        assertEquals(0, events.size());
        ShadowLooper.idleMainLooper();
        // Posted events arrive in the order they were received.
        assertEquals(Arrays.asList("progress 70", "wrong password"), take());
    }
}
