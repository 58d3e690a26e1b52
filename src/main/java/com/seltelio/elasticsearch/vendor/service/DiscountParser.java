/*
 * Parses a vendor's compact discount string into a DiscountList. Entries are separated by '&', and
 * each entry holds a date range, a schedule type and a schedule separated by '#'. An every-day
 * type yields a Discount with one opening and one closing time; any other type yields a Discount
 * built from a ScheduleList parsed by ScheduleParser. The Map variant reads the string from the
 * document's compact_discount_times_v2 field.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.model.Discount;
import com.seltelio.elasticsearch.vendor.model.DiscountList;
import com.seltelio.elasticsearch.vendor.model.DiscountScheduleType;
import com.seltelio.elasticsearch.vendor.model.ScheduleList;

import java.util.Map;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.common.xcontent.support.XContentMapValues;
import org.elasticsearch.index.fielddata.ScriptDocValues;

public class DiscountParser {

    private final ScheduleParser scheduleParser;

    public DiscountParser() {
        scheduleParser = new ScheduleParser();
    }

    @SuppressWarnings("rawtypes")
    public DiscountList getDiscounts(Map docLookup) {
        return getDiscounts(getDiscountsStringFromDoc(docLookup));
    }

    public DiscountList getDiscounts(String compactDiscountSchedule) {
        DiscountList discounts = new DiscountList();
        // An empty string gives an empty list, and empty entries, such as one after a trailing
        // '&', are skipped.
        if (compactDiscountSchedule.length() > 0) {
            String[] discountEntries = compactDiscountSchedule.split("&");
            for (String discountEntry : discountEntries) {
                if (discountEntry.length() > 0) {
                    // Each entry needs at least three '#' parts; fewer raise
                    // ArrayIndexOutOfBoundsException, and the same holds for short date or time
                    // parts below.
                    String[] topLevelData = discountEntry.split("#");
                    String discountScheduleType = topLevelData[1];
                    DateRange dateRange = getDateRange(topLevelData[0]);
                    Discount discount;
                    // The type is compared with its serialized form, so any other value, including
                    // an unknown one, falls through to the ScheduleList branch.
                    if (discountScheduleType.equals(
                        DiscountScheduleType.EVERY_DAY.getSerialized())) {
                        EveryDaySchedule schedule = getEveryDaySchedule(topLevelData[2]);
                        discount = new Discount(dateRange.start,
                            dateRange.stop,
                            schedule.opening,
                            schedule.closing
                        );
                    } else {
                        ScheduleList schedules = scheduleParser.getAllSchedules(topLevelData[2]);
                        discount = new Discount(dateRange.start, dateRange.stop, schedules);
                    }

                    discounts.add(discount);
                }
            }
        }
        return discounts;
    }

    private DateRange getDateRange(String parsedDateRange) {
        DateRange dateRange = new DateRange();
        // Part 0 is skipped; parts 1 to 3 are year, month and day of the start, and parts 4 to 6
        // are those of the stop. Non-numeric parts throw NumberFormatException, and impossible
        // dates are rejected by LocalDate.
        String[] data = parsedDateRange.split(":");
        dateRange.start = new LocalDate(
            Integer.parseInt(data[1]),
            Integer.parseInt(data[2]),
            Integer.parseInt(data[3])
        );
        dateRange.stop = new LocalDate(
            Integer.parseInt(data[4]),
            Integer.parseInt(data[5]),
            Integer.parseInt(data[6])
        );
        return dateRange;
    }

    private EveryDaySchedule getEveryDaySchedule(String everyDaySchedule) {
        EveryDaySchedule schedule = new EveryDaySchedule();
        // Six ':' parts give hour, minute and second of the opening, then of the closing; for
        // example '9:0:0:17:30:0' gives 09:00:00 to 17:30:00.
        String[] time = everyDaySchedule.split(":");
        schedule.opening = new LocalTime(
            Integer.parseInt(time[0]),
            Integer.parseInt(time[1]),
            Integer.parseInt(time[2])
        );
        schedule.closing = new LocalTime(
            Integer.parseInt(time[3]),
            Integer.parseInt(time[4]),
            Integer.parseInt(time[5])
        );
        return schedule;
    }

    @SuppressWarnings("rawtypes")
    private String getDiscountsStringFromDoc(Map docLookup) {
        ScriptDocValues.Strings discounts =
            (ScriptDocValues.Strings) docLookup.get("compact_discount_times_v2");
        // nodeStringValue turns a null doc value into the empty string, which parses to an empty
        // DiscountList.
        return XContentMapValues.nodeStringValue(discounts.getValue(), "");
    }

    private class DateRange {
        public LocalDate start;
        public LocalDate stop;
    }

    private class EveryDaySchedule {
        public LocalTime opening;
        public LocalTime closing;
    }
}
