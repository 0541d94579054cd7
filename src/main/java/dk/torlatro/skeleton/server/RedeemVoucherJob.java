/*
 * Redeems a voucher code on the server, passing an ignore list built around code 409 to the
 * client's error check, and settles the AsyncTask2 handler with the outcome.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.skeleton.ErrorReport;

public final class RedeemVoucherJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String voucherCode = null;
    public static String[] tutorialNames = new String[]{"tutorialST", "friendsquestST", "gettingstockST", "trashcanST", "tiaacenturyST", "tiaaquestST", "tiaaultimateST", "tiaauniverseST", "walktheplankST", "TIAACollectprecomplete", "TIAAAddedAFriend", "givejollyjoyride"};

    public RedeemVoucherJob(ThemeParkSoap client, String voucherCode) {
        this.client = client;
        this.voucherCode = voucherCode;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // The code is placed in the path as is: "ABC" gives "redeem/ABC/themeuser/", and the body
        // is empty.
        String path = "redeem/" + this.voucherCode + "/themeuser/";
        String body = "";
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            ObjectList ignoredErrorCodes = new ObjectList();

            // The list is created per reply and handed to ErrorReport.post with code 409 before
            // applyErrorWithIgnores reads it; keep that order.
            ErrorReport.post(ignoredErrorCodes, 409, "Voucher has already been redeemed once.", true);

            // handle any error the server may acknowledged
            if (!this.client.applyErrorWithIgnores(result, task, ignoredErrorCodes)) {
                // result stays unset when the error check reports an error, yet complete still
                // runs below.
                task.result = result;
            }

            task.complete();
        }

    }
}
