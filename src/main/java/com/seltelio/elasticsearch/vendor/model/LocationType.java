/*
 * Kinds of location, as plain constants; NULL is its own constant, not a null reference.
 */
package com.seltelio.elasticsearch.vendor.model;

public enum LocationType {
    CITY,
    AREAS,
    POLYGONS,
    NULL
}
