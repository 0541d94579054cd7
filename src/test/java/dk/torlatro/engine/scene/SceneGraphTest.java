package dk.torlatro.engine.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneGraphTest {

    private static final int BLACK = 0xFF000000;
    private BaseNode world;

    @Before
    public void parkScene() {
        DataReader.release();
        DataReader.source = RuntimeEnvironment.getApplication().getAssets()::open;
        Canvas2.width = 240;
        Canvas2.height = 160;
        Canvas2.setClearColor(0, 0, 0);
        // as Main and StateInGame set up the park and CameraController its camera
        Viewport viewport = new Viewport(null);
        viewport.setup(Canvas2.width, Canvas2.height, 50.0F, 2000.0F, 30.0F);
        Renderer.setViewport(viewport);
        world = new BaseNode(Renderer.getRootNode());
        RenderTarget camera = new RenderTarget(Renderer.getDefault());
        camera.lookAt(new Vector3(288.5F, -288.5F, 288.5F), new Vector3(), new Vector3(0.0F, 0.0F, 1.0F));
        Renderer.addTarget(camera);
    }

    @After
    public void clearScene() {
        world.dispose();
    }

    private static Bitmap frame() {
        Canvas2.clear();
        Renderer.render();
        Canvas2.flush();
        return Canvas2.getLastFrame();
    }

    @Test
    public void linkedActorTakesItsParentsWorldMatrix() {
        // a building model turned 90 degrees about z, and a base sprite linked to it as quest
        // Building links one
        Actor model = new Actor();
        model.play(441);
        model.attachTo(world);
        model.setRotation(0.0F, 0.0F, 90.0F);
        model.setPosition(100.0F, 50.0F, 0.0F);
        Actor base = new Actor();
        base.playAnim(441, true);
        base.linkTo(model);
        base.setPosition(10.0F, 0.0F, 5.0F);
        frame();

        Matrix m = base.transform.getMatrix();
        Vector3 p = m.getTranslation();
        assertEquals(100.0F, p.x, 1e-3);
        assertEquals(60.0F, p.y, 1e-3);
        assertEquals(5.0F, p.z, 1e-3);
        // its x axis turned with the parent
        assertEquals(0.0F, m.get(0, 0), 1e-3);
        assertEquals(1.0F, m.get(0, 1), 1e-3);
    }

    @Test
    public void placedMeshShowsWhereTheCameraProjectsIt() {
        Actor model = new Actor();
        model.play(441);
        model.attachTo(world);
        model.setPosition(-96.0F, 64.0F, 0.0F);
        Bitmap shown = frame();
        // the placeholder box (32 units wide, 32 high) covers its centre's projection, not a point
        // two box widths either side
        int[] centre = screenPoint(-96.0F, 64.0F, 16.0F);
        int[] left = screenPoint(-160.0F, 64.0F, 16.0F);
        int[] right = screenPoint(-32.0F, 64.0F, 16.0F);
        assertNotEquals(BLACK, shown.getPixel(centre[0], centre[1]));
        assertEquals(BLACK, shown.getPixel(left[0], left[1]));
        assertEquals(BLACK, shown.getPixel(right[0], right[1]));

        // behind the camera, on its line of sight
        model.setPosition(577.0F, -577.0F, 577.0F);
        assertBlank(frame());
        // hidden as MovingUnit hides an actor that leaves the view
        model.setPosition(-96.0F, 64.0F, 0.0F);
        model.detach();
        assertBlank(frame());
    }

    private static void assertBlank(Bitmap frame) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        for (int p : pixels) {
            assertEquals(BLACK, p);
        }
    }

    /** The pixel a world point projects to through the active camera. */
    private static int[] screenPoint(float x, float y, float z) {
        Vector3 p = new Vector3(x, y, z);
        p.transform(Renderer.getRenderTarget().getMatrix());
        return new int[] { (int) ((p.x + 1.0F) * Canvas2.width / 2), (int) ((1.0F - p.y) * Canvas2.height / 2) };
    }
}
