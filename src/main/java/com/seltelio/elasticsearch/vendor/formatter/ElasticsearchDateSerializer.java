/*
 * Jackson serializer that writes a Joda LocalDate into JSON as an ISO calendar date string, so a
 * date written out matches the yyyy-MM-dd text that is parsed back in.
 */
package com.seltelio.elasticsearch.vendor.formatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.format.ISODateTimeFormat;

/**
 * Writes a date as yyyy-MM-dd, the form the SpecialDay String constructor parses.
 */
public class ElasticsearchDateSerializer extends JsonSerializer<LocalDate> {

    @Override
    public void serialize(LocalDate date, JsonGenerator json, SerializerProvider serializerProvider) throws IOException {
        // ISODateTimeFormat.date() prints only year, month and day, with no time or zone part.
        json.writeString(ISODateTimeFormat.date().print(date));
    }
}
