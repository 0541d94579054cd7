package dk.torlatro.android;

import android.app.Activity;

import java.util.Calendar;

/**
 * Age gate: the year of birth decides whether ads may be shown (13 or older). Nothing in the game
 * opens the gate's screen, so birthYear keeps its default.
 */
public class CoppaAgeGateActivity extends Activity
{
    public static int birthYear;

    public static class SimpleDate
    {
        public int year;

        public static SimpleDate Today()
        {
            Calendar calendar = Calendar.getInstance();
            SimpleDate date = new SimpleDate();
            date.year = calendar.get(Calendar.YEAR);
            return date;
        }
    }
}
