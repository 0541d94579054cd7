package dk.torlatro.android;

import android.view.View;

/**
 * Calls that need API 14 or later.
 */
public class PMVersionAPI14
{
    public static void setSystemUiVisibilityLowProfile(View view)
    {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
