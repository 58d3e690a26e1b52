/*
 * A list of weekly slots with searches, filtering, sorting and a merge into combined opening
 * hours. The searches check type, weekday and time per slot through Schedule.isMatching.
 * getNextOpening takes the earliest upcoming start across the slots that fit. combine merges
 * overlapping or touching slots per day by sweeping a minute-by-minute counter.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalDateTime;
import org.elasticsearch.common.joda.time.LocalTime;

public class ScheduleList extends ArrayList<Schedule> {

    public boolean hasSchedule(EnumSet<OpeningType> openingTypes, LocalDate date, LocalTime time) {
        // True as soon as at least one slot of an allowed type covers the date and time.
        return !getMatchingSchedules(openingTypes, date, time).isEmpty();
    }

    /**
     * While other hasSchedule methods check for a specific type that is expected,
     * this method does not know the desired openingType
     *
     * @param date for matching scheduling
     * @param time for matching scheduling
     * @return true if schedule was found for any opening type
     */
    public boolean hasSchedule(LocalDate date, LocalTime time) {
        boolean found = false;
        for (Schedule schedule : this) {
            if (schedule.isMatching(date, time)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Nullable
    public Schedule getMatchingSchedule(OpeningType openingType, LocalDate date, LocalTime time) {
        for (Schedule schedule : this) {
            if (schedule.isMatching(openingType, date, time)) {
                return schedule;
            }
        }
        return null;
    }

    public ScheduleList getMatchingSchedules(EnumSet<OpeningType> openingTypes, LocalDate date, LocalTime time) {
        final ScheduleList matching = new ScheduleList();
        for (Schedule schedule : this) {
            if (schedule.isMatching(openingTypes, date, time)) {
                matching.add(schedule);
            }
        }
        return matching;
    }

    @Nullable
    public LocalDateTime getNextOpening(OpeningType openingType, LocalDate date, LocalTime time) {
        // Wraps the single type in a set.
        return getNextOpening(EnumSet.of(openingType), date, time);
    }

    @Nullable
    public LocalDateTime getNextOpening(EnumSet<OpeningType> openingTypes, LocalDate date, LocalTime time) {
        LocalDateTime nextOpening = null;
        final LocalDateTime currentDateTime = date.toLocalDateTime(time);
        for (Schedule schedule : this) {
            if (schedule.isMatching(openingTypes)) {
                final LocalDateTime opening = schedule.getNextOpening(currentDateTime);
                // Only starts strictly after the current moment count, and the earliest wins; of
                // equal starts the first slot is kept. Gives null when no slot has an allowed
                // type.
                if (opening.isAfter(currentDateTime) && (nextOpening == null || opening.isBefore(nextOpening))) {
                    nextOpening = opening;
                }
            }
        }
        return nextOpening;
    }

    public ScheduleList filterByType(OpeningType openingType) {
        ScheduleList list = new ScheduleList();
        for (Schedule schedule : this) {
            if (schedule.isMatching(openingType)) {
                list.add(schedule);
            }
        }
        return list;
    }

    public void sortByDayAndOpeningTime() {
        // Sorts in place by weekday, then opening time. A null opening time throws
        // NullPointerException.
        Collections.sort(this, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule o1, Schedule o2) {
                int dayOfWeekComparison = Integer.compare(o1.getWeekday(), o2.getWeekday());
                return dayOfWeekComparison != 0 ? dayOfWeekComparison : o1.getOpeningTime().compareTo(o2.getOpeningTime());
            }
        });
    }

    public ScheduleList combine() {
        ScheduleList combinedSchedules = new ScheduleList();
        // One row per weekday, with 1441 cells covering minutes 0 to 1440. A slot adds 1 at its
        // opening minute and takes 1 off at its closing minute.
        int[][] minutes = new int[7][24 * 60 + 1];

        for (Schedule schedule : this) {
            int openingTimeInMinutes = schedule.getOpeningTime().getHourOfDay() * 60 + schedule.getOpeningTime().getMinuteOfHour();
            // Seconds are dropped, so 09:00:30 counts as minute 540.
            int closingTimeInMinutes = schedule.getClosingTime().getHourOfDay() * 60 + schedule.getClosingTime().getMinuteOfHour();
            // A slot closing at or past midnight, such as 18:00-00:00, runs to the end of its day.
            if (closingTimeInMinutes < openingTimeInMinutes) closingTimeInMinutes = 24 * 60;

            // A slot whose opening and closing fall on the same minute adds and removes 1 in one
            // cell and leaves no trace.
            minutes[schedule.getWeekday() - 1][openingTimeInMinutes]++;
            minutes[schedule.getWeekday() - 1][closingTimeInMinutes]--;
        }

        // Each slot adds +1 and -1 on its own day, so the cursor returns to 0 by each day's end.
        int cursor = 0;
        int previous = 0;
        LocalTime openingTime = null;

        for (int d = 0; d < 7; d++) {
            int dayOfWeek = d + 1;
            for (int m = 0; m <= (24 * 60); m++) {
                // Cells that net to zero are skipped, so slots that touch merge. With 09:00-12:00
                // and 12:00-15:00, minute 720 nets 0 and one 09:00-15:00 slot comes out.
                if (minutes[d][m] != 0) {
                    // The running count is how many slots are open. With 09:00-12:00 and
                    // 11:00-14:00 it goes 1, 2, 1, 0, giving one 09:00-14:00 slot.
                    cursor += minutes[d][m];

                    if (cursor > 0 && previous == 0) {
                        // Minute 1440 is a full day of millis, which LocalTime wraps to 00:00.
                        openingTime = LocalTime.fromMillisOfDay(m * 60 * 1000L);
                    } else if (cursor == 0 && previous > 0) {

                        LocalTime closingTime = LocalTime.fromMillisOfDay(m * 60 * 1000L);
                        // Output slots are always COMBINED, whatever types went in, and come out
                        // in weekday and time order.
                        combinedSchedules.add(new Schedule(dayOfWeek, OpeningType.COMBINED, openingTime, closingTime));
                    }

                    previous = cursor;
                }

            }
        }
        return combinedSchedules;
    }

}
