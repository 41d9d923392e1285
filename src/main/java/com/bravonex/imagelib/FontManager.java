package com.bravonex.imagelib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bravonex.baselib.common.TheApplication;
import com.caverock.androidsvg.SVG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The text paths that a text can be laid along. Each path is an SVG file in the assets folder
 * "textpath" (name = file name without ".svg"), listed in name order.
 */
public class FontManager {
    static final String PATH_DIR = "textpath";

    private static volatile FontManager sInstance;

    private final Context context;
    private List<GTextPath> textPaths;

    private FontManager(Context context) {
        this.context = context;
    }

    public static FontManager getInstance() {
        if (sInstance == null) {
            synchronized (FontManager.class) {
                if (sInstance == null) {
                    sInstance = new FontManager(TheApplication.getAppContext());
                }
            }
        }
        return sInstance;
    }

    /** The text paths of the assets, loaded once; a file that does not parse is left out. */
    public synchronized List<GTextPath> getTextPaths() {
        if (textPaths == null) {
            textPaths = new ArrayList<>();
            AssetManager assets = context.getAssets();
            String[] files;
            try {
                files = assets.list(PATH_DIR);
            } catch (java.io.IOException e) {
                files = null;
            }
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    if (!file.endsWith(".svg")) {
                        continue;
                    }
                    try {
                        SVG svg = SVG.getFromAsset(assets, PATH_DIR + "/" + file);
                        textPaths.add(new GTextPath(file.substring(0, file.length() - 4), svg, svg));
                    } catch (Exception e) {
                        // not a readable SVG: not a path
                    }
                }
            }
        }
        return textPaths;
    }

    /**
     * The outline of the SVG as one Path, in the units of its view box: every shape the SVG draws,
     * in drawing order, through its transforms. An empty path for null.
     */
    public Path getPath(SVG svg) {
        Path result = new Path();
        if (svg == null) {
            return result;
        }
        RectF viewBox = svg.getDocumentViewBox();
        RectF viewPort = viewBox != null ? new RectF(0, 0, viewBox.width(), viewBox.height())
                : new RectF(0, 0, Math.max(1f, svg.getDocumentWidth()), Math.max(1f, svg.getDocumentHeight()));
        svg.renderToCanvas(new PathCollector(result), viewPort);
        return result;
    }

    /** The place (from 1) of the named path in getTextPaths, as the reports name it; null for an unknown name. */
    public static String getPathIndex(String name) {
        if (name == null) {
            return null;
        }
        List<GTextPath> paths = getInstance().getTextPaths();
        for (int i = 0; i < paths.size(); i++) {
            if (name.equals(paths.get(i).getName())) {
                return String.valueOf(i + 1);
            }
        }
        return null;
    }

    /** A canvas that draws nothing: it keeps the paths drawn on it (a filled and stroked shape once). */
    private static class PathCollector extends Canvas {
        private final Path result;
        private Path last;

        PathCollector(Path result) {
            this.result = result;
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            if (path == last) {
                return;
            }
            last = path;
            Path copy = new Path(path);
            Matrix matrix = getMatrix();
            if (matrix != null && !matrix.isIdentity()) {
                copy.transform(matrix);
            }
            result.addPath(copy);
        }
    }
}
