/*
 * Holds one camera both as an ORMLite row and as a plain object for the screens. Fields with
 * @DatabaseField map to columns of "camera". The player and setup-wizard fields have no
 * annotation, so ORMLite neither writes nor reads them, and they start at their defaults after
 * every load. Many accessors are aliases over one field, so a write through any alias is seen by
 * all the others. restoreFromBundle rebuilds the key fields from loose extras. equals and hashCode
 * use only the id, so lists, sets and maps match cameras by id alone.
 */
package com.ellaren.model;

import android.os.Bundle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

/**
 * A camera as the app keeps it: stored in the ORMLite table "camera", filled by ResponseParser,
 * passed between screens as a Serializable extra. Two cameras are equal when their ids are.
 * For P2P devices the stream name is the device UID, and the P2P login/password are the device
 * credentials; the several names the screens use for these read the same fields.
 */
@DatabaseTable(tableName = "camera")
public class Camera2 extends app.database.Repository<Camera2> implements Serializable {

    /**
     * id = true makes this a primary key that the caller supplies rather than one the database
     * generates, so it must be set before the row is created or updated.
     */
    @DatabaseField(id = true, columnName = "_id")
    private int id;

    /**
     * getSortKey treats a null title as empty, so it can sort a row loaded with no title.
     */
    @DatabaseField(columnName = "title")
    private String title = "";

    /**
     * Also read by getUid, getSerial, getDeviceKey and getCameraKey and written by setUid.
     * Changing the stream name therefore changes the UID used to open P2P sessions.
     */
    @DatabaseField(columnName = "stream_name")
    private String streamName = "";

    @DatabaseField(columnName = "factory")
    private String factory = "";

    @DatabaseField(columnName = "plan_slug")
    private String planSlug = "";

    /**
     * Shared by getUsername, getAccount, setUsername and setNickname, so the last of these setters
     * called wins.
     */
    @DatabaseField(columnName = "p2p_login")
    private String p2pLogin = "";

    /**
     * Shared by getPassword and setPassword.
     */
    @DatabaseField(columnName = "p2p_pass")
    private String p2pPass = "";

    @DatabaseField(columnName = "is_p2p")
    private boolean p2p;

    /**
     * Written by both setOwner and setOwnedByUser, and read by isOwner and supportsRecording.
     */
    @DatabaseField(columnName = "owned_by_user")
    private boolean ownedByUser;

    @DatabaseField(columnName = "last_shot")
    private String lastShot = "";

    @DatabaseField(columnName = "thumbnail")
    private String thumbnail = "";

    /**
     * Unlike the other strings this starts as null, not empty, until setImage is called or a
     * loaded row fills it.
     */
    @DatabaseField(columnName = "image")
    private String image;

    @DatabaseField(columnName = "latitude")
    private String latitude = "";

    @DatabaseField(columnName = "longitude")
    private String longitude = "";

    @DatabaseField(columnName = "status")
    private boolean status;

    @DatabaseField(columnName = "views")
    private int views;

    @DatabaseField(columnName = "views_mobile")
    private int viewsMobile;

    @DatabaseField(columnName = "district_name")
    private String districtName = "";

    @DatabaseField(columnName = "city_id")
    private int cityId;

    @DatabaseField(columnName = "city_name")
    private String cityName = "";

    @DatabaseField(columnName = "state_id")
    private int stateId;

    @DatabaseField(columnName = "state_name")
    private String stateName = "";

    @DatabaseField(columnName = "country_name")
    private String countryName = "";

    @DatabaseField(columnName = "popular")
    private boolean popular;

    @DatabaseField(columnName = "sound")
    private boolean sound;

    @DatabaseField(columnName = "is_public")
    private boolean isPublic;

    @DatabaseField(columnName = "camera_type")
    private int cameraType;

    @DatabaseField(columnName = "server_id")
    private int serverId;

    @DatabaseField(columnName = "channels")
    private String channels = "";

    @DatabaseField(columnName = "premium")
    private boolean premium;

    @DatabaseField(columnName = "must_initialize")
    private boolean mustInitialize;

    @DatabaseField(columnName = "stream_url")
    private String streamUrl = "";

    @DatabaseField(columnName = "webrtc_data")
    private String webrtcData = "";

    @DatabaseField(columnName = "is_webrtc")
    private boolean webrtc;

    @DatabaseField(columnName = "allow_embed")
    private boolean allowEmbed;

    @DatabaseField(columnName = "restricted")
    private boolean restricted;

    @DatabaseField(columnName = "selected")
    private boolean selected;

    @DatabaseField(columnName = "paused")
    private boolean paused;

    @DatabaseField(columnName = "favorite")
    private boolean favorite;

    @DatabaseField(columnName = "record_type")
    private String recordType = "";

    // Player state, filled from the camera status request; not stored.
    private String mode = "aovivo";
    /**
     * These flags default to false. Until a status reply sets them, a camera reads as not allowed,
     * not recording and without motion alerts.
     */
    private boolean allowed;
    private boolean recordEnabled;
    private boolean motionEnabled;
    private boolean shared;
    private boolean connected;
    private boolean online;
    /**
     * Starts empty, with port 0, until the status request fills it.
     */
    private String secret = "";
    private String ip = "";
    private int port;
    /**
     * These three stay null until set, so callers must check for null before use.
     */
    private AiConfig aiConfig;
    private VehicleInfo details;
    private User2 user;

    // Wi-Fi the setup wizard hands to the device; not stored.
    private String wifiSsid = "";
    /**
     * Only carried in memory for the setup wizard; no column holds it.
     */
    private String wifiPassword = "";

    /**
     * ORMLite needs a no-argument constructor to build rows. This one also passes the class to the
     * Repository base.
     */
    public Camera2() {
        super(Camera2.class);
    }

    /**
     * Fills this camera from flat extras (a camera shortcut or a push): "id", "title",
     * "streamName", "factory", "plan", "streamUrl", "webrtcData", "isWebRtc", "isP2P" and
     * optionally "mode". Values may be strings or typed. Returns the start time in "time"
     * (milliseconds), or 0.
     */
    public long restoreFromBundle(Bundle bundle) {
        // The id is always overwritten. A missing or non-numeric "id" gives 0, while a String "42"
        // or an Integer 42 both give 42. The narrowing cast keeps only the low 32 bits of a larger
        // long.
        id = (int) readLong(bundle, "id");
        // For these strings a missing key keeps the current value, so a partial bundle only
        // overrides what it carries.
        title = readString(bundle, "title", title);
        streamName = readString(bundle, "streamName", streamName);
        factory = readString(bundle, "factory", factory);
        planSlug = readString(bundle, "plan", planSlug);
        streamUrl = readString(bundle, "streamUrl", streamUrl);
        webrtcData = readString(bundle, "webrtcData", webrtcData);
        // Unlike the strings, these flags are reset: a missing key yields "false". parseBoolean
        // accepts only "true" in any letter case, so "1" or "yes" read as false. A typed Boolean
        // true becomes "true" through String.valueOf.
        webrtc = Boolean.parseBoolean(readString(bundle, "isWebRtc", "false"));
        p2p = Boolean.parseBoolean(readString(bundle, "isP2P", "false"));
        // mode keeps its current value, initially "aovivo", unless the bundle carries "mode".
        mode = readString(bundle, "mode", mode);
        // The start time goes through the same parsing. For example " 1500 " trims to 1500, and an
        // absent "time" returns 0.
        return readLong(bundle, "time");
    }

    private static String readString(Bundle bundle, String key, String fallback) {
        // Bundle.get returns whatever type was stored. String.valueOf turns an Integer 7 into "7"
        // and a Boolean into "true" or "false".
        Object value = bundle.get(key);
        // Only a null or missing value falls back. An empty string is returned as it is, and
        // readLong then parses it to 0 through the catch.
        return value != null ? String.valueOf(value) : fallback;
    }

    private static long readLong(Bundle bundle, String key) {
        try {
            // trim lets padded digits parse. The "0" fallback makes a missing key parse to 0
            // without reaching the catch.
            return Long.parseLong(readString(bundle, key, "0").trim());
        } catch (NumberFormatException e) {
            // Text such as "12a", or a number beyond the long range, yields 0 rather than
            // throwing, so a bad value cannot be told apart from an absent one.
            return 0;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Same value as getId.
     */
    public int getCameraId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same value as getTitle.
     */
    public String getName() {
        return title;
    }

    /**
     * Sort key of camera lists: the title, case-insensitive.
     */
    public String getSortKey() {
        // Locale.ROOT keeps the lowercasing the same whatever the device language, so a title
        // containing "I" gets the same key under a Turkish locale as under any other.
        return title == null ? "" : title.toLowerCase(Locale.ROOT);
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getUid() {
        return streamName;
    }

    public void setUid(String uid) {
        // Writes streamName, so getStreamName and the other UID aliases return this value
        // afterwards.
        this.streamName = uid;
    }

    public String getSerial() {
        return streamName;
    }

    public String getDeviceKey() {
        return streamName;
    }

    public String getCameraKey() {
        return streamName;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    /**
     * Same value as getFactory.
     */
    public String getBrand() {
        return factory;
    }

    /**
     * Reads planSlug, which restoreFromBundle fills from the "plan" key.
     */
    public String getPlan() {
        return planSlug;
    }

    public void setPlanSlug(String planSlug) {
        this.planSlug = planSlug;
    }

    public String getP2pLogin() {
        return p2pLogin;
    }

    public void setP2pLogin(String p2pLogin) {
        this.p2pLogin = p2pLogin;
    }

    public String getUsername() {
        return p2pLogin;
    }

    public String getAccount() {
        return p2pLogin;
    }

    public void setUsername(String username) {
        this.p2pLogin = username;
    }

    /**
     * The device login name found for a newly scanned camera.
     */
    public void setNickname(String nickname) {
        // Overwrites the same login field as setUsername.
        this.p2pLogin = nickname;
    }

    public String getP2pPass() {
        return p2pPass;
    }

    public void setP2pPass(String p2pPass) {
        this.p2pPass = p2pPass;
    }

    public String getPassword() {
        return p2pPass;
    }

    public void setPassword(String password) {
        this.p2pPass = password;
    }

    public boolean isP2P() {
        return p2p;
    }

    public void setP2p(boolean p2p) {
        this.p2p = p2p;
    }

    public boolean isOwner() {
        return ownedByUser;
    }

    public void setOwner(boolean owner) {
        // Same effect as setOwnedByUser.
        this.ownedByUser = owner;
    }

    public void setOwnedByUser(boolean ownedByUser) {
        this.ownedByUser = ownedByUser;
    }

    /**
     * Only the owner's own device records and can be renamed, removed or reconfigured.
     */
    public boolean supportsRecording() {
        return ownedByUser;
    }

    public String getLastShot() {
        return lastShot;
    }

    public void setLastShot(String lastShot) {
        this.lastShot = lastShot;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setViewsMobile(int viewsMobile) {
        this.viewsMobile = viewsMobile;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setMustInitialize(boolean mustInitialize) {
        this.mustInitialize = mustInitialize;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getWebrtcData() {
        return webrtcData;
    }

    public void setWebrtcData(String webrtcData) {
        this.webrtcData = webrtcData;
    }

    public boolean isWebRtc() {
        return webrtc;
    }

    public void setWebrtc(boolean webrtc) {
        this.webrtc = webrtc;
    }

    public void setAllowEmbed(boolean allowEmbed) {
        this.allowEmbed = allowEmbed;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    /**
     * Returns "aovivo" unless setMode or a "mode" extra changed it.
     */
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public boolean isMotionEnabled() {
        return motionEnabled;
    }

    public void setMotionEnabled(boolean motionEnabled) {
        this.motionEnabled = motionEnabled;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public AiConfig getAiConfig() {
        return aiConfig;
    }

    public void setAiConfig(AiConfig aiConfig) {
        this.aiConfig = aiConfig;
    }

    public VehicleInfo getDetails() {
        return details;
    }

    public void setDetails(VehicleInfo details) {
        this.details = details;
    }

    public User2 getUser() {
        return user;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    @Override
    public boolean equals(Object o) {
        // The identity shortcut skips the id check. instanceof also rejects null and accepts
        // subclasses, which are then compared by id.
        if (this == o) return true;
        if (!(o instanceof Camera2)) return false;
        // Only ids are compared. Two cameras with the same id but different titles are equal, and
        // so are two cameras whose id is still 0.
        return id == ((Camera2) o).id;
    }

    @Override
    public int hashCode() {
        // Using the id as the hash keeps equal cameras in the same hash bucket, which equals
        // requires.
        return id;
    }
}
