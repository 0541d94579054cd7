/*
 * Checks Matrix composition, TransformData's rest transform, Projection.unproject and
 * MeshRenderer.screenRect against numbers worked by hand. a.multiply(b) makes a apply first and b
 * second, so local.multiply(parent) transforms a point by the local transform and then by the
 * parent's.
 */
package dk.torlatro.engine.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.camera.Projection;
import dk.torlatro.engine.graphics.mesh.MeshRenderer;
import dk.torlatro.engine.graphics.mesh.TransformData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest {

    private static void assertPoint(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, 1e-3);
        assertEquals(y, v.y, 1e-3);
        assertEquals(z, v.z, 1e-3);
    }

    @Test
    public void worldIsLocalThenParent() {
        // a child 10 along x under a parent turned 90 degrees about z and moved to (0, 0, 5)
        Matrix world = new Matrix().toTranslation(10, 0, 0);
        Matrix parent = Matrix.rotation(90);
        parent.multiply(new Matrix().toTranslation(0, 0, 5));
        world.multiply(parent);
        Vector3 p = new Vector3();
        p.transform(world);
        // The origin is moved to (10, 0, 0), turned 90 degrees about z to (0, 10, 0), then raised
        // to (0, 10, 5); the same point is the matrix's translation.
        assertPoint(0, 10, 5, p);
        assertPoint(0, 10, 5, world.getTranslation());

        // a part's rest transform: translation, quaternion (90 degrees about z), scale 2
        float s = (float) Math.sqrt(0.5);
        Vector3 q = new Vector3(1, 0, 0);
        q.transform(new TransformData(new float[] { 1, 2, 3, 0, 0, s, s, 2, 2, 2 }).toMatrix());
        // (1, 0, 0) is scaled to (2, 0, 0), turned to (0, 2, 0), then moved by (1, 2, 3) to (1, 4,
        // 3).
        assertPoint(1, 4, 3, q);
    }

    /** A camera at z = 10 looking down -z, perspective with near 1, far 100. */
    private static Matrix viewProjection() {
        // Moving the world by -10 along z puts the camera at the origin.
        Matrix viewProjection = new Matrix().toTranslation(0, 0, -10);
        Matrix projection = new Matrix();
        float[] v = projection.values;
        // With near 1 and far 100, -(f+n)/(f-n) = -101/99 and -2fn/(f-n) = -200/99. Setting v[11]
        // to -1 and v[15] to 0 makes w = 10 - z for a world point.
        v[10] = -101f / 99;
        v[11] = -1;
        v[14] = -200f / 99;
        v[15] = 0;
        viewProjection.multiply(projection);
        return viewProjection;
    }

    @Test
    public void unprojectingAScreenPointFindsTheWorldPoint() {
        Matrix viewProjection = viewProjection();
        Vector3 p = new Vector3(2, -1, 0);
        p.transform(viewProjection);
        // (2, -1, 0) lies 10 in front of the camera, so w = 10, and x and y divide to 0.2 and
        // -0.1.
        assertPoint(0.2f, -0.1f, p.z, p);

        Matrix inverse = new Matrix();
        inverse.set(viewProjection);
        inverse.invert();
        // Coordinates in -1..1 become 0..1 screen fractions, with y flipped so down is positive
        // and depth mapped like x. The inverse takes them back to (2, -1, 0).
        Vector3 back = Projection.unproject((p.x + 1) / 2, (1 - p.y) / 2, (p.z + 1) / 2, inverse);
        assertPoint(2, -1, 0, back);
    }

    @Test
    public void aMeshAcrossTheCameraPlaneIsCutThere() {
        // screenRect scales its result to the canvas, so the 100x100 size fixes the expected pixel
        // edges.
        Canvas2.width = 100;
        Canvas2.height = 100;
        // from z = -5 below the camera to z = 20 behind it: cut at w = 1, where x and y = +-1
        // cover the whole screen
        float[] r = MeshRenderer.screenRect(new Vector3(-1, -1, -5), new Vector3(1, 1, 20), viewProjection());
        assertEquals(0, r[0], 1e-3);
        assertEquals(0, r[1], 1e-3);
        assertEquals(100, r[2], 1e-3);
        assertEquals(100, r[3], 1e-3);
        // From z 11 up, w = 10 - z is -1 or less, so the whole box is behind the camera and there
        // is no rectangle.
        assertNull(MeshRenderer.screenRect(new Vector3(-1, -1, 11), new Vector3(1, 1, 20), viewProjection()));
    }
}
