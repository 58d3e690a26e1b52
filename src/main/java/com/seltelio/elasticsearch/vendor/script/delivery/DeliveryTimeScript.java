/*
 * Computes a delivery time for each document. With a request location it is the time of the best
 * matching delivery parsed from the source; without one it is the document's minimum_delivery_time
 * doc value. Either path can find nothing, in which case run returns a sentinel instead.
 */
package com.seltelio.elasticsearch.vendor.script.delivery;

import com.seltelio.elasticsearch.vendor.model.Delivery;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.index.fielddata.ScriptDocValues;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

public class DeliveryTimeScript extends AbstractDeliveryScript {

    public static final String SCRIPT_NAME = "delivery_time";
    /**
     * Sentinel equal to Integer.MAX_VALUE widened to a long, returned when neither path finds a
     * time.
     */
    public static final Long ERROR_NO_DELIVERIES = Long.valueOf(Integer.MAX_VALUE);
    private static final String FIELD_MINIMUM_DELIVERY_TIME = "minimum_delivery_time";

    public static class Factory implements NativeScriptFactory {
        @Override
        public ExecutableScript newScript(@Nullable Map<String, Object> params) {
            return new DeliveryTimeScript(params);
        }
    }

    protected DeliveryTimeScript(@Nullable Map<String, Object> params) {
        super(params);
    }

    @Nullable
    private Long getDeliveryTimeWithLocation() {
        final Delivery bestDelivery = getBestDeliveryAtCurrentLocation();
        // The delivery's time is boxed as a Long; no matching delivery gives null.
        return bestDelivery != null ? Long.valueOf(bestDelivery.getTime()) : null;
    }

    @Nullable
    private Long getDeliveryTimeWithoutLocation() {
        // Without a location, the precomputed doc value is read instead of the parsed deliveries.
        // The cast requires a long-typed field. A document without the value gives null.
        ScriptDocValues.Longs minimumDeliveryTime = (ScriptDocValues.Longs) doc().get(FIELD_MINIMUM_DELIVERY_TIME);
        return minimumDeliveryTime.isEmpty() ? null : minimumDeliveryTime.getValue();
    }

    @Override
    public Long run() {
        // The cached deliveries are reset even when the doc-value path is taken, so a later
        // location-based call never sees the previous document's list.
        clearParsedDocumentData();
        final Long deliveryTime = this.locationProvider.hasLocation() ?
              getDeliveryTimeWithLocation() :
              getDeliveryTimeWithoutLocation();
        return (deliveryTime == null) ? ERROR_NO_DELIVERIES : deliveryTime;
    }
}
