/*
 * Formats an epoch time as a day-month-year string and a millisecond duration as Portuguese
 * relative text such as "HÁ 2 HORAS".
 */
package com.ellaren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    static {
        new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
    }

    public static String formatDateTime (long date)  {
        Date myDate = new Date(date);
        // Uses the default locale and time zone; the time parts are separated by dashes, not
        // colons.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
        return format.format(myDate);
    }

    /**
     * diff is in milliseconds. Below 1000, negative values included, the result is "AGORA".
     * Otherwise only the largest whole unit is shown, truncated: 90,000 gives "HÁ 1 MINUTO",
     * 7,200,000 gives "HÁ 2 HORAS", and 259,200,000 gives "HÁ 3 DIAS " with a trailing space.
     */
    public static String formatElapsedTime(long diff) {

        StringBuffer ret = new StringBuffer();

        if (diff >= 1000) {
            long days = diff/(24*60*60*1000);
            if (days > 0) {
                if (days == 1) {
                    ret.append(days);
                    ret.append(" DIA");
                } else {
                    ret.append(days);
                    ret.append(" DIAS");
                }
                return "HÁ " + ret.toString() + " ";
            }

            long hours = diff/(60*60*1000);
            if (hours > 0) {
                if (hours == 1) {
                    ret.append(hours);
                    ret.append(" HORA");
                } else {
                    ret.append(hours);
                    ret.append(" HORAS");
                }
                return "HÁ " + ret.toString();
            }

            long minutes = diff/(60*1000);
            if (minutes > 0) {
                if (minutes == 1) {
                    ret.append(minutes);
                    ret.append(" MINUTO");
                } else {
                    ret.append(minutes);
                    ret.append(" MINUTOS");
                }
                return "HÁ " + ret.toString();
            }

            // Only reached for 1000 to 59,999 ms, so seconds is at least 1 and the plural word is
            // used for every count.
            long seconds = diff/1000;
            if (seconds > 0) {
                ret.append(seconds);
                ret.append(" SEGUNDOS");
            }
            return "HÁ " + ret.toString();
        }
        return "AGORA";
    }
}
