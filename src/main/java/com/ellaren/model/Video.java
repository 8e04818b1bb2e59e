/*
 * Video record that ORMLite stores in the video table and Jackson maps from JSON; it is also a
 * large list row ordered by title. start and finish are epoch milliseconds. createdDate is a
 * string holding either epoch milliseconds or a timestamp with an offset, and getCreatedDateTime
 * turns it into a Date. The label, time-ago and duration methods format these values in the
 * default locale and time zone.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.TimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solucoes.clean.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@DatabaseTable (tableName = "video")
public class Video extends app.database.Repository<Video> implements
        lib.recycler.adapter.base.model.ListItem, Comparable<Video> {

    private int currentAdapter = 1;
    @JsonProperty("createdDate")
    @DatabaseField(columnName = "createdDate")
    String createdDate;

    @JsonProperty("description")
    @DatabaseField(columnName = "description")
    String description;

    @JsonProperty("finish")
    @DatabaseField(columnName = "finish")
    long finish;

    @JsonProperty("id")
    @DatabaseField(canBeNull = false, columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    int id;

    @JsonProperty("shot")
    @DatabaseField(columnName = "shot")
    String shot;

    @JsonProperty("shotUrl")
    @DatabaseField(columnName = "shotUrl")
    String shotUrl;

    @JsonProperty("start")
    @DatabaseField(columnName = "start")
    long start;

    @JsonProperty("status")
    @DatabaseField(columnName = "status")
    int status;

    @JsonProperty("title")
    @DatabaseField(columnName = "title")
    String title;

    // Required foreign row. foreignAutoRefresh loads the camera when a video is read, and
    // foreignAutoCreate inserts the camera when the video is created.
    @JsonProperty("Camera")
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    VideoCamera myCamera;

    @JsonProperty("token")
    @DatabaseField(columnName = "token")
    String token;

    @JsonProperty("type")
    @DatabaseField(columnName = "type")
    String typeVideo;

    @JsonProperty("videoUrl")
    @DatabaseField(columnName = "videoUrl")
    String videoUrl;

    // JsonIgnore keeps this out of JSON, and it has no DatabaseField, so it is not stored either.
    @JsonIgnore
    private boolean itemList = false;

    private boolean showAsFilter = false;
    private User2 user;
    private String url;

    public Video () {
        super(Video.class);
    }

    // Case-insensitive title order. A null title on this video throws NullPointerException.
    public int compareTo(Video video) {
        return this.getTitle().compareToIgnoreCase(video.getTitle());
    }

    public VideoCamera getMyCamera() {
        return myCamera;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getStartDateText () {
        Date result = new Date(getStart());
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return formatter.format(result);
    }

    // First tries createdDate as epoch milliseconds. An empty or non-numeric value leaves
    // dataTimestamp null, with the error swallowed, and falls through to text parsing.
    public Date getCreatedDateTime() throws ParseException {
        Date result;
        Long dataTimestamp = null;

        try {
            if (!Utils.validateStringEmpty(getCreatedDate())) {
                dataTimestamp = Long.parseLong(getCreatedDate());
            }
        } catch (Exception e) {
        }

        if (dataTimestamp == null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            // The Z pattern letter accepts only numeric offsets, so a trailing Z is rewritten
            // first, turning ".123Z" into ".123+0000". A null createdDate throws
            // NullPointerException, and unmatched text throws ParseException to the caller.
            result = formatter.parse(getCreatedDate().replaceAll("Z$", "+0000"));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dataTimestamp);
            result = calendar.getTime();
        }

        return result;
    }

    // Returns an empty string when createdDate is empty or parsing fails, with the error logged. A
    // null createdDate also lands in the catch.
    public String getCreatedDateLabel() {
        StringBuilder s = new StringBuilder();

        try {
            if (!createdDate.isEmpty()) {
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
                Date result = getCreatedDateTime();
                s.append(formatter.format(result));
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
        }

        return s.toString();
    }

    // A start of 0 counts as unset and gives an empty label. format accepts the long because it is
    // boxed to a Number.
    public String getStartDateLabel() {
        StringBuilder s = new StringBuilder();

        try {
            if (getStart() != 0) {
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm", Locale.getDefault());
                s.append(formatter.format(getStart()));
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
        }

        return s.toString();
    }

    public String getDescription() {
        return description;
    }

    // The millisecond span is narrowed to int, so spans above about 24.8 days wrap.
    public int getDuration() {
        return (int) (finish - start);
    }

    // Truncates to whole seconds and splits without hours: 125500 ms gives 125 s, shown as "2m
    // 5s".
    public String getDurationText() {
        int duration = getDuration() / 1000;
        int minutes = (duration / 60);
        int seconds = duration % 60;
        return minutes + "m " + seconds + "s";
    }

    public long getFinish() {
        return finish;
    }

    // Time since creation. If createdDate cannot be parsed, finish is used as the reference time
    // instead.
    public String getTimeAgo() {
        long currentTime = new Date().getTime();
        long videoTime = 0;

        try {
            videoTime = getCreatedDateTime().getTime();
        } catch (Exception e) {
            currentTime = new Date().getTime();
            videoTime = finish;
        }

        return TimeUtils.formatElapsedTime(currentTime - videoTime);
    }

    public int getId() {
        return id;
    }

    // Returns an empty string instead of null when no camera is attached.
    public String getCameraName() {
        return getMyCamera() != null ? getMyCamera().getTitle() : "";
    }

    public String getShot() {
        return shot;
    }

    public String getShotUrl() {
        return shotUrl;
    }

    public long getStart() {
        return start;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getTypeVideo() {
        if (Utils.validateStringEmpty(typeVideo)) {
            typeVideo = "";
        }
        return typeVideo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }


    public boolean isItemList() {
        return itemList;
    }

    public void setMyCamera(VideoCamera myCamera) {
        this.myCamera = myCamera;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemList(boolean itemList) {
        this.itemList = itemList;
    }

    public void setShot(String shot) {
        this.shot = shot;
    }

    public void setShotUrl(String shotUrl) {
        this.shotUrl = shotUrl;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTypeVideo(String typeVideo) {
        this.typeVideo = typeVideo;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_video_big;
    }
}
