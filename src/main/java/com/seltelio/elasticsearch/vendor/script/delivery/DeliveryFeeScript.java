/*
 * Computes a delivery fee for each document. With a request location it uses the best matching
 * delivery; without one it pools the conditions of all deliveries. In both cases the fee is taken
 * from the condition with the minimum order amount, and a missing value is replaced by a sentinel.
 */
package com.seltelio.elasticsearch.vendor.script.delivery;

import com.seltelio.elasticsearch.vendor.model.Delivery;
import com.seltelio.elasticsearch.vendor.model.DeliveryConditionList;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

public class DeliveryFeeScript extends AbstractDeliveryScript {

    public static final String SCRIPT_NAME = "delivery_fee";
    /**
     * Sentinel returned when no fee is found. Integer.MAX_VALUE rounds to the nearest float,
     * 2147483648.
     */
    public static final Float ERROR_NO_DELIVERIES = Float.valueOf(Integer.MAX_VALUE);

    public static class Factory implements NativeScriptFactory {
        @Override
        public ExecutableScript newScript(@Nullable Map<String, Object> params) {
            return new DeliveryFeeScript(params);
        }
    }

    protected DeliveryFeeScript(@Nullable Map<String, Object> params) {
        super(params);
    }

    @Nullable
    protected Float getDeliveryFeeForMinimumOrderAmountWithLocation() {
        final Delivery bestDelivery = getBestDeliveryAtCurrentLocation();
        // A best delivery with no conditions is treated like no delivery, so run falls back to the
        // sentinel.
        if (bestDelivery == null || bestDelivery.getDeliveryConditions().isEmpty()) {
            return null;
        }
        return Float.valueOf(bestDelivery.getDeliveryConditions().getDeliveryConditionWithMinimumOrderAmount().getNumericDeliveryFee());
    }

    @Nullable
    protected Float getDeliveryFeeForMinimumOrderAmountWithoutLocation() {
        // Conditions from every parsed delivery are pooled, so the fee comes from whichever
        // condition across all deliveries the list selects by minimum order amount.
        final DeliveryConditionList allDeliveryConditions = getDeliveries().getAllDeliveryConditions();
        if (allDeliveryConditions.isEmpty()) {
            return null;
        }
        return Float.valueOf(allDeliveryConditions.getDeliveryConditionWithMinimumOrderAmount().getNumericDeliveryFee());
    }

    @Override
    public Float run() {
        clearParsedDocumentData();
        final Float deliveryFee = this.locationProvider.hasLocation() ?
              getDeliveryFeeForMinimumOrderAmountWithLocation() :
              getDeliveryFeeForMinimumOrderAmountWithoutLocation();
        return (deliveryFee == null) ? ERROR_NO_DELIVERIES : deliveryFee;
    }
}
