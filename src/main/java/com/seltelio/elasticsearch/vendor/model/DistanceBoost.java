/*
 * Maps a distance to a boost factor through ascending upper bounds, with one more boost for
 * distances beyond the last bound.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.Map;
import java.util.TreeMap;

public class DistanceBoost {

    public static final double NEUTRAL_BOOST = 1;

    private final TreeMap<Double, Double> distanceBoost = new TreeMap<>();

    public DistanceBoost(double ranges[], double boosts[]) {
        // Needs exactly one more boost than ranges. Otherwise the map stays empty and every
        // distance gets NEUTRAL_BOOST.
        if (ranges.length + 1 == boosts.length) {
            for (int i = 0; i < ranges.length; i++) {
                distanceBoost.put(ranges[i], boosts[i]);
            }
            distanceBoost.put(Double.POSITIVE_INFINITY, boosts[boosts.length - 1]);
        }
    }

    public double getBoostByDistance(double distance) {
        if (distanceBoost.isEmpty()) {
            return NEUTRAL_BOOST;
        }
        // Picks the smallest bound at or above the distance. With ranges [1, 5] and boosts [2,
        // 1.5, 1], distance 3 gives 1.5, distance 5 gives 1.5, and distance 10 falls to the
        // infinity key and gives 1.
        Map.Entry<Double, Double> entry = distanceBoost.ceilingEntry(distance);
        if (entry == null) {
            // Reached for NaN, which TreeMap orders above positive infinity.
            entry = distanceBoost.lastEntry();
        }
        final Double value = entry.getValue();
        return (value != null ? value : NEUTRAL_BOOST);
    }

}
