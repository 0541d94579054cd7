/*
 * Round-trips a purchase receipt through PurchaseReceiptData's XML export and XmlParser, then
 * checks find, content and attribute access on short replies. XmlParser works as a cursor: next
 * steps over sibling elements, getChild opens their children, and find searches nested elements
 * from the root.
 */
package dk.torlatro.engine.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.torlatro.skeleton.ipsp.PurchaseReceiptData;
import org.junit.Test;

public class XmlParserTest {

  @Test
  public void receiptsFileReadsBackThroughPurchaseReceiptData() {
    PurchaseReceiptData saved = new PurchaseReceiptData();
    saved.sellID = 854578;
    saved.receiptData = "{\"orderId\":\"4490\"}";
    saved.receiptSig = "c2ln";
    saved.isFree = true;
    // the layout PurchaseReceiptManager.saveReceipts writes, and the walk parseReceiptsXml makes
    String file = "<root>\n\t<other a=\"1\"/>\n\t" + PurchaseReceiptData.XMLExport("receipt", saved) + "\n</root>";
    XmlParser token = new XmlParser(file);
    int found = 0;
    while (token.next()) {
      XmlParser main = token.getChild();
      while (main.next()) {
        if (main.getName().equals("receipt")) {
          PurchaseReceiptData loaded = new PurchaseReceiptData();
          PurchaseReceiptData.XMLParse(main, loaded);
          assertTrue(PurchaseReceiptData.Equals(saved, loaded));
          // sellID is written as an attribute of the receipt element, as toXml of its source
          // shows.
          assertTrue(XmlParser.toXml(main.source).contains("sellID=\"854578\""));
          found++;
        }
      }
    }
    // Exactly one match means neither the root nor the other element was taken for a receipt.
    assertEquals(1, found);
  }

  @Test
  public void mayhemRepliesGiveTheirContentAndAttributes() {
    assertEquals("/users/123", XmlParser.find(new XmlParser("<resources><user><URI>/users/123</URI></user></resources>"), "URI").getContent());
    XmlParser error = XmlParser.find(new XmlParser("<error code=\"404\"/>"), "error");
    assertEquals("code", error.getAttributeName(0));
    assertEquals("404", error.getAttributeValue("code"));
    assertNull(XmlParser.find(new XmlParser("<error code=\"404\"/>"), "URI"));
    // Text without elements gives a parser in which find returns null.
    assertNull(XmlParser.find(new XmlParser("not xml"), "URI"));
  }
}
