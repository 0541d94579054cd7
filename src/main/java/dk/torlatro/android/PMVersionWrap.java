/*
 * Thin wrappers that pass Configuration and MotionEvent multi-touch queries straight through to
 * the platform.
 */
package dk.torlatro.android;

import android.content.res.Configuration;
import android.view.MotionEvent;

/**
 * Multi-touch and configuration calls that need API 5 or later.
 */
public class PMVersionWrap
{
    public static boolean navigationHidden(Configuration config)
    {
        return config.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES;
    }

    public static int getPointerIndex(int action)
    {
        // The index bits sit in the action's second byte, so an ACTION_POINTER_DOWN for the second
        // finger, 0x0105, gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    public static int getPointerId(MotionEvent event, int index)
    {
        // The id follows one finger across events, while its index can change as other pointers go
        // down or up.
        return event.getPointerId(index);
    }

    public static float getPointerX(MotionEvent event, int index)
    {
        return event.getX(index);
    }

    public static float getPointerY(MotionEvent event, int index)
    {
        return event.getY(index);
    }

    public static int getPointerCount(MotionEvent event)
    {
        return event.getPointerCount();
    }
}
