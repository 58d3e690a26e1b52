/*
 * A one-off opening slot for a calendar date, with an opening type and a time window inclusive at
 * both ends. It has the same Jackson property names as the weekly slot, plus the date. The
 * isMatching overloads check type, date and time alone or together. getOpeningDateTime and
 * getClosingDateTime join the date with each time.
 */
package com.seltelio.elasticsearch.vendor.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seltelio.elasticsearch.vendor.formatter.ElasticsearchDateSerializer;
import com.seltelio.elasticsearch.vendor.formatter.ElasticsearchTimeSerializer;
import com.seltelio.elasticsearch.vendor.formatter.OpeningTypeSerializer;

import java.util.EnumSet;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalDateTime;
import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.common.joda.time.format.ISODateTimeFormat;

public class SpecialDay {

    public static final String DATE = "date";
    public static final String OPENING_TYPE = "opening_type";
    public static final String OPENING_TIME = "opening_time";
    public static final String CLOSING_TIME = "closing_time";

    @JsonProperty(DATE)
    @JsonSerialize(using = ElasticsearchDateSerializer.class)
    protected LocalDate date;

    @JsonProperty(OPENING_TYPE)
    @JsonSerialize(using = OpeningTypeSerializer.class)
    protected OpeningType openingType;

    @JsonProperty(OPENING_TIME)
    @JsonSerialize(using = ElasticsearchTimeSerializer.class)
    protected LocalTime openingTime;

    @JsonProperty(CLOSING_TIME)
    @JsonSerialize(using = ElasticsearchTimeSerializer.class)
    protected LocalTime closingTime;

    public SpecialDay(String date, OpeningType openingType, String openingTime, String closingTime) {
        // The date must be yyyy-MM-dd and the times HH:mm:ss, or Joda throws
        // IllegalArgumentException.
        this.date = ISODateTimeFormat.date().parseLocalDate(date);
        this.openingType = openingType;
        this.openingTime = ISODateTimeFormat.hourMinuteSecond().parseLocalTime(openingTime);
        this.closingTime = ISODateTimeFormat.hourMinuteSecond().parseLocalTime(closingTime);
    }

    public SpecialDay(LocalDate localDate, OpeningType openingType, LocalTime openingTime, LocalTime closingTime) {
        this.date = localDate;
        this.openingType = openingType;
        this.openingTime = openingTime;
        this.closingTime = closingTime;
    }

    public LocalDate getDate() {
        return date;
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

    public LocalDateTime getOpeningDateTime() {
        return this.getDate().toLocalDateTime(this.getOpeningTime());
    }

    public LocalDateTime getClosingDateTime() {
        // Both ends use the same date, so a closing time earlier than the opening time gives a
        // closing date-time before the opening.
        return this.getDate().toLocalDateTime(this.getClosingTime());
    }

    public boolean isMatching(EnumSet<OpeningType> openingTypes, LocalDate date, LocalTime time) {
        return isMatching(openingTypes) && isMatching(date, time);
    }

    public boolean isMatching(OpeningType openingType, LocalDate date, LocalTime time) {
        return isMatching(openingType) && isMatching(date, time);
    }

    public boolean isMatching(EnumSet<OpeningType> openingTypes) {
        return openingTypes.contains(openingType);
    }

    public boolean isMatching(OpeningType providedOpeningType) {
        // The argument must not be null, since it is dereferenced.
        return providedOpeningType.equals(openingType);
    }

    public boolean isMatching(OpeningType openingType, LocalDate date) {
        return isMatching(openingType) && isMatching(date);
    }

    public boolean isMatching(LocalDate providedDate, LocalTime providedTime) {
        // Both times count as open, with no wrap past midnight.
        return providedDate.isEqual(this.date)
                && (providedTime.isAfter(this.openingTime) || providedTime.isEqual(this.openingTime))
                && (providedTime.isBefore(this.closingTime) || providedTime.isEqual(this.closingTime));
    }

    public boolean isMatching(LocalDate providedDate) {
        // Unlike the date-and-time check, this uses equals, which for Joda dates also compares
        // chronology.
        return providedDate.equals(this.date);
    }
}
