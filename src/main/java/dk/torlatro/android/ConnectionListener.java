package dk.torlatro.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The "Options" button of the network check dialog: opens the system's wireless settings.
 */
public class ConnectionListener implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialog, int which)
    {
        PMActivity.instance.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
