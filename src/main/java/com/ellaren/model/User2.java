/*
 * Represents the signed-in user both as one row of the ORMLite table user and as a Jackson-mapped
 * JSON object. It carries account data, a profile address, consent flags and push notification
 * switches, plus a foreign permissions row that is created and loaded along with the user.
 * getNickname never returns null. Name, email and phone fall back to an empty string when
 * Utils.validateStringEmpty flags them. getPermissions creates an empty SessionEntity on first
 * access.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Jackson ignores any userId property for this class.
 */
@JsonIgnoreProperties("userId")
@DatabaseTable(tableName = "user")
public class User2 extends app.database.Repository<User2> {

    /**
     * When left at 0, ORMLite generates the id on insert; a nonzero preset value is inserted as
     * given because allowGeneratedIdInsert is set. getId and getRecordId both return it.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id", canBeNull = false)
    public int id = 0;

    @DatabaseField(columnName = "facebook_id")
    public String facebookId;

    @DatabaseField(columnName = "name")
    @JsonProperty("name")
    public String name = "";

    @DatabaseField(columnName = "stream_name")
    public String streamName;

    @DatabaseField(columnName = "email")
    public String email = "";

    @DatabaseField(columnName = "phone")
    public String phone = "";

    /**
     * Stored as a foreign key. foreignAutoCreate inserts the SessionEntity when the user is
     * created if it has no id yet, and foreignAutoRefresh loads its fields whenever a user is
     * read.
     */
    @DatabaseField(columnName = "permissions", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @JsonProperty("permissions")
    public SessionEntity permissions;

    /**
     * Strings such as image, password, hash and token start as empty strings on a new instance,
     * but loading from JSON or from the table can still set them to null.
     */
    @DatabaseField(columnName = "image")
    public String image = "";

    @DatabaseField(columnName = "password")
    public String password = "";

    @DatabaseField(columnName = "hash")
    public String hash = "";

    @DatabaseField(columnName = "logged")
    public boolean logged;

    @DatabaseField(columnName = "confirmedEmail")
    @JsonProperty("confirmedEmail")
    public boolean confirmedEmail;

    /**
     * The field name differs from both its column and its JSON key, which are confirmedPhone; the
     * value is read and written under that key.
     */
    @DatabaseField(columnName = "confirmedPhone")
    @JsonProperty("confirmedPhone")
    public boolean isPhoneRegister;

    @DatabaseField(columnName = "from_facebook")
    public boolean fromFacebook;

    @DatabaseField(columnName = "isNpsSurveyAvailable")
    @JsonProperty("isNpsSurveyAvailable")
    public boolean npsSurveyAvailable;

    @DatabaseField(columnName = "firebaseAuth")
    public String firebaseAuth;

    @DatabaseField(columnName = "token")
    @JsonProperty("token")
    public String token = "";

    /**
     * The JSON key and column are didAcceptUseTerms, while the accessors are isAcceptUseTerms and
     * setAcceptUseTerms.
     */
    @DatabaseField(columnName = "didAcceptUseTerms")
    @JsonProperty("didAcceptUseTerms")
    public boolean acceptUseTerms;

    @DatabaseField(columnName = "allowSendLocation")
    @JsonProperty("allowSendLocation")
    public boolean allowSendLocation;

    @DatabaseField(columnName = "cpf")
    @JsonProperty("cpf")
    public String cpf;

    @DatabaseField(columnName = "rg")
    @JsonProperty("rg")
    public String rg;

    @DatabaseField(columnName = "street")
    @JsonProperty("street")
    public String street;

    @DatabaseField(columnName = "streetNumber")
    @JsonProperty("streetNumber")
    public int streetNumber;

    @DatabaseField(columnName = "complement")
    @JsonProperty("complement")
    public String complement;

    @DatabaseField(columnName = "district")
    @JsonProperty("district")
    public String district;

    @DatabaseField(columnName = "cep")
    @JsonProperty("cep")
    public String cep;

    @DatabaseField(columnName = "city")
    @JsonProperty("city")
    public String city;

    @DatabaseField(columnName = "state")
    @JsonProperty("state")
    public String state;

    @DatabaseField(columnName = "pushStatus")
    @JsonProperty(value = "pushStatus")
    public boolean pushStatus;

    @DatabaseField(columnName = "pushMovement")
    @JsonProperty(value = "pushMovement")
    public boolean pushMovement;

    @DatabaseField(columnName = "pushPanic")
    @JsonProperty(value = "pushPanic")
    public boolean pushPanic;

    @DatabaseField(columnName = "pushChat")
    @JsonProperty(value = "pushChat")
    public boolean pushChat;

    /**
     * The JSON key and column are pushAll, while the field and its accessors use pushAllEnable.
     */
    @DatabaseField(columnName = "pushAll")
    @JsonProperty(value = "pushAll")
    public boolean pushAllEnable;

    @DatabaseField(columnName = "pushNeural")
    @JsonProperty(value = "pushNeural")
    public boolean pushNeural;

    @DatabaseField(columnName = "nickname")
    public String nickname;
    public User2() {
        super(User2.class);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirebaseAuth(String firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNpsSurveyAvailable(boolean npsSurveyAvailable) {
        this.npsSurveyAvailable = npsSurveyAvailable;
    }

    public void setPermissions(SessionEntity permissions) {
        this.permissions = permissions;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPushAllEnable(boolean pushAllEnable) {
        this.pushAllEnable = pushAllEnable;
    }

    public void setPushChat(boolean pushChat) {
        this.pushChat = pushChat;
    }

    public void setPushMovement(boolean pushMovement) {
        this.pushMovement = pushMovement;
    }

    public void setPushNeural(boolean pushNeural) {
        this.pushNeural = pushNeural;
    }

    public void setPushPanic(boolean pushPanic) {
        this.pushPanic = pushPanic;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCep() {
        return cep;
    }

    public String getCity() {
        return city;
    }

    public String getComplement() {
        return complement;
    }

    public String getCpf() {
        return cpf;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Returns the stored email unless Utils.validateStringEmpty flags it, in which case an empty
     * string is returned.
     */
    public String getEmail() {
        return !Utils.validateStringEmpty(email) ? email : "";
    }

    public String getFirebaseAuth() {
        return firebaseAuth;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }


    public String getName() {
        return !Utils.validateStringEmpty(name) ? name : "";
    }

    /**
     * Unlike name, email and phone, only null is mapped to an empty string here; any other value
     * is returned unchanged.
     */
    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    /**
     * Creates and keeps an empty SessionEntity when none is set, so the result is never null and
     * later calls return the same instance. This call does not save the new object to the
     * database.
     */
    public SessionEntity getPermissions() {
        if (permissions == null) {
            this.permissions = new SessionEntity();
        }
        return permissions;
    }

    public String getPhone() {
        return !Utils.validateStringEmpty(phone) ? phone : "";
    }

    /**
     * Returns the same value as getId.
     */
    public int getRecordId() {
        return id;
    }


    public String getRg() {
        return rg;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    /**
     * An int column, so a missing number reads as 0.
     */
    public int getStreetNumber() {
        return streetNumber;
    }

    public String getToken() {
        return token;
    }

    public boolean isAcceptUseTerms() {
        return acceptUseTerms;
    }

    public boolean isAllowSendLocation() {
        return allowSendLocation;
    }

    public boolean isConfirmedEmail() {
        return confirmedEmail;
    }

    public boolean isFromFacebook() {
        return this.fromFacebook;
    }

    public boolean isNpsSurveyAvailable() {
        return npsSurveyAvailable;
    }

    public boolean isPushAllEnable() {
        return pushAllEnable;
    }

    public boolean isPushChat() {
        return pushChat;
    }

    public boolean isPushMovement() {
        return pushMovement;
    }

    public boolean isPushNeural() {
        return pushNeural;
    }

    public boolean isPushPanic() {
        return pushPanic;
    }

    public boolean isPushStatus() {
        return pushStatus;
    }

    public void setAcceptUseTerms(boolean acceptUseTerms) {
        this.acceptUseTerms = acceptUseTerms;
    }

    public void setAllowSendLocation(boolean allowSendLocation) {
        this.allowSendLocation = allowSendLocation;
    }

    public void setConfirmedEmail(boolean confirmedEmail) {
        this.confirmedEmail = confirmedEmail;
    }
}
