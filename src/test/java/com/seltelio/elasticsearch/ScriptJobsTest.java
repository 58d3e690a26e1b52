/*
 * Integration tests that run each native script of the plug-in against the vendor documents
 * VendorNode indexes into one shared embedded node. Each test checks the value a search returns as
 * a script field. The helpers thursday, day and number build the common parameters and unwrap
 * results, and assertFails expects the request to throw with a given message. The expected values
 * follow from the fixture data of v1 to v4 and from the extra documents some tests index under
 * their own ids.
 */
package com.seltelio.elasticsearch;

import static com.seltelio.elasticsearch.VendorNode.THURSDAY;
import static com.seltelio.elasticsearch.VendorNode.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seltelio.elasticsearch.vendor.model.OpeningType;
import com.seltelio.elasticsearch.vendor.model.Schedule;
import com.seltelio.elasticsearch.vendor.model.SpecialDay;
import com.seltelio.elasticsearch.vendor.model.Vendor;
import com.seltelio.elasticsearch.vendor.script.delivery.DeliveryFeeScript;
import com.seltelio.elasticsearch.vendor.script.delivery.MinimumOrderAmountScript;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.elasticsearch.action.admin.cluster.node.info.PluginInfo;
import org.elasticsearch.common.collect.ImmutableMap;
import org.junit.Test;

/**
 * One test a job: documents indexed into the embedded node, a search with a native script.
 */
public class ScriptJobsTest {

    /**
     * Puts the fixed Thursday date and the given time first, then appends any extra name, value
     * pairs. For example, thursday("v1", "is_open", "12:00:00", "ttm", true) sends date, THURSDAY,
     * time, 12:00:00, ttm, true.
     */
    private static Object thursday(String id, String script, String time, Object... more) throws Exception {
        // copyOf pads the four fixed entries with nulls up to 4 + more.length, and arraycopy fills
        // those slots with the extra pairs.
        Object[] params = Arrays.copyOf(new Object[] {"date", THURSDAY, "time", time}, 4 + more.length);
        System.arraycopy(more, 0, params, 4, more.length);
        return script(id, script, params);
    }

    /**
     * The weekly schedule scripts return a map keyed by the weekday number as a string ("4" is
     * Thursday and "6" is Saturday in these tests); this picks one day's entry.
     */
    private static Map<?, ?> day(Object weeklyResult, String weekday) {
        return (Map<?, ?>) ((Map<?, ?>) weeklyResult).get(weekday);
    }

    /**
     * Widens whatever boxed Number the search returned to double, so assertions don't depend on
     * Integer, Long or Double.
     */
    private static double number(Object value) {
        return ((Number) value).doubleValue();
    }

    @Test
    public void pluginLoadsAndServesANativeScript() throws Exception {
        boolean loaded = false;
        // Asks the cluster for plug-in info; the single local node is element 0.
        for (PluginInfo plugin : VendorNode.client().admin().cluster().prepareNodesInfo().setPlugins(true).get()
            .getNodes()[0].getPlugins().getInfos()) {
            loaded |= plugin.getName().equals("seltelio-extension");
        }
        assertTrue(loaded);
        // v1 delivers on Thursday from 10:00 to 22:00, so at noon the script answers 1.
        assertEquals(1, thursday("v1", "is_open", "12:00:00"));
    }

    @Test
    public void isDeliveringAvailable() throws Exception {
        // 10:30 lies inside v1's delivery slot and 23:00 lies outside it. v2 has delivery
        // disabled, so its delivery schedule does not count at noon.
        assertEquals(1, thursday("v1", "is_delivering_available", "10:30:00"));
        assertEquals(0, thursday("v1", "is_delivering_available", "23:00:00"));
        assertEquals(0, thursday("v2", "is_delivering_available", "12:00:00"));
    }

    @Test
    public void isPickupAvailable() throws Exception {
        // Pickup runs from 11:00 to 14:00, so noon answers yes and 10:30 answers no. v3 has pickup
        // switched off.
        assertEquals(1, thursday("v1", "is_pickup_available", "12:00:00"));
        assertEquals(0, thursday("v1", "is_pickup_available", "10:30:00"));
        assertEquals(0, thursday("v3", "is_pickup_available", "12:00:00"));
    }

    @Test
    public void isOpenChecksOnlyEnabledChannels() throws Exception {
        // Only enabled channels count: v3's delivery covers 10:30, while v2 only has pickup, which
        // starts at 11:00.
        assertEquals(0, thursday("v1", "is_open", "23:00:00"));
        assertEquals(1, thursday("v3", "is_open", "10:30:00"));
        assertEquals(0, thursday("v2", "is_open", "10:30:00"));
    }

    @Test
    public void isUnavailable() throws Exception {
        // v1 has an unavailable special day covering the whole Monday after the fixture Thursday,
        // so that date answers 1 and Thursday answers 0.
        assertEquals(1, script("v1", "is_unavailable", "date", "2026-12-21", "time", "12:00:00"));
        assertEquals(0, thursday("v1", "is_unavailable", "12:00:00"));
    }

    @Test
    public void openingLevel() throws Exception {
        // v1 at noon gives 20 and v1 after closing gives 0. v2 at 15:00, after its only enabled
        // channel has closed, gives 10; unlike v1, v2 has preorder enabled.
        assertEquals(20, thursday("v1", "opening_level", "12:00:00"));
        assertEquals(10, thursday("v2", "opening_level", "15:00:00"));
        assertEquals(0, thursday("v1", "opening_level", "23:00:00"));
    }

    @Test
    public void availableAt() throws Exception {
        // At 23:00 on Thursday v1 is closed. The next slot is its Saturday delivering special day
        // at 12:00, which comes before the weekly Thursday slot a week on, and error is empty.
        assertEquals(ImmutableMap.of("datetime", "2026-12-19T12:00:00.000", "error", ""),
            thursday("v1", "available_at", "23:00:00"));
        // A vendor that is open now reports AVAILABLE_NOW. v4 has neither schedules nor special
        // days, so it gets WILL_NEVER_BE_AVAILABLE.
        assertEquals("AVAILABLE_NOW", ((Map<?, ?>) thursday("v1", "available_at", "12:00:00")).get("error"));
        assertEquals("WILL_NEVER_BE_AVAILABLE", ((Map<?, ?>) thursday("v4", "available_at", "12:00:00")).get("error"));
    }

    @Test
    public void hasDiscount() throws Exception {
        // v2 carries the same discount times as v1 but has is_discount_enabled set to false.
        assertEquals(1, thursday("v1", "has_discount", "12:00:00"));
        assertEquals(0, thursday("v2", "has_discount", "12:00:00"));
    }

    @Test
    public void weeklySchedules() throws Exception {
        // Thursday shows its weekly slot. Saturday has no weekly slot, only the delivering special
        // day. The Monday entry falls on the following Monday and reports same_days_ahead 2.
        Object delivery = script("v1", "delivery_schedule", "date", THURSDAY);
        assertEquals(ImmutableMap.of("date", THURSDAY, "schedules", Arrays.asList("10:00 - 22:00"),
            "special_day_schedules", Collections.emptyList(), "is_special_day", false, "same_days_ahead", 0),
            day(delivery, "4"));
        assertEquals(ImmutableMap.of("date", "2026-12-19", "schedules", Collections.emptyList(),
            "special_day_schedules", Arrays.asList("12:00 - 15:00"), "is_special_day", true, "same_days_ahead", 0),
            day(delivery, "6"));
        assertEquals("2026-12-21", day(delivery, "1").get("date"));
        assertEquals(2, day(delivery, "1").get("same_days_ahead"));
        // The pickup agenda shows the pickup slot and leaves out the delivering special day, so
        // Saturday is not a special day there. The combined agenda carries both channels.
        Object pickup = script("v1", "pickup_schedule", "date", THURSDAY);
        assertEquals(Arrays.asList("11:00 - 14:00"), day(pickup, "4").get("schedules"));
        assertEquals(false, day(pickup, "6").get("is_special_day"));
        Object combined = script("v1", "combined_schedule", "date", THURSDAY);
        assertEquals(Arrays.asList("10:00 - 22:00"), day(combined, "4").get("schedules"));
        assertEquals(Arrays.asList("12:00 - 15:00"), day(combined, "6").get("special_day_schedules"));
    }

    @Test
    public void matchingDelivery() throws Exception {
        // Area 5 belongs only to delivery 11. Area 99 matches nothing, so the main area 7 picks
        // delivery 12; without a main area the result is an empty map.
        assertEquals(11, ((Map<?, ?>) script("v1", "matching_delivery", "area_id", 5)).get("id"));
        assertEquals(12, ((Map<?, ?>) script("v1", "matching_delivery", "area_id", 99, "main_area_id", 7)).get("id"));
        // The point at longitude 13.5 and latitude 52.5 lies inside delivery 11's square polygon,
        // hence _distance 0.
        Map<?, ?> byPoint = (Map<?, ?>) script("v1", "matching_delivery", "latitude", 52.5, "longitude", 13.5);
        assertEquals(11, byPoint.get("id"));
        assertEquals(30, byPoint.get("delivery_time"));
        assertEquals(0.0, number(byPoint.get("_distance")), 0);
        // Tracking id c3 belongs only to delivery 12.
        assertEquals(12, ((Map<?, ?>) script("v1", "matching_delivery", "tracking_ids", Arrays.asList("c3"))).get("id"));
        assertEquals(Collections.emptyMap(), script("v1", "matching_delivery", "area_id", 99));
    }

    @Test
    public void deliveryFeeAndMinimumOrderAmount() throws Exception {
        // Area 5 selects delivery 11 and its condition with the smaller minimum order amount (10),
        // so the fee is 2.5. With no location parameters the best delivery is 12, which has
        // position 1, so the fee is 3.0. An unmatched area returns the script's error constant.
        assertEquals(2.5, number(script("v1", "delivery_fee", "area_id", 5)), 1e-6);
        assertEquals(3.0, number(script("v1", "delivery_fee")), 1e-6);
        assertEquals(DeliveryFeeScript.ERROR_NO_DELIVERIES, script("v1", "delivery_fee", "area_id", 99));
        // The same choices give a minimum of 10 for area 5 and 5 for delivery 12. v4's empty
        // deliveries list gives the error constant.
        assertEquals(10.0, number(script("v1", "minimum_order_amount", "area_id", 5)), 1e-6);
        assertEquals(5.0, number(script("v1", "minimum_order_amount")), 1e-6);
        assertEquals(MinimumOrderAmountScript.ERROR_NO_DELIVERIES, script("v4", "minimum_order_amount"));
    }

    @Test
    public void deliveryTime() throws Exception {
        // Area 6 is in both deliveries, and 20 is delivery 12's time; delivery 12 has position 1
        // and is also the faster one. v4 has no deliveries and falls back to its
        // minimum_delivery_time of 45. v2 has neither, so the result is Integer.MAX_VALUE.
        assertEquals(20L, number(script("v1", "delivery_time", "area_id", 6)), 0);
        assertEquals(45L, number(script("v4", "delivery_time")), 0);
        assertEquals(Integer.MAX_VALUE, number(script("v2", "delivery_time")), 0);
    }

    @Test
    public void locationScore() throws Exception {
        // score_a is looked up in order: the area score when the area has one (4.0), else the city
        // score (2.0), else the listing score (1.0).
        assertEquals(4.0, number(script("v1", "location_score", "field", "score_a", "area_id", 5)), 0);
        assertEquals(2.0, number(script("v1", "location_score", "field", "score_a", "area_id", 99, "city_id", 3)), 0);
        assertEquals(1.0, number(script("v1", "location_score", "field", "score_a", "city_id", 8)), 0);
        // The request point equals v1's location, so the distance is 0. That is within the first
        // threshold of 1, so the first boost, 3, multiplies the area score of 4.0 to give 12.0.
        assertEquals(12.0, number(script("v1", "location_score", "field", "score_a", "area_id", 5,
            "latitude", 52.52, "longitude", 13.40, "thresholds", Arrays.asList(1, 5), "boosts", Arrays.asList(3, 2, 1))), 0);
        // Leaving out field must fail the request with that message.
        assertFails("The parameter field is required", "v1", "location_score", "area_id", 5);
    }

    @Test
    public void ttmReadsTheTimeTriggeredMenuSchedules() throws Exception {
        // With ttm true the script reads compact_schedules_ttm, where v1 only delivers from 18:00
        // to 20:00 on Thursday. So noon is closed and 19:00 is open.
        assertEquals(1, thursday("v1", "is_delivering_available", "12:00:00", "ttm", false));
        assertEquals(0, thursday("v1", "is_delivering_available", "12:00:00", "ttm", true));
        assertEquals(1, thursday("v1", "is_delivering_available", "19:00:00", "ttm", true));
    }

    @Test
    public void cacheKeepsTheAnswerForTheSameDocumentAndMinute() throws Exception {
        // With the standard schedules the vendor is open at 12:00:05. It is then re-indexed with
        // an empty schedule string, yet a call in the same minute (12:00:59) still returns the
        // cached 1. Passing _cache false computes the result afresh and gives 0.
        String open = "{'compact_schedules': " + VendorNode.SCHEDULES + ", 'is_delivery_enabled': true,"
            + "'is_pickup_enabled': true, 'is_preorder_enabled': false}";
        VendorNode.index("cached", open);
        assertEquals(1, thursday("cached", "is_open", "12:00:05"));
        VendorNode.index("cached", open.replace(VendorNode.SCHEDULES, "''"));
        assertEquals(1, thursday("cached", "is_open", "12:00:59"));
        assertEquals(0, thursday("cached", "is_open", "12:00:05", "_cache", false));
    }

    @Test
    public void vendorWrittenWithJacksonIsReadByTheScripts() throws Exception {
        // The vendor is built through the model classes and serialized with Jackson. The agenda
        // and availability results below show the scripts read that serialized form.
        Vendor vendor = new Vendor(5);
        vendor.addSchedule(new Schedule(4, OpeningType.DELIVERING, "09:00:00", "12:30:00"));
        vendor.addSpecialDay(new SpecialDay("2026-12-19", OpeningType.DELIVERING, "10:00:00", "11:00:00"));
        VendorNode.index("jackson", new ObjectMapper().writeValueAsString(vendor));
        Object agenda = script("jackson", "delivery_schedule", "date", THURSDAY);
        assertEquals(Arrays.asList("09:00 - 12:30"), day(agenda, "4").get("schedules"));
        assertEquals(Arrays.asList("10:00 - 11:00"), day(agenda, "6").get("special_day_schedules"));
        assertEquals(1, thursday("jackson", "is_delivering_available", "09:00:00"));
    }

    @Test
    public void missingDateFailsTheRequest() throws Exception {
        // Without a date the script request must fail with that message.
        assertFails("The parameter date is required", "v1", "is_open", "time", "12:00:00");
    }

    /**
     * Passes when the call throws an Exception whose text contains message. The fail call throws
     * AssertionError, which is not an Exception, so it escapes the catch and fails the test.
     */
    private static void assertFails(String message, String id, String script, Object... params) throws Exception {
        try {
            script(id, script, params);
            fail("expected " + message);
        } catch (Exception e) {
            assertTrue(e.toString(), e.toString().contains(message));
        }
    }
}
