/*
 * Exercises the parsers that turn compact strings and script parameters into model objects.
 * DiscountParser reads discount entries, SpecialDayParser reads the special-day field that
 * Vendor's JSON serialisation writes, and ScriptParametersParser reads typed values from a
 * parameter map. The special-day test is a round trip: a Vendor is serialised with Jackson, its
 * compact field is parsed into a second Vendor, and both must serialise to identical JSON. The
 * parameter tests fix the behaviour on absent keys, null values and wrong types, down to the exact
 * ScriptException messages.
 */
package com.seltelio.elasticsearch.vendor.service;

import static com.seltelio.elasticsearch.vendor.model.OpeningType.CLOSED;
import static com.seltelio.elasticsearch.vendor.model.OpeningType.DELIVERING;
import static com.seltelio.elasticsearch.vendor.model.OpeningType.PICKUP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seltelio.elasticsearch.vendor.model.Discount;
import com.seltelio.elasticsearch.vendor.model.DiscountList;
import com.seltelio.elasticsearch.vendor.model.Schedule;
import com.seltelio.elasticsearch.vendor.model.ScheduleList;
import com.seltelio.elasticsearch.vendor.model.SpecialDay;
import com.seltelio.elasticsearch.vendor.model.Vendor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.script.ScriptException;
import org.junit.Test;

public class ParsersTest {

    private static final LocalDate DECEMBER_1 = new LocalDate(2026, 12, 1);
    private static final LocalDate DECEMBER_31 = new LocalDate(2026, 12, 31);
    private static final LocalTime NOON = new LocalTime(12, 0);
    /**
     * Going by the assertions below, a discount open on each day from DECEMBER_1 to DECEMBER_31
     * between 11:00 and 15:00; the #E# form carries a plain time window, while the #S# form
     * carries a schedule entry.
     */
    private static final String EVERY_DAY = "0:2026:12:1:2026:12:31#E#11:0:0:15:0:0";

    @Test
    public void discountParserReadsEveryDayAndSpecificDayEntries() {
        DiscountParser parser = new DiscountParser();
        // An empty string yields an empty list rather than an exception.
        assertTrue(parser.getDiscounts("").isEmpty());
        ScheduleList friday = new ScheduleList();
        friday.add(new Schedule(5, DELIVERING, "18:00:00", "20:00:00"));
        // Entries are joined with '&'; the second uses the #S# form, whose schedule matches the
        // Friday 18:00–20:00 delivery built above, and the result must hold both Discounts in
        // input order.
        DiscountList discounts = parser.getDiscounts(EVERY_DAY + "&0:2026:12:1:2026:12:31#S#5:delivering:18:0:0:20:0:0");
        assertEquals(Arrays.asList(new Discount(DECEMBER_1, DECEMBER_31, new LocalTime(11, 0), new LocalTime(15, 0)),
            new Discount(DECEMBER_1, DECEMBER_31, friday)), discounts);
        // The schedule-based discount matches only on its weekday: 19:00 on a Friday matches, and
        // the same hour on the Thursday before does not.
        assertTrue(discounts.get(1).isMatching(new LocalDate(2026, 12, 18), new LocalTime(19, 0)));
        assertFalse(discounts.get(1).isMatching(new LocalDate(2026, 12, 17), new LocalTime(19, 0)));
    }

    @Test
    public void discountDateBoundsAreInclusive() {
        DiscountList discounts = new DiscountParser().getDiscounts(EVERY_DAY);
        // The first and last dates and the window's start and end times are all accepted, so all
        // four bounds are inclusive; a day either side of the range is refused.
        assertTrue(discounts.hasDiscount(DECEMBER_1, new LocalTime(11, 0)));
        assertTrue(discounts.hasDiscount(DECEMBER_31, new LocalTime(15, 0)));
        assertFalse(discounts.hasDiscount(DECEMBER_1.minusDays(1), NOON));
        assertFalse(discounts.hasDiscount(DECEMBER_31.plusDays(1), NOON));
    }

    @Test
    public void specialDayParserReadsWhatTheSerializerWrites() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Vendor vendor = new Vendor(1);
        vendor.addSpecialDay(new SpecialDay("2026-12-24", CLOSED, "00:00:00", "23:59:59"));
        vendor.addSpecialDay(new SpecialDay("2026-12-31", PICKUP, "09:05:00", "14:30:15"));
        String json = mapper.writeValueAsString(vendor);
        // Takes the compact special-day field out of the serialised JSON, so the parser is fed
        // exactly what the serializer wrote.
        String compact = mapper.readTree(json).get(Vendor.COMPACT_SPECIAL_DAYS).asText();
        Vendor parsed = new Vendor(1);
        parsed.setSpecialDays(new SpecialDayParser().getAllSpecialDays(CompactDoc.of(Vendor.COMPACT_SPECIAL_DAYS, compact)));
        assertEquals(2, parsed.getSpecialDays().size());
        // Equal JSON shows the round trip kept every field, including times with non-zero minutes
        // and seconds.
        assertEquals(json, mapper.writeValueAsString(parsed));
        // A null field value parses to an empty list.
        assertTrue(new SpecialDayParser().getAllSpecialDays(CompactDoc.of(Vendor.COMPACT_SPECIAL_DAYS, null)).isEmpty());
    }

    @Test
    public void missingRequiredParameterFails() {
        try {
            // Only "time" is present, so reading the required "date" key must throw with the
            // message checked below.
            new ScriptParametersParser().getLocalDate(Collections.<String, Object>singletonMap("time", "12:00:00"), "date");
            fail();
        } catch (ScriptException e) {
            assertEquals("The parameter date is required", e.getMessage());
        }
    }

    @Test
    public void nullParameterValues() {
        ScriptParametersParser parser = new ScriptParametersParser();
        Map<String, Object> params = new HashMap<>();
        params.put("flag", null);
        params.put("number", null);
        params.put("numbers", Arrays.asList(null, 2));
        // A key mapped to null reads as false instead of the default true, while a missing key
        // gives the default; the key's presence, not its value, decides whether the default is
        // used.
        assertFalse(parser.getBoolean(params, "flag", true));
        assertTrue(parser.getBoolean(params, "absent", true));
        // A null number reads as 0 from getDouble but as null from getOptionalInteger, and a null
        // inside a list becomes 0 in the double array.
        assertEquals(0, parser.getDouble(params, "number"), 0);
        assertNull(parser.getOptionalInteger(params, "number"));
        assertArrayEquals(new double[] {0, 2}, parser.getOptionalDoubleArray(params, "numbers"), 0);
    }

    @Test
    public void nonListWhereAListIsExpectedFails() {
        ScriptParametersParser parser = new ScriptParametersParser();
        Map<String, Object> params = Collections.<String, Object>singletonMap("list", "a");
        try {
            // A String where a list is expected makes both list readers throw, each with its own
            // message: the array reader's starts with a type complaint, and the string-list
            // reader's names only the invalid parameter.
            parser.getOptionalDoubleArray(params, "list");
            fail();
        } catch (ScriptException e) {
            assertTrue(e.getMessage().startsWith("Invalid parameter \"list\" type"));
        }
        try {
            parser.getOptionalStringList(params, "list");
            fail();
        } catch (ScriptException e) {
            assertEquals("Invalid parameter \"list\"", e.getMessage());
        }
    }
}
