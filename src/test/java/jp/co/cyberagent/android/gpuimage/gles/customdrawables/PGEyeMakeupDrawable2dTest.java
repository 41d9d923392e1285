package jp.co.cyberagent.android.gpuimage.gles.customdrawables;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The eye makeup mesh's points projected onto the eye line. */
@RunWith(RobolectricTestRunner.class)
public class PGEyeMakeupDrawable2dTest {

    @Test
    public void aLevelEyeProjectsOntoItsCornerLine() throws Exception {
        PointF[] points = new PointF[82];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(i, i);
        }
        points[55] = new PointF(100f, 200f); // inner corner
        points[52] = new PointF(300f, 200f); // outer corner at the same height: a level eye
        points[33] = new PointF(180f, 120f); // outer eyebrow
        points[80] = new PointF(150f, 260f);
        PGEyeMakeupDrawable2d drawable = new PGEyeMakeupDrawable2d(PGEyeMakeupDrawable2d.TYPE.LEFT, points, 400f, 400f);
        Field field = PGEyeMakeupDrawable2d.class.getDeclaredField("mKeyPointsConverter");
        field.setAccessible(true);
        Object converter = field.get(drawable);
        Method convert = converter.getClass().getDeclaredMethod("convert", int.class);
        convert.setAccessible(true);

        PointF eyebrow = (PointF) convert.invoke(converter, 1101);
        assertEquals(180f, eyebrow.x, 0.001f);
        assertEquals(200f, eyebrow.y, 0.001f);
        // then onto the vertical line through the eyebrow and its projection
        PointF nose = (PointF) convert.invoke(converter, 1102);
        assertEquals(180f, nose.x, 0.001f);
        assertEquals(260f, nose.y, 0.001f);
    }
}
