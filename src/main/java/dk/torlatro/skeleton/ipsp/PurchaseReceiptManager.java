/*
 * Keeps a persistent queue of purchase receipts that still have to be redeemed with the server.
 * init must run before any other call, because it creates the static list and loads
 * PurchaseReceipts.xml; deinit drops the list. A new receipt is appended and the whole file
 * rewritten before its redeem task starts, so it survives a restart and can be resumed by
 * startRedeemSavedReceipts. update is called repeatedly: it advances each model, removes
 * successful ones from both list and file, and resets failed ones to not started so a later start
 * call retries them.
 */
package dk.torlatro.skeleton.ipsp;

import com.ea.nimble.Log.Helper;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.io.FileStore;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.xml.XmlParser;
import dk.torlatro.skeleton.quest.Logger;

public class PurchaseReceiptManager {
	/**
	 * Holds PurchaseReceiptModel instances in file order; it is null before init and after deinit.
	 */
	private static ObjectList receipts;
	private static String receiptTag = "receipt";
	private static String receiptsFileName = "PurchaseReceipts.xml";

	private static PurchaseReceiptModel getReceiptModel(int inIdx) {
		return (PurchaseReceiptModel)receipts.get(inIdx);
	}

	/**
	 * Rewrites the full file from the current list on every call, so both additions and removals
	 * are persisted the same way.
	 */
	private static void saveReceipts() {
		String lXML = "<root>\n";

		for (int i = 0; i < receipts.size(); ++i) {
			PurchaseReceiptModel model = getReceiptModel(i);
			PurchaseReceiptData data = model.data;

			lXML += "\t" + PurchaseReceiptData.XMLExport(receiptTag, data) + "\n";
		}

		lXML += "</root>";

		// Save the file
		byte[] lFileBytes = lXML.getBytes();
		FileStore.write(lFileBytes, lFileBytes.length, receiptsFileName);

		logMessage(false, "Saved XML:\n" + lXML);
	}

	private static void parseReceiptsXml(String inFileContents) {
		logMessage(false, " Loading Purchase Receipt XML:\n" + inFileContents);

		XmlParser token = new XmlParser(inFileContents);

		int lLoadedReceipts = 0;
		// The outer loop walks top-level elements such as <root>; the inner loop reads their
		// children and keeps only elements named receiptTag.
		while (token.next()) {
			XmlParser main = token.getChild();
			while (main.next()) {
				if (main.getName().equals(receiptTag)) {
					PurchaseReceiptData lData = new PurchaseReceiptData();
					PurchaseReceiptData.XMLParse(main, lData);
					receipts.add(new PurchaseReceiptModel(lData));
					logMessage(false, "Loaded receipt:" + lLoadedReceipts++ + " with XML:\n" + (main.source != null ? XmlParser.toXml(main.source) : null));
				}
			}
		}
		logMessage(false, "" + lLoadedReceipts + " receipts loaded");
	}


	/**
	 * Only error messages reach the logger; calls with inIsError false do nothing.
	 */
	private static void logMessage(boolean inIsError, String inMessage) {
		if (inIsError) {
			Logger.error("PurchaseReceiptManager: " + inMessage);
		}
	}

	public static AsyncTask2 addTestReceipt() {
		return PurchaseReceiptManager.redeemReceipt(getTestReceiptData());
	}

	/**
	 * Walks backwards so removeAt never shifts an entry that has not been visited yet. Every
	 * receipt with this sell id is dropped, and the file is rewritten after each removal.
	 */
	public static void checkAndRefreshReceiptModelsList(int inSellID) {
		int i = receipts.size();
		while (--i >= 0) {
			if (inSellID == getReceiptModel(i).data.sellID) {
				receipts.removeAt(i);
				saveReceipts();
			}
		}
	}

	public static void deinit() {
		receipts = null;
	}

	public static PurchaseReceiptData getTestReceiptData() {
		PurchaseReceiptData lData = new PurchaseReceiptData();

		lData.receiptData = "{\"nonce\":3898018955372773230,\"orders\":[{\"notificationId\":\"-1254796552270686905\",\"orderId\":\"449063694208535\",\"packageName\":\"com.renmelor.themepark_row\",\"productId\":\"854578\",\"purchaseTime\":1345195632000,\"purchaseState\":0,\"developerPayload\":\"{\\n\\t\"itemPrice\": 0.00,\\n\\t\"contentType\": 0,\\n\\t\"priceType\": \"0\"\\n}\\n\"}]}";

		lData.receiptSig = "Gl2oXYtGUGVVmOLqCqBaZz/wtJfREhwsL0yR45sI6zidx5oYE6pNnrp9T4tLbUdqShnDSIVtWWwb1JBN5rglrQDjIZXgLne+HcPT2WohZp5pXgwrOEp2AvMUVH+oB+TN4SORm11VWN/fUYTaxPo3Xt85FjPceVOAe9ECdvvgO+4/4eBDGOMV0OSYP/xTuzc0VKhzLk9Vu50uofhJkM4X3uenl8Q0cez+H5319bFMxDfJYYMZBy9QxU4BQOebdsDzZXMeGkq5ygoo63VWcNSMQ/o3RPZZlJBIpZPSY737DIagA36MMPZ1/qaj/arATbCIMhcc8nv/JmZmBh+BbmCYPA==";

		lData.sellID = 854578;
		lData.isFree = false;

		return lData;
	}

	public static void init() {
		receipts = new ObjectList();
		load();
	}

	/**
	 * True while any model has started its task and has not yet reached a done state.
	 */
	public static boolean isRedeemingSavedReceipts() {
		for (int ii = 0; ii < receipts.size(); ++ii) {
			if (getReceiptModel(ii).isStarted() && !getReceiptModel(ii).isDone()) {
				return true;
			}
		}

		return false;
	}

	public static void load() {
		logMessage(false, "load()");
		// Clearing first means a second load replaces the list rather than appending duplicates.
		receipts.clear();

		if (FileStore.exists(receiptsFileName)) {
			final byte[] lfileBytes = FileStore.read(receiptsFileName);

			if (lfileBytes != null) {
				String lll = new String(lfileBytes);
				parseReceiptsXml(lll);
			} else {
				logMessage(true, "Error loading Purchase receipts.");
			}
		} else {
			logMessage(false, "No receipts to load");
		}
	}

	public static AsyncTask2 redeemReceipt(PurchaseReceiptData inData) {
		PurchaseReceiptModel lModel = new PurchaseReceiptModel(inData);

		logMessage(false, "redeeming receipt:\n" + PurchaseReceiptData.XMLExport(receiptTag, inData));

		// Save the receipt to disk before redeeming it from the server
		receipts.add(lModel);
		saveReceipts();

		return lModel.startRedeemReceiptTask();
	}

	public static AsyncTask2 redeemReceiptAndroid(String receiptData, String receiptSig, int sellID, boolean isFree) {
		PurchaseReceiptData lData = new PurchaseReceiptData();

		lData.receiptData = receiptData;
		lData.receiptSig = receiptSig;
		lData.sellID = sellID;
		lData.isFree = isFree;

		return redeemReceipt(lData);
	}

	/**
	 * Only not-started models are started, which covers receipts just loaded from file and those
	 * reset after a failed attempt.
	 */
	public static void startRedeemSavedReceipts() {
		for (int ii = 0; ii < receipts.size(); ++ii) {
			if (!getReceiptModel(ii).isStarted()) {
				Helper.LOGDS("PMiPSP", "startRedeemSavedReceipts");
				getReceiptModel(ii).startRedeemReceiptTask();

				logMessage(false, "Redeeming saved receipt for:\n" + PurchaseReceiptData.XMLExport(receiptTag, getReceiptModel(ii).data));
			}
		}
	}

	public static void update() {
		// Iterates backwards because a successful model is removed during the same pass.
		for (int ii=receipts.size()-1; ii>=0; --ii) {
			PurchaseReceiptModel model = getReceiptModel(ii);
			model.update();

			if (model.isDone()) {
				if (model.wasSuccess()) {
					logMessage(false, "Receipt completed successfully and will be removed.");
					receipts.removeAt(ii);
					saveReceipts();
				} else {
					logMessage(false, "Redeem Receipt failed to complete this time.");
					// The failed receipt stays in the list and the file; it is retried only when
					// startRedeemSavedReceipts runs again.
					model.resetRedeemReceiptTask();
				}
			}
		}
	}
}
