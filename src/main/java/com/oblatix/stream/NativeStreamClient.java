/*
 * Wraps a native stream handle and forwards each StreamClient call to the matching NativeApi
 * method with that handle. A zero handle turns every call into a no-op: int methods return 2,
 * getPlayInfo returns null, getClientType returns -1 and the void methods do nothing.
 */
package com.oblatix.stream;

public class NativeStreamClient implements StreamClient {

    /**
     * Zero disables every native call below. Any nonzero value is passed to NativeApi unchanged.
     */
    long nativeHandle = 0L;

    NativeStreamClient(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public int startPreview() {
        return (this.nativeHandle != 0) ? NativeApi.startPreview(this.nativeHandle) : 2;
    }

    @Override
    public String getPlayInfo() {
        return (this.nativeHandle != 0) ? NativeApi.getPlayInfo(this.nativeHandle) : null;
    }

    @Override
    public int getClientType() {
        return (this.nativeHandle != 0) ? NativeApi.getClientType(this.nativeHandle) : -1;
    }

    @Override
    public void setPlayPort(int port) {
        if (this.nativeHandle != 0) {
            NativeApi.setPlayPort(this.nativeHandle, port);
        }
    }

    @Override
    public int setCallback(EZStreamCallback callback) {
        return (this.nativeHandle != 0) ? NativeApi.setCallback(this.nativeHandle, callback) : 2;
    }

    @Override
    public int updateParam(InitParam param) {
        // A null param also returns 2 without calling native code; startDownloadFromCloud does the
        // same.
        return ((this.nativeHandle != 0) && (param != null)) ? NativeApi.updateParam(this.nativeHandle, param) : 2;
    }

    @Override
    public int stopDownloadFromCloud() {
        return (this.nativeHandle != 0) ? NativeApi.stopDownloadFromCloud(this.nativeHandle) : 2;
    }

    @Override
    public int startDownloadFromCloud(DownloadCloudParam param) {
        return ((this.nativeHandle != 0) && (param != null)) ? NativeApi.startDownloadFromCloud(this.nativeHandle, param) : 2;
    }

    @Override
    public int startPlayback(String startTime, String endTime, String sessionId) {
        return (this.nativeHandle != 0) ? NativeApi.startPlayback(this.nativeHandle, startTime, endTime, sessionId) : 2;
    }


    @Override
    public int stopPlayback() {
        return (this.nativeHandle != 0) ? NativeApi.stopPlayback(this.nativeHandle) : 2;
    }


    @Override
    public void setDataCallback(boolean enable) {
        if (this.nativeHandle != 0) {
            NativeApi.setDataCallback2Java(this.nativeHandle, enable);
        }
    }

    @Override
    public int stopPreview() {
        return (this.nativeHandle != 0) ? NativeApi.stopPreview(this.nativeHandle) : 2;
    }

    /**
     * Unlike the other methods, this ignores the handle. It removes the client from the
     * EZStreamClientManager instance when one exists and does nothing otherwise.
     */
    @Override
    public void unregister() {
        EZStreamClientManager manager = EZStreamClientManager.instance;
        if (manager != null) {
            manager.removeClient(this);
        }
    }
}
