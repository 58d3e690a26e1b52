/*
 * One weekly opening slot: a weekday, an opening type and a time window inclusive at both ends,
 * with Jackson property names for serialization. isMatching checks type, weekday and time alone or
 * combined. getNextOpening finds the next start of this slot after a given moment, through
 * DateUtils. ScheduleList filters, searches and merges lists of these.
 */
package com.seltelio.elasticsearch.vendor.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seltelio.elasticsearch.vendor.formatter.ElasticsearchTimeSerializer;
import com.seltelio.elasticsearch.vendor.formatter.OpeningTypeSerializer;
import com.seltelio.elasticsearch.vendor.helper.DateUtils;

import java.util.EnumSet;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalDateTime;
import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.common.joda.time.format.ISODateTimeFormat;

public class Schedule {

    public static final String WEEKDAY = "weekday";
    public static final String OPENING_TYPE = "opening_type";
    public static final String OPENING_TIME = "opening_time";
    public static final String CLOSING_TIME = "closing_time";

    /**
     * Compared with Joda's getDayOfWeek, so 1 is Monday and 7 is Sunday. ScheduleList.combine
     * indexes by weekday - 1 and fails outside that range.
     */
    @JsonProperty(WEEKDAY)
    protected int weekday;

    @JsonProperty(OPENING_TYPE)
    @JsonSerialize(using = OpeningTypeSerializer.class)
    protected OpeningType openingType;

    @JsonProperty(OPENING_TIME)
    @JsonSerialize(using = ElasticsearchTimeSerializer.class)
    protected LocalTime openingTime;

    @JsonProperty(CLOSING_TIME)
    @JsonSerialize(using = ElasticsearchTimeSerializer.class)
    protected LocalTime closingTime;

    public Schedule(int weekday, OpeningType openingType, LocalTime openingTime, LocalTime closingTime) {
        this.weekday = weekday;
        this.openingType = openingType;
        this.openingTime = openingTime;
        this.closingTime = closingTime;
    }

    public Schedule(int weekday, OpeningType openingType, String openingTime, String closingTime) {
        this.weekday = weekday;
        this.openingType = openingType;
        // Both times must be in HH:mm:ss form; anything else makes Joda throw
        // IllegalArgumentException.
        this.openingTime = ISODateTimeFormat.hourMinuteSecond().parseLocalTime(openingTime);
        this.closingTime = ISODateTimeFormat.hourMinuteSecond().parseLocalTime(closingTime);
    }

    public int getWeekday() {
        return weekday;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    public LocalTime getOpeningTime() {
        return openingTime;
    }

    public LocalTime getClosingTime() {
        return closingTime;
    }

    public boolean isMatching(EnumSet<OpeningType> openingTypes, LocalDate date, LocalTime time) {
        return isMatching(openingTypes) && isMatching(date, time);
    }

    public boolean isMatching(OpeningType openingType, LocalDate date, LocalTime time) {
        return isMatching(openingType) && isMatching(date, time);
    }

    public boolean isMatching(OpeningType providedOpeningType) {
        // The argument is dereferenced, so it must not be null. A slot with no type simply fails
        // to match.
        return providedOpeningType.equals(openingType);
    }

    public boolean isMatching(EnumSet<OpeningType> openingTypes) {
        return openingTypes.contains(openingType);
    }

    public boolean isMatching(LocalDate date, LocalTime time) {
        // Both times count as open. A slot like 22:00 to 02:00 matches no time because it does not
        // wrap past midnight.
        return date.getDayOfWeek() == this.weekday
                && (time.isAfter(this.openingTime) || time.isEqual(this.openingTime))
                && (time.isBefore(this.closingTime) || time.isEqual(this.closingTime));
    }

    public LocalDateTime getNextOpening(LocalDateTime dateTime) {
        // Puts the opening time on the date DateUtils picks for this weekday. If that is not
        // strictly after dateTime, a week is added. So if it lands on Monday 09:00 and dateTime is
        // Monday 10:00, or exactly 09:00, the result is the next Monday 09:00.
        final LocalDateTime nextOpening = getNearestOpeningDate(dateTime.toLocalDate()).toLocalDateTime(openingTime);
        return !nextOpening.isAfter(dateTime) ? nextOpening.plusWeeks(1) : nextOpening;
    }

    public LocalDate getNearestOpeningDate(LocalDate date) {
        return DateUtils.getNearestDayOfWeek(weekday, date);
    }

    @Override
    public boolean equals(Object o) {
        // All four fields must be equal, and hashCode uses the same four.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Schedule schedule = (Schedule) o;

        if (weekday != schedule.weekday) return false;
        if (openingType != schedule.openingType) return false;
        if (openingTime != null ? !openingTime.equals(schedule.openingTime) : schedule.openingTime != null)
            return false;
        return closingTime != null ? closingTime.equals(schedule.closingTime) : schedule.closingTime == null;

    }

    @Override
    public int hashCode() {
        int result = weekday;
        result = 31 * result + (openingType != null ? openingType.hashCode() : 0);
        result = 31 * result + (openingTime != null ? openingTime.hashCode() : 0);
        result = 31 * result + (closingTime != null ? closingTime.hashCode() : 0);
        return result;
    }
}
