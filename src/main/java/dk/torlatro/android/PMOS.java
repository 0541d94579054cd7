package dk.torlatro.android;

import android.os.Build;

/**
 * The running platform's API level, read once in PMActivity.onCreate.
 */
public class PMOS
{
    public static int API_LEVEL;

    public static void determineAPI()
    {
        API_LEVEL = Build.VERSION.SDK_INT;
    }
}
