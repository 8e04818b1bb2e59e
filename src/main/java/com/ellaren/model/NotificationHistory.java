/*
 * Maps one notification history record from JSON, using Jackson keys such as RowKey and Body, and
 * to the ORMLite table notification_history. Fields with @DatabaseField are persisted.
 * PlatePosition and CarPosition lack it, so they exist only in memory as Jackson tree nodes, and
 * their getters expose them as JSON text. The body column holds a JSON array of strings, which
 * parseBodyArray turns into a Java array.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

@DatabaseTable(tableName = "notification_history")
public class NotificationHistory extends app.database.Repository<NotificationHistory> {

    public NotificationHistory() {
        super(NotificationHistory.class);
    }

    public String getBody() {
        return body;
    }

    /**
     * Parses body as a JSON array and returns its elements in order. Every non-null element must
     * be a JSON string for the cast to succeed, and malformed text throws JSONException.
     */
    public String[] parseBodyArray() throws JSONException {
        JSONArray array = new JSONArray(getBody());
        String[] results = new String[array.length()];

        for (int i = 0; i < array.length(); i++) {
            // JSONObject.NULL equals null, so JSON nulls become empty strings
            results[i] = !array.get(i).equals(null) ? (String) array.get(i) : "";
        }

        return results;
    }

    @DatabaseField
    @JsonProperty(value = "RowKey")
    public String rowKey;

    @DatabaseField
    @JsonProperty(value = "BodyKey")
    public String bodyKey;

    @JsonProperty(value = "Body")
    @DatabaseField
    public String body;

    @JsonProperty(value = "CameraId")
    @DatabaseField
    public int cameraId;

    @JsonProperty(value = "PlatePosition")
    public ArrayNode PlatePosition;

    @JsonProperty(value = "CarPosition")
    public ObjectNode CarPosition;

    @DatabaseField
    @JsonProperty(value = "Date")
    public Date historyDate;

    /**
     * Returns an empty string rather than null when no car position was received.
     */
    public String getCarPositionJson() {
        return CarPosition != null ? CarPosition.toString() : "";
    }

    @JsonProperty(value = "Image")
    @DatabaseField
    public String ImageUrl;

    @JsonProperty(value = "NotificationType")
    @DatabaseField
    public String notificationType;

    @JsonProperty(value = "PartitionKey")
    @DatabaseField
    public String partitionKey;

    public String getRowKey() {
        return rowKey;
    }

    public Date getHistoryDate() {
        return historyDate;
    }

    @JsonProperty(value = "TitleKey")
    @DatabaseField
    public String titleKey;

    public String getTitleKey() {
        return titleKey;
    }

    @JsonProperty(value = "UserId")
    @DatabaseField
    public int userId;

    @JsonProperty(value = "Timestamp")
    @DatabaseField
    public Date timesTamp;

    /**
     * ORMLite generates the _id value on insert when it is left at 0, while allowGeneratedIdInsert
     * lets a preset id be inserted as is.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id", canBeNull = false)
    public int id;

    @JsonProperty(value = "Read")
    @DatabaseField()
    public boolean read;

    public String getNotificationType() {
        return notificationType;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getBodyKey() {
        return bodyKey;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getPlatePositionJson() {
        return PlatePosition != null ? PlatePosition.toString() : "";
    }

    public String getImageUrl() {
        return ImageUrl;
    }
}
