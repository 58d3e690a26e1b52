/*
 * A discount window: a date range, inclusive at both ends, plus either one daily time window or a
 * weekly schedule list. The constructor used decides which, and sets type to match. isMatching
 * checks the date range first, then the time, against the daily window or the schedules.
 */
package com.seltelio.elasticsearch.vendor.model;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalTime;

public class Discount {

    /**
     * For EVERY_DAY discounts, schedules stays null. For SPECIFIC_DAYS, openingTime and
     * closingTime stay null.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    private LocalTime openingTime;
    private LocalTime closingTime;
    private ScheduleList schedules;

    public DiscountScheduleType getType() {
        return type;
    }

    public ScheduleList getSchedules() {
        return schedules;
    }

    private DiscountScheduleType type;

    public Discount(LocalDate startDate, LocalDate endDate, LocalTime openingTime, LocalTime closingTime) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.openingTime = openingTime;
        this.closingTime = closingTime;
        this.type = DiscountScheduleType.EVERY_DAY;
    }

    public Discount(LocalDate startDate, LocalDate endDate, ScheduleList schedules) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.schedules = schedules;
        this.type = DiscountScheduleType.SPECIFIC_DAYS;
    }

    public boolean isMatching(LocalDate date, LocalTime time) {
        // Both ends count: with start 1 March and end 3 March, the date 3 March matches.
        return (date.isEqual(this.startDate) || date.isAfter(this.startDate))
                && (date.isEqual(this.endDate) || date.isBefore(this.endDate))
                && isMatchingTime(date, time);
    }

    private boolean isMatchingTime(LocalDate date, LocalTime time) {
        // Specific-day discounts use ScheduleList.hasSchedule(date, time), which ignores each
        // schedule's opening type.
        return type == DiscountScheduleType.EVERY_DAY ? isMatchingEverydayTime(time) : schedules.hasSchedule(date, time);
    }

    private boolean isMatchingEverydayTime(LocalTime time) {
        // Inclusive at both ends, with no wrap past midnight. A window of 22:00 to 02:00 matches
        // no time.
        return (time.isEqual(this.openingTime) || time.isAfter(this.openingTime))
                && (time.isEqual(this.closingTime) || time.isBefore(this.closingTime));
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public LocalTime getOpeningTime() {
        return openingTime;
    }

    public LocalTime getClosingTime() {
        return closingTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Discount discount = (Discount) o;

        // Every field and the type must be equal, so two discounts with the same dates but
        // different kinds never match.
        if (startDate != null ? !startDate.equals(discount.startDate) : discount.startDate != null) return false;
        if (endDate != null ? !endDate.equals(discount.endDate) : discount.endDate != null) return false;
        if (schedules != null ? !schedules.equals(discount.schedules) : discount.schedules != null) return false;
        if (openingTime != null ? !openingTime.equals(discount.openingTime) : discount.openingTime != null)
            return false;
        if (closingTime != null ? !closingTime.equals(discount.closingTime) : discount.closingTime != null)
            return false;
        return type == discount.type;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so equal discounts get equal hashes.
        int result = startDate != null ? startDate.hashCode() : 0;
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        result = 31 * result + (schedules != null ? schedules.hashCode() : 0);
        result = 31 * result + (openingTime != null ? openingTime.hashCode() : 0);
        result = 31 * result + (closingTime != null ? closingTime.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
