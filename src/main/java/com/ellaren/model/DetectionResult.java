/*
 * Carries detection boxes as a list in a Serializable object. Each box holds four edges as doubles
 * behind plain getters and setters, with no check on their range or on left not exceeding right.
 */
package com.ellaren.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One result of an object detection: the boxes found, with edges given as fractions (0 to 1) of
 * the image size.
 */
public class DetectionResult implements Serializable {

    /**
     * Starts as an empty list, not null, but setBoxes can replace it with any list, null included.
     */
    private List<DetectionBox> boxes = new ArrayList<>();

    public List<DetectionBox> getBoxes() {
        return boxes;
    }

    public void setBoxes(List<DetectionBox> boxes) {
        this.boxes = boxes;
    }

    /**
     * Static, so a box can be built without a DetectionResult. It must stay Serializable for the
     * enclosing result to serialize.
     */
    public static class DetectionBox implements Serializable {
        private double left;
        private double top;
        private double right;
        private double bottom;

        public double getLeft() {
            return left;
        }

        public void setLeft(double left) {
            this.left = left;
        }

        public double getTop() {
            return top;
        }

        public void setTop(double top) {
            this.top = top;
        }

        public double getRight() {
            return right;
        }

        public void setRight(double right) {
            this.right = right;
        }

        public double getBottom() {
            return bottom;
        }

        public void setBottom(double bottom) {
            this.bottom = bottom;
        }
    }
}
