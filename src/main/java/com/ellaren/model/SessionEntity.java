/*
 * Maps each permission flag twice: to a JSON key through Jackson and to a column through ORMLite.
 * The two names differ for each flag, so a rename has to update both annotations. ignoreUnknown
 * lets replies carry extra keys without failing the parse.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user's permissions, read from the "permissions" object of the session reply and
 * stored in table "session" next to the user row that points to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "session")
public class SessionEntity extends app.database.Repository<SessionEntity> {

    /**
     * The database generates this value and Jackson ignores it. A parsed reply therefore has id 0
     * until the row is inserted.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;

    @DatabaseField(columnName = "location")
    @JsonProperty("locationEnabled")
    public boolean locationEnabled;

    @DatabaseField(columnName = "live")
    @JsonProperty("liveAllowed")
    public boolean liveAllowed;

    @DatabaseField(columnName = "playback")
    @JsonProperty("playbackAllowed")
    public boolean playbackAllowed;

    @DatabaseField(columnName = "timeline")
    @JsonProperty("timelineAccess")
    public boolean timelineAccess;

    @DatabaseField(columnName = "recording")
    @JsonProperty("recordingAccess")
    public boolean recordingAccess;

    /**
     * Permission to send a personal panic alert.
     */
    @DatabaseField(columnName = "personal_panic")
    @JsonProperty("complement")
    public boolean complement;

    /**
     * The no-argument constructor is what ORMLite and Jackson call to build instances.
     */
    public SessionEntity() {
        super(SessionEntity.class);
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isLiveAllowed() {
        return liveAllowed;
    }

    public boolean isPlaybackAllowed() {
        return playbackAllowed;
    }

    /**
     * Named get rather than is, unlike the first three accessors.
     */
    public boolean getTimelineAccess() {
        return timelineAccess;
    }

    public boolean getRecordingAccess() {
        return recordingAccess;
    }

    /**
     * Returns the personal panic permission stored in column personal_panic.
     */
    public boolean getComplement() {
        return complement;
    }
}
