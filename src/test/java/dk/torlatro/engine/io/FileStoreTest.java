/*
 * Writes, reads and replaces one file through FileStore's static methods, which need the
 * application context set first. The file must not exist beforehand, and read gives null for a
 * missing file, not an empty array.
 */
package dk.torlatro.engine.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {
  @Test
  public void writesReadsAndReplacesPrivateFiles() {
    FileStore.context = RuntimeEnvironment.getApplication();
    assertFalse(FileStore.exists("AccountInfo.txt"));
    assertNull(FileStore.read("AccountInfo.txt"));
    // only the first length bytes are written
    FileStore.write(new byte[] { 1, 2, 3, 4 }, 3, "AccountInfo.txt");
    assertTrue(FileStore.exists("AccountInfo.txt"));
    assertArrayEquals(new byte[] { 1, 2, 3 }, FileStore.read("AccountInfo.txt"));
    // a shorter write replaces the whole file
    FileStore.write(new byte[] { 9 }, "AccountInfo.txt");
    assertArrayEquals(new byte[] { 9 }, FileStore.read("AccountInfo.txt"));
  }
}
