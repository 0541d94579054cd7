/*
 * Looks up a string in the application's manifest meta-data and falls back to the given default.
 */
package dk.torlatro.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data.
 */
public class PMActivityHelper
{
    public static String getManifestMetaDataAsString(String key, String defaultValue)
    {
        try
        {
            ApplicationInfo info = PMActivity.instance.getPackageManager().getApplicationInfo(PMActivity.instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // Covers a manifest with no meta-data bundle and a key that is absent or not stored as
            // a string; either case reaches defaultValue.
            if(data != null && data.getString(key) != null)
            {
                return data.getString(key);
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }
        return defaultValue;
    }
}
