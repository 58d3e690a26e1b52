/*
 * Registers the vendor scripts with the Elasticsearch script module so that search requests can
 * call them by name, and gives the plugin its name and description. Elasticsearch finds onModule
 * by its ScriptModule parameter and calls it while modules are built. Each registerScript call
 * binds one name to one script factory class, fifteen in all, and the module uses that factory to
 * create script instances.
 */
package com.seltelio.elasticsearch.plugin;

import com.seltelio.elasticsearch.vendor.script.AvailableAtScript;
import com.seltelio.elasticsearch.vendor.script.CombinedScheduleScript;
import com.seltelio.elasticsearch.vendor.script.DeliveryScheduleScript;
import com.seltelio.elasticsearch.vendor.script.HasDiscountScript;
import com.seltelio.elasticsearch.vendor.script.IsDeliveryAvailableScript;
import com.seltelio.elasticsearch.vendor.script.IsOpenScript;
import com.seltelio.elasticsearch.vendor.script.IsPickupAvailableScript;
import com.seltelio.elasticsearch.vendor.script.IsUnavailableScript;
import com.seltelio.elasticsearch.vendor.script.OpeningLevelScript;
import com.seltelio.elasticsearch.vendor.script.PickupScheduleScript;
import com.seltelio.elasticsearch.vendor.script.VendorScoreScript;
import com.seltelio.elasticsearch.vendor.script.delivery.DeliveryConditionScript;
import com.seltelio.elasticsearch.vendor.script.delivery.DeliveryFeeScript;
import com.seltelio.elasticsearch.vendor.script.delivery.DeliveryTimeScript;
import com.seltelio.elasticsearch.vendor.script.delivery.MinimumOrderAmountScript;

import org.elasticsearch.plugins.AbstractPlugin;
import org.elasticsearch.script.ScriptModule;

public class SeltelioExtensionPlugin extends AbstractPlugin {

    @Override
    public String name() {
        // Identifier under which the node knows the plugin; it is separate from the script names
        // registered in onModule.
        return "seltelio-extension";
    }

    @Override
    public String description() {
        return "Seltelio Elasticsearch extensions which offers scripts to add values to the document response.";
    }

    /**
     * The string keys are the public script names used in requests, so renaming one breaks every
     * request that uses it. Several differ from their class names, such as is_delivering_available
     * for IsDeliveryAvailableScript, matching_delivery for DeliveryConditionScript and
     * location_score for VendorScoreScript.
     */
    public void onModule(ScriptModule module) {
        module.registerScript("is_delivering_available", IsDeliveryAvailableScript.Factory.class);
        module.registerScript("is_pickup_available", IsPickupAvailableScript.Factory.class);
        module.registerScript("is_open", IsOpenScript.Factory.class);
        module.registerScript("is_unavailable", IsUnavailableScript.Factory.class);
        module.registerScript("opening_level", OpeningLevelScript.Factory.class);
        module.registerScript("matching_delivery", DeliveryConditionScript.Factory.class);
        module.registerScript("delivery_fee", DeliveryFeeScript.Factory.class);
        module.registerScript("delivery_time", DeliveryTimeScript.Factory.class);
        module.registerScript("minimum_order_amount", MinimumOrderAmountScript.Factory.class);
        module.registerScript("available_at", AvailableAtScript.Factory.class);
        module.registerScript("has_discount", HasDiscountScript.Factory.class);
        module.registerScript("combined_schedule", CombinedScheduleScript.Factory.class);
        module.registerScript("delivery_schedule", DeliveryScheduleScript.Factory.class);
        module.registerScript("pickup_schedule", PickupScheduleScript.Factory.class);
        module.registerScript("location_score", VendorScoreScript.Factory.class);
    }
}
