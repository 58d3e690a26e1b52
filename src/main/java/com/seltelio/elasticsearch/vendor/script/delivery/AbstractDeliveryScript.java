/*
 * Shared base for the delivery scripts. It parses the deliveries list in the document source into
 * a DeliveryList, caches it, and narrows it to the request location. Subclasses call
 * clearParsedDocumentData at the start of each run, then read either the best delivery here or the
 * whole list.
 */
package com.seltelio.elasticsearch.vendor.script.delivery;

import com.seltelio.elasticsearch.vendor.model.Delivery;
import com.seltelio.elasticsearch.vendor.model.DeliveryList;
import com.seltelio.elasticsearch.vendor.service.LocationProvider;

import java.util.List;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.script.AbstractSearchScript;

public abstract class AbstractDeliveryScript extends AbstractSearchScript {

    protected final LocationProvider locationProvider;
    private DeliveryList deliveries;
    public static final String PARAM_DATE = "date";

    protected AbstractDeliveryScript(@Nullable Map<String, Object> params) {
        this.locationProvider = new LocationProvider(params);
    }

    /**
     * The cache lives on the script instance, which serves many documents. Without this reset, the
     * previous document's deliveries would be returned.
     */
    protected void clearParsedDocumentData() {
        deliveries = null;
    }

    @Nullable
    protected Delivery getBestDeliveryAtCurrentLocation() {
        return getDeliveriesAtCurrentLocation().getBest();
    }

    @Nullable
    private DeliveryList getDeliveriesAtCurrentLocation() {
        // Precedence is tracking ids first, matched together with the point, then the point alone
        // with inexact matching, then the area ids. A location with none of these yields an empty
        // list, so there is no best delivery.
        if (this.locationProvider.locationHasTrackingIds()) {
            return getDeliveries().getMatching(
                  this.locationProvider.getTrackingIds(),
                  this.locationProvider.getPoint()
            );
        } else if (this.locationProvider.locationHasPoint()) {
            return getDeliveries().getInaccurateMatching(this.locationProvider.getPoint());
        } else if (this.locationProvider.locationHasArea()) {
            return getDeliveries().getMatching(this.locationProvider.getAreaId(), this.locationProvider.getMainAreaId());
        } else {
            return new DeliveryList();
        }
    }

    protected DeliveryList getDeliveries() {
        if (this.deliveries == null) {
            this.deliveries = parseDeliveries();
        }
        return this.deliveries;
    }

    private DeliveryList parseDeliveries() {
        final DeliveryList deliveries = new DeliveryList();
        // The source must hold a deliveries entry that is a list of maps; each map becomes one
        // Delivery.
        for (Map deliverySource : (List<Map>) source().get("deliveries")) {
            deliveries.add(Delivery.createWithSource(deliverySource));
        }
        return deliveries;
    }

}
