package com.bravonex.imagelib;

import com.caverock.androidsvg.SVG;

/**
 * One path that a text can be laid along: its name, the picture the path list shows (svg) and the
 * drawing whose path the text follows (pathSvg).
 */
public class GTextPath {
    private final String name;
    private final SVG svg;
    private final SVG pathSvg;

    public GTextPath(String name, SVG svg, SVG pathSvg) {
        this.name = name;
        this.svg = svg;
        this.pathSvg = pathSvg;
    }

    public String getName() {
        return name;
    }

    public SVG getSvg() {
        return svg;
    }

    public SVG getPathSvg() {
        return pathSvg;
    }
}
