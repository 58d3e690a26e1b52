/*
 * Writes a schedule list as one JSON string of semicolon-joined entries, each holding the weekday,
 * the opening type's value and the opening and closing times split into colon-separated numbers.
 */
package com.seltelio.elasticsearch.vendor.formatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seltelio.elasticsearch.vendor.model.Schedule;
import com.seltelio.elasticsearch.vendor.model.ScheduleList;

import java.io.IOException;
import java.util.Locale;

public class CompactSchedulesSerializer extends JsonSerializer<ScheduleList> {

    @Override
    public void serialize(ScheduleList schedules, JsonGenerator json, SerializerProvider serializerProvider) throws IOException {
        StringBuilder resultBuilder = new StringBuilder();
        for (Schedule schedule : schedules) {
            // The separator goes only between entries; an empty list yields an empty string.
            if (resultBuilder.length() != 0) {
                resultBuilder.append(";");
            }
            // The order is weekday, type value, opening hour, minute and second, then closing
            // hour, minute and second; an opening at 08:30:00 is written 8:30:0, without padding.
            resultBuilder.append(
                    String.format(Locale.ROOT, "%d:%s:%d:%d:%d:%d:%d:%d",
                            schedule.getWeekday(),
                            schedule.getOpeningType().getValue(),
                            schedule.getOpeningTime().getHourOfDay(),
                            schedule.getOpeningTime().getMinuteOfHour(),
                            schedule.getOpeningTime().getSecondOfMinute(),
                            schedule.getClosingTime().getHourOfDay(),
                            schedule.getClosingTime().getMinuteOfHour(),
                            schedule.getClosingTime().getSecondOfMinute()
                    )
            );
        }
        json.writeString(resultBuilder.toString());
    }
}
