package dk.torlatro.android;

import android.content.Intent;

/**
 * Receives the activity's life cycle once registered with PMActivity.setHook. Every callback does
 * nothing unless overridden.
 */
public class LifeCycleHook
{
    public void onStart()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }

    public void onNewIntent(Intent intent)
    {
    }

    public void onConfigurationChanged()
    {
    }

    public void onMemoryWarning()
    {
    }
}
