/*
 * Answers whether the current vendor document is open for delivery, pickup or either at a given
 * date and time, and finds the next moment it opens. Unavailable special days override everything;
 * any other special day on a date replaces that date's regular weekly schedules. onNewDocument
 * must run for each document before queries, and the time-triggered-menus flag only changes which
 * schedule field ScheduleProvider parses.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.helper.DateUtils;
import com.seltelio.elasticsearch.vendor.model.OpeningType;

import java.util.EnumSet;
import java.util.Map;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalDateTime;
import org.elasticsearch.common.joda.time.LocalTime;

public class OpeningTimeService {
    /**
     * Caps the loop in getNextOpening so that a chain of candidate openings that are never
     * available cannot run forever.
     */
    private static final int MAX_OPENING_TIME_CALCULATION_ITERATIONS = 100;

    private final ScheduleProvider scheduleProvider;
    private final SpecialDayProvider specialDayProvider;

    public OpeningTimeService() {
        scheduleProvider = new ScheduleProvider();
        specialDayProvider = new SpecialDayProvider();
    }

    /**
     * Lets same-package code supply its own providers instead of ones that read document values.
     */
    OpeningTimeService(ScheduleProvider scheduleProvider, SpecialDayProvider specialDayProvider) {
        this.scheduleProvider = scheduleProvider;
        this.specialDayProvider = specialDayProvider;
    }

    @SuppressWarnings("rawtypes")
    public void onNewDocument(Map docLookup) {
        specialDayProvider.onNewDocument(docLookup);
        scheduleProvider.onNewDocument(docLookup);
    }

    public void setTimeTriggeredMenusLogicEnabled(boolean timeTriggeredMenusLogicEnabled) {
        scheduleProvider.setTimeTriggeredMenusLogicEnabled(timeTriggeredMenusLogicEnabled);
    }

    /**
     * Returns the end of the latest unavailable period covering the date and time, plus one
     * second; a closing of 14:00:00 gives 14:00:01, the first moment after it. Returns null when
     * nothing matches.
     */
    public LocalDateTime getOpeningAfterUnavailable(LocalDate date, LocalTime time) {
        LocalDateTime unavailableClose = null;
        if (!specialDayProvider.getUnavailableDays().isEmpty()) {
            unavailableClose =
                specialDayProvider
                    .getUnavailableDays()
                    .getMatchingSpecialDays(OpeningType.UNAVAILABLE, date, time)
                    .getMaxClosing();
        }
        return unavailableClose != null ? unavailableClose.plusSeconds(1) : null;
    }

    public boolean isUnavailable(LocalDate date, LocalTime time) {
        return specialDayProvider.getUnavailableDays().hasSpecialDay(date, time);
    }

    public boolean isDeliveryOrPickupAvailable(LocalDate date, LocalTime time) {
        return hasMatchingScheduleOrSpecialDay(OpeningType.DELIVERY_OR_PICKUP, date, time);
    }

    public boolean isDeliveryAvailable(LocalDate date, LocalTime time) {
        return hasMatchingScheduleOrSpecialDay(EnumSet.of(OpeningType.DELIVERING), date, time);
    }

    public boolean isPickupAvailable(LocalDate date, LocalTime time) {
        return hasMatchingScheduleOrSpecialDay(EnumSet.of(OpeningType.PICKUP), date, time);
    }

    private boolean useSpecialDaySchedule(LocalDate date) {
        return specialDayProvider.getSpecialDays().hasSpecialDayAtGivenDate(date);
    }

    private boolean hasMatchingScheduleOrSpecialDay(
        EnumSet<OpeningType> matchingType,
        LocalDate date,
        LocalTime time
    ) {
        if (specialDayProvider.getUnavailableDays().hasSpecialDay(date, time)) {
            return false;
        }
        // Any special day on the date, of any type, turns off the regular schedule for the whole
        // date; the time must then fall in a matching special day and in no closed one.
        if (useSpecialDaySchedule(date)) {
            return
                !specialDayProvider.getSpecialDays().hasClosedSpecialDay(date, time) &&
                specialDayProvider.getSpecialDays().hasSpecialDay(matchingType, date, time);
        } else {
            // Regular schedules here are those for the date's weekday, cached per date by
            // ScheduleProvider.
            return scheduleProvider.getSchedulesOnDate(date).hasSchedule(matchingType, date, time);
        }
    }

    public LocalDateTime getNextOpening(LocalDate localDate, LocalTime localTime) {
        LocalDateTime nextOpening = null;
        LocalDate currentLocalDate = localDate;
        LocalTime currentLocalTime = localTime;
        // Each pass takes the earliest of the next regular opening, the next special-day opening
        // and the end of an unavailable period, then checks that this moment is really available,
        // since a regular opening may, for example, fall on a special day.
        for (int i = 0; i < MAX_OPENING_TIME_CALCULATION_ITERATIONS; i++) {
            nextOpening = DateUtils.getMinDateTime(
                scheduleProvider.getSchedules().getNextOpening(
                    OpeningType.DELIVERY_OR_PICKUP,
                    currentLocalDate,
                    currentLocalTime
                ),
                specialDayProvider.getSpecialDays().getNextOpening(
                    OpeningType.DELIVERY_OR_PICKUP,
                    currentLocalDate,
                    currentLocalTime
                ),
                getOpeningAfterUnavailable(currentLocalDate, currentLocalTime)
            );
            if (nextOpening == null ||
                isDeliveryOrPickupAvailable(nextOpening.toLocalDate(), nextOpening.toLocalTime())) {
                break;
            }
            // An unavailable candidate becomes the new start, so the next pass looks past it;
            // after 100 passes the last candidate is returned even if it is unavailable.
            currentLocalDate = nextOpening.toLocalDate();
            currentLocalTime = nextOpening.toLocalTime();
        }
        return nextOpening;
    }
}
