/*
 * Checks how OpeningTimeService combines a weekly schedule with a list of special days to answer
 * availability and next-opening queries. ScheduleProvider reads the weekly schedule from a compact
 * string. Each test builds a fresh service through the service helper, so tests share no state.
 * The assertions pin down the precedence rules: an unavailable period blocks delivery and pickup
 * alike, and a special day replaces the weekly schedule for its whole date. A closed special day
 * wins over an open one, and the next opening is the earliest candidate that no special day
 * blocks.
 */
package com.seltelio.elasticsearch.vendor.service;

import static com.seltelio.elasticsearch.vendor.model.OpeningType.CLOSED;
import static com.seltelio.elasticsearch.vendor.model.OpeningType.DELIVERING;
import static com.seltelio.elasticsearch.vendor.model.OpeningType.UNAVAILABLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltelio.elasticsearch.vendor.model.SpecialDay;
import com.seltelio.elasticsearch.vendor.model.SpecialDayList;
import com.seltelio.elasticsearch.vendor.model.Vendor;

import java.util.Arrays;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalDateTime;
import org.elasticsearch.common.joda.time.LocalTime;
import org.junit.Test;

public class OpeningTimeServiceTest {

    /**
     * A Thursday, Joda ISO weekday 4, which the compact schedules below address by that number; a
     * fixed date keeps the tests independent of the clock.
     */
    private static final LocalDate THURSDAY = new LocalDate(2026, 12, 17);
    private static final LocalTime NOON = new LocalTime(12, 0);
    private static final LocalTime LATE = new LocalTime(23, 0);

    /**
     * Hands the compact string to a fresh ScheduleProvider as a new document under
     * Vendor.COMPACT_SCHEDULES, and wraps the special days, in the order given, in a
     * SpecialDayProvider.
     */
    private static OpeningTimeService service(String compactSchedules, SpecialDay... specialDays) {
        ScheduleProvider schedules = new ScheduleProvider();
        schedules.onNewDocument(CompactDoc.of(Vendor.COMPACT_SCHEDULES, compactSchedules));
        SpecialDayList list = new SpecialDayList();
        list.addAll(Arrays.asList(specialDays));
        return new OpeningTimeService(schedules, new SpecialDayProvider(list));
    }

    @Test
    public void unavailablePeriodBlocksEveryType() {
        OpeningTimeService service = service("4:delivering:10:0:0:22:0:0;4:pickup:10:0:0:22:0:0",
            new SpecialDay("2026-12-17", UNAVAILABLE, "11:00:00", "13:00:00"));
        // Noon lies inside the 11:00–13:00 unavailable window, so delivery and pickup are both
        // refused even though the weekly schedule has them open from 10:00 to 22:00.
        assertTrue(service.isUnavailable(THURSDAY, NOON));
        assertFalse(service.isDeliveryAvailable(THURSDAY, NOON));
        assertFalse(service.isPickupAvailable(THURSDAY, NOON));
        // At 14:00 the window has passed and the weekly hours apply again, so the unavailable
        // entry blocks only its own time range.
        assertTrue(service.isDeliveryAvailable(THURSDAY, new LocalTime(14, 0)));
    }

    @Test
    public void specialDayReplacesTheWeeklyScheduleForTheWholeDate() {
        OpeningTimeService service = service("4:delivering:10:0:0:22:0:0",
            new SpecialDay("2026-12-17", DELIVERING, "18:00:00", "20:00:00"));
        // Noon is inside the weekly 10:00–22:00 hours but outside the special 18:00–20:00 window,
        // so this refusal shows the special day replaces the weekly hours rather than adding to
        // them.
        assertFalse(service.isDeliveryAvailable(THURSDAY, NOON));
        assertTrue(service.isDeliveryAvailable(THURSDAY, new LocalTime(19, 0)));
        // A week later the same weekday has no special day, so the weekly hours apply again.
        assertTrue(service.isDeliveryAvailable(THURSDAY.plusWeeks(1), NOON));
    }

    @Test
    public void closedSpecialDayWinsOverAnOpenOne() {
        OpeningTimeService service = service("",
            new SpecialDay("2026-12-17", DELIVERING, "10:00:00", "22:00:00"),
            new SpecialDay("2026-12-17", CLOSED, "12:00:00", "13:00:00"));
        // At 12:30 both the open 10:00–22:00 entry and the closed 12:00–13:00 entry cover the time
        // and the closed one prevails; 14:00 is covered only by the open one.
        assertFalse(service.isDeliveryAvailable(THURSDAY, new LocalTime(12, 30)));
        assertTrue(service.isDeliveryAvailable(THURSDAY, new LocalTime(14, 0)));
    }

    @Test
    public void nextOpeningIsTheEarliestCandidate() {
        String fridayPickup = "5:pickup:10:0:0:14:0:0";
        // From 23:00 on the Thursday, Friday's weekly pickup at 10:00 comes before Saturday's
        // 08:00 special delivery, so the schedule candidate wins.
        assertEquals(new LocalDateTime(2026, 12, 18, 10, 0), service(fridayPickup,
            new SpecialDay("2026-12-19", DELIVERING, "08:00:00", "09:00:00")).getNextOpening(THURSDAY, LATE));
        // With the special day moved to Friday, its 08:00 start is now the earliest candidate.
        assertEquals(new LocalDateTime(2026, 12, 18, 8, 0), service(fridayPickup,
            new SpecialDay("2026-12-18", DELIVERING, "08:00:00", "09:00:00")).getNextOpening(THURSDAY, LATE));
        // At noon inside an 11:00–13:00 unavailable window, the next opening is 13:00:01, one
        // second after the window's end, so the end time itself still counts as unavailable.
        assertEquals(new LocalDateTime(2026, 12, 17, 13, 0, 1), service("4:pickup:10:0:0:22:0:0",
            new SpecialDay("2026-12-17", UNAVAILABLE, "11:00:00", "13:00:00")).getNextOpening(THURSDAY, NOON));
    }

    @Test
    public void nextOpeningSkipsABlockedCandidate() {
        OpeningTimeService service = service("5:delivering:10:0:0:14:0:0",
            new SpecialDay("2026-12-18", CLOSED, "00:00:00", "23:59:59"));
        // The closed entry covers all of Friday, so that day's 10:00 delivery is skipped and the
        // result is 10:00 on the following Friday.
        assertEquals(new LocalDateTime(2026, 12, 25, 10, 0), service.getNextOpening(THURSDAY, LATE));
    }
}
