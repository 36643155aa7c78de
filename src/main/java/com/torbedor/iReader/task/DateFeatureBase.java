package com.torbedor.iReader.task;

import java.util.Calendar;
import java.util.Date;

/**
 * Something recorded for one day.
 */
public abstract class DateFeatureBase {
    private final Date featureDate;

    protected DateFeatureBase(Date featureDate) {
        this.featureDate = featureDate;
    }

    public Date getFeatureDate() {
        return featureDate;
    }

    /** True when this record is for the same calendar day as date. */
    public boolean isSameDay(Date date) {
        Calendar a = Calendar.getInstance();
        a.setTime(featureDate);
        Calendar b = Calendar.getInstance();
        b.setTime(date);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
