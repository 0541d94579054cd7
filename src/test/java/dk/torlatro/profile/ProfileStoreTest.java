/*
 * Saves one profile with ProfileStore and reads pmprofiles.bin back with DataInputStream to pin
 * down its layout. The file holds a short count of profiles, then each profile's name. Next come a
 * short count of entries, each as key and rank, then a short count of reached conditions, each as
 * name and long threshold. Strings use writeUTF form, so the non-ASCII name round-trips.
 */
package dk.torlatro.profile;

import static org.junit.Assert.assertEquals;

import dk.torlatro.engine.io.FileStore;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {
  @Test
  public void savedProfilesReadBackInTheProfileFormat() throws Exception {
    FileStore.context = RuntimeEnvironment.getApplication();
    Profile profile = new Profile();
    profile.name = "Pårk";
    ProfileEntry entry = new ProfileEntry();
    entry.key = "coaster";
    entry.rank = 70000; // truncated to 16 bits
    profile.entries = new ProfileEntry[] { entry };
    Condition open = new Condition();
    open.name = "open";
    Condition reached = new Condition();
    reached.name = "guests";
    // This value is beyond int range, so the threshold must be stored as a long to read back
    // whole.
    reached.threshold = 5000000000L;
    reached.reached = true;
    profile.conditions = new Condition[] { open, reached };

    new ProfileStore().save(new Profile[] { profile });

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(FileStore.read("pmprofiles.bin")));
    assertEquals(1, in.readShort());
    assertEquals("Pårk", in.readUTF());
    assertEquals(1, in.readShort());
    assertEquals("coaster", in.readUTF());
    // 70000 cast to short is 70000 - 65536 = 4464.
    assertEquals((short) 70000, in.readShort());
    // only reached conditions are stored
    assertEquals(1, in.readShort());
    assertEquals("guests", in.readUTF());
    assertEquals(5000000000L, in.readLong());
    // read returns -1 at end of stream, so nothing follows the last condition; the unreached
    // "open" left no trace.
    assertEquals(-1, in.read());
  }
}
