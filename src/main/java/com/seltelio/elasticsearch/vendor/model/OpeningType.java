/*
 * The opening states a schedule entry can have, each with the lowercase string it is stored under.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.EnumSet;

public enum OpeningType {
    UNAVAILABLE("unavailable"),
    CLOSED("closed"),
    DELIVERING("delivering"),
    PICKUP("pickup"),
    COMBINED("combined");

    /**
     * Groups the two kinds used when a caller accepts either delivery or pickup.
     */
    public static final EnumSet<OpeningType> DELIVERY_OR_PICKUP = EnumSet.of(DELIVERING, PICKUP);

    private String value;

    OpeningType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public static OpeningType getByValue(String value) {
        // Parses a stored value, with "opened" also read as PICKUP. "combined" and unknown strings
        // give null, and a null value throws NullPointerException from the switch.
        switch (value) {
            case "closed":
                return CLOSED;
            case "unavailable":
                return UNAVAILABLE;
            case "delivering":
                return DELIVERING;
            case "pickup":
            case "opened":
                return PICKUP;
            default:
                return null;
        }
    }
}
