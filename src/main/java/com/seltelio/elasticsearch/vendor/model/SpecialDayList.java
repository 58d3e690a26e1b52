/*
 * Holds a vendor's special days, meaning dated opening windows each with an OpeningType, and
 * answers questions about them. The callers can ask whether any day matches a date, a date and
 * time, or a set of types, and they can get the earliest opening after a moment or the latest
 * closing. Filtering and matching return new lists that share the SpecialDay elements with this
 * one. combine() merges all delivery and pickup windows on each date into COMBINED days.
 * sortByDate() orders the list in place.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalDateTime;
import org.elasticsearch.common.joda.time.LocalTime;

public class SpecialDayList extends ArrayList<SpecialDay> {
    /**
     * Matches on the date alone, unlike hasSpecialDay(date, time), and stops at the first hit; an
     * empty list gives false.
     */
    public boolean hasSpecialDayAtGivenDate(LocalDate date) {
        for (SpecialDay specialDay : this) {
            if (specialDay.isMatching(date)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasClosedSpecialDay(LocalDate orderDate, LocalTime orderTime) {
        return this.hasSpecialDay(EnumSet.of(OpeningType.CLOSED), orderDate, orderTime);
    }

    /**
     * A day counts when its type is any member of the set; the whole filtered list is built only
     * to test it for emptiness.
     */
    public boolean hasSpecialDay(EnumSet<OpeningType> type, LocalDate orderDate, LocalTime orderTime) {
        return !getMatchingSpecialDays(type, orderDate, orderTime).isEmpty();
    }

    public boolean hasSpecialDay(LocalDate date, LocalTime time) {
        for (SpecialDay specialDay : this) {
            if (specialDay.isMatching(date, time)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Never returns null: when nothing matches, the result is a new empty list.
     */
    public SpecialDayList getMatchingSpecialDays(EnumSet<OpeningType> types, LocalDate date, LocalTime time) {
        SpecialDayList matching = new SpecialDayList();

        for (SpecialDay specialDay : this) {
            if (specialDay.isMatching(types, date, time)) {
                matching.add(specialDay);
            }
        }

        return matching;
    }

    public SpecialDayList getMatchingSpecialDays(OpeningType type, LocalDate date, LocalTime time) {
        return getMatchingSpecialDays(EnumSet.of(type), date, time);
    }

    @Nullable
    public LocalDateTime getNextOpening(OpeningType type, LocalDate date, LocalTime time) {
        return getNextOpening(EnumSet.of(type), date, time);
    }

    @Nullable
    public LocalDateTime getNextOpening(EnumSet<OpeningType> types, LocalDate date, LocalTime time) {
        LocalDateTime nextOpening = null;
        LocalDateTime currentDateTime = date.toLocalDateTime(time);

        for (SpecialDay specialDay : this) {
            if (specialDay.isMatching(types)) {
                LocalDateTime opening = specialDay.getOpeningDateTime();
                if (opening.isAfter(currentDateTime)) {
                    // The strict isBefore keeps the first one found when two openings are equal.
                    if (nextOpening == null || opening.isBefore(nextOpening)) {
                        nextOpening = opening;
                    }
                }
            }
        }

        return nextOpening;
    }

    @Nullable
    public LocalDateTime getMaxClosing() {
        // The empty check prevents Collections.max from throwing NoSuchElementException on an
        // empty list.
        if (this.isEmpty()) return null;

        SpecialDay specialDayWithMaxClosingDateTime = Collections.max(this, new Comparator<SpecialDay>() {
            public int compare(SpecialDay o1, SpecialDay o2) {
                return o1.getClosingDateTime().compareTo(o2.getClosingDateTime());
            }
        });

        return specialDayWithMaxClosingDateTime.getClosingDateTime();
    }

    public SpecialDayList filterByType(OpeningType type) {
        SpecialDayList list = new SpecialDayList();

        for (SpecialDay specialDay : this) {
            if (specialDay.isMatching(type)) {
                list.add(specialDay);
            }
        }

        return list;
    }

    public SpecialDayList combine() {
        SpecialDayList combinedSpecialDays = new SpecialDayList();
        // Each date gets 1441 counters, one per minute of the day plus slot 1440 for the end of
        // the day. A window adds one at its opening minute and subtracts one at its closing
        // minute.
        HashMap<LocalDate, int[]> minutes = new HashMap<>();

        for (SpecialDay specialDay : this) {
            if (!OpeningType.DELIVERY_OR_PICKUP.contains(specialDay.getOpeningType())) continue;

            if (!minutes.containsKey(specialDay.getDate())) {
                // initialize with zeros
                minutes.put(specialDay.getDate(), new int[24 * 60 + 1]);
            }

            // Only hours and minutes are kept, so any seconds are dropped.
            int openingTimeInMinutes = specialDay.getOpeningTime().getHourOfDay() * 60 + specialDay.getOpeningTime().getMinuteOfHour();
            int closingTimeInMinutes = specialDay.getClosingTime().getHourOfDay() * 60 + specialDay.getClosingTime().getMinuteOfHour();
            // A window closing at or past midnight, such as 18:00-00:00, runs to the end of its date.
            if (closingTimeInMinutes < openingTimeInMinutes) closingTimeInMinutes = 24 * 60;

            // If opening and closing fall on the same minute, the two changes cancel in one slot
            // and the window leaves no trace.
            minutes.get(specialDay.getDate())[openingTimeInMinutes]++;
            minutes.get(specialDay.getDate())[closingTimeInMinutes]--;
        }

        // cursor counts the windows open at the current minute. It is not reset between dates, but
        // each date's counters sum to zero, so it returns to zero after every date.
        int cursor = 0;
        int previous = 0;
        LocalTime openingTime = null;

        // HashMap iteration order decides the output order, so the combined days do not come out
        // by date.
        for (Map.Entry<LocalDate, int[]> entry : minutes.entrySet()) {
            LocalDate date = entry.getKey();

            for (int m = 0; m <= 24 * 60; m++) {
                // A zero slot is skipped, including one where a window closes in the same minute
                // that another opens. That is why 10:00-12:00 and 12:00-14:00 merge into
                // 10:00-14:00.
                if (minutes.get(date)[m] == 0) {
                    continue;
                }

                cursor += minutes.get(date)[m];
                // Example: with 10:00-14:00 and 12:00-16:00, the slots are +1 at 600, +1 at 720,
                // -1 at 840 and -1 at 960. The cursor goes 1, 2, 1, 0, so a single window from
                // 10:00 to 16:00 is emitted.
                if (cursor > 0 && previous == 0) {
                    openingTime = LocalTime.fromMillisOfDay((long) m * 60000);
                } else if (cursor == 0 && previous > 0) {
                    LocalTime closingTime = LocalTime.fromMillisOfDay((long) m * 60000);
                    combinedSpecialDays.add(new SpecialDay(date, OpeningType.COMBINED, openingTime, closingTime));
                }

                previous = cursor;
            }
        }

        return combinedSpecialDays;
    }

    public void sortByDate() {
        // Collections.sort is stable, so days on the same date keep their relative order.
        Collections.sort(this, new Comparator<SpecialDay>() {
            @Override
            public int compare(SpecialDay o1, SpecialDay o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });
    }


}
