package com.belvarex.lamp.mastercontrol.utilitys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * The server's date format, in the lamp's local time zone.
     */
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe.
     */
    public static Date parse(String date) throws ParseException {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(date);
    }
}
