/*
 * Writes a special-day list as one JSON string of semicolon-joined entries, each with the opening
 * type's value, the date and the opening and closing times as colon-separated fields.
 */
package com.seltelio.elasticsearch.vendor.formatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seltelio.elasticsearch.vendor.model.SpecialDay;
import com.seltelio.elasticsearch.vendor.model.SpecialDayList;

import java.io.IOException;
import java.util.Locale;

public class CompactSpecialDaysSerializer extends JsonSerializer<SpecialDayList> {

    @Override
    public void serialize(SpecialDayList specialDays, JsonGenerator json, SerializerProvider serializerProvider) throws IOException {
        StringBuilder resultBuilder = new StringBuilder();
        for (SpecialDay specialDay : specialDays) {
            // The separator goes only between entries; an empty list yields an empty string.
            if (resultBuilder.length() != 0) {
                resultBuilder.append(";");
            }
            // Unlike schedule entries, the type value comes first, and a year, month and day take
            // the place of the weekday. Readers split by position, so changing the field order
            // breaks them; numbers are unpadded and formatted under Locale.ROOT.
            resultBuilder.append(
                    String.format(Locale.ROOT, "%s:%d:%d:%d:%d:%d:%d:%d:%d:%d",
                            specialDay.getOpeningType().getValue(),
                            specialDay.getDate().getYear(),
                            specialDay.getDate().getMonthOfYear(),
                            specialDay.getDate().getDayOfMonth(),
                            specialDay.getOpeningTime().getHourOfDay(),
                            specialDay.getOpeningTime().getMinuteOfHour(),
                            specialDay.getOpeningTime().getSecondOfMinute(),
                            specialDay.getClosingTime().getHourOfDay(),
                            specialDay.getClosingTime().getMinuteOfHour(),
                            specialDay.getClosingTime().getSecondOfMinute()
                    )
            );
        }
        json.writeString(resultBuilder.toString());
    }
}
