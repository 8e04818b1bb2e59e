package com.alvobex.player;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.MyCamera;

/**
 * Sends a camera's settings as set-IOCtrl requests on its watched channel. LED, image mode and
 * infrared go out together on apply(); audio and fps go out as soon as they are set. The camera
 * must have its channel started.
 */
public class CameraSettingsBuilder {

    private final MyCamera camera;
    private final DeviceInfo deviceInfo;
    private boolean ledOn;
    private int flip;
    private boolean infrared;

    public CameraSettingsBuilder(MyCamera camera, DeviceInfo deviceInfo) {
        this.camera = camera;
        this.deviceInfo = deviceInfo;
    }

    public void setLedOn(boolean ledOn) {
        this.ledOn = ledOn;
    }

    /**
     * Image mode: 0 normal, 1 mirror, 2 flip, 3 both.
     */
    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setInfrared(boolean infrared) {
        this.infrared = infrared;
    }

    public void apply() {
        int channel = deviceInfo.ChannelIndex;
        camera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_SET_LED_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetLedReq.build(channel, ledOn ? 1 : 0));
        camera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_SET_VIDEOMODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.build(channel, flip));
        camera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_SET_INFRARED_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetInfraredReq.build(channel, infrared ? 1 : 0));
    }

    /**
     * 1 turns the camera's audio on, 0 off.
     */
    public void setAudio(int audio) {
        int channel = deviceInfo.ChannelIndex;
        camera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_SET_AUDIO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetEnableAudioReq.build(channel, audio));
    }

    public void setFps(Integer fps) {
        int channel = deviceInfo.ChannelIndex;
        camera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_SET_FPS_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetFpsReq.build(channel, fps));
    }
}
