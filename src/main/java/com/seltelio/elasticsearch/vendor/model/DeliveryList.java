/*
 * Holds a vendor's deliveries, narrows them to those that fit an order, and picks one. Narrowing
 * goes by tracking ids and falls back to a point match, or goes by area and then main area.
 * getBest then takes the lowest position if every delivery has one, or else the lowest time. The
 * public narrowing methods each build and return a new list rather than editing this one.
 */
package com.seltelio.elasticsearch.vendor.model;

import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.elasticsearch.common.Nullable;

public class DeliveryList extends ArrayList<Delivery> {

    /**
     * An empty list counts as all having a position, so getBest goes the position route and gets
     * null.
     */
    private boolean allDeliveriesHavePosition() {
        for (Delivery delivery : this) {
            if (delivery.getPosition() == null) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    private Delivery getBestByPosition() {
        Delivery best = null;
        Integer minimumPosition = null;
        for (Delivery delivery : this) {
            // Positions are unboxed here, which is only safe because getBest checks that none is
            // null. The strict less-than keeps the first of equal values: positions 3, 1, 1 give
            // the first delivery with 1.
            if (minimumPosition == null || delivery.getPosition() < minimumPosition) {
                minimumPosition = delivery.getPosition();
                best = delivery;
            }
        }
        return best;
    }

    @Nullable
    private Delivery getBestByTime() {
        Delivery best = null;
        Integer minimumDeliveryTime = null;
        for (Delivery delivery : this) {
            // Ties on time also keep the earliest delivery in list order.
            if (minimumDeliveryTime == null || delivery.getTime() < minimumDeliveryTime) {
                minimumDeliveryTime = delivery.getTime();
                best = delivery;
            }
        }
        return best;
    }

    @Nullable
    public Delivery getBest() {
        // Returns null only for an empty list.
        return allDeliveriesHavePosition() ? getBestByPosition() : getBestByTime();
    }

    public DeliveryList getMatching(List<String> trackingIds, @Nullable Point point) {
        DeliveryList matching = getMatchingByTrackingIds(trackingIds);
        // The point match is only a fallback, used when no tracking id matched at all.
        if (matching.isEmpty() && point != null) {
            matching.addAll(getInaccurateMatching(point));
        }
        return matching;
    }

    @Nullable
    public DeliveryList getInaccurateMatching(Point point) {
        DeliveryList matching = new DeliveryList();
        for (Delivery delivery : this) {
            if (delivery.isMatchingInaccurately(point)) {
                matching.add(delivery);
            }
        }
        // Narrows the new list, not this one.
        matching.preferAccurateMatches();
        return matching;
    }

    private void preferAccurateMatches() {
        boolean hasAccurateMatch = false;
        for (Delivery delivery : this) {
            // A distance of 0 counts as an exact match. Distances 0, 5, 0 keep the two zero
            // entries and drop the 5.
            if (delivery.getDistance() == 0) {
                hasAccurateMatch = true;
                break;
            }
        }

        if (hasAccurateMatch) {
            // Matches to drop are gathered first and removed after the loop, because removing from
            // a list while a for-each walks it throws ConcurrentModificationException.
            DeliveryList removalList = new DeliveryList();
            for (Delivery delivery : this) {
                if (delivery.getDistance() > 0) {
                    removalList.add(delivery);
                }
            }

            this.removeAll(removalList);
        }
    }

    private DeliveryList getMatching(int areaId) {
        DeliveryList matching = new DeliveryList();
        for (Delivery delivery : this) {
            if (delivery.isMatching(areaId)) {
                matching.add(delivery);
            }
        }
        return matching;
    }

    private DeliveryList getMatchingByTrackingIds(List<String> trackingIds) {
        DeliveryList matching = new DeliveryList();
        Iterator<String> i = trackingIds.iterator();
        // Tracking ids are tried in the caller's order, and the loop stops at the first id that
        // finds a delivery. The inner break adds just one delivery, so the result holds at most
        // one.
        while (i.hasNext() && matching.isEmpty()) {
            String trackingId = i.next();
            for (Delivery delivery : this) {
                if (delivery.containsTrackingId(trackingId)) {
                    matching.add(delivery);
                    break;
                }
            }
        }
        return matching;
    }

    public DeliveryList getMatching(@Nullable Integer areaId, @Nullable Integer mainAreaId) {
        DeliveryList matching = new DeliveryList();

        if (areaId != null) {
            matching = getMatching(areaId.intValue());
        }
        // The main area is tried only when areaId is null or matched nothing. With both null the
        // result is an empty list.
        if (mainAreaId != null && matching.isEmpty()) {
            matching = getMatching(mainAreaId.intValue());
        }
        return matching;
    }

    public DeliveryConditionList getAllDeliveryConditions() {
        DeliveryConditionList allDeliveryConditions = new DeliveryConditionList();
        for (Delivery delivery : this) {
            // Conditions are appended delivery by delivery in list order.
            allDeliveryConditions.addAll(delivery.getDeliveryConditions());
        }
        return allDeliveryConditions;
    }

}
