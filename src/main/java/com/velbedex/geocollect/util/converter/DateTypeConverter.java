package com.velbedex.geocollect.util.converter;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room stores a Date as epoch milliseconds. null maps to null both ways.
 */
public class DateTypeConverter {
    //a class to convert Date from DB to Java and vice versa
    //this callback notates Date such as Long type
    @TypeConverter
    public static Date toDate(Long dateLong) {
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }

}
