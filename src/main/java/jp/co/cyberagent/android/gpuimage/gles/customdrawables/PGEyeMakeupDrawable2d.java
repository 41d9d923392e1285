/*
 * Builds and refreshes a 44-triangle textured mesh over one eye region from the face key points it
 * is given. Each mesh corner is an id: ids up to 1000 index the key point array directly, and
 * larger ids name points that KeyPointsConverter derives on every update from perpendicular
 * projections, even splits of straight segments and SplineInterpolator curves through the lid
 * points. updateVertexAndTextureArray walks one of the two id tables, turns each converted point
 * into clip coordinates and takes a fixed texture coordinate for the same id. The base class hooks
 * then load those arrays into float buffers drawn as GL_TRIANGLES. The TYPE fixed at construction
 * picks both the table and the y-axis convention, and the image and display aspect ratios decide
 * whether points are squeezed toward the centre.
 */
package jp.co.cyberagent.android.gpuimage.gles.customdrawables;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.bravonex.baselib.config.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.gles.GlUtil;
import jp.co.cyberagent.android.gpuimage.gles.PGCustomizableDrawable2d;

public class PGEyeMakeupDrawable2d extends PGCustomizableDrawable2d {

    private static final boolean VERTEX_DEBUG = false;
    private static final boolean TEXTURE_DEBUG = false;

    // Indices above this value refer to computed points instead of face key points
    private static final int CUSTOM_EYE_POINT_START = 1000;

    /**
     * Computed-point ids for the left table, all above 1000 so convert routes them to mMap; the
     * right-side ids below mirror these from 1101 on, so the two sets never share a key in mMap or
     * TEXTURE_COORD_MAP.
     */
    private static final int EYE_POINT_LEFT_OUTER_EYEBROW_PROJECTION = 1001;
    private static final int EYE_POINT_LEFT_2ND_NOSE_PROJECTION = 1002;
    private static final int EYE_POINT_LEFT_LOWER_INTERPOLATE_1 = 1003;
    private static final int EYE_POINT_LEFT_LOWER_INTERPOLATE_2 = 1004;
    private static final int EYE_POINT_LEFT_LOWER_INTERPOLATE_3 = 1005;
    private static final int EYE_POINT_LEFT_LOWER_INTERPOLATE_4 = 1006;
    private static final int EYE_POINT_LEFT_EYEBROW_INTERPOLATE_1 = 1007;
    private static final int EYE_POINT_LEFT_EYEBROW_INTERPOLATE_2 = 1008;
    private static final int EYE_POINT_LEFT_EYEBROW_INTERPOLATE_3 = 1009;
    private static final int EYE_POINT_LEFT_EYEBROW_INTERPOLATE_4 = 1010;
    private static final int EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1 = 1011;
    private static final int EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2 = 1012;
    private static final int EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3 = 1013;
    private static final int EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4 = 1014;
    private static final int EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_1 = 1015;
    private static final int EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_2 = 1016;
    private static final int EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_3 = 1017;
    private static final int EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_4 = 1018;
    /**
     * Filled from the lower spline at fraction 0.5 of the span from control 0 to control 2,
     * between LOWER_EYE_INTERPOLATE_1 at 0.25 and LOWER_EYE_INTERPOLATE_2 at 0.75.
     */
    private static final int EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70 = 1019;

    private static final int EYE_POINT_RIGHT_OUTER_EYEBROW_PROJECTION = 1101;
    private static final int EYE_POINT_RIGHT_2ND_NOSE_PROJECTION = 1102;
    private static final int EYE_POINT_RIGHT_LOWER_INTERPOLATE_1 = 1103;
    private static final int EYE_POINT_RIGHT_LOWER_INTERPOLATE_2 = 1104;
    private static final int EYE_POINT_RIGHT_LOWER_INTERPOLATE_3 = 1105;
    private static final int EYE_POINT_RIGHT_LOWER_INTERPOLATE_4 = 1106;
    private static final int EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_1 = 1107;
    private static final int EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_2 = 1108;
    private static final int EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_3 = 1109;
    private static final int EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_4 = 1110;
    private static final int EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1 = 1111;
    private static final int EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2 = 1112;
    private static final int EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3 = 1113;
    private static final int EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4 = 1114;
    private static final int EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_1 = 1115;
    private static final int EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_2 = 1116;
    private static final int EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_3 = 1117;
    private static final int EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_4 = 1118;
    /**
     * Right-side counterpart of EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70, filled the same
     * way from the right lower spline.
     */
    private static final int EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67 = 1119;

    /**
     * Twelve key point numbers per side, read by position rather than value. Positions 1 and 7 end
     * both lid splines, 3, 4 and 5 are the upper spline's inner controls and 10, 9 and 8 the lower
     * spline's, 2 and 6 bound the segment split into EYEBROW points, 6 is also projected onto the
     * 1–7 line, 11 starts the segment split into LOWER points, and 0 appears only as a mesh
     * corner. The highest number here, 81, means the key point array needs at least 82 entries.
     */
    private static int[] mMappingTableLeft = {79, 58, 38, 59, 75, 60, 42, 61, 62, 76, 63, 81};
    /**
     * Same positional roles as the left table; its highest number, 80, needs a key point array of
     * at least 81 entries whenever this table is in use.
     */
    private static int[] mMappingTableRight = {78, 55, 37, 54, 72, 53, 33, 52, 57, 73, 56, 80};

    /**
     * Every three consecutive entries form one triangle: 44 triangles, 132 ids, covering 30
     * distinct points (11 key points and 19 computed ones). The first 15 triangles lie between the
     * upper-spline points and the EYEBROW points, the next 14 between the two splines, and the
     * last 15 between the lower-spline points and the LOWER and 2ND_NOSE points. This table's
     * length also sizes both output arrays, so the right table must keep the same length.
     */
    private static final int[] LEFT_EYE_MAKEUP_VERTEX_ARRAY = {
            mMappingTableLeft[0], mMappingTableLeft[1], mMappingTableLeft[2],
            mMappingTableLeft[1], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1, mMappingTableLeft[2],
            EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_1, mMappingTableLeft[2],
            EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1, mMappingTableLeft[3], EYE_POINT_LEFT_EYEBROW_INTERPOLATE_1,
            mMappingTableLeft[3], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_1,
            EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_2, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_1,
            EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2, mMappingTableLeft[4], EYE_POINT_LEFT_EYEBROW_INTERPOLATE_2,
            mMappingTableLeft[4], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_2,
            EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_3, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_2,
            EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3, mMappingTableLeft[5], EYE_POINT_LEFT_EYEBROW_INTERPOLATE_3,
            mMappingTableLeft[5], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_3,
            EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_4, EYE_POINT_LEFT_EYEBROW_INTERPOLATE_3,
            EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4, mMappingTableLeft[7], EYE_POINT_LEFT_EYEBROW_INTERPOLATE_4,
            mMappingTableLeft[7], mMappingTableLeft[6], EYE_POINT_LEFT_EYEBROW_INTERPOLATE_4,
            mMappingTableLeft[7], EYE_POINT_LEFT_OUTER_EYEBROW_PROJECTION, mMappingTableLeft[6],
            mMappingTableLeft[1], EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_1, EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1,
            EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_1, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70, EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1,
            EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70, mMappingTableLeft[3], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1,
            EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_2, mMappingTableLeft[3],
            EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_2, EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2, mMappingTableLeft[3],
            EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_2, mMappingTableLeft[9], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2,
            mMappingTableLeft[9], mMappingTableLeft[4], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2,
            mMappingTableLeft[9], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3, mMappingTableLeft[4],
            mMappingTableLeft[9], EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_3, EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3,
            EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_3, mMappingTableLeft[5], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3,
            EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_3, mMappingTableLeft[8], mMappingTableLeft[5],
            mMappingTableLeft[8], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4, mMappingTableLeft[5],
            mMappingTableLeft[8], EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_4, EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4,
            EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_4, mMappingTableLeft[7], EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4,
            mMappingTableLeft[11], mMappingTableLeft[1], mMappingTableLeft[0],
            mMappingTableLeft[11], EYE_POINT_LEFT_LOWER_INTERPOLATE_1, mMappingTableLeft[1],
            EYE_POINT_LEFT_LOWER_INTERPOLATE_1, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_1, mMappingTableLeft[1],
            EYE_POINT_LEFT_LOWER_INTERPOLATE_1, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_1,
            EYE_POINT_LEFT_LOWER_INTERPOLATE_1, EYE_POINT_LEFT_LOWER_INTERPOLATE_2, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70,
            EYE_POINT_LEFT_LOWER_INTERPOLATE_2, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_2, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70,
            EYE_POINT_LEFT_LOWER_INTERPOLATE_2, mMappingTableLeft[9], EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_2,
            EYE_POINT_LEFT_LOWER_INTERPOLATE_2, EYE_POINT_LEFT_LOWER_INTERPOLATE_3, mMappingTableLeft[9],
            EYE_POINT_LEFT_LOWER_INTERPOLATE_3, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_3, mMappingTableLeft[9],
            EYE_POINT_LEFT_LOWER_INTERPOLATE_3, mMappingTableLeft[8], EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_3,
            EYE_POINT_LEFT_LOWER_INTERPOLATE_3, EYE_POINT_LEFT_LOWER_INTERPOLATE_4, mMappingTableLeft[8],
            EYE_POINT_LEFT_LOWER_INTERPOLATE_4, EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_4, mMappingTableLeft[8],
            EYE_POINT_LEFT_LOWER_INTERPOLATE_4, mMappingTableLeft[7], EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_4,
            EYE_POINT_LEFT_LOWER_INTERPOLATE_4, EYE_POINT_LEFT_2ND_NOSE_PROJECTION, mMappingTableLeft[7],
            EYE_POINT_LEFT_2ND_NOSE_PROJECTION, EYE_POINT_LEFT_OUTER_EYEBROW_PROJECTION, mMappingTableLeft[7],
    };

    /**
     * Each entry swaps the left table's entry in the same position for its right-side counterpart,
     * so the i-th triangle plays the same role on both sides.
     */
    private static final int[] RIGHT_EYE_MAKEUP_VERTEX_ARRAY = {
            mMappingTableRight[0], mMappingTableRight[1], mMappingTableRight[2],
            mMappingTableRight[1], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1, mMappingTableRight[2],
            EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_1, mMappingTableRight[2],
            EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1, mMappingTableRight[3], EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_1,
            mMappingTableRight[3], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_1,
            EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_2, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_1,
            EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2, mMappingTableRight[4], EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_2,
            mMappingTableRight[4], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_2,
            EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_3, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_2,
            EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3, mMappingTableRight[5], EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_3,
            mMappingTableRight[5], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_3,
            EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_4, EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_3,
            EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4, mMappingTableRight[7], EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_4,
            mMappingTableRight[7], mMappingTableRight[6], EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_4,
            mMappingTableRight[7], EYE_POINT_RIGHT_OUTER_EYEBROW_PROJECTION, mMappingTableRight[6],
            mMappingTableRight[1], EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_1, EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1,
            EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_1, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67, EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1,
            EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67, mMappingTableRight[3], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1,
            EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_2, mMappingTableRight[3],
            EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_2, EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2, mMappingTableRight[3],
            EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_2, mMappingTableRight[9], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2,
            mMappingTableRight[9], mMappingTableRight[4], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2,
            mMappingTableRight[9], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3, mMappingTableRight[4],
            mMappingTableRight[9], EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_3, EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3,
            EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_3, mMappingTableRight[5], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3,
            EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_3, mMappingTableRight[8], mMappingTableRight[5],
            mMappingTableRight[8], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4, mMappingTableRight[5],
            mMappingTableRight[8], EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_4, EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4,
            EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_4, mMappingTableRight[7], EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4,
            mMappingTableRight[11], mMappingTableRight[1], mMappingTableRight[0],
            mMappingTableRight[11], EYE_POINT_RIGHT_LOWER_INTERPOLATE_1, mMappingTableRight[1],
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_1, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_1, mMappingTableRight[1],
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_1, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_1,
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_1, EYE_POINT_RIGHT_LOWER_INTERPOLATE_2, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67,
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_2, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_2, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67,
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_2, mMappingTableRight[9], EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_2,
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_2, EYE_POINT_RIGHT_LOWER_INTERPOLATE_3, mMappingTableRight[9],
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_3, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_3, mMappingTableRight[9],
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_3, mMappingTableRight[8], EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_3,
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_3, EYE_POINT_RIGHT_LOWER_INTERPOLATE_4, mMappingTableRight[8],
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_4, EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_4, mMappingTableRight[8],
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_4, mMappingTableRight[7], EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_4,
            EYE_POINT_RIGHT_LOWER_INTERPOLATE_4, EYE_POINT_RIGHT_2ND_NOSE_PROJECTION, mMappingTableRight[7],
            EYE_POINT_RIGHT_2ND_NOSE_PROJECTION, EYE_POINT_RIGHT_OUTER_EYEBROW_PROJECTION, mMappingTableRight[7],
    };

    /**
     * Keyed by the same ids that appear in the two tables, so one lookup per mesh corner gives its
     * texture coordinate; each side contributes 30 entries, one per distinct id in its table.
     */
    private static final Map<Integer, PointF> TEXTURE_COORD_MAP = new HashMap<>();

    // Fixed texture coordinates of every key point and computed point, the same for both eyes
    static {
        TEXTURE_COORD_MAP.put(mMappingTableLeft[1], new PointF(0.27988946f, 0.4339994f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3, new PointF(0.56339216f, 0.50446284f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_EYEBROW_INTERPOLATE_1, new PointF(0.381117f, 0.7011589f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_INTERPOLATE_3, new PointF(0.6348283f, 0.22563004f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[5], new PointF(0.62678456f, 0.5015621f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[8], new PointF(0.62954473f, 0.42453754f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_3, new PointF(0.5593337f, 0.4121735f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[6], new PointF(0.8639231f, 0.69652355f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_INTERPOLATE_1, new PointF(0.3319373f, 0.20416176f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[11], new PointF(0.18049204f, 0.1934273f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_4, new PointF(0.67834044f, 0.44307053f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_2ND_NOSE_PROJECTION, new PointF(0.93771935f, 0.24709845f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_2, new PointF(0.43848717f, 0.40001965f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_EYEBROW_INTERPOLATE_2, new PointF(0.5018184f, 0.6999999f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[3], new PointF(0.39020514f, 0.4823272f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_INTERPOLATE_4, new PointF(0.7862737f, 0.23636425f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[0], new PointF(0.100000024f, 0.41960096f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_EYEBROW_INTERPOLATE_3, new PointF(0.62251997f, 0.6988412f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_INTERPOLATE_2, new PointF(0.4833827f, 0.2148957f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[9], new PointF(0.48912227f, 0.4052664f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70, new PointF(0.3878522f, 0.40074205f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[2], new PointF(0.26041532f, 0.7023177f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_EYEBROW_INTERPOLATE_4, new PointF(0.7432215f, 0.69768226f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_1, new PointF(0.3338709f, 0.41506684f));
        // The upper spline's middle control sits at the texture centre.
        TEXTURE_COORD_MAP.put(mMappingTableLeft[4], new PointF(0.5f, 0.5f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_OUTER_EYEBROW_PROJECTION, new PointF(0.8998151f, 0.4779382f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1, new PointF(0.33504725f, 0.46006954f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4, new PointF(0.67696023f, 0.48621905f));
        TEXTURE_COORD_MAP.put(mMappingTableLeft[7], new PointF(0.72713614f, 0.4656992f));
        TEXTURE_COORD_MAP.put(EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2, new PointF(0.44510257f, 0.49416304f));

        // These keys never collide with the left-side keys above, because the two mapping tables
        // share no number and the computed ids differ by 100.
        TEXTURE_COORD_MAP.put(mMappingTableRight[1], new PointF(0.27988946f, 0.4339994f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3, new PointF(0.56339216f, 0.50446284f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_1, new PointF(0.381117f, 0.7011589f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_INTERPOLATE_3, new PointF(0.6348283f, 0.22563004f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[5], new PointF(0.62678456f, 0.5015621f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[8], new PointF(0.62954473f, 0.42453754f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_3, new PointF(0.5593337f, 0.4121735f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[6], new PointF(0.8639231f, 0.69652355f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_INTERPOLATE_1, new PointF(0.3319373f, 0.20416176f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[11], new PointF(0.18049204f, 0.1934273f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_4, new PointF(0.67834044f, 0.44307053f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_2ND_NOSE_PROJECTION, new PointF(0.93771935f, 0.24709845f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_2, new PointF(0.43848717f, 0.40001965f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_2, new PointF(0.5018184f, 0.6999999f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[3], new PointF(0.39020514f, 0.4823272f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_INTERPOLATE_4, new PointF(0.7862737f, 0.23636425f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[0], new PointF(0.100000024f, 0.41960096f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_3, new PointF(0.62251997f, 0.6988412f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_INTERPOLATE_2, new PointF(0.4833827f, 0.2148957f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[9], new PointF(0.48912227f, 0.4052664f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67, new PointF(0.3878522f, 0.40074205f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[2], new PointF(0.26041532f, 0.7023177f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_4, new PointF(0.7432215f, 0.69768226f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_1, new PointF(0.3338709f, 0.41506684f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[4], new PointF(0.5f, 0.5f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_OUTER_EYEBROW_PROJECTION, new PointF(0.8998151f, 0.4779382f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1, new PointF(0.33504725f, 0.46006954f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4, new PointF(0.67696023f, 0.48621905f));
        TEXTURE_COORD_MAP.put(mMappingTableRight[7], new PointF(0.72713614f, 0.4656992f));
        TEXTURE_COORD_MAP.put(EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2, new PointF(0.44510257f, 0.49416304f));
    }

    /**
     * Width over height of the image the key points come from, and of the display; convert
     * compares the two to decide whether to squeeze x or y toward the centre.
     */
    private float mImageRatio;
    private float mDisplayRatio;

    /**
     * Chooses the side and the y convention together: LEFT and STATIC_RIGHT use the right-side
     * table and ids, RIGHT and STATIC_LEFT the left-side ones. LEFT and RIGHT keep clip y in image
     * direction and flip texture y; the STATIC kinds flip clip y and keep texture y. UNKNOWN
     * leaves the mesh arrays untouched.
     */
    public enum TYPE {
        UNKNOWN,
        LEFT,
        RIGHT,
        STATIC_LEFT,
        STATIC_RIGHT
    }

    /**
     * Distinct ids of the chosen table, filled on the first getDebugVertexArray call and reused
     * after; as a HashSet its iteration order is not mesh order.
     */
    private final Set<Integer> VERTEX_COORD_SET = new HashSet<>();
    private TYPE mType;
    /**
     * Owns the derived points; its type is set once in the constructor to the same value as mType,
     * since both pick the table through matching switches.
     */
    private KeyPointsConverter mKeyPointsConverter;
    /**
     * Two floats per mesh corner, 264 in all: corner i writes slots 2i and 2i+1. Both arrays are
     * reused on every update, and a corner whose point is null keeps its previous values, zeros on
     * the first fill.
     */
    private float[] mEyeMakeupVertexArray;
    private float[] mEyeMakeupTextureArray;

    private float mDisplayWidth;
    private float mDisplayHeight;

    /**
     * Passes the image size as the display size, so both ratios are equal and convert returns key
     * points without aspect adjustment.
     */
    public PGEyeMakeupDrawable2d(TYPE type, PointF[] keypoints, float width, float height) {
        this(type, keypoints, width, height, width, height);
    }

    /**
     * The output arrays and converter are created, and the type and ratios set, before init is
     * called, because the coordinate hooks below read all of them and KeyPointsConverter.update
     * switches on its type, which would throw on a null enum.
     */
    public PGEyeMakeupDrawable2d(TYPE type, PointF[] keypoints, float width, float height, float displayWidth, float displayHeight) {
        super();
        mEyeMakeupVertexArray = new float[LEFT_EYE_MAKEUP_VERTEX_ARRAY.length * 2];
        mEyeMakeupTextureArray = new float[LEFT_EYE_MAKEUP_VERTEX_ARRAY.length * 2];
        mKeyPointsConverter = new KeyPointsConverter();

        mType = type;
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
        mImageRatio = width / height;
        mDisplayRatio = displayWidth / displayHeight;

        mKeyPointsConverter.setType(mType);
        init(keypoints, width, height);
    }

    /**
     * Fills both arrays from the key points, wraps them in new float buffers and reports 264, the
     * float count of each array, as the coordinate length.
     */
    @Override
    protected int onCoordinatesInited(PointF[] keypoints) {
        updateVertexAndTextureArray(keypoints);

        mVertexArray = GlUtil.createFloatBuffer(mEyeMakeupVertexArray);
        mTexCoordArray = GlUtil.createFloatBuffer(mEyeMakeupTextureArray);

        return LEFT_EYE_MAKEUP_VERTEX_ARRAY.length * 2;
    }

    /**
     * Refreshes the mesh for new key points, reusing existing buffers where present. Only the
     * vertex buffer is rewritten: texture coordinates depend only on the fixed type and the fixed
     * map, so they are the same on every pass and that buffer just needs rewinding.
     */
    @Override
    protected int onCoordinatesUpdated(PointF[] keypoints) {
        updateVertexAndTextureArray(keypoints);

        if (mVertexArray == null) {
            mVertexArray = GlUtil.createFloatBuffer(mEyeMakeupVertexArray);
        } else {
            // put writes from the buffer's current position and advances it by 264, so the rewind
            // right after leaves it at 0 for drawing and for the next update.
            mVertexArray.put(mEyeMakeupVertexArray);
            mVertexArray.position(0);
        }
        if (mTexCoordArray == null) {
            mTexCoordArray = GlUtil.createFloatBuffer(mEyeMakeupTextureArray);
        } else {
            mTexCoordArray.position(0);
        }
        return LEFT_EYE_MAKEUP_VERTEX_ARRAY.length * 2;
    }

    @Override
    protected void onPostInited() {
        // Under GL_TRIANGLES every three consecutive vertices form one triangle, matching the
        // triples in the id tables; with two coordinates per vertex, 264 floats give 132 vertices,
        // that is 44 triangles.
        mVertexCount = mCoordLength / mCoordsPerVertex;
        mGLDrawMode = GLES20.GL_TRIANGLES;
    }

    @Override
    protected void onPostUpdated() {
        // Only the count is recomputed; the draw mode set after init stays.
        mVertexCount = mCoordLength / mCoordsPerVertex;
    }

    /**
     * Returns one clip-space x, y pair per distinct mesh point, for plotting the points alone. A
     * non-null argument first re-runs the converter on those points; null reuses the last points
     * given. Pairs follow the set's iteration order, and a point that comes back null is logged
     * and left at 0, 0, the clip-space centre. With the 30 distinct ids of either table the result
     * holds 60 floats; for UNKNOWN the set stays empty and so does the result.
     */
    public float[] getDebugVertexArray(PointF[] currentPoints) {

        initDebugVertexSetIfNeeded(mType);

        float[] debugArray = new float[VERTEX_COORD_SET.size() * 2];
        if (currentPoints != null) {
            mKeyPointsConverter.update(currentPoints);
        }
        Iterator<Integer> iterator = VERTEX_COORD_SET.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            PointF point = mKeyPointsConverter.convert(iterator.next());
            if (point != null) {
                debugArray[index * 2] = point.x / mWidth * 2 - 1;
                debugArray[index * 2 + 1] = point.y / mHeight * 2 - 1;
            } else {
                Logger.log("get null point!");
            }
            index++;
        }
        return debugArray;
    }

    /**
     * Runs its body only while the set is empty, so the table is copied once; the switch pairs
     * types and tables the same way as updateVertexAndTextureArray, so the debug points are the
     * ones the mesh uses.
     */
    private void initDebugVertexSetIfNeeded(TYPE type) {
        if (!VERTEX_COORD_SET.isEmpty()) {
            return;
        }

        int[] coordMap;
        switch (type) {
            case LEFT:
            case STATIC_RIGHT:
                coordMap = RIGHT_EYE_MAKEUP_VERTEX_ARRAY;
                break;
            case RIGHT:
            case STATIC_LEFT:
                coordMap = LEFT_EYE_MAKEUP_VERTEX_ARRAY;
                break;
            case UNKNOWN:
            default:
                return;
        }

        // The ints are boxed into an Integer array because Arrays.asList on an int[] would give a
        // one-element list holding the array itself.
        final Integer[] coordArray = new Integer[coordMap.length];
        for (int i = 0; i < coordMap.length; i++) {
            coordArray[i] = coordMap[i];
        }
        VERTEX_COORD_SET.addAll(Arrays.asList(coordArray));

    }

    /**
     * Rebuilds both output arrays for the current type: each id in the table is converted and
     * mapped from pixel space to clip space, and its texture coordinate comes from
     * TEXTURE_COORD_MAP. The converter update must come first, since computed ids are read from
     * the map it refills.
     */
    private void updateVertexAndTextureArray(PointF[] keypoints) {

        mKeyPointsConverter.update(keypoints);


        // LEFT reads the right-side table and RIGHT the left-side one, matching the pairing in
        // KeyPointsConverter.update; ids the converter did not compute come back null and would
        // leave stale corners.
        switch (mType) {
        case RIGHT:
            for (int i = 0; i < LEFT_EYE_MAKEUP_VERTEX_ARRAY.length; i++) {
                PointF point = mKeyPointsConverter.convert(LEFT_EYE_MAKEUP_VERTEX_ARRAY[i]);
                if (point != null) {
                    // Maps [0, mWidth] onto [-1, 1]: with mWidth 720, x 180 gives 180 / 720 * 2 -
                    // 1 = -0.5.
                    mEyeMakeupVertexArray[i * 2] = point.x / mWidth * 2 - 1;
                    mEyeMakeupVertexArray[i * 2 + 1] = point.y / mHeight * 2 - 1;
                }
            }

            // Texture lookups depend only on the ids, so this pass yields the same values on every
            // call for a given type.
            for (int i = 0; i < LEFT_EYE_MAKEUP_VERTEX_ARRAY.length; i++) {
                PointF point = TEXTURE_COORD_MAP.get(LEFT_EYE_MAKEUP_VERTEX_ARRAY[i]);
                if (point != null) {
                    mEyeMakeupTextureArray[i * 2] = point.x;
                    // Texture y is flipped here while clip y above is not; the STATIC branches do
                    // the reverse, so in every branch exactly one of the two axes is flipped.
                    mEyeMakeupTextureArray[i * 2 + 1] = 1.0f - point.y;
                }
            }
            break;
        case LEFT:
            for (int i = 0; i < RIGHT_EYE_MAKEUP_VERTEX_ARRAY.length; i++) {
                PointF point = mKeyPointsConverter.convert(RIGHT_EYE_MAKEUP_VERTEX_ARRAY[i]);
                if (point != null) {
                    mEyeMakeupVertexArray[i * 2] = point.x / mWidth * 2 - 1;
                    mEyeMakeupVertexArray[i * 2 + 1] = point.y / mHeight * 2 - 1;
                }
            }

            for (int i = 0; i < RIGHT_EYE_MAKEUP_VERTEX_ARRAY.length; i++) {
                PointF point = TEXTURE_COORD_MAP.get(RIGHT_EYE_MAKEUP_VERTEX_ARRAY[i]);
                if (point != null) {
                    mEyeMakeupTextureArray[i * 2] = point.x;
                    mEyeMakeupTextureArray[i * 2 + 1] = 1.0f - point.y;
                }
            }
            break;
        case STATIC_LEFT:
            for (int i = 0; i < LEFT_EYE_MAKEUP_VERTEX_ARRAY.length; i++) {
                PointF point = mKeyPointsConverter.convert(LEFT_EYE_MAKEUP_VERTEX_ARRAY[i]);
                if (point != null) {
                    mEyeMakeupVertexArray[i * 2] = point.x / mWidth * 2 - 1;
                    // With mHeight 1280, y 0 gives 1.0 and y 1280 gives -1.0, the reverse of the
                    // LEFT and RIGHT branches.
                    mEyeMakeupVertexArray[i * 2 + 1] = 1.0f - point.y / mHeight * 2; // Flipped at x axis
                }
            }

            for (int i = 0; i < LEFT_EYE_MAKEUP_VERTEX_ARRAY.length; i++) {
                PointF point = TEXTURE_COORD_MAP.get(LEFT_EYE_MAKEUP_VERTEX_ARRAY[i]);
                if (point != null) {
                    mEyeMakeupTextureArray[i * 2] = point.x;
                    // Texture y is used as stored, without the 1 - y flip of the LEFT and RIGHT
                    // branches.
                    mEyeMakeupTextureArray[i * 2 + 1] = point.y;
                }
            }
            break;
        case STATIC_RIGHT:
            for (int i = 0; i < RIGHT_EYE_MAKEUP_VERTEX_ARRAY.length; i++) {
                PointF point = mKeyPointsConverter.convert(RIGHT_EYE_MAKEUP_VERTEX_ARRAY[i]);
                if (point != null) {
                    mEyeMakeupVertexArray[i * 2] = point.x / mWidth * 2 - 1;
                    mEyeMakeupVertexArray[i * 2 + 1] = 1.0f - point.y / mHeight * 2;  // Flipped at x axis
                }
            }

            for (int i = 0; i < RIGHT_EYE_MAKEUP_VERTEX_ARRAY.length; i++) {
                PointF point = TEXTURE_COORD_MAP.get(RIGHT_EYE_MAKEUP_VERTEX_ARRAY[i]);
                if (point != null) {
                    mEyeMakeupTextureArray[i * 2] = point.x;
                    mEyeMakeupTextureArray[i * 2 + 1] = point.y;
                }
            }
            break;
        // No table is chosen, so both arrays keep what they held, zeros if nothing was ever
        // written.
        case UNKNOWN:
        default:
            break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner class
    ///////////////////////////////////////////////////////////////////////////

    private class KeyPointsConverter {

        /**
         * Shadows the outer mType and is set through setType; update switches on it, so it must be
         * set before the first update.
         */
        private TYPE mType;
        /**
         * The caller's array itself, kept between calls; convert reads key point ids from it, so
         * update must run before any convert.
         */
        private PointF[] mKeyPoints;
        /**
         * Computed points by id. Each update overwrites the 19 ids of the side chosen by the type;
         * ids of the other side are never written, so looking them up gives null.
         */
        private Map<Integer, PointF> mMap = new HashMap<>();

        /**
         * Sampled by update for the UPPER_EYE and LOWER_EYE ids; both stay null until the first
         * update with a type other than UNKNOWN.
         */
        private SplineInterpolator mUpperSplineInterpolator;
        private SplineInterpolator mLowerSplineInterpolator;

        public KeyPointsConverter() {

        }

        public void setType(TYPE type) {
            mType = type;
        }

        /**
         * Recomputes every derived point of one side in dependency order: the splines are rebuilt
         * before they are sampled, and the outer-eyebrow projection comes before the 2ND_NOSE
         * projection that uses it, which in turn comes before the LOWER points split from it.
         */
        public void update(PointF[] currentKeyPoints) {
            this.mKeyPoints = currentKeyPoints;

            // UNKNOWN computes nothing and leaves the map as it was.
            switch (mType) {
            case LEFT:
            case STATIC_RIGHT:
            {
                // Upper controls are positions 1, 3, 4, 5, 7 and lower controls 1, 10, 9, 8, 7, so
                // both curves start and end at the same two key points and span i of each runs
                // between consecutive controls.
                updateInterpolator(
                        new PointF[]{
                                mKeyPoints[mMappingTableRight[1]],
                                mKeyPoints[mMappingTableRight[3]],
                                mKeyPoints[mMappingTableRight[4]],
                                mKeyPoints[mMappingTableRight[5]],
                                mKeyPoints[mMappingTableRight[7]]},
                        new PointF[]{
                                mKeyPoints[mMappingTableRight[1]],
                                mKeyPoints[mMappingTableRight[10]],
                                mKeyPoints[mMappingTableRight[9]],
                                mKeyPoints[mMappingTableRight[8]],
                                mKeyPoints[mMappingTableRight[7]]});

                // Foot of the perpendicular from position 6 onto the line through positions 1 and
                // 7.
                PointF outer_eyebrow_point = computeOrthogonalProjection(
                        mKeyPoints[mMappingTableRight[1]], mKeyPoints[mMappingTableRight[7]], mKeyPoints[mMappingTableRight[6]]
                );
                mMap.put(EYE_POINT_RIGHT_OUTER_EYEBROW_PROJECTION, outer_eyebrow_point);

                // Projects position 11 onto the line from position 6 through the point just found;
                // unless position 6 lies on the 1–7 line, that line is perpendicular to it, so the
                // result lies on the perpendicular through outer_eyebrow_point.
                PointF nose_point_2 = computeOrthogonalProjection(
                        mKeyPoints[mMappingTableRight[6]], outer_eyebrow_point, mKeyPoints[mMappingTableRight[11]]
                );
                mMap.put(EYE_POINT_RIGHT_2ND_NOSE_PROJECTION, nose_point_2);

                // Four points splitting the segment from position 11 to nose_point_2 into five
                // equal parts, at 1/5 through 4/5.
                PointF lower_point_1 = computeInterpolation(mKeyPoints[mMappingTableRight[11]], nose_point_2, 1, 5);
                mMap.put(EYE_POINT_RIGHT_LOWER_INTERPOLATE_1, lower_point_1);

                PointF lower_point_2 = computeInterpolation(mKeyPoints[mMappingTableRight[11]], nose_point_2, 2, 5);
                mMap.put(EYE_POINT_RIGHT_LOWER_INTERPOLATE_2, lower_point_2);

                PointF lower_point_3 = computeInterpolation(mKeyPoints[mMappingTableRight[11]], nose_point_2, 3, 5);
                mMap.put(EYE_POINT_RIGHT_LOWER_INTERPOLATE_3, lower_point_3);

                PointF lower_point_4 = computeInterpolation(mKeyPoints[mMappingTableRight[11]], nose_point_2, 4, 5);
                mMap.put(EYE_POINT_RIGHT_LOWER_INTERPOLATE_4, lower_point_4);

                // The same five-way split, of the segment from position 2 to position 6.
                PointF eyebrow_point_1 = computeInterpolation(mKeyPoints[mMappingTableRight[2]], mKeyPoints[mMappingTableRight[6]], 1, 5);
                mMap.put(EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_1, eyebrow_point_1);

                PointF eyebrow_point_2 = computeInterpolation(mKeyPoints[mMappingTableRight[2]], mKeyPoints[mMappingTableRight[6]], 2, 5);
                mMap.put(EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_2, eyebrow_point_2);

                PointF eyebrow_point_3 = computeInterpolation(mKeyPoints[mMappingTableRight[2]], mKeyPoints[mMappingTableRight[6]], 3, 5);
                mMap.put(EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_3, eyebrow_point_3);

                PointF eyebrow_point_4 = computeInterpolation(mKeyPoints[mMappingTableRight[2]], mKeyPoints[mMappingTableRight[6]], 4, 5);
                mMap.put(EYE_POINT_RIGHT_EYEBROW_INTERPOLATE_4, eyebrow_point_4);

                // Parameter midpoints of the four upper spans, control i to i + 1 for i from 0 to
                // 3.
                PointF upper_point_1 = mUpperSplineInterpolator.interpolate(0, 0.5f);
                mMap.put(EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_1, upper_point_1);

                PointF upper_point_2 = mUpperSplineInterpolator.interpolate(1, 0.5f);
                mMap.put(EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_2, upper_point_2);

                PointF upper_point_3 = mUpperSplineInterpolator.interpolate(2, 0.5f);
                mMap.put(EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_3, upper_point_3);

                PointF upper_point_4 = mUpperSplineInterpolator.interpolate(3, 0.5f);
                mMap.put(EYE_POINT_RIGHT_UPPER_EYE_INTERPOLATE_4, upper_point_4);

                // The first lower span runs from control 0 to control 2 in one piece, so control 1
                // (position 10) is not an endpoint; it still shapes the curve through the tangents
                // at both ends, which are computed from it. Samples are taken at 0.25, 0.5 and
                // 0.75.
                PointF lower_eye_point_1 = mLowerSplineInterpolator.interpolate(0, 2, 0.25f);
                mMap.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_1, lower_eye_point_1);

                PointF lower_eye_point_precise_67 = mLowerSplineInterpolator.interpolate(0, 2, 0.5f);
                mMap.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_PRECIS_67, lower_eye_point_precise_67);

                PointF lower_eye_point_2 = mLowerSplineInterpolator.interpolate(0, 2, 0.75f);
                mMap.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_2, lower_eye_point_2);

                // The remaining lower spans, control 2 to 3 and 3 to 4, are sampled at their
                // midpoints.
                PointF lower_eye_point_3 = mLowerSplineInterpolator.interpolate(2, 0.5f);
                mMap.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_3, lower_eye_point_3);

                PointF lower_eye_point_4 = mLowerSplineInterpolator.interpolate(3, 0.5f);
                mMap.put(EYE_POINT_RIGHT_LOWER_EYE_INTERPOLATE_4, lower_eye_point_4);
            }
                break;
            case RIGHT:
            case STATIC_LEFT:
            {

                // Same steps as the branch above, on the left table and filling the left-side ids.
                updateInterpolator(
                        new PointF[]{
                                mKeyPoints[mMappingTableLeft[1]],
                                mKeyPoints[mMappingTableLeft[3]],
                                mKeyPoints[mMappingTableLeft[4]],
                                mKeyPoints[mMappingTableLeft[5]],
                                mKeyPoints[mMappingTableLeft[7]]},
                        new PointF[]{
                                mKeyPoints[mMappingTableLeft[1]],
                                mKeyPoints[mMappingTableLeft[10]],
                                mKeyPoints[mMappingTableLeft[9]],
                                mKeyPoints[mMappingTableLeft[8]],
                                mKeyPoints[mMappingTableLeft[7]]});

                PointF outer_eyebrow_point = computeOrthogonalProjection(
                        mKeyPoints[mMappingTableLeft[1]], mKeyPoints[mMappingTableLeft[7]], mKeyPoints[mMappingTableLeft[6]]
                );
                mMap.put(EYE_POINT_LEFT_OUTER_EYEBROW_PROJECTION, outer_eyebrow_point);

                PointF nose_point_2 = computeOrthogonalProjection(
                        mKeyPoints[mMappingTableLeft[6]], outer_eyebrow_point, mKeyPoints[mMappingTableLeft[11]]
                );
                mMap.put(EYE_POINT_LEFT_2ND_NOSE_PROJECTION, nose_point_2);

                PointF lower_point_1 = computeInterpolation(mKeyPoints[mMappingTableLeft[11]], nose_point_2, 1, 5);
                mMap.put(EYE_POINT_LEFT_LOWER_INTERPOLATE_1, lower_point_1);

                PointF lower_point_2 = computeInterpolation(mKeyPoints[mMappingTableLeft[11]], nose_point_2, 2, 5);
                mMap.put(EYE_POINT_LEFT_LOWER_INTERPOLATE_2, lower_point_2);

                PointF lower_point_3 = computeInterpolation(mKeyPoints[mMappingTableLeft[11]], nose_point_2, 3, 5);
                mMap.put(EYE_POINT_LEFT_LOWER_INTERPOLATE_3, lower_point_3);

                PointF lower_point_4 = computeInterpolation(mKeyPoints[mMappingTableLeft[11]], nose_point_2, 4, 5);
                mMap.put(EYE_POINT_LEFT_LOWER_INTERPOLATE_4, lower_point_4);

                PointF eyebrow_point_1 = computeInterpolation(mKeyPoints[mMappingTableLeft[2]], mKeyPoints[mMappingTableLeft[6]], 1, 5);
                mMap.put(EYE_POINT_LEFT_EYEBROW_INTERPOLATE_1, eyebrow_point_1);

                PointF eyebrow_point_2 = computeInterpolation(mKeyPoints[mMappingTableLeft[2]], mKeyPoints[mMappingTableLeft[6]], 2, 5);
                mMap.put(EYE_POINT_LEFT_EYEBROW_INTERPOLATE_2, eyebrow_point_2);

                PointF eyebrow_point_3 = computeInterpolation(mKeyPoints[mMappingTableLeft[2]], mKeyPoints[mMappingTableLeft[6]], 3, 5);
                mMap.put(EYE_POINT_LEFT_EYEBROW_INTERPOLATE_3, eyebrow_point_3);

                PointF eyebrow_point_4 = computeInterpolation(mKeyPoints[mMappingTableLeft[2]], mKeyPoints[mMappingTableLeft[6]], 4, 5);
                mMap.put(EYE_POINT_LEFT_EYEBROW_INTERPOLATE_4, eyebrow_point_4);

                PointF upper_point_1 = mUpperSplineInterpolator.interpolate(0, 0.5f);
                mMap.put(EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_1, upper_point_1);

                PointF upper_point_2 = mUpperSplineInterpolator.interpolate(1, 0.5f);
                mMap.put(EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_2, upper_point_2);

                PointF upper_point_3 = mUpperSplineInterpolator.interpolate(2, 0.5f);
                mMap.put(EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_3, upper_point_3);

                PointF upper_point_4 = mUpperSplineInterpolator.interpolate(3, 0.5f);
                mMap.put(EYE_POINT_LEFT_UPPER_EYE_INTERPOLATE_4, upper_point_4);

                PointF lower_eye_point_1 = mLowerSplineInterpolator.interpolate(0, 2, 0.25f);
                mMap.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_1, lower_eye_point_1);

                PointF lower_eye_point_precise_70 = mLowerSplineInterpolator.interpolate(0, 2, 0.5f);
                mMap.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_PRECISE_70, lower_eye_point_precise_70);

                PointF lower_eye_point_2 = mLowerSplineInterpolator.interpolate(0, 2, 0.75f);
                mMap.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_2, lower_eye_point_2);

                PointF lower_eye_point_3 = mLowerSplineInterpolator.interpolate(2, 0.5f);
                mMap.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_3, lower_eye_point_3);

                PointF lower_eye_point_4 = mLowerSplineInterpolator.interpolate(3, 0.5f);
                mMap.put(EYE_POINT_LEFT_LOWER_EYE_INTERPOLATE_4, lower_eye_point_4);
            }
                break;
            case UNKNOWN:
            default:
                break;
            }


        }

        /**
         * Builds each interpolator on the first call and refreshes it in place afterwards; update
         * replaces its arrays, so nothing carries over between frames.
         */
        private void updateInterpolator(PointF[] upperSplinePoints, PointF[] lowerSplinePoints) {
            if (mUpperSplineInterpolator == null) {
                mUpperSplineInterpolator = new SplineInterpolator(upperSplinePoints);
            } else {
                mUpperSplineInterpolator.update(upperSplinePoints);
            }

            if (mLowerSplineInterpolator == null) {
                mLowerSplineInterpolator = new SplineInterpolator(lowerSplinePoints);
            } else {
                mLowerSplineInterpolator.update(lowerSplinePoints);
            }
        }

        /**
         * Resolves an id to a point in image pixel space, then adjusts it for aspect ratio. When
         * the ratios are equal, the stored point itself is returned, not a copy.
         */
        public PointF convert(int originIndex) {
            PointF resultPoint = null;

            // Ids of 1000 or less index the key point array; larger ids come from the map, which
            // gives null for an id not filled.
            if (originIndex > CUSTOM_EYE_POINT_START) {
                resultPoint = mMap.get(originIndex);
            } else {
                resultPoint = mKeyPoints[originIndex];
            }
            // Exact float equality: ratios computed from the same width and height, as with the
            // four-argument constructor, always match.
            if (mImageRatio == mDisplayRatio) {
                return resultPoint;
            } else if (mImageRatio < mDisplayRatio) {
                // A narrower image has x scaled by r = imageRatio / displayRatio and shifted by
                // (0.5 - 0.5r) * mWidth: with mWidth 720, imageRatio 0.5625 and displayRatio 0.75,
                // r is 0.75, so x 0 maps to 90 and x 720 to 630, centring the image width. A wider
                // image squeezes y the same way using mHeight.
                return new PointF(
                        resultPoint.x * mImageRatio / mDisplayRatio + (0.5f - (0.5f * mImageRatio / mDisplayRatio)) * (mWidth),
                        resultPoint.y
                );
            } else {
                return new PointF(
                        resultPoint.x,
                        resultPoint.y * mDisplayRatio / mImageRatio + (0.5f - (0.5f * mDisplayRatio / mImageRatio)) * mHeight
                );
            }
        }

        /**
         * Foot of the perpendicular from pointBase onto the line through point1 and point2.
         * Example: point1 (0,0), point2 (2,2), pointBase (0,2) give k1 1, k2 -1, x0 = (0 - 0 - 0 +
         * 2) / 2 = 1 and y0 1, so (1,1). Horizontal and vertical lines return early, because k2
         * would be infinite or zero there.
         */
        private PointF computeOrthogonalProjection(PointF point1, PointF point2, PointF pointBase) {
            float k1 = 0;
            if ((point2.x - point1.x) != 0) {
                k1 = (point2.y - point1.y) / (point2.x - point1.x);
            } else {
                // An equal x marks a vertical line; the infinity is only a marker tested below.
                // This also covers point1 equal to point2, which returns (point1.x, pointBase.y).
                k1 = Float.POSITIVE_INFINITY;
            }

            if (k1 == 0.0f) {
                return new PointF(pointBase.x, point1.y);
            }

            if (k1 == Float.POSITIVE_INFINITY) {
                return new PointF(point1.x, pointBase.y);
            }

            float k2 = -1 / k1;

            // Solves k1(x - point1.x) + point1.y = k2(x - pointBase.x) + pointBase.y for x.
            float x0 = (point1.x * k1 - pointBase.x * k2 - point1.y + pointBase.y) / (k1 - k2);
            float y0 = (x0 - point1.x) * k1 + point1.y;
            return new PointF(x0, y0);
        }

        /**
         * Linear point at fraction / dividend of the way from point1 to point2: (0,0) to (10,5)
         * with 2 of 5 gives (4,2). A dividend of 0 makes the ratio infinite or NaN.
         */
        private PointF computeInterpolation(PointF point1, PointF point2, float fraction, float dividend) {
            float x = point1.x + (point2.x - point1.x) * (fraction / dividend);
            float y = point1.y + (point2.y - point1.y) * (fraction / dividend);
            return new PointF(x, y);
        }

    }

    /**
     * A piecewise cubic Hermite curve through an ordered list of points, with tangents estimated
     * from each point's neighbours; each span is evaluated with y as a function of x or x as a
     * function of y, chosen by the slope at the span's start.
     */
    public final class SplineInterpolator {

        /**
         * Slope limit for choosing the parameter axis: above a magnitude of 1, steeper than 45
         * degrees, a span is evaluated as x over y, otherwise as y over x.
         */
        private static final float TANGENT_BOUNDARY = 1.0f;

        /**
         * The input points with one reflected point added at each end; input point i is mPoints[i
         * + 1].
         */
        private PointF[] mPoints;
        /**
         * Per input point, the tangent slope dy/dx in mMx and dx/dy in mMy, taken from its two
         * neighbours, and infinity when the denominator is 0.
         */
        private float[] mMx;
        private float[] mMy;

        public SplineInterpolator(PointF[] points) {
            update(points);
        }


        /**
         * Null or empty input keeps the previous curve. At least two points are needed, since the
         * end padding reads points[1] and points[length - 2].
         */
        public void update(PointF[] points) {
            if (points == null || points.length == 0) {
                return;
            }
            mPoints = new PointF[points.length + 2];
            mMx = new float[points.length];
            mMy = new float[points.length];
            // Reflects the second point through the first, 2 * p0 - p1, so the first tangent
            // follows the first segment; the far end is padded the same way.
            mPoints[0] = new PointF(points[0].x * 2 - points[1].x, points[0].y * 2 - points[1].y);
            System.arraycopy(points, 0, mPoints, 1, points.length);
            mPoints[mPoints.length - 1] = new PointF(points[points.length - 1].x * 2 - points[points.length - 2].x, points[points.length - 1].y * 2 - points[points.length - 2].y);

            // Central differences over the padded list. For input (0,0), (2,1), (4,4) the padding
            // is (-2,-1) and (6,7), giving mMx 0.5, 1, 1.5 and mMy 2, 1, 0.667.
            for (int i = 0; i < points.length; i++) {
                float hx = mPoints[i + 2].x - mPoints[i].x;
                float hy = mPoints[i + 2].y - mPoints[i].y;
                mMx[i] = hx == 0 ? Float.POSITIVE_INFINITY : ((mPoints[i + 2].y - mPoints[i].y) / hx);
                mMy[i] = hy == 0 ? Float.POSITIVE_INFINITY : ((mPoints[i + 2].x - mPoints[i].x) / hy);
            }
        }

        /**
         * @param index    start index inclusive
         * @param fraction [0.0, 1.0]
         * @return interpolate point
         */
        public PointF interpolate(int index, float fraction) {
            // Span from control index to index + 1, so index can be at most the point count minus
            // 2.
            return interpolate(index, index + 1, fraction);
        }

        /**
         * @param start    start index inclusive
         * @param end      end index inclusive
         * @param fraction [0.0, 1.0]
         * @return interpolated point
         */
        public PointF interpolate(int start, int end, float fraction) {

            // Null only when no valid points were ever given.
            if (mPoints == null || mPoints.length == 0) {
                return null;
            }

            PointF resultPoint;

            // The + 1 skips the leading padding point; start and end index the input points, and
            // the tangents of those same two points are read from mMx or mMy.
            PointF point1 = mPoints[start + 1];
            PointF point2 = mPoints[end + 1];

            float p1x, p2x, p1y, p2y;

            // The test looks at the tangents at start and start + 1, which is the end point for a
            // one-span call but the next point for interpolate(0, 2, ...). In this steep case y
            // moves linearly and x follows the cubic Hermite form h00 * x1 + h10 * dy * m1 + h01 *
            // x2 + h11 * dy * m2 with dx/dy tangents.
            if (Math.abs(mMx[start]) > TANGENT_BOUNDARY || Math.abs(mMx[start + 1]) > TANGENT_BOUNDARY) {

                p1y = point1.y + (point2.y - point1.y) * fraction;
                p1x = point1.x * (1 + 2 * fraction) + mMy[start] * (point2.y - point1.y) * fraction;
                p1x = p1x * (1 - fraction) * (1 - fraction);

                p2x = point2.x * (3 - 2 * fraction) + mMy[end] * (point2.y -
                        point1.y) * (fraction - 1);
                p2x = p2x * fraction * fraction;

                resultPoint = new PointF(p1x + p2x, p1y);
            } else {
                // Shallow case, the same form with x linear and y cubic. At fraction 0.5 it
                // reduces to y = (y1 + y2) / 2 + dx * (m1 - m2) / 8; for input (0,0), (2,1), (4,4)
                // and interpolate(0, 0.5), m1 0.5 and m2 1 give (1, 0.375).
                p1x = point1.x + (point2.x - point1.x) * fraction;
                p1y = point1.y * (1 + 2 * fraction) + mMx[start] * (point2.x - point1.x) * fraction;
                p1y = p1y * (1 - fraction) * (1 - fraction);

                p2y = point2.y * (3 - 2 * fraction) + mMx[end] * (point2.x -
                        point1.x) * (fraction - 1);
                p2y = p2y * fraction * fraction;
                resultPoint = new PointF(p1x, p1y + p2y);
            }
            return resultPoint;
        }

    }
}
