/*
 * Writes a discount list as a single JSON string rather than an array: entries are joined with
 * semicolons, and each entry packs its fields into colon-separated numbers after a fixed 0-0
 * prefix.
 */
package com.seltelio.elasticsearch.vendor.formatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seltelio.elasticsearch.vendor.model.Discount;
import com.seltelio.elasticsearch.vendor.model.DiscountList;

import java.io.IOException;
import java.util.Locale;

public class CompactDiscountsSerializer extends JsonSerializer<DiscountList> {

    @Override
    public void serialize(DiscountList discounts, JsonGenerator json, SerializerProvider serializerProvider) throws IOException {
        StringBuilder resultBuilder = new StringBuilder();
        for (Discount discount : discounts) {
            // Only entries after the first get a leading separator, so the string never starts or
            // ends with a semicolon; an empty list writes an empty string.
            if (resultBuilder.length() != 0) {
                resultBuilder.append(";");
            }
            // Fields are positional: start year, month and day, end year, month and day, then
            // opening and closing hour, minute and second. %d pads nothing, so 09:05:00 becomes
            // 9:5:0, and Locale.ROOT keeps the digits ASCII under any default locale.
            resultBuilder.append(
                    String.format(Locale.ROOT, "%s:%d:%d:%d:%d:%d:%d:%d:%d:%d:%d:%d:%d",
                            "0-0",
                            discount.getStartDate().getYear(),
                            discount.getStartDate().getMonthOfYear(),
                            discount.getStartDate().getDayOfMonth(),
                            discount.getEndDate().getYear(),
                            discount.getEndDate().getMonthOfYear(),
                            discount.getEndDate().getDayOfMonth(),
                            discount.getOpeningTime().getHourOfDay(),
                            discount.getOpeningTime().getMinuteOfHour(),
                            discount.getOpeningTime().getSecondOfMinute(),
                            discount.getClosingTime().getHourOfDay(),
                            discount.getClosingTime().getMinuteOfHour(),
                            discount.getClosingTime().getSecondOfMinute()
                    )
            );
        }
        json.writeString(resultBuilder.toString());
    }
}
