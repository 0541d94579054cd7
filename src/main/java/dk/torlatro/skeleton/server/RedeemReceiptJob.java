/*
 * Redeems a purchase on the server, either a free item by sell id or a paid one by its receipt
 * data and signature, then settles the AsyncTask2 handler. A verified reply is stored, the
 * purchased item is requested from the store, and any mystery-box part ids under the ThemeUser
 * object are placed and announced with a dialog. An error reply that the ignore list does not
 * cover reopens the store instead.
 */
package dk.torlatro.skeleton.server;

import com.ea.nimble.Log;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.ErrorReport;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.dynamicimages.Base64;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.TextUtil;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.StoreManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.PartManager;

public final class RedeemReceiptJob implements AsyncJob {
    private ThemeParkSoap client = null;
    private int sellId;
    /**
     * Chooses the branch in run: true sends only the sell id, false sends the receipt and
     * signature, which must then be non-null or the trim() calls throw NullPointerException.
     */
    private boolean free = false;

    public String signature = null;
    public String receiptData = null;

    public RedeemReceiptJob(ThemeParkSoap client,
                            int itemSellId,
                            boolean isFree,
                            String receiptData,
                            String signature) {
        this.client = client;
        this.sellId = itemSellId;
        this.free = isFree;
        this.signature = signature;
        this.receiptData = receiptData;
    }

    /**
     * Prefixes each debug line from this job with "RedeemReceiptJob: ".
     */
    private static void log(String message) {
        Logger.debug("RedeemReceiptJob: " + message);
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 dstHttpResponse = (AsyncTask2) handler;
        String url;
        String message;

        if (free) {
            url = "redeem/free/themeuser/";
            // For sellId 12 the message is the fixed prefix followed by "12", sent as the body to
            // the free redeem path.
            message = "com.ea.mtx." + sellId;
            NetworkMessageManager.getAuthState().getPurchasedItems();
        } else {
            // trim() differs from the original only when leading or trailing whitespace is
            // present; the text is still sent unchanged, and only a warning is logged.
            if (!receiptData.trim().equals(receiptData)) {
                Logger.debug("Warning: ReceiptData:" + receiptData
                        + " has extraneous characters that will be trimmed on the server, possibly invalidating the signature.");
            }

            if (!signature.trim().equals(signature)) {
                Logger.debug("Warning: receiptSignature:" + signature
                        + " has extraneous characters that will be trimmed on the server, possibly invalidating the signature.");
            }

            // getBytes() with no argument uses the platform default charset, so for non-ASCII text
            // the encoded bytes depend on that charset.
            String base64Receipt = Base64.encode(receiptData.getBytes(), false);
            String base64Signature = Base64.encode(signature.getBytes(), false);

            log("Receipt Verification :");
            log("  Receipt Data String : " + receiptData);
            log("  Receipt Data base64 : " + base64Receipt);
            log("  Receipt Sig String : " + signature);
            log("  Receipt Sig base64 : " + base64Signature);

            int region = Logger.getRegion();
            // Region 0 maps to "na"; every other value, negative ones included, maps to "row".
            String requestRegionEnum = region == 0 ? "na" : "row";
            url = "redeem/" + "playstore" + "/themeuser/";

            // Form-style body, for example "signedData=<b64>&signature=<b64>&region=row".
            message = "signedData=" + base64Receipt + "&signature=" + base64Signature + "&region=" + requestRegionEnum;
        }

        log("Sending redeem receipt message for sellID:" + sellId + "...");
        log(" Receipt URI: " + this.client.mayhemUrl + url);
        log(" Receipt MSG: " + message);

        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + url, message, HttpMethod.POST, this.client.params)).execute();

        if (!response.isSuccessful()) {
            dstHttpResponse.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String szResultJson = response.result;
            log("Receipt Response:\n " + szResultJson);

            // A new list is built per reply, passed with code 409 to ErrorReport.post, then used
            // as the ignore list.
            ObjectList ignoredErrorCodes = new ObjectList();
            // This call must stay ahead of the error check, because applyErrorWithIgnores reads
            // the list it was given.
            ErrorReport.post(ignoredErrorCodes, 409, "Voucher has already been redeemed once.", true);

            if (!this.client.applyErrorWithIgnores(szResultJson, dstHttpResponse, ignoredErrorCodes)) {
                log("Redeeming receipt for sellID:" + sellId + " VERIFIED");
                dstHttpResponse.result = szResultJson;
                // Runs only for a verified reply and before the body is parsed, so the item
                // request goes out even if the reply has no ThemeUser object.
                StoreManager.requestIapItems(sellId);

                JsonParser jsonParser = new JsonParser(szResultJson);
                // A null result from find skips the mystery-box pass; otherwise its children are
                // walked key by key.
                jsonParser = JsonParser.find(jsonParser, "ThemeUser");
                if (jsonParser != null) {
                    jsonParser = jsonParser.children();

                    while (jsonParser.next()) {
                        if (jsonParser.getKey().equals("mysteryBoxResults")) {
                            log("MysteryBoxResults:" + jsonParser.getValue());
                            String mysteryBoxResults = jsonParser.getValue();
                            // "3,-1,7" splits into three entries; 3 and 7 are looked up, -1 is
                            // skipped by the check below, and a non-numeric entry makes parseInt
                            // throw NumberFormatException.
                            String[] resultIds = TextUtil.split(mysteryBoxResults, ",");

                            for (int i = 0; i < resultIds.length; ++i) {
                                int partId = Integer.parseInt(resultIds[i]);

                                if (partId >= 0) {
                                    Guest guest = PartManager.findById(partId);
                                    // An id with no matching guest is skipped silently; for a
                                    // match the part is placed by its label and a prompt dialog
                                    // shows a string-table template whose first placeholder is
                                    // filled with the guest's name text.
                                    if (guest != null) {
                                        PartManager.placeByName(guest.label);
                                        String dialogMessage = GameUtils.replaceFirstPlaceholder(StringTable.lookup(786451), StringTable.lookup(guest.nameId));
                                        DialogManager.createPromptDialog(
                                                guest.iconId,
                                                true,
                                                dialogMessage,
                                                null,
                                                StringTable.lookup(786472),
                                                null,
                                                -1,
                                                0,
                                                false,
                                                72,
                                                false);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                log("Redeeming receipt for sellID:" + sellId + " FAILED");

                // An error reply that is not ignored logs FAILED and reopens the store; the result
                // field stays unset.
                StoreManager.openStore();
            }

            Log.Helper.LOGDS("RedeemReceiptJob", "Request is set to complete.");
            // complete runs for verified and failed replies alike; only a transport failure above
            // ends the task through fail without it.
            dstHttpResponse.complete();

        }
    }
}
