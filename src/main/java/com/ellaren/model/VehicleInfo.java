/*
 * Serializable holder for one detected vehicle: its type, image URL, plate text and description,
 * the movement-area detections, and a plate position and car box. The strings and the list start
 * non-null. platePosition and carPosition stay null until set.
 */
package com.ellaren.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VehicleInfo implements Serializable {

    String type = "";
    String imageUrl = "";

    String plate = "";
    String plateDescription = "";
    /**
     * Starts as an empty list. The setter replaces the reference, so passing null makes the getter
     * return null.
     */
    List<DetectionResult> movementArea = new ArrayList<>();
    PlatePosition platePosition;
    BoundingBox carPosition;

    public BoundingBox getCarPosition() {
        return carPosition;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<DetectionResult> getMovementArea() {
        return movementArea;
    }

    public String getPlate() {
        return plate;
    }

    public String getPlateDescription() {
        return plateDescription;
    }

    public PlatePosition getPlatePosition() {
        return platePosition;
    }

    public String getType() {
        return type;
    }

    /**
     * Setters store their arguments as given, so a null here replaces the starting value and
     * reaches readers unchanged.
     */
    public void setCarPosition(BoundingBox carPosition) {
        this.carPosition = carPosition;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMovementArea(List<DetectionResult> movementArea) {
        this.movementArea = movementArea;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setPlateDescription(String plateDescription) {
        this.plateDescription = plateDescription;
    }

    public void setPlatePosition(PlatePosition platePosition) {
        this.platePosition = platePosition;
    }

    public void setType(String type) {
        this.type = type;
    }
}
