/*
 * Keeps a camera's switches as nullable Booleans, so each has three states: on, off or unset. The
 * get methods return the raw value, null included. The is methods read null as off, and every
 * setter stores a non-null value, so a switch never returns to unset. The Push methods only
 * delegate to the movement and neural pairs.
 */
package com.ellaren.model;

/**
 * Push notification switches of one camera (JSON keys all, panic, status, movement, neural). A
 * switch never set stays null, so a save sends only the switches that were set and the server
 * keeps the others.
 */
public class CameraNotificationSettings {

    /**
     * Id of the camera these switches belong to; 0 until set.
     */
    private int id;
    private Boolean all;
    private Boolean panic;
    private Boolean status;
    private Boolean movement;
    private Boolean neural;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns null for a switch that was never set. isGlobalEnabled gives a plain on or off
     * instead.
     */
    public Boolean getAll() {
        return all;
    }

    public Boolean getPanic() {
        return panic;
    }

    public Boolean getStatus() {
        return status;
    }

    public Boolean getMovement() {
        return movement;
    }

    public Boolean getNeural() {
        return neural;
    }

    public boolean isGlobalEnabled() {
        // Boolean.TRUE.equals avoids unboxing a null, so an unset switch reads false instead of
        // throwing.
        return Boolean.TRUE.equals(all);
    }

    public void setGlobalEnabled(boolean enabled) {
        this.all = enabled;
    }

    public boolean isMovementEnabled() {
        return Boolean.TRUE.equals(movement);
    }

    public void setMovementEnabled(boolean enabled) {
        this.movement = enabled;
    }

    public boolean isStatusEnabled() {
        return Boolean.TRUE.equals(status);
    }

    public void setStatusEnabled(boolean enabled) {
        this.status = enabled;
    }

    public boolean isPanicEnabled() {
        return Boolean.TRUE.equals(panic);
    }

    public void setPanicEnabled(boolean enabled) {
        this.panic = enabled;
    }

    public boolean isNeuralEnabled() {
        return Boolean.TRUE.equals(neural);
    }

    public void setNeuralEnabled(boolean enabled) {
        this.neural = enabled;
    }

    public boolean isPushMovement() {
        // Reads the same field as isMovementEnabled; setPushMovement writes it.
        return isMovementEnabled();
    }

    public void setPushMovement(boolean pushMovement) {
        setMovementEnabled(pushMovement);
    }

    public boolean isPushNeural() {
        return isNeuralEnabled();
    }

    public void setPushNeural(boolean pushNeural) {
        setNeuralEnabled(pushNeural);
    }
}
