/*
 * Turns the TUTK SDK's camera callbacks into CameraListener calls for one MyCamera and its
 * DeviceInfo. The session, channel, IOCTRL and frame callbacks drop events from other cameras and
 * pack the event code and device fields into a Bundle. They then either post it to a Handler or,
 * in synchronous mode, call dispatchMessage directly on the calling thread. dispatchMessage
 * switches on the code: connection states report state changes, and IOCTRL responses are decoded
 * from fixed byte offsets before reaching the listener. Frames arrive under code 99, which is the
 * only place the connected flag becomes true.
 */
package app.tutk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

public class CameraEventHandler implements IRegisterIOTCListener {

  private MyCamera  camera;
  /**
   * Null in synchronous mode; otherwise bound to the Looper of the thread that built this object,
   * which is where dispatchMessage and every listener call then run.
   */
  private Handler   handler;
  private DeviceInfo  deviceInfo;
  private CameraListener listener;
  /**
   * True only after a frame has been dispatched and until the next connecting, connected or
   * failure state; onConnectFailed receives it as wasConnected.
   */
  private boolean   connected;

  /**
   * Returns false, so after dispatching, the Handler's own handleMessage also runs, and on a plain
   * Handler that does nothing.
   */
  private Handler.Callback messageCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg)
    {
      dispatchMessage(msg.what, msg.getData());
      return false;
    }
  };

  public CameraEventHandler() {
  }

  public void log(String log) {
  }

  /**
   * Every listener decision is made here; keys a sender did not put in the bundle read as 0 or
   * null, so frame messages arrive with msid 0 and a null uid, and only IOCTRL messages carry
   * data.
   */
  private void dispatchMessage(int what, Bundle data) {
    int avChannel = data.getInt("avChannel");
    String uid = data.getString("uid");
    int channelIndex = data.getInt("channelIndex");
    byte[] byteData = data.getByteArray("data");
    int msid = data.getInt("msid");
    St_SInfo sessionInfo = new St_SInfo();
    IOTCAPIs.IOTC_Session_Check(msid, sessionInfo);

    switch (what) {
      case Camera.CONNECTION_STATE_CONNECTING: {
        connected = false;
        log("TutkConnection: connecting");
        if(listener != null) {
          listener.onConnecting();
        }
        return;
      }
      case Camera.CONNECTION_STATE_CONNECTED: {
        connected = false;
        log("TutkConnection: connected");
        if(listener != null) {
          listener.onConnected();
        }
        return;
      }
      // These failure codes share one path; the listener learns whether a stream had started
      // before the flag is cleared, so the reset must stay after the call.
      case 3:
      case 4:
      case 6:
      case Camera.CONNECTION_STATE_CONNECT_FAILED:
      case -20016:
      case -20015: {
        log("TutkConnection: error to connecting : " + what);
        if(listener != null) {
          listener.onConnectFailed(connected);
        }
        connected = false;
        return;
      }
      case Camera.CONNECTION_STATE_WRONG_PASSWORD: {
        log("TutkConnection: wrongPassword");
        if(listener != null) {
          listener.onWrongPassword();
        }
        return;
      }
      // This code is only logged; the listener is not told.
      case -20012: {
        log("TutkConnection: error on audio");
        return;
      }
      // receiveFrameData sends 99 for every frame on the device's channel, so this branch and
      // onStreamStarted repeat per frame, not only for the first.
      case 99: {
        // first frame received: stream is running
        connected = true;
        if (this.listener != null) {
          this.listener.onStreamStarted();
        }
        return;
      }
      // The listener gets the raw payload, even when null; the log then reads little-endian ints
      // at offsets 32 (shown in dotted form via ipToString), 40 and 44.
      case AVIOCTRLDEFs.IOTYPE_DEVINFO_RESP: {
        if(listener != null) {
          listener.onCameraInfo(byteData);
        }
        if (byteData == null) {
          return;
        }
        int totalDisk = Packet.byteArrayToInt_Little(byteData, 40);
        int freeDisk = Packet.byteArrayToInt_Little(byteData, 44);
        String cameraVersion = ipToString(Packet.byteArrayToInt_Little(byteData, 32));
        StringBuffer stringBuffer = new StringBuffer("Camera information: ");
        stringBuffer.append("UID - ").append(uid).append("- * - ");
        stringBuffer.append("Camera Version: ").append(cameraVersion).append(" - * - ");
        stringBuffer.append("Total Disk: ").append(totalDisk).append(" - * - ");
        stringBuffer.append("Free Disk: ").append(freeDisk);
        log("TutkConnection: " + stringBuffer.toString());
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_UPDATE_PROGRESS: {
        byte progress = 0;
        // Single-byte fields in these responses sit at offset 4 and need at least 5 bytes; a
        // shorter or null payload keeps the default set just above.
        if (byteData != null && byteData.length > 4) {
          progress = byteData[4];
        }
        log("TutkConnection: update Progress - " + progress);
        if(listener != null) {
          listener.onUpdateProgress(progress);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_UPDATE_STARTED: {
        if(listener != null) {
          listener.onStatusData(byteData);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_GET_INFRARED_RESP: {
        byte infraRedValue = 0;
        if (byteData != null && byteData.length > 4) {
          infraRedValue = byteData[4];
        }
        // Only a byte of exactly 1 counts as on; any other value, such as 2, reports off.
        log("TutkConnection: InfraRed enable - " + (infraRedValue == 1));
        if(listener != null) {
          listener.onInfraRedChanged(infraRedValue == 1);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_GET_AUDIO_RESP: {
        byte audioValue = 0;
        if (byteData != null && byteData.length > 4) {
          audioValue = byteData[4];
        }
        log("TutkConnection: Audio enable - " + (audioValue == 1));
        if(listener != null) {
          listener.onAudioChanged(audioValue == 1);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_SETPASSWORD_RESP: {
        // Success is a zero first byte; a null payload reports not changed.
        boolean changed = byteData != null && byteData[0] == 0;

        log("TutkConnection: changed password: "+changed);

        if(listener != null) {
          listener.onPasswordChanged(changed);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_GET_MOTIONDETECT_RESP: {
        int motionDetection = -1;
        // Reads a 4-byte little-endian int starting at offset 4; a null payload leaves -1.
        if (byteData != null) { motionDetection = Packet.byteArrayToInt_Little(byteData, 4); };
        log("TutkConnection: motionDetection - " + motionDetection);
        if(listener != null) {
          listener.onMotionDetected(motionDetection);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_UPDATE_RESULT: {
        if(listener != null) {
          listener.onRecordData(byteData);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_GET_LED_RESP: {
        boolean ledWifiOn = false;
        if (byteData != null && byteData.length > 4 && byteData[4] == 1) {
          ledWifiOn = true;
        }
        log("TutkConnection: Led wifi on - " + ledWifiOn);
        if(listener != null) {
          listener.onLedWifiChanged(ledWifiOn);
        }
        return;
      }
      case 897: {
        if(listener != null) {
          listener.onVideoParams(byteData);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_GET_VIDEOMODE_RESP: {
        int videoMode = 0;
        if (byteData != null && byteData.length > 4) {
          // The byte is sign-extended, so a raw 0xFF arrives as -1, not 255.
          videoMode = byteData[4];
        }
        log("TutkConnection: videoMode - " + videoMode);
        if(listener != null) {
          listener.onVideoModeChanged(videoMode);
        }
        return;
      }
      case AVIOCTRLDEFs.IOTYPE_GET_FPS_RESP: {
        byte fps = 15;
        if (byteData != null && byteData.length > 4) {
          // Defaults to 15; as a signed byte, values above 127 reach onFpsChanged as negatives.
          fps = byteData[4];
        }
        log("TutkConnection: fps range - " + fps);
        if(listener != null) {
          listener.onFpsChanged(fps);
        }
        log("TutkConnection: error on audio");
        return;
      }
      // Positive 20012, distinct from the -20012 case above.
      case 20012: {
        log("TutkConnection: force reconnection");
        if(listener != null) {
          listener.onReconnectRequested();
        }
        return;
      }
      // Any other code is dropped without a log.
      default:
        return;
    }
  }

  /**
   * Forwards session-level states for this camera only; unlike receiveChannelInfo there is no
   * channel filter and no avChannel key, so dispatchMessage reads avChannel as 0.
   */
  @Override
  public void receiveSessionInfo(Camera camera, int msgType) {
    if (this.camera == camera) {
      Bundle bundle = new Bundle();
      bundle.putString("uid", this.deviceInfo.UID);
      bundle.putInt("channelIndex", this.deviceInfo.ChannelIndex);
      bundle.putInt("msid", this.camera.getSessionId());
      if (handler != null) {
        Message message = this.handler.obtainMessage();
        message.what = msgType;
        message.setData(bundle);
        this.handler.sendMessage(message);
      } else {
        dispatchMessage(msgType, bundle);
      }
    }
  }

  /**
   * With synchronous true, callbacks run straight on the SDK's calling thread; otherwise new
   * Handler(callback) takes the current thread's Looper, so this must be built on a Looper thread
   * such as the main thread or the Handler constructor throws.
   */
  public CameraEventHandler(MyCamera camera, DeviceInfo deviceInfo, CameraListener listener, boolean synchronous) {
    this.camera = camera;
    this.deviceInfo = deviceInfo;
    this.listener = listener;
    if (synchronous) {
      this.handler = null;
    } else {
      this.handler = new Handler(this.messageCallback);
    }
  }

  /**
   * Only states for the configured ChannelIndex pass, and the state value itself becomes the
   * dispatch code.
   */
  @Override
  public void receiveChannelInfo(Camera camera, int avChannel, int state) {
    if(this.camera != camera) {
      return;
    }
    if (avChannel != this.deviceInfo.ChannelIndex) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("avChannel", avChannel);
    bundle.putString("uid", this.deviceInfo.UID);
    bundle.putInt("channelIndex", this.deviceInfo.ChannelIndex);
    bundle.putInt("msid", this.camera.getSessionId());
    if (handler != null) {
      Message message = this.handler.obtainMessage();
      message.what = state;
      message.setData(bundle);
      this.handler.sendMessage(message);
    } else {
      dispatchMessage(state, bundle);
    }
  }

  @Override
  public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount) {

  }

  /**
   * Matched by camera only, not channel, and the only path whose bundle carries the payload under
   * data; the IOCTRL type becomes the dispatch code, so these types share one switch with
   * connection states.
   */
  @Override
  public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
    if(this.camera != camera) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("avChannel", avChannel);
    bundle.putByteArray("data", data);
    bundle.putString("uid", this.deviceInfo.UID);
    bundle.putInt("channelIndex", this.deviceInfo.ChannelIndex);
    bundle.putInt("msid", this.camera.getSessionId());
    if (handler != null) {
      Message message = this.handler.obtainMessage();
      message.what = type;
      message.setData(bundle);
      this.handler.sendMessage(message);
    } else {
      dispatchMessage(type, bundle);
    }
  }

  /**
   * The Bitmap is not passed on; only the arrival of a frame on the device's channel is signalled,
   * as code 99.
   */
  @Override
  public void receiveFrameData(Camera camera, int avChannel, Bitmap frame) {
    if(this.camera != camera) {
      return;
    }
    if (avChannel != this.deviceInfo.ChannelIndex) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("avChannel", avChannel);
    if (handler != null) {
      Message message = this.handler.obtainMessage();
      message.what = 99;
      message.setData(bundle);
      this.handler.sendMessage(message);
    } else {
      dispatchMessage(99, bundle);
    }
  }

  public String ipToString(int ipAddress) {
    byte[] arrayOfByte = new byte[4];
    StringBuffer localStringBuffer = new StringBuffer();
    arrayOfByte[3] = (byte) ipAddress;
    arrayOfByte[2] = (byte) (ipAddress >>> 8);
    arrayOfByte[1] = (byte) (ipAddress >>> 16);
    arrayOfByte[0] = (byte) (ipAddress >>> 24);
    localStringBuffer.append(arrayOfByte[0] & 0xFF).append('.').append(arrayOfByte[1] & 0xFF).append('.').append(arrayOfByte[2] & 0xFF).append('.').append(arrayOfByte[3] & 0xFF);
    return localStringBuffer.toString();
  }

  /**
   * Invoked by dispatchMessage on the Handler's thread or, in synchronous mode, on the SDK's
   * thread; every call is skipped when no listener was given.
   */
  public interface CameraListener {

    void onStreamStarted();

    void onCameraInfo(byte[] cameraInfo);

    void onMotionDetected(int motionDetection);

    void onLedWifiChanged(boolean on);

    void onInfraRedChanged(boolean on);

    void onAudioChanged(boolean on);

    void onVideoParams(byte[] videoParams);

    void onVideoModeChanged(int videoMode);

    void onFpsChanged(int fps);

    void onRecordData(byte[] recordData);

    void onStatusData(byte[] statusData);

    void onConnected();

    void onPasswordChanged(boolean changed);

    void onConnectFailed(boolean wasConnected);

    void onUpdateProgress(int progress);

    void onReconnectRequested();

    void onConnecting();

    void onWrongPassword();
  }

}
