/*
 * Unit tests for the weekly Schedule and dated SpecialDay models, their lists, WeeklyAgenda and
 * DateUtils, all evaluated around a fixed Thursday. They pin down how combine merges slots of
 * either channel into COMBINED slots, and that matching includes both ends. They also check how
 * the next opening rolls over to the next week and how the agenda assigns dates and
 * same_days_ahead counts to weekdays. The DateUtils tests check how the nearest weekday and the
 * earliest of several date-times are picked.
 */
package com.seltelio.elasticsearch.vendor.model;

import static com.seltelio.elasticsearch.vendor.model.OpeningType.CLOSED;
import static com.seltelio.elasticsearch.vendor.model.OpeningType.COMBINED;
import static com.seltelio.elasticsearch.vendor.model.OpeningType.DELIVERING;
import static com.seltelio.elasticsearch.vendor.model.OpeningType.PICKUP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltelio.elasticsearch.vendor.helper.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalDateTime;
import org.elasticsearch.common.joda.time.LocalTime;
import org.junit.Test;

public class SchedulesTest {

    /**
     * Weekday 4 in Joda numbering, used as "today" throughout.
     */
    private static final LocalDate THURSDAY = new LocalDate(2026, 12, 17);

    @Test
    public void scheduleCombineMergesOverlappingAndTouchingSlotsPerWeekday() {
        ScheduleList schedules = new ScheduleList();
        // On weekday 1, delivering 10 to 14 overlaps pickup 12 to 16, which touches pickup 16 to
        // 18, so they merge into one 10 to 18 slot. The 19 to 20 slot stays apart because of the
        // gap. Weekday 2's slot ending at 00:00 is kept as given.
        schedules.add(new Schedule(1, DELIVERING, "10:00:00", "14:00:00"));
        schedules.add(new Schedule(1, PICKUP, "12:00:00", "16:00:00"));
        schedules.add(new Schedule(1, PICKUP, "16:00:00", "18:00:00"));
        schedules.add(new Schedule(1, PICKUP, "19:00:00", "20:00:00"));
        schedules.add(new Schedule(2, DELIVERING, "10:00:00", "11:00:00"));
        schedules.add(new Schedule(2, PICKUP, "18:00:00", "00:00:00"));
        assertEquals(Arrays.asList(new Schedule(1, COMBINED, "10:00:00", "18:00:00"),
            new Schedule(1, COMBINED, "19:00:00", "20:00:00"),
            new Schedule(2, COMBINED, "10:00:00", "11:00:00"),
            new Schedule(2, COMBINED, "18:00:00", "00:00:00")), schedules.combine());
    }

    @Test
    public void specialDayCombineMergesOverlappingAndTouchingSlotsPerDate() {
        SpecialDayList specialDays = new SpecialDayList();
        // On the first date, 10 to 14 touches 14 to 16 and they merge into 10 to 16, while 17 to
        // 18 stays apart. On the next date, 12 to 13 overlaps 12:30 to 15, giving 12 to 15. The
        // CLOSED slot drops out, and the 22:00 to 02:00 slot comes back ending at midnight.
        specialDays.add(new SpecialDay("2026-12-17", DELIVERING, "10:00:00", "14:00:00"));
        specialDays.add(new SpecialDay("2026-12-17", PICKUP, "14:00:00", "16:00:00"));
        specialDays.add(new SpecialDay("2026-12-17", PICKUP, "17:00:00", "18:00:00"));
        specialDays.add(new SpecialDay("2026-12-18", PICKUP, "12:00:00", "13:00:00"));
        specialDays.add(new SpecialDay("2026-12-18", DELIVERING, "12:30:00", "15:00:00"));
        specialDays.add(new SpecialDay("2026-12-18", CLOSED, "08:00:00", "09:00:00"));
        specialDays.add(new SpecialDay("2026-12-18", DELIVERING, "22:00:00", "02:00:00"));
        SpecialDayList combined = specialDays.combine();
        // Sorting by date puts the combined slots in a known order before the comparison.
        combined.sortByDate();
        List<String> slots = new ArrayList<>();
        for (SpecialDay specialDay : combined) {
            slots.add(specialDay.getOpeningType() + " " + specialDay.getOpeningDateTime() + " " + specialDay.getClosingTime());
        }
        assertEquals(Arrays.asList("COMBINED 2026-12-17T10:00:00.000 16:00:00.000",
            "COMBINED 2026-12-17T17:00:00.000 18:00:00.000", "COMBINED 2026-12-18T12:00:00.000 15:00:00.000",
            "COMBINED 2026-12-18T22:00:00.000 00:00:00.000"), slots);
    }

    @Test
    public void matchingIncludesBothEnds() {
        // Both ends are inclusive: 10:00 and 22:00 match, one second past 22:00 does not, and
        // another weekday never matches.
        Schedule schedule = new Schedule(4, DELIVERING, "10:00:00", "22:00:00");
        assertTrue(schedule.isMatching(THURSDAY, new LocalTime(10, 0)));
        assertTrue(schedule.isMatching(THURSDAY, new LocalTime(22, 0)));
        assertFalse(schedule.isMatching(THURSDAY, new LocalTime(22, 0, 1)));
        assertFalse(schedule.isMatching(THURSDAY.plusDays(1), new LocalTime(12, 0)));
        // A special day matches only on its own date, so the same time one week later fails.
        SpecialDay specialDay = new SpecialDay("2026-12-17", DELIVERING, "10:00:00", "22:00:00");
        assertTrue(specialDay.isMatching(THURSDAY, new LocalTime(10, 0)));
        assertTrue(specialDay.isMatching(THURSDAY, new LocalTime(22, 0)));
        assertFalse(specialDay.isMatching(THURSDAY, new LocalTime(9, 59, 59)));
        assertFalse(specialDay.isMatching(THURSDAY.plusWeeks(1), new LocalTime(12, 0)));
    }

    @Test
    public void scheduleOpeningAtOrBeforeNowMovesOneWeekOn() {
        // From 09:59 on Thursday the next opening is 10:00 the same day. At exactly 10:00, or from
        // Friday, it is 10:00 on the following Thursday, so an opening equal to now counts as
        // passed.
        Schedule schedule = new Schedule(4, DELIVERING, "10:00:00", "22:00:00");
        assertEquals(new LocalDateTime(2026, 12, 17, 10, 0), schedule.getNextOpening(new LocalDateTime(2026, 12, 17, 9, 59)));
        assertEquals(new LocalDateTime(2026, 12, 24, 10, 0), schedule.getNextOpening(new LocalDateTime(2026, 12, 17, 10, 0)));
        assertEquals(new LocalDateTime(2026, 12, 24, 10, 0), schedule.getNextOpening(new LocalDateTime(2026, 12, 18, 8, 0)));
    }

    @Test
    public void weeklyAgendaDatesAndSameDaysAhead() {
        // Weekdays 1 to 3 open from 10 to 12, Thursday opens from 9 to 12, and there is a special
        // day on the coming Saturday. compile is called after both adds and before any per-day
        // reads.
        WeeklyAgenda agenda = new WeeklyAgenda(THURSDAY);
        ScheduleList schedules = new ScheduleList();
        for (int weekday = 1; weekday <= 3; weekday++) {
            schedules.add(new Schedule(weekday, DELIVERING, "10:00:00", "12:00:00"));
        }
        schedules.add(new Schedule(4, DELIVERING, "09:00:00", "12:00:00"));
        agenda.addSchedules(schedules);
        SpecialDayList specialDays = new SpecialDayList();
        specialDays.add(new SpecialDay("2026-12-19", DELIVERING, "10:00:00", "11:00:00"));
        agenda.addSpecialDays(specialDays);
        agenda.compile();
        assertEquals(THURSDAY, agenda.getAgendaByDayOfWeek(4).getDate());
        // A weekday earlier in the week than today gets next week's date, so Monday is four days
        // on.
        assertEquals(new LocalDate(2026, 12, 21), agenda.getAgendaByDayOfWeek(1).getDate());
        assertEquals(Arrays.asList("10:00 - 11:00"), agenda.getAgendaByDate(new LocalDate(2026, 12, 19)).getSpecialDaysStrings());
        int[] sameDaysAhead = new int[7];
        for (int weekday = 1; weekday <= 7; weekday++) {
            sameDaysAhead[weekday - 1] = agenda.getAgendaByDayOfWeek(weekday).getSameDaysAhead();
        }
        // Monday to Wednesday share the 10:00 to 12:00 slot and Thursday differs, which is where
        // the counts 2, 1, 0 run out.
        assertEquals("[2, 1, 0, 0, 0, 0, 0]", Arrays.toString(sameDaysAhead));
    }

    @Test
    public void nearestDayOfWeekAndEarliestDateTime() {
        // From a Thursday, the nearest Monday is four days later, and the same weekday returns the
        // date itself.
        assertEquals(new LocalDate(2026, 12, 21), DateUtils.getNearestDayOfWeek(1, THURSDAY));
        assertEquals(THURSDAY, DateUtils.getNearestDayOfWeek(4, THURSDAY));
        LocalDateTime early = THURSDAY.toLocalDateTime(new LocalTime(8, 0));
        // Null arguments are skipped and the earliest remaining value is returned; when every
        // argument is null the result is null.
        assertEquals(early, DateUtils.getMinDateTime(null, early.plusHours(1), early, null));
        assertNull(DateUtils.getMinDateTime(null, null));
    }
}
