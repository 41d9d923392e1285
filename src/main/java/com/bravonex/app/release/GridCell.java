package com.bravonex.app.release;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of one grid cell, in percent of the grid: the outer corner points, the inner points
 * (after the spacing) and the cell's share of the grid's width and height.
 */
public class GridCell {
    public String id;
    public List<PointF> outerPoints = new ArrayList<>();
    public List<PointF> innerPoints = new ArrayList<>();
    public float widthPercent;
    public float heightPercent;
}
