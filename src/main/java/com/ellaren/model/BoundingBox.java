/*
 * Integer rectangle that starts at all zeros or is parsed from a JSON string, with read-only
 * accessors.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;
import com.ellaren.util.SentryLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class BoundingBox implements Serializable {
    private int width;
    private int height;
    private int x;
    private int y;

    public BoundingBox() {
        width = 0;
        height = 0;
        x = 0;
        y = 0;
    }

    public BoundingBox (String sPosition) {
        loadPositions(sPosition);
    }

    /**
     * Each getInt throws on a missing or non-integer key, so parsing stops at that key. Fields
     * read before it keep their values, later ones stay 0, and a warning is logged instead of
     * thrown. A null parse result leaves all four at 0.
     */
    private void loadPositions (String sPosition) {
        try {
            JSONObject data = Utils.stringToJsonObject(sPosition);

            if (data != null) {
                x = data.getInt("x");
                y = data.getInt("y");
                width = data.getInt("width");
                height = data.getInt("height");
            }
        } catch (Exception e) {
            SentryLogger.captureWarning("error to get positions plate", e);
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
}
