/*
 * The two ways a discount states its hours, each with a one-letter code returned by getSerialized.
 */
package com.seltelio.elasticsearch.vendor.model;

public enum DiscountScheduleType {
    EVERY_DAY("E"),
    SPECIFIC_DAYS("S");


    private final String serialized;

    public String getSerialized() {
        return serialized;
    }

    DiscountScheduleType(String serialized) {
        this.serialized = serialized;
    }
}
