package dk.torlatro.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Age gate: asks for the year of birth and keeps it in year1, which decides whether ads may be
 * shown (13 or older).
 */
public class CoppaAgeGateActivity extends Activity
{
    /** Year of birth the user entered. */
    public static int year1;

    public static class SimpleDate
    {
        public int year;
        public int month;
        public int day;

        public static SimpleDate Today()
        {
            Calendar calendar = Calendar.getInstance();
            SimpleDate date = new SimpleDate();
            date.year = calendar.get(Calendar.YEAR);
            date.month = calendar.get(Calendar.MONTH) + 1;
            date.day = calendar.get(Calendar.DAY_OF_MONTH);
            return date;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final NumberPicker picker = new NumberPicker(this);
        int today = SimpleDate.Today().year;
        picker.setMinValue(today - 100);
        picker.setMaxValue(today);
        picker.setValue(year1 > 0 ? year1 : today);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                year1 = picker.getValue();
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(picker);
        layout.addView(ok);
        setContentView(layout);
    }
}
