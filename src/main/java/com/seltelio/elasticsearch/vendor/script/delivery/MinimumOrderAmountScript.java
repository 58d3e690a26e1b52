/*
 * Computes a minimum order amount for each document in the same way as the delivery fee script.
 * With a request location it reads the best matching delivery's conditions; without one it uses
 * the conditions pooled from all deliveries. In both cases it takes the amount of the condition
 * the list selects as having the minimum order amount, and a missing value becomes a sentinel.
 */
package com.seltelio.elasticsearch.vendor.script.delivery;

import com.seltelio.elasticsearch.vendor.model.Delivery;
import com.seltelio.elasticsearch.vendor.model.DeliveryConditionList;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

public class MinimumOrderAmountScript extends AbstractDeliveryScript {

    public static final String SCRIPT_NAME = "minimum_order_amount";
    /**
     * Sentinel returned when no amount is found; like the fee sentinel, it is Integer.MAX_VALUE
     * converted to float.
     */
    public static final Float ERROR_NO_DELIVERIES = Float.valueOf(Integer.MAX_VALUE);

    public static class Factory implements NativeScriptFactory {
        @Override
        public ExecutableScript newScript(@Nullable Map<String, Object> params) {
            return new MinimumOrderAmountScript(params);
        }
    }

    public MinimumOrderAmountScript(Map<String, Object> params) {
        super(params);
    }

    @Nullable
    protected Float getMinimumOrderAmountWithLocation() {
        final Delivery bestDelivery = getBestDeliveryAtCurrentLocation();
        // A delivery without conditions counts as no result, which avoids asking an empty list for
        // its minimum.
        if (bestDelivery == null || bestDelivery.getDeliveryConditions().isEmpty()) {
            return null;
        }
        return Float.valueOf(bestDelivery.getDeliveryConditions().getDeliveryConditionWithMinimumOrderAmount().getNumericMinimumOrderAmount());
    }

    @Nullable
    protected Float getMinimumOrderAmountWithoutLocation() {
        final DeliveryConditionList allDeliveryConditions = getDeliveries().getAllDeliveryConditions();
        if (allDeliveryConditions.isEmpty()) {
            return null;
        }
        return Float.valueOf(allDeliveryConditions.getDeliveryConditionWithMinimumOrderAmount().getNumericMinimumOrderAmount());
    }

    @Override
    public Float run() {
        // The cache must be cleared before either path, because both read deliveries parsed from
        // the current document's source.
        clearParsedDocumentData();
        final Float minimumOrderAmount = this.locationProvider.hasLocation() ?
              getMinimumOrderAmountWithLocation() :
              getMinimumOrderAmountWithoutLocation();
        return (minimumOrderAmount == null) ? ERROR_NO_DELIVERIES : minimumOrderAmount;
    }
}
