/*
 * Returns, for each document, a map describing the best delivery at the request location, using
 * the base class's parsing and location matching.
 */
package com.seltelio.elasticsearch.vendor.script.delivery;

import com.seltelio.elasticsearch.vendor.model.Delivery;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;

public class DeliveryConditionScript extends AbstractDeliveryScript {

    public static final String SCRIPT_NAME = "matching_delivery";

    public static class Factory implements NativeScriptFactory {
        @Override
        public ExecutableScript newScript(@Nullable Map<String, Object> params) {
            return new DeliveryConditionScript(params);
        }
    }

    protected DeliveryConditionScript(@Nullable Map<String, Object> params) {
        super(params);
    }

    @Override
    public Object run() {
        clearParsedDocumentData();
        final Delivery bestDeliveryAtCurrentLocation = getBestDeliveryAtCurrentLocation();
        return new Result(bestDeliveryAtCurrentLocation);
    }

    /**
     * Copies the delivery's id, time, express flag, conditions (as a list of maps) and distance in
     * meters under fixed keys. With no matching delivery the map stays empty rather than null.
     */
    public class Result extends HashMap<String, Object> {

        public Result(@Nullable Delivery delivery) {
            if (delivery != null) {
                put("id", delivery.getId());
                put("delivery_time", delivery.getTime());
                put("is_express_delivery_enabled", delivery.isExpressDeliveryEnabled());
                put("delivery_conditions", delivery.getDeliveryConditions().toMapList());
                put("_distance", delivery.getDistanceInMeters());
            }
        }
    }

}
