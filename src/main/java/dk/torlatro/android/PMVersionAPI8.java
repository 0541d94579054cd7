package dk.torlatro.android;

import java.io.File;

/**
 * Calls that need API 8 or later.
 */
public class PMVersionAPI8
{
    public static File getExternalFilesDir(String type)
    {
        return PMActivity.instance.getExternalFilesDir(type);
    }
}
