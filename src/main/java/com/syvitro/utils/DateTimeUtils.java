/*
 * Date parsing and formatting with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads. Locale.US keeps month and day names fixed whatever the device language.
 */
package com.syvitro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    // null when the text does not match the format
    public static Date getDateFromString(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertDateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }
}
