/*
 * Unit tests for Delivery, DeliveryList, DeliveryConditionList and DistanceBoost, built straight
 * from source maps without a node. The delivery helper makes a delivery whose id equals its time,
 * with one square polygon. Each test places these squares by corner and compares the returned
 * lists or the identity of the result. The expectations cover choosing the best delivery, matching
 * by tracking id, point, area and main area, the fee of the lowest minimum order, and distance
 * boost bands.
 */
package com.seltelio.elasticsearch.vendor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.common.collect.ImmutableMap;
import org.elasticsearch.script.ScriptException;
import org.junit.Test;

public class DeliveriesTest {

    /**
     * A delivery whose one polygon is the square of 1 degree from (lon, lat).
     */
    private static Delivery delivery(int time, Integer position, List<Integer> areas, String trackingId, double lon, double lat) {
        Map<String, Object> source = new HashMap<>();
        // The id reuses the time, so deliveries within one test differ by their time argument.
        source.put(Delivery.ID, time);
        source.put(Delivery.DELIVERY_TIME, time);
        source.put(Delivery.POSITION, position);
        source.put(Delivery.AREAS, areas);
        source.put(Delivery.TRACKING_IDS, Collections.singletonList(trackingId));
        source.put(Delivery.DELIVERY_CONDITIONS, Collections.emptyList());
        // Ring of longitude, latitude pairs, closed back on the first corner: (lon, lat), (lon +
        // 1, lat), (lon + 1, lat + 1), (lon, lat + 1).
        source.put(Delivery.POLYGONS, Collections.singletonList(ImmutableMap.of("type", "Polygon", "coordinates",
            Collections.singletonList(Arrays.asList(Arrays.asList(lon, lat), Arrays.asList(lon + 1, lat),
                Arrays.asList(lon + 1, lat + 1), Arrays.asList(lon, lat + 1), Arrays.asList(lon, lat))))));
        return Delivery.createWithSource(source);
    }

    private static DeliveryList list(Delivery... deliveries) {
        DeliveryList list = new DeliveryList();
        list.addAll(Arrays.asList(deliveries));
        return list;
    }

    private static Point point(double lon, double lat) {
        return new GeometryFactory().createPoint(new Coordinate(lon, lat));
    }

    @Test
    public void bestIsByPositionWhenAllHaveOneElseByTime() {
        // fast has time 10 and position 2, and first has time 30 and position 1. With a position
        // on both, the lower position wins. Adding a delivery without a position switches to the
        // lowest time, which picks fast.
        Delivery fast = delivery(10, 2, null, "a", 0, 0);
        Delivery first = delivery(30, 1, null, "b", 0, 0);
        assertSame(first, list(fast, first).getBest());
        assertSame(fast, list(fast, first, delivery(20, null, null, "c", 0, 0)).getBest());
    }

    @Test
    public void trackingIdsComeBeforeThePoint() {
        // The point at 13.5, 52.5 lies only in berlin's square. A known tracking id picks
        // elsewhere even though the point is outside it; an unknown id falls back to the point.
        Delivery berlin = delivery(10, null, null, "a", 13, 52);
        Delivery elsewhere = delivery(20, null, null, "b", 10, 50);
        DeliveryList deliveries = list(berlin, elsewhere);
        assertEquals(list(elsewhere), deliveries.getMatching(Arrays.asList("b"), point(13.5, 52.5)));
        assertEquals(list(berlin), deliveries.getMatching(Arrays.asList("unknown"), point(13.5, 52.5)));
    }

    @Test
    public void accurateMatchesArePreferredOverNearOnes() {
        // west spans longitude 13 to 14, east spans 14.001 to 15.001, and far spans 14.003 to
        // 15.003. At 13.9995 the point is inside west, and only west is expected. At 14.0005 no
        // square contains the point; west and east, each 0.0005 degrees away, are returned, but
        // far, 0.0025 away, is not.
        Delivery west = delivery(10, null, null, "a", 13, 52);
        Delivery east = delivery(20, null, null, "b", 14.001, 52);
        Delivery far = delivery(30, null, null, "c", 14.003, 52);
        DeliveryList deliveries = list(west, east, far);
        assertEquals(list(west), deliveries.getInaccurateMatching(point(13.9995, 52.5)));
        assertEquals(list(west, east), deliveries.getInaccurateMatching(point(14.0005, 52.5)));
    }

    @Test
    public void deliveryWithoutPolygonsMatchesNoPoint() {
        // A source with no polygons, areas or tracking ids matches no point, so only the delivery
        // containing the point is returned.
        Map<String, Object> source = new HashMap<>();
        source.put(Delivery.ID, 1);
        source.put(Delivery.DELIVERY_TIME, 5);
        source.put(Delivery.DELIVERY_CONDITIONS, Collections.emptyList());
        Delivery inside = delivery(10, null, null, "a", 13, 52);
        assertEquals(list(inside), list(Delivery.createWithSource(source), inside).getInaccurateMatching(point(13.5, 52.5)));
    }

    @Test
    public void mainAreaIsTheFallbackOfTheArea() {
        // Area 5 matches five directly. Area 99 matches nothing, so main area 7 selects seven. A
        // null area goes straight to the main area.
        Delivery five = delivery(10, null, Arrays.asList(5), "a", 0, 0);
        Delivery seven = delivery(20, null, Arrays.asList(7), "b", 0, 0);
        DeliveryList deliveries = list(five, seven);
        assertEquals(list(five), deliveries.getMatching(5, 7));
        assertEquals(list(seven), deliveries.getMatching(99, 7));
        assertEquals(list(seven), deliveries.getMatching(null, 7));
    }

    @Test
    public void areaMatchingWithoutAreasFails() {
        try {
            // Area matching on a delivery with no areas list throws ScriptException instead of
            // returning false.
            delivery(10, null, null, "a", 0, 0).isMatching(5);
            fail();
        } catch (ScriptException e) {
            assertEquals("Configuration mismatch", e.getMessage());
        }
    }

    @Test
    public void missingMinimumOrderAmountCountsAsZero() {
        // The second condition has no minimum_order_amount, which counts as 0. That is below 10,
        // so its fee of 2 is chosen.
        DeliveryConditionList conditions = DeliveryConditionList.createFromSource(Arrays.<Map<String, Object>>asList(
            ImmutableMap.<String, Object>of(DeliveryCondition.DELIVERY_FEE, 1, DeliveryCondition.MINIMUM_ORDER_AMOUNT, 10),
            ImmutableMap.<String, Object>of(DeliveryCondition.DELIVERY_FEE, 2)));
        assertEquals(2, conditions.getDeliveryConditionWithMinimumOrderAmount().getNumericDeliveryFee(), 0);
    }

    @Test
    public void distanceBoostUpperBoundsAreInclusive() {
        // Distances up to 1 give 3, up to 5 give 2, and above 5 give 1; there is one more boost
        // than there are thresholds.
        DistanceBoost boost = new DistanceBoost(new double[] {1, 5}, new double[] {3, 2, 1});
        assertEquals(3, boost.getBoostByDistance(1), 0);
        assertEquals(2, boost.getBoostByDistance(1.5), 0);
        assertEquals(2, boost.getBoostByDistance(5), 0);
        assertEquals(1, boost.getBoostByDistance(9), 0);
        // With as many boosts as thresholds, the result is NEUTRAL_BOOST even at distance 0.
        assertEquals(DistanceBoost.NEUTRAL_BOOST, new DistanceBoost(new double[] {1, 5}, new double[] {3, 2}).getBoostByDistance(0), 0);
    }
}
