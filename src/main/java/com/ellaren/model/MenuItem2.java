/*
 * Describes one row of a settings-style menu: an option id, a title, an optional subtitle, a badge
 * count, an arbitrary payload and flags for visibility, clicking, checking and an on/off switch.
 * The constructor chosen sets the row kind: a plain text row with a subtitle, a switch row with or
 * without an explicit visibility, or a row with on and checked states whose switchable flag is
 * false. After construction the setters adjust title, subtitle, badge, payload, visibility,
 * clickability and on state.
 */
package com.ellaren.model;

public class MenuItem2 {
    private int optionId;
    private String title;
    private String subtitle;
    private int badgeCount;
    /**
     * Untyped, so whoever reads it must cast it back to the type that was passed to setPayload.
     */
    private Object payload;
    private boolean visible;
    private boolean checked;
    private boolean enabled;
    private boolean switchable;
    private boolean clickable;
    private boolean on;

    /**
     * Leaves every flag false, optionId 0 and the strings null, so the item stays hidden until
     * setVisible(true) is called.
     */
    public MenuItem2() {}

    public int getOptionId() {
        return optionId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isOn() {
        return on;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public MenuItem2(int optionId, String title, String subtitle, boolean isClickable) {
        this.optionId = optionId;
        this.title = title;
        this.subtitle = subtitle;
        this.clickable = isClickable;

        this.visible = true;
        this.enabled = false;
        this.checked = false;
        this.switchable = false;
    }

    /**
     * Switch row with no subtitle; Java picks this overload over the subtitle constructor because
     * the third argument is a boolean rather than a String.
     */
    public MenuItem2(int optionId, String title, boolean isOn, boolean isClickable) {
        this.optionId = optionId;
        this.title = title;
        this.on = isOn;
        this.switchable = true;

        this.visible = true;
        this.enabled = false;
        this.checked = false;
        this.clickable = isClickable;
    }

    public MenuItem2(int optionId, String title, boolean isOn, boolean isVisible, boolean isClickable) {
        this.optionId = optionId;
        this.title = title;
        this.on = isOn;
        this.switchable = true;
        this.visible = isVisible;
        this.enabled = false;
        this.checked = false;
        this.clickable = isClickable;
    }

    /**
     * The only constructor that sets checked, which has no setter; it also marks the row as not
     * switchable even though isOn is stored.
     */
    public MenuItem2(int optionId, String title, boolean isOn, boolean isVisible, boolean isChecked, boolean isClickable) {
        this.optionId = optionId;
        this.title = title;
        this.on = isOn;
        this.switchable = false;
        this.visible = isVisible;
        this.enabled = false;
        this.checked = isChecked;
        this.clickable = isClickable;
    }
}
