/*
 * Reads the optional location parameters of a script request once, at construction, and answers
 * which kinds of location were given. A geo point from the parameters is also turned into a JTS
 * Point. A null parameter map leaves every field null, so hasLocation is false.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.geo.GeoPoint;
import org.elasticsearch.common.geo.builders.ShapeBuilder;

public class LocationProvider {
    public static final String PARAM_CITY_ID = "city_id";
    public static final String PARAM_AREA_ID = "area_id";
    public static final String PARAM_MAIN_AREA_ID = "main_area_id";
    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LONGITUDE = "longitude";
    public static final String PARAM_TRACKING_IDS = "tracking_ids";

    /**
     * Static, so one factory from ShapeBuilder's spatial context serves every instance.
     */
    private static final GeometryFactory GEOMETRY_FACTORY =
        ShapeBuilder.SPATIAL_CONTEXT.getGeometryFactory();

    private final ScriptParametersParser parametersParser;
    private Integer cityId;
    private Integer areaId;
    private Integer mainAreaId;
    private GeoPoint geoPoint;
    private Point point;
    private ArrayList<String> trackingIds;

    public LocationProvider(@Nullable Map<String, Object> params) {
        parametersParser = new ScriptParametersParser();
        parseLocationParameters(params);
    }

    private void parseLocationParameters(@Nullable Map<String, Object> params) {
        if (params != null) {
            areaId = parametersParser.getOptionalInteger(params, PARAM_AREA_ID);
            mainAreaId = parametersParser.getOptionalInteger(params, PARAM_MAIN_AREA_ID);
            cityId = parametersParser.getOptionalInteger(params, PARAM_CITY_ID);
            trackingIds = parametersParser.getOptionalStringList(params, PARAM_TRACKING_IDS);
            geoPoint = parametersParser.getOptionalGeoPoint(params);
            if (geoPoint != null) {
                // JTS coordinates are x then y, so longitude comes first; latitude 10 and
                // longitude 20 become Coordinate(20, 10).
                point = GEOMETRY_FACTORY.createPoint(
                    new Coordinate(
                        geoPoint.getLon(),
                        geoPoint.getLat()
                    )
                );
            }
        }
    }

    /**
     * True if an area, a point, a city or a non-empty tracking id list is set; mainAreaId alone
     * does not count.
     */
    public boolean hasLocation() {
        return locationHasArea() || locationHasPoint() || locationHasCity() ||
            locationHasTrackingIds();
    }

    public boolean locationHasArea() {
        return areaId != null;
    }

    public boolean locationHasPoint() {
        return point != null && geoPoint != null;
    }

    public boolean locationHasCity() {
        return cityId != null;
    }

    public boolean locationHasTrackingIds() {
        // An empty tracking id list counts as no tracking ids.
        return (trackingIds != null) && !trackingIds.isEmpty();
    }

    public Integer getAreaId() {
        return areaId;
    }

    public Integer getMainAreaId() {
        return mainAreaId;
    }

    public Integer getCityId() {
        return cityId;
    }

    /**
     * Null unless a geo point was given.
     */
    public Point getPoint() {
        return point;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this provider.
     */
    public ArrayList<String> getTrackingIds() {
        return trackingIds;
    }
}
