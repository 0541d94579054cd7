package dk.torlatro.android;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Calls that need API 5 or later.
 */
public class PMVersionAPI5
{
    /** The heap limit of this device in megabytes. */
    public static int getMemoryClass()
    {
        return ((ActivityManager) PMActivity.instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
}
