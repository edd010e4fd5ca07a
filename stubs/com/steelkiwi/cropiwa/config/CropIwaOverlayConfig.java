/* Stand-in for CropIwa's com.steelkiwi.cropiwa.config.CropIwaOverlayConfig (com.steelkiwi:cropiwa is not served):
   the crop frame's look and aspect ratio; apply() tells the listeners (the view and its shape painter). */
package com.steelkiwi.cropiwa.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.ui.ResourceHelper;
import app.ui3.AspectRatio;
import ir.sellario.cryptowake2.R;

/**
 * Holds the crop frame's colors, stroke widths, grid and dynamic-crop flags and aspect ratio;
 * createDefault takes border and overlay colors and stroke width from resources, reuses the border
 * color for corners and grid, and triples the border width for corners (2 px gives 6). Setters
 * only change fields: listeners hear nothing until apply(), which loops over a copy so a listener
 * added during the loop causes no error.
 */
public class CropIwaOverlayConfig {
    private int borderColor;
    private int cornerColor;
    private int gridColor;
    private int overlayColor;
    private int borderStrokeWidth;
    private int cornerStrokeWidth;
    private int gridStrokeWidth;
    private boolean shouldDrawGrid = true;
    private boolean dynamicCrop = true;
    private AspectRatio aspectRatio = AspectRatio.UNSET;
    private final List<ConfigChangeListener> listeners = new ArrayList<>();

    public static CropIwaOverlayConfig createDefault(Context context) {
        ResourceHelper res = new ResourceHelper(context);
        CropIwaOverlayConfig config = new CropIwaOverlayConfig();
        config.borderColor = res.getColor(R.color.cropiwa_default_border_color);
        config.cornerColor = config.borderColor;
        config.gridColor = config.borderColor;
        config.overlayColor = res.getColor(R.color.cropiwa_default_overlay_color);
        config.borderStrokeWidth = res.getDimenPixels(R.dimen.cropiwa_default_stroke_width);
        config.cornerStrokeWidth = config.borderStrokeWidth * 3;
        config.gridStrokeWidth = config.borderStrokeWidth;
        return config;
    }

    public void addConfigChangeListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    public void apply() {
        for (ConfigChangeListener listener : new ArrayList<>(listeners)) listener.onConfigChanged();
    }

    public CropIwaOverlayConfig setDynamicCrop(boolean dynamicCrop) {
        this.dynamicCrop = dynamicCrop;
        return this;
    }

    public CropIwaOverlayConfig setShouldDrawGrid(boolean shouldDrawGrid) {
        this.shouldDrawGrid = shouldDrawGrid;
        return this;
    }

    public CropIwaOverlayConfig setCornerStrokeWidth(int width) {
        this.cornerStrokeWidth = width;
        return this;
    }

    public CropIwaOverlayConfig setAspectRatio(AspectRatio ratio) {
        this.aspectRatio = ratio;
        return this;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public boolean shouldDrawGrid() {
        return shouldDrawGrid;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public int getBorderStrokeWidth() {
        return borderStrokeWidth;
    }

    public int getCornerStrokeWidth() {
        return cornerStrokeWidth;
    }

    public int getGridStrokeWidth() {
        return gridStrokeWidth;
    }
}
