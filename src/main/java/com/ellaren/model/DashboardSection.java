package com.ellaren.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A mosaic (dashboard) of the user: its title, layout type and the cameras shown in it.
 */
public class DashboardSection implements Serializable {

    private String title = "";
    private int type;
    private ArrayList<Camera2> cameras = new ArrayList<>();

    /**
     * The mosaic's name is its title.
     */
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Camera2> getCameras() {
        return cameras;
    }

    public void setCameras(ArrayList<Camera2> cameras) {
        this.cameras = cameras;
    }
}
