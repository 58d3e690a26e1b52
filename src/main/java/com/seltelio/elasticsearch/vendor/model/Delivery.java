package com.seltelio.elasticsearch.vendor.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.geo.builders.ShapeBuilder;
import org.elasticsearch.script.ScriptException;

/**
 * A neat wrapper containing all the delivery areas along with other required information.
 * This packs the functionality of the polygon script part of the vendor document.
 */
public class Delivery {
    private static final GeometryFactory GEOMETRY_FACTORY = ShapeBuilder.SPATIAL_CONTEXT.getGeometryFactory();
    /**
     * A conservative distance (in degrees) such that we can fetch the nearest polygons (also the ones
     * that do not contain the point inside). Matching against this value avoids the expensive
     * polygon contains check to determine whether a point is within a polygon or not.
     */
    public static final double MAX_DISTANCE = 0.002d;

    /**
     * This value is used to convert a latitude/longitude distance in degrees to a value in meters.
     */
    public static final double DISTANCE_TO_METERS_K = 111195.07973436874;
    /**
     * Keys in the vendor document's delivery object. The same names are the JSON property names,
     * so input and output use the same keys.
     */
    public static final String ID = "id";
    public static final String DELIVERY_TIME = "delivery_time";
    public static final String POSITION = "position";
    public static final String IS_EXPRESS_DELIVERY_ENABLED = "is_express_delivery_enabled";
    public static final String DELIVERY_CONDITIONS = "delivery_conditions";
    public static final String AREAS = "areas";
    public static final String POLYGONS = "polygons";
    public static final String TRACKING_IDS = "tracking_ids";
    @JsonProperty(ID)
    private int id;
    @JsonProperty(DELIVERY_CONDITIONS)
    private DeliveryConditionList deliveryConditions;
    @JsonProperty(AREAS)
    private List<Integer> areas;
    @JsonProperty(TRACKING_IDS)
    private List<String> trackingIds;
    @JsonProperty(POLYGONS)
    private ArrayList<Geometry> geometries;
    /**
     * The raw polygon source is kept here and turned into geometries only on first use.
     */
    private List<Map<String, Object>> polygonsSource;
    @JsonProperty(DELIVERY_TIME)
    private int time;
    @JsonProperty(IS_EXPRESS_DELIVERY_ENABLED)
    private boolean isExpressDeliveryEnabled;
    @JsonProperty(POSITION)
    private Integer position;
    /**
     * Set by isMatchingInaccurately. After a match it holds the matching polygon's distance;
     * otherwise it holds the distance to the last polygon checked. It is 0 before any call.
     */
    private double distance;

    /**
     * Factory method which fills the delivery with transport values.
     *
     * @param source The delivery source (vendor document)
     * @return A delivery
     */
    public static Delivery createWithSource(Map source) {
        // id and delivery_time must be present integers, and delivery_conditions must be a present
        // list. is_express_delivery_enabled and position may be absent.
        Delivery delivery = new Delivery(
                (Integer) source.get(ID),
                (Integer) source.get(DELIVERY_TIME),
                (Boolean) source.get(IS_EXPRESS_DELIVERY_ENABLED),
                (Integer) source.get(POSITION),
                (List<Map<String, Object>>) source.get(DELIVERY_CONDITIONS)
        );
        // Areas and tracking ids may be null. isMatching then throws, and containsTrackingId
        // returns false.
        delivery.setAreas((List<Integer>) source.get(AREAS));
        // Polygons are stored unparsed, so deliveries checked only by area id or tracking id never
        // build geometries.
        delivery.setPolygons((List<Map<String, Object>>) source.get(POLYGONS));
        delivery.setTrackingIds((List<String>) source.get(TRACKING_IDS));
        return delivery;
    }

    private Delivery(int id, int time, Boolean isExpressDeliveryEnabled, Integer position, List<Map<String, Object>> deliveryConditions) {
        this.id = id;
        this.time = time;
        // A missing flag counts as false.
        this.isExpressDeliveryEnabled = (isExpressDeliveryEnabled != null) ? isExpressDeliveryEnabled : false;
        this.position = position;
        this.deliveryConditions = DeliveryConditionList.createFromSource(deliveryConditions);
    }

    private void setAreas(List<Integer> areas) {
        this.areas = areas;
    }

    private void setTrackingIds(List<String> trackingIds) {
        this.trackingIds = trackingIds;
    }

    private void setPolygons(List<Map<String, Object>> polygons) {
        this.polygonsSource = polygons;
    }

    private ArrayList<Geometry> getGeometries() {
        // Parsed once and cached. If parsing throws, the field stays null and the next call parses
        // again. Without polygons it stays null, so the delivery matches no point.
        if (this.geometries == null && this.polygonsSource != null) {
            try {
                this.geometries = getParsedGeometries(this.polygonsSource);
            }
            catch (ScriptException e) {
                // The delivery id is added to the message so the failing vendor document can be
                // found.
                throw new ScriptException(String.format("Invalid delivery, id: %d", this.id), e);
            }
        }
        return this.geometries;
    }

    /**
     * The first ring is the outer shell. Each point is [x, y] with longitude first, as in GeoJSON,
     * and JTS requires the ring to be closed with at least four points.
     */
    private LinearRing getShell(List<List<List<Number>>> coordinatesList) {
        ArrayList<Coordinate> shellCoordinates = new ArrayList<Coordinate>();
        for (List<Number> coordinate: coordinatesList.get(0)) {
            shellCoordinates.add(new Coordinate(coordinate.get(0).doubleValue(), coordinate.get(1).doubleValue()));
        }
        return GEOMETRY_FACTORY.createLinearRing(shellCoordinates.toArray(new Coordinate[shellCoordinates.size()]));
    }

    private ArrayList<LinearRing> getHoles(List<List<List<Number>>> coordinatesList) {
        ArrayList<LinearRing> holes = new ArrayList<LinearRing>();

        // Every ring after the first is a hole. A single-ring polygon gives an empty list.
        for (List<List<Number>> holeCoordinatesSource : coordinatesList.subList(1, coordinatesList.size())) {
            ArrayList<Coordinate> holeCoordinates = new ArrayList<Coordinate>();
            for (List<Number> coordinate: holeCoordinatesSource) {
                holeCoordinates.add(new Coordinate(coordinate.get(0).doubleValue(), coordinate.get(1).doubleValue()));
            }
            holes.add(GEOMETRY_FACTORY.createLinearRing(holeCoordinates.toArray(new Coordinate[holeCoordinates.size()])));
        }
        return holes;
    }

    /**
     * Converts every polygon into a JTS polygon if the shape is a polygon. Other shapes are not converted
     * or included in the returned parsedPolygons (this is to ensure that the system does not fail when
     * other geometries than polygons is entered).
     *
     * @param geoDataList Geo data represented as a list.
     * @return A list of polygons which can be used for the script
     * @throws ScriptException
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Geometry> getParsedGeometries(List<Map<String, Object>> geoDataList) throws ScriptException {
        ArrayList<Geometry> geoShapes = new ArrayList<Geometry>();
        for (Map<String, Object> geoData : geoDataList) {
            // The type is compared case-insensitively, so "Polygon" also matches. Other shape
            // types are skipped without error.
            if (geoData.get("type").toString().toLowerCase().equals("polygon")) {
                geoShapes.add(this.getParsedPolygon(geoData));
            }
        }
        return geoShapes;
    }

    private Polygon getParsedPolygon(Map<String, Object> geoData) {
        List<List<List<Number>>> coordinatesList = (List<List<List<Number>>>) geoData.get("coordinates");

        LinearRing shell = this.getShell(coordinatesList);
        List<LinearRing> holes = this.getHoles(coordinatesList);

        // A polygon without holes is built with the shell-only overload.
        return (holes.isEmpty()) ? GEOMETRY_FACTORY.createPolygon(shell) : GEOMETRY_FACTORY.createPolygon(shell, holes.toArray(new LinearRing[holes.size()]));
    }

    public DeliveryConditionList getDeliveryConditions() {
        return deliveryConditions;
    }

    /**
     * Checks whether the point lies within MAX_DISTANCE of any of the delivery area polygons registered for the vendor.
     * This value should not be considered 100% accurate, as points slightly outside a polygon are matched as well.
     * Should be used to get a quick answer and to avoid expensive calculations.
     *
     * @param point The point to check in the current shapes
     * @return A boolean indicating, approximately, whether the latitude/longitude point is in the delivery area.
     * @throws ScriptException
     */
    public boolean isMatchingInaccurately(Point point) throws ScriptException {
        // A missing point never matches.
        if (point == null || this.getGeometries() == null) {
            return false;
        }

        // The first polygon within MAX_DISTANCE wins, so polygon order decides which distance is
        // kept. A point inside a polygon has distance 0; one 0.001 degrees (about 111 m) outside
        // still matches.
        for (Geometry polygon : this.getGeometries()) {
            this.distance = polygon.distance(point);
            if (this.distance <= MAX_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method checks whether the ID is in the array of delivery areas. This is the classic method of checking in which deliverable
     * delivery area we are located.
     *
     * @param deliveryAreaId The delivery area ID to check among the deliverable delivery areas.
     * @return A boolean indicating whether the delivery area id exists among the delivery areas.
     */
    public boolean isMatching(int deliveryAreaId) throws ScriptException {
        // Missing areas mean the document was not built for area-id matching. This is reported as
        // an error rather than as no match.
        if (this.areas == null) {
            throw new ScriptException("Configuration mismatch");
        }
        return this.areas.contains(deliveryAreaId);
    }

    /**
     * Checks whether the tracking ID exists among the vendor tracking IDs.
     * The tracking IDs are expected to be sorted.
     *
     * @param trackingId A String tracking ID to check among the saved tracking IDs.
     * @return A boolean indicating whether the tracking id exists among the tracking ids.
     */
    public boolean containsTrackingId(String trackingId) {
        // binarySearch needs the list in ascending String order. On an unsorted list it can miss
        // ids that are present.
        return this.trackingIds != null && Collections.binarySearch(this.trackingIds, trackingId) >= 0;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getId() {
        return this.id;
    }

    @Nullable
    public Integer getPosition() {
        return position;
    }

    /**
     * The distance (in degrees) between the point and the last polygon checked in isMatchingInaccurately.
     *
     * @return The distance from the point to the delivery area.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Degrees are converted with a fixed factor, e.g. MAX_DISTANCE 0.002 × 111195.08 ≈ 222.4 m.
     */
    public double getDistanceInMeters() {
        return this.distance * DISTANCE_TO_METERS_K;
    }

    public boolean isExpressDeliveryEnabled() {
        return isExpressDeliveryEnabled;
    }
}
