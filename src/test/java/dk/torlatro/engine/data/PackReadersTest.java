/*
 * Reads a frame set and a model from the app's packed assets through DataReader and ModelCache.
 * Before each test, DataReader's static source is pointed at the asset manager.
 */
package dk.torlatro.engine.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import dk.torlatro.engine.scene.ModelCache;
import dk.torlatro.engine.scene.ModelData;
import dk.torlatro.skeleton.movement.FrameData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackReadersTest {
  @Before
  public void usePackedAssets() {
    // Releasing first drops whatever another test's source left loaded, so the next read opens the
    // pack through this source.
    DataReader.release();
    DataReader.source = RuntimeEnvironment.getApplication().getAssets()::open;
  }

  @Test
  public void frameSetAndModelReadBackFromThePack() {
    assertArrayEquals(new int[] { 0 }, new FrameData(DataReader.idOf("walkAnim2")).data);

    ModelData model = ModelCache.load(441);
    // A second load of the same id returns the very object from the first, so the model is cached.
    assertSame(model, ModelCache.load(441));
    assertEquals(1, model.partCount);
    assertEquals(-1, model.parents[0]);
    assertEquals(1, model.kinds[0]);
    // the root part's ten floats are an identity transform
    float[] m = model.matrices[0].values;
    // Indices 0, 5, 10 and 15 (i % 5 == 0) are the diagonal of the 4x4 array; they must be 1 and
    // the rest 0.
    for (int i = 0; i < 16; i++) {
      assertEquals(i % 5 == 0 ? 1f : 0f, m[i], 1e-6f);
    }
  }
}
