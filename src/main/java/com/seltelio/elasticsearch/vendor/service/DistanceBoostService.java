/*
 * Turns the distance between a search pin and the current vendor's location into a boost through a
 * DistanceBoost. onNewDocument must run for each document so the location provider reads that
 * document before getDistanceBoost is called.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.model.DistanceBoost;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.geo.GeoDistance;
import org.elasticsearch.common.geo.GeoPoint;
import org.elasticsearch.common.unit.DistanceUnit;

public class DistanceBoostService {

    private static final GeoDistance calculator = GeoDistance.DEFAULT;
    private static final DistanceUnit distanceUnit = DistanceUnit.KILOMETERS;
    /**
     * This exceeds any great-circle distance on Earth, which is at most about 20000 km, so vendors
     * without a location are treated as farther away than any vendor that has one.
     */
    private static final double distanceFromVendorWithoutLocation = 40000d;

    private final VendorLocationProvider vendorLocationProvider;

    public DistanceBoostService() {
        vendorLocationProvider = new VendorLocationProvider();
    }

    @SuppressWarnings("rawtypes")
    public void onNewDocument(Map docLookup) {
        vendorLocationProvider.onNewDocument(docLookup);
    }

    private double getDistance(GeoPoint pin) {
        GeoPoint vendorLocation = vendorLocationProvider.getLocation();
        if (vendorLocation != null) {
            return calculator.calculate(pin.getLat(), pin.getLon(), vendorLocation.getLat(),
                vendorLocation.getLon(), distanceUnit
            );
        }
        return distanceFromVendorWithoutLocation;
    }

    public double getDistanceBoost(@Nullable GeoPoint pin, DistanceBoost distanceBoost) {
        // Without a pin, the vendor location is never read and the neutral boost is returned.
        if (pin != null) {
            return distanceBoost.getBoostByDistance(getDistance(pin));
        }
        return DistanceBoost.NEUTRAL_BOOST;
    }
}
