/*
 * Collects, for one weekday, the next calendar date it falls on together with that day's schedules
 * and special days, and turns their times into HH:mm - HH:mm display strings. Callers fill the
 * live lists returned by the getters and then call the render methods. Rendering appends, so a
 * second call duplicates every string.
 */
package com.seltelio.elasticsearch.vendor.model;

import com.seltelio.elasticsearch.vendor.helper.DateUtils;

import java.util.ArrayList;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.format.DateTimeFormat;
import org.elasticsearch.common.joda.time.format.DateTimeFormatter;

public class Agenda {

    /**
     * Joda formatters are immutable, so one static instance serves every agenda.
     */
    private static DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");

    private LocalDate nextDate;
    private SpecialDayList specialDays = new SpecialDayList();
    private ScheduleList schedules = new ScheduleList();
    private ArrayList<String> schedulesStrings = new ArrayList<String>();
    private ArrayList<String> specialDaysStrings = new ArrayList<String>();
    private int sameDaysAhead = 0;

    public int getSameDaysAhead() {
        return sameDaysAhead;
    }

    public Agenda(int weekday, LocalDate currentDate) {
        // When currentDate already falls on the weekday, currentDate itself is kept; otherwise the
        // date moves forward by up to six days.
        nextDate = DateUtils.getNearestDayOfWeek(weekday, currentDate);
    }

    public LocalDate getDate() {
        return nextDate;
    }

    public void setDate(LocalDate date) {
        this.nextDate = date;
    }

    public SpecialDayList getSpecialDays() {
        return specialDays;
    }

    public ScheduleList getSchedules() {
        return schedules;
    }

    public ArrayList<String> getSchedulesStrings() {
        return schedulesStrings;
    }

    public ArrayList<String> getSpecialDaysStrings() {
        return specialDaysStrings;
    }

    public void incSameDaysAhead() {
        sameDaysAhead++;
    }

    public void renderSchedules() {
        for (Schedule schedule: schedules) {
            // An opening at 9:05 and a closing at 17:30 render as 09:05 - 17:30.
            this.schedulesStrings.add(String.format("%s - %s", timeFormatter.print(schedule.getOpeningTime()), timeFormatter.print(schedule.getClosingTime())));
        }
    }

    public void renderSpecialDays() {
        for (SpecialDay specialDay: specialDays) {
            this.specialDaysStrings.add(String.format("%s - %s", timeFormatter.print(specialDay.getOpeningTime()), timeFormatter.print(specialDay.getClosingTime())));
        }
    }
}
