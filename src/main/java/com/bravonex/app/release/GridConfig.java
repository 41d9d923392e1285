package com.bravonex.app.release;

/**
 * Editor settings a save hands through to its GridRenderer.
 */
public class GridConfig {
}
