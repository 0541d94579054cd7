package com.renmelor.themepark_row;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Supplies the licensing key, salt and alarm receiver that the expansion downloader base class
 * asks for.
 */
public class PMDownloaderService extends DownloaderService {

    // You must use the public key linked to your APK for Google Play
    // with your licensing
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        // Returns the shared static array, so any caller that writes into it changes the salt for
        // later calls.
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
	    return PMAADAlarmReceiver.class.getName();
    }
}
