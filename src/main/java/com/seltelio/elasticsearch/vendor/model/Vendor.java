/*
 * Models a vendor for JSON output with Jackson, and holds the property-name constants that the
 * rest of the code uses. Schedules, special days and discounts are written in compact form by
 * their own serializers under the compact_* keys, while deliveries and the two enable flags are
 * written as they are. The score constants are used by VendorScoreParser to build document field
 * paths.
 */
package com.seltelio.elasticsearch.vendor.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seltelio.elasticsearch.vendor.formatter.CompactDiscountsSerializer;
import com.seltelio.elasticsearch.vendor.formatter.CompactSchedulesSerializer;
import com.seltelio.elasticsearch.vendor.formatter.CompactSpecialDaysSerializer;

public class Vendor {
    /**
     * These are JSON property names. SCORES, AREA_SCORES and CITY_SCORES, together with the Scores
     * prefixes, are also joined by VendorScoreParser into paths such as
     * "area_scores.area_id_5.score_a".
     */
    public static final String ID = "id";
    public static final String SCHEDULE = "schedules";
    public static final String SPECIAL_DAY = "special_days";
    public static final String COMPACT_SCHEDULES = "compact_schedules";
    public static final String COMPACT_SCHEDULES_WITH_TIME_TRIGGERED_MENUS = "compact_schedules_ttm";
    public static final String COMPACT_SPECIAL_DAYS = "compact_special_days";
    public static final String DELIVERY = "deliveries";
    public static final String IS_DELIVERY_ENABLED = "is_delivery_enabled";
    public static final String IS_PICKUP_ENABLED = "is_pickup_enabled";
    public static final String DISCOUNT_TIMES = "discount_times";
    public static final String COMPACT_DISCOUNT_TIMES = "compact_discount_times_v2";
    public static final String SCORES = "listing_scores";
    public static final String AREA_SCORES = "area_scores";
    public static final String CITY_SCORES = "city_scores";

    static public class Scores {
        public static final String CITY_PREFIX = "city_id_";
        public static final String AREA_PREFIX = "area_id_";
        public static final String SCORE_A = "score_a";
        public static final String SCORE_B = "score_b";
    }

    /**
     * The constructor always overwrites the initial 1, so a null vendorId stays null.
     */
    @JsonProperty(ID)
    protected Integer id = 1;

    /**
     * Written under "compact_schedules" through CompactSchedulesSerializer, not under the plain
     * SCHEDULE name.
     */
    @JsonProperty(COMPACT_SCHEDULES)
    @JsonSerialize(using = CompactSchedulesSerializer.class)
    protected ScheduleList schedules = new ScheduleList();

    @JsonProperty(COMPACT_SPECIAL_DAYS)
    @JsonSerialize(using = CompactSpecialDaysSerializer.class)
    protected SpecialDayList specialDays = new SpecialDayList();

    /**
     * deliveries, the enable flags and discounts have no accessors here, and they reach the JSON
     * only through their annotations.
     */
    @JsonProperty(DELIVERY)
    protected DeliveryList deliveries = new DeliveryList();

    @JsonProperty(IS_DELIVERY_ENABLED)
    protected boolean isDeliveryEnabled = true;

    @JsonProperty(IS_PICKUP_ENABLED)
    protected boolean isPickupEnabled = true;

    @JsonProperty(COMPACT_DISCOUNT_TIMES)
    @JsonSerialize(using = CompactDiscountsSerializer.class)
    protected DiscountList discounts = new DiscountList();

    public Vendor(Integer vendorId) {
        this.id = vendorId;
    }

    public Integer getId() {
        return this.id;
    }

    public void addSchedule(Schedule schedule) {
        schedules.add(schedule);
    }

    /**
     * Returns the live list, so changes made by a caller alter this vendor.
     */
    public ScheduleList getSchedules() {
        return this.schedules;
    }

    public void setSchedules(ScheduleList schedules) {
        this.schedules = schedules;
    }

    public void addSpecialDay(SpecialDay specialDay) {
        this.specialDays.add(specialDay);
    }

    public SpecialDayList getSpecialDays() {
        return this.specialDays;
    }

    /**
     * Replaces the list, so later addSpecialDay calls add to the new list and the old one is no
     * longer held here.
     */
    public void setSpecialDays(SpecialDayList specialDays) {
        this.specialDays = specialDays;
    }

}
