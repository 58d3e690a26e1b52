package com.seltelio.elasticsearch.vendor.helper;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.base.Predicates;
import org.elasticsearch.common.collect.Collections2;
import org.elasticsearch.common.collect.Lists;
import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalDateTime;

public class DateUtils {

    /**
     * Searches for the next appearance of a weekday on or after a given date.
     *
     * @param weekday     Which day of the week to search for. (ex. DateTimeConstants.MONDAY)
     * @param currentDate The date from where to search the following date of the weekday.
     * @return Returns the nearest date to `currentDate` matching the weekday
     */
    public static LocalDate getNearestDayOfWeek(int weekday, LocalDate currentDate) {
        // withDayOfWeek stays within the Monday-to-Sunday week, so it can move backwards: asking
        // for Monday on a Friday gives the Monday four days earlier. If currentDate already falls
        // on the weekday, currentDate itself is returned.
        LocalDate nextDate = currentDate.withDayOfWeek(weekday);
        // If the weekday lies before currentDate in the same week, take the one of the following week
        if (nextDate.isBefore(currentDate)) {
            nextDate = nextDate.plusWeeks(1);
        }
        return nextDate;
    }

    /**
     * Returns the earliest non-null candidate. Null entries are ignored, and the result is null
     * when every candidate is null.
     */
    @Nullable
    public static LocalDateTime getMinDateTime(@Nullable LocalDateTime... candidates) {
        Collection<LocalDateTime> nonNullCandidates = Collections2.filter(Lists.newArrayList(candidates), Predicates.notNull());
        if (nonNullCandidates.isEmpty()) {
            return null;
        } else {
            return Collections.min(nonNullCandidates, new Comparator<LocalDateTime>() {
                @Override
                public int compare(LocalDateTime dt1, LocalDateTime dt2) {
                    return dt1.compareTo(dt2);
                }
            });
        }
    }
}
