package com.alvobex.controller;

/**
 * The camera a CameraView shows: its id, names and the credentials or address of its stream.
 * TUTK cameras (ZOWEE, INTELBRAS_IC3) carry an account and password; the others a secret, ip and
 * port.
 */
public class CameraInfo {

    private int id;
    private String uid;
    private String name;
    private boolean p2p;
    private boolean shared;
    private String mode;
    private String ip;
    private String password;
    private String account;
    private String secret;
    private int port;
    private String recordType;

    public CameraInfo(int id, String uid, String name, boolean p2p, boolean shared, String mode, String ip, String password, String account) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.p2p = p2p;
        this.shared = shared;
        this.mode = mode;
        this.ip = ip;
        this.password = password;
        this.account = account;
    }

    public CameraInfo(int id, String uid, String name, String secret, boolean shared, String mode, String ip, int port) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.secret = secret;
        this.shared = shared;
        this.mode = mode;
        this.ip = ip;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True when the live stream is HLS played by ExoPlayer; false for a stream played by the
     * platform MediaPlayer or a TUTK/cloud session.
     */
    public boolean isP2P() {
        return p2p;
    }

    public void setP2P(boolean p2p) {
        this.p2p = p2p;
    }

    public boolean isShared() {
        return shared;
    }

    public String getPassword() {
        return password;
    }

    public String getAccount() {
        return account;
    }

    /**
     * The PlayerConfig.RecordType name of a recorded video, or null for a camera.
     */
    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}
