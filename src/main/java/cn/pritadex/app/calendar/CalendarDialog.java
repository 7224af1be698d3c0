/*
 * Builds an AlertDialog holding a spinner DatePicker limited to a year range and, when asked, a
 * 24-hour TimePicker under it. Pressing OK reads the pickers into a cleared Calendar. It then
 * hands the resulting epoch milliseconds, plus the picked year, month and day, to the listener.
 * The caller's isLunar flag is passed through unchanged, and Cancel only dismisses.
 */
package cn.pritadex.app.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Builds a date (and optionally time) picking dialog. The dialog uses a Holo theme so the pickers
 * come up as spinners on every API level.
 */
public class CalendarDialog {

    /**
     * Receives the picked moment; month is zero-based as DatePicker reports it, and isLunar is
     * only echoed from the dialog's arguments.
     */
    public interface OnSelectDateListener {
        void onSelectDate(long millis, int year, int month, int day, boolean isLunar);
    }

    @SuppressWarnings("deprecation")
    public AlertDialog getCalendarDialog(Context context, final boolean withTime, final boolean isLunar,
            int maxYear, int minYear, int year, int month, int day, final OnSelectDateListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        // The views are built from the builder's themed context so they take on the Holo styling
        // the builder was given.
        Context themed = builder.getContext();
        LinearLayout layout = new LinearLayout(themed);
        layout.setOrientation(LinearLayout.VERTICAL);

        final DatePicker datePicker = new DatePicker(themed);
        datePicker.setCalendarViewShown(false);
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond, so the minimum is exactly
        // midnight on 1 January of minYear.
        cal.clear();
        cal.set(minYear, Calendar.JANUARY, 1);
        datePicker.setMinDate(cal.getTimeInMillis());
        // This reuses the cleared calendar and sets all six fields, so the maximum is the last
        // second of 31 December of maxYear.
        cal.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMaxDate(cal.getTimeInMillis());
        // The month is zero-based here, so Calendar.JANUARY is 0.
        datePicker.init(year, month, day, null);
        layout.addView(datePicker);

        // The TimePicker is created even without time so the click handler can always read it; it
        // is added to the layout only when withTime is true.
        final TimePicker timePicker = new TimePicker(themed);
        if (withTime) {
            timePicker.setIs24HourView(true);
            layout.addView(timePicker);
        }

        return builder.setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commits a value still being typed into a spinner.
                        datePicker.clearFocus();
                        timePicker.clearFocus();
                        Calendar c = Calendar.getInstance();
                        // Cleared so seconds and milliseconds are zero; without time, the result
                        // is local midnight of the chosen day.
                        c.clear();
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        if (withTime) {
                            // getCurrentHour and getCurrentMinute are deprecated accessors, which
                            // is why the method carries SuppressWarnings.
                            c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        }
                        if (listener != null) {
                            listener.onSelectDate(c.getTimeInMillis(), datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth(), isLunar);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
