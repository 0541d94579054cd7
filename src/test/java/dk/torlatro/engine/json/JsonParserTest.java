/*
 * Walks a park document through JsonParser cursors into ItemListParser and EmployeeListParser,
 * then checks nested look-ups and that malformed text reads as empty. The parser works as a
 * cursor: next advances over an object's members, getKey and getValue read the current one, and
 * children opens a cursor over its contents for the list parsers to consume.
 */
package dk.torlatro.engine.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dk.torlatro.skeleton.server.EmployeeListParser;
import dk.torlatro.skeleton.server.GameObjectState;
import dk.torlatro.skeleton.server.IdNameRecord;
import dk.torlatro.skeleton.server.ItemListParser;
import org.junit.Test;

public class JsonParserTest {
  /**
   * WorldInstance appears twice in one object, slotId is once a number and once a string, and one
   * entityId is JSON null. The parser must therefore keep duplicate keys and read both value
   * forms.
   */
  private static final String PARK = "{\"Resources\":{"
      + "\"WorldInstance\":{\"localId\":\"1\",\"slotId\":4,\"instanceType\":\"3\",\"entityId\":\"ride1\",\"buildTime\":\"100\"},"
      + "\"WorldInstance\":{\"localId\":\"2\",\"slotId\":\"5\",\"instanceType\":\"4\",\"entityId\":null},"
      + "\"StaffMember\":[{\"positionId\":\"0\",\"employeeId\":\"-1\"},{\"positionId\":\"1\",\"employeeId\":\"77\"}],"
      + "\"ThemeUser\":{\"xpLevel\":\"3\",\"scriptVariables\":\"[1,2,3]\"}}}";

  @Test
  public void parkDocumentWithRepeatedNamesFeedsTheListParsers() {
    // Both parsers keep their lists across calls, so resetting first keeps earlier tests' entries
    // out of the counts.
    ItemListParser.reset();
    EmployeeListParser.reset();
    // the walk ParkData.load makes over Resources
    JsonParser resources = JsonParser.find(new JsonParser(PARK), "Resources").children();
    while (resources.next()) {
      if (resources.getKey().equals("WorldInstance")) {
        ItemListParser.load(resources.children());
      } else if (resources.getKey().equals("StaffMember")) {
        EmployeeListParser.load(resources.children());
      }
    }
    GameObjectState[] items = ItemListParser.getItems();
    assertEquals(2, items.length);
    assertEquals(4, items[0].slotId);
    assertEquals("ride1", items[0].entityId);
    assertEquals(100L, items[0].buildTime);
    // JSON null comes back as the four-letter string "null", not as Java null.
    assertEquals("null", items[1].entityId);
    IdNameRecord[] staff = EmployeeListParser.getEmployees();
    assertEquals(2, staff.length);
    // The first member's employeeId -1 ends up in assignment, and the second's positionId 1 ends
    // up in slot.
    assertEquals("-1", staff[0].assignment);
    assertEquals(1, staff[1].slot);

    // a look-up searches nested elements, from the root or from a children cursor (ThemeUserJob)
    JsonParser root = new JsonParser(PARK);
    assertEquals("3", JsonParser.find(root, "xpLevel").getValue());
    JsonParser themeUser = JsonParser.find(JsonParser.find(root, "Resources").children(), "ThemeUser");
    assertEquals("3", JsonParser.find(themeUser.children(), "xpLevel").getValue());
    assertNull(JsonParser.find(themeUser.children(), "cash"));
    // A scalar value has nothing inside it, so children returns null.
    assertNull(JsonParser.find(root, "xpLevel").children());
    assertArrayEquals(new String[] {"1", "2", "3"}, JsonParser.splitList(JsonParser.find(root, "scriptVariables").getValue()));
  }

  @Test
  public void textThatIsNotJsonReadsAsAnEmptyDocument() {
    // Empty text, markup, and documents cut off inside an array or object all give a parser in
    // which find returns null instead of throwing.
    for (String text : new String[] {"", "<html>", "{\"error\":[", "{\"a\":{"}) {
      assertNull(JsonParser.find(new JsonParser(text), "error"));
    }
  }
}
