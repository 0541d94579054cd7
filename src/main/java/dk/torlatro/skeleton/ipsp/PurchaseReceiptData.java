/*
 * Holds one purchase receipt and converts it to and from a single self-closing XML element. The
 * receipt text and signature are Base64-encoded inside attributes. Export and parse use the same
 * attribute names, so a record written by XMLExport reads back through XMLParse.
 */
package dk.torlatro.skeleton.ipsp;

import dk.torlatro.engine.xml.XmlParser;
import dk.torlatro.skeleton.dynamicimages.Base64;

public class PurchaseReceiptData {
	public String receiptData;
	public String receiptSig;
	public int sellID;
	public boolean isFree;

	/**
	 * Compares every field; two null strings count as equal, while one null and one non-null
	 * string do not.
	 */
	public static boolean Equals(PurchaseReceiptData data1, PurchaseReceiptData data2) {
		return data1.sellID == data2.sellID && data1.isFree == data2.isFree && stringsEqual(data1.receiptData, data2.receiptData) && stringsEqual(data1.receiptSig, data2.receiptSig);
	}
	
	private static boolean stringsEqual(String str1, String str2) {
		return (str1 == null && str2 == null) || (str1 != null && str2 != null && str1.equals(str2));
	}
	
	/**
	 * For tag "receipt", sellID 7 and isFree false this yields <receipt  sellID="7"
	 * receiptData="…"  receiptSig="…"  isFree="FALSE" />. The doubled spaces come from
	 * xmlAttribute's leading space.
	 */
	public static String XMLExport(String inTagName, PurchaseReceiptData inData) {
		String lRet = "<" + inTagName + " ";

		lRet += xmlAttribute("sellID", inData.sellID + "");
		lRet += xmlAttribute("receiptData", XMLBase64Encode(inData.receiptData));
		lRet += xmlAttribute("receiptSig", XMLBase64Encode(inData.receiptSig));
		lRet += xmlAttribute("isFree", (inData.isFree ? "TRUE" : "FALSE"));

		lRet += "/>";
		return lRet;
	}
	
	/**
	 * An invalid tag gives a count of -1, so the loop is skipped and outData keeps its previous
	 * values; unknown attribute names are ignored.
	 */
	public static void XMLParse(final XmlParser inTag, PurchaseReceiptData outData) {
		final int lNum = inTag.valid ? inTag.attributeCount : -1;

		for (int i=0; i<lNum; ++i) {
			final String lAttribName = inTag.getAttributeName(i);
			final String lAttribValue = inTag.getAttributeValue(i);

			if (lAttribName.equals("sellID")) {
				outData.sellID = Integer.parseInt(lAttribValue);
			} else if (lAttribName.equals("receiptData")) {
				outData.receiptData = XMLBase64Decode(lAttribValue);
			} else if (lAttribName.equals("receiptSig")) {
				outData.receiptSig = XMLBase64Decode(lAttribValue);
			} else if (lAttribName.equals("isFree")) {
				// The comparison ignores case, so "true" and "True" both set the flag; any other
				// value clears it.
				outData.isFree = lAttribValue.toUpperCase().equals("TRUE") ? true : false;
			}
		}
	}

	private static String xmlAttribute(String inName, String inValue) {
		String lRet = " ";
		lRet += inName + "=\"" + inValue + "\" ";
		return lRet;
	}

	/**
	 * Both directions use the platform default charset, so encode and decode must run under the
	 * same default for text to round-trip.
	 */
	public static String XMLBase64Encode(String inData) {
		return Base64.encode(inData.getBytes(), false);
	}

	public static String XMLBase64Decode(String inData) {
		return new String(Base64.decode(inData, false));
	}
}
