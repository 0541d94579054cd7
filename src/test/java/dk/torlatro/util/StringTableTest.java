/*
 * Checks StringTable lookups and LocaleUtil language choice against the packed assets that
 * Robolectric serves, with the English source file as reference. DataReader, StringTable and
 * LocaleUtil hold static state, so each test sets the language or table it relies on.
 */
package dk.torlatro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dk.torlatro.engine.data.DataReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringTableTest {
  /**
   * Passed to StringTable.load and also names the English source file under src/main/pack.
   */
  private static final int ENGLISH = -805424025;

  @Before
  public void usePackedAssets() {
    DataReader.release();
    // Runs before each test so that every table is read from the application's packed assets.
    DataReader.source = RuntimeEnvironment.getApplication().getAssets()::open;
  }

  @Test
  public void englishTableReadsBackWhatThePackHolds() throws Exception {
    // The result is checked against the English file, so index 0 has to load that table.
    LocaleUtil.setCachedLanguage(0);
    String source = new String(Files.readAllBytes(Paths.get("src/main/pack/" + ENGLISH + ".strings")), "UTF-8");
    // the clock dialog's title (table 46, index 0) and message (table 12, index 117)
    for (int key : new int[] { 3014656, 786549 }) {
      String text = StringTable.lookup(key);
      assertFalse(text.isEmpty());
      // The key is split into table and index, so 786549 becomes "12.117", matched at the start of
      // a line followed by the exact text and an optional # comment.
      String line = "(?m)^" + (key >> 16) + "\\." + (key & 0xFFFF) + "\\s*=\\s*" + Pattern.quote(text) + "\\s*(#.*)?$";
      assertTrue(text, Pattern.compile(line).matcher(source).find());
    }
  }

  @Test
  public void regionalLocalesPickTheirOwnTable() {
    // The saved default is restored in finally, so later tests keep the original locale even if an
    // assert fails.
    Locale device = Locale.getDefault();
    try {
      Locale.setDefault(new Locale("es", "CO"));
      assertEquals(5, LocaleUtil.detectLanguage());
      Locale.setDefault(new Locale("es", "ES"));
      assertEquals(3, LocaleUtil.detectLanguage());
    } finally {
      Locale.setDefault(device);
    }
  }

  @Test
  public void missingLanguageAndMissingTable() {
    StringTable.load(ENGLISH);
    String[][] english = StringTable.strings;
    int cached = LocaleUtil.getCachedLanguage();
    // an index with no language leaves the loaded table and the cache as they are
    LocaleUtil.setCachedLanguage(8);
    // assertSame requires the very same array object, not just equal contents.
    assertSame(english, StringTable.strings);
    assertEquals(cached, LocaleUtil.getCachedLanguage());
    // an id the pack does not hold: open fails and the table is dropped
    assertNull(DataReader.readIntArray("no such table"));
    StringTable.load(DataReader.idOf("no such table"));
    assertNull(StringTable.strings);
  }
}
