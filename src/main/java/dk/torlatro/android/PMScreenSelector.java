package dk.torlatro.android;

/**
 * Sorts a screen into one of seven groups by its long and short side in pixels. Groups 0 to 1 use
 * the 480x320 layout, 2 to 3 the 800x480 one and 4 to 6 the 1024x720 one.
 */
public class PMScreenSelector
{
    public static int selectScreen(int longSide, int shortSide)
    {
        if(longSide < 640)
        {
            return 0;
        }
        if(longSide < 800 || shortSide < 480)
        {
            return 1;
        }
        if(longSide < 960)
        {
            return 2;
        }
        if(longSide < 1024 || shortSide < 600)
        {
            return 3;
        }
        if(longSide < 1280)
        {
            return 4;
        }
        if(longSide < 1920)
        {
            return 5;
        }
        return 6;
    }
}
