/*
 * Time picker dialog that keeps the chosen time between a minimum and a maximum set by setMin and
 * setMax. Each constructor reaches the parent's private mTimePicker field by reflection and
 * registers this dialog as its change listener. If the field cannot be read, the errors are
 * ignored and no range is enforced. On each change, onTimeChanged either accepts the new time or
 * puts the picker back to the last accepted one, and shows that time in the title.
 */
package com.ai.ipu.mobile.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;

public class RangeTimePickerDialog extends TimePickerDialog {
    public RangeTimePickerDialog(Context context, OnTimeSetListener callBack,
                                 int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        this.hour = hourOfDay;
        this.minute = minute;
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        try {
            // getSuperclass is taken from the runtime class, so the lookup finds TimePickerDialog
            // only when this class is not itself subclassed.
            Field fPicker = this.getClass().getSuperclass()
                    .getDeclaredField("mTimePicker");
            fPicker.setAccessible(true);
            TimePicker picker = (TimePicker) fPicker.get(this);
            picker.setOnTimeChangedListener(this);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
    public RangeTimePickerDialog(Context context, int theme,
                                 OnTimeSetListener callBack, int hourOfDay, int minute,
                                 boolean is24HourView) {
        super(context, theme, callBack, hourOfDay, minute, is24HourView);
        this.hour = hourOfDay;
        this.minute = minute;

        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        try {
            Field fPicker = this.getClass().getSuperclass()
                    .getDeclaredField("mTimePicker");
            fPicker.setAccessible(true);
            TimePicker picker = (TimePicker) fPicker.get(this);
            picker.setOnTimeChangedListener(this);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private void updateTitle(TimePicker picker, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        this.setTitle(timeFormat.format(calendar.getTime()));
    }

    @Override
    public void onTimeChanged(TimePicker view, final int hour, final int minute) {

        boolean isValidTime = true;
        // Example: with a minimum of 9:30 and a maximum of 17:00, 9:15 fails the first test (hour
        // equals 9 and minute is below 30), so the picker returns to the last valid time.
        if ((hour < minHour || (hour == minHour && minute < minMinute))
                || (hour > maxHour || (hour == maxHour && minute > maxMinute)))
        {
            isValidTime = false;
        }
        if(isValidTime){
            this.hour = hour;
            this.minute = minute;
        }
        updateTime(this.hour,this.minute);
        updateTitle(view, this.hour, this.minute);
    }

    public void setMin( int h, int m) {
        minHour = h;
        minMinute = m;
    }

    public void setMax( int h, int m) {
        maxHour = h;
        maxMinute = m;
    }
    /**
     * The defaults of -1 and 25 lie outside hours 0 to 23 and minutes 0 to 59, so every time
     * passes until setMin or setMax is called.
     */
    private int minHour = -1;
    private int minMinute = -1;
    private int maxHour = 25;
    private int maxMinute = 25;
    private int hour = 0;
    private int minute = 0;
    private DateFormat timeFormat;
    private Calendar calendar = Calendar.getInstance();
}
