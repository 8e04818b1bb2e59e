package com.ellaren.ui.view.sheet;

/** Corner radius (px) and elevation (dp) of a sheet view; BaseSheetView.applyStyle applies them. */
public class SheetStyle {

    private double radius;
    private double elevation;

    public void setRadius(double radiusPixels) {
        this.radius = radiusPixels;
    }

    public void setElevation(double elevationDp) {
        this.elevation = elevationDp;
    }

    public double getRadius() {
        return radius;
    }

    public double getElevation() {
        return elevation;
    }
}
