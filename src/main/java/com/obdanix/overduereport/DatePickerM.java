/*
 * Shows a bare DatePicker as the whole screen, seeded from the caller's date, and answers on the
 * first change the user makes, so the picker acts as a one-tap chooser with no confirm step.
 */
package com.obdanix.overduereport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker screen. It opens on the date given in the "date" extra (dd-MM-yyyy), or on today
 * when that extra is missing, empty or not such a date. Picking a date answers result code 1 with
 * the date in dd-MM-yyyy under "date" and closes the screen.
 */
public class DatePickerM extends AppCompatActivity {

    /**
     * One formatter serves both the incoming extra and the answer, so both sides always use the
     * same pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatePicker datePicker = new DatePicker(this);
        setContentView(datePicker);

        Calendar calendar = Calendar.getInstance();
        String date = getIntent().getStringExtra("date");
        // Strict parsing rejects out-of-range fields, so "31-02-2021" raises ParseException and
        // the screen opens on today instead of rolling over into March.
        dateFormat.setLenient(false);
        if (date != null && !date.trim().isEmpty()) {
            try {
                calendar.setTime(dateFormat.parse(date.trim()));
            } catch (ParseException e) {
                // On a parse failure the calendar keeps today's date, which is why it is made
                // before parsing.
                e.printStackTrace();
            }
        }

        // Calendar months are zero-based and DatePicker takes them the same way, so no shift is
        // needed; for example "05-03-2021" gives year 2021, month index 2, day 5.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A fresh Calendar keeps the current time of day, which does not matter
                        // because the answer is formatted with the date only.
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, monthOfYear, dayOfMonth);
                        Intent intent = new Intent();
                        intent.putExtra("date", dateFormat.format(picked.getTime()));
                        // The answer uses result code 1, not the platform's RESULT_OK, so a caller
                        // must check for 1.
                        setResult(1, intent);
                        finish();
                    }
                });
    }
}
