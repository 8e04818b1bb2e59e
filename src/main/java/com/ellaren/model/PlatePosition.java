/*
 * Reduces a JSON list of plate corner points to an axis-aligned box given as x, y, width and
 * height. The string constructor parses the points and sorts the x and y values separately. It
 * takes the smallest value on each axis as the origin and the spread between smallest and largest
 * as the size. Any parse error is logged as a warning and leaves the box at zeros.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;
import com.ellaren.util.SentryLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatePosition implements Serializable {
    private int width;
    private int height;
    private int x;
    private int y;

    public PlatePosition() {
        width = 0;
        height = 0;
        x = 0;
        y = 0;
    }

    // Builds the bounding box of the plate from its corner points.
    private void parsePositions(String positions) {
        List<Integer> xPositions  = new ArrayList<>();
        List<Integer> yPositions  = new ArrayList<>();

        try {
            JSONArray pointsPositions = Utils.stringToJsonArray(positions);
            // A null array counts as empty, so the method returns early with all four values still
            // at 0.
            int pointsLength = pointsPositions != null ? pointsPositions.length() : 0;

            for (int i = 0; i < pointsLength; i++) {
                // Each element must be an object with integer x and y keys; otherwise the catch
                // block below takes over before any field is set.
                JSONObject point = pointsPositions.getJSONObject(i);

                xPositions.add(point.getInt("x"));
                yPositions.add(point.getInt("y"));
            }

            if ((xPositions.size() == 0) || (yPositions.size() == 0)) {
                return;
            }

            // Example: points (10,20), (50,22), (48,60) and (12,58) give x 10, y 20, width 40 and
            // height 40.
            Collections.sort(xPositions);
            Collections.sort(yPositions);

            setX(xPositions.get(0));
            setY(yPositions.get(0));
            setWidth(Math.abs(xPositions.get(xPositions.size()-1) - getX()));
            setHeight(Math.abs(yPositions.get(xPositions.size()-1) - getY()));

        } catch (Exception ex) {
            SentryLogger.captureWarning("error to get positions plate", ex);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public PlatePosition(String positions) {
        parsePositions(positions);
    }
}
