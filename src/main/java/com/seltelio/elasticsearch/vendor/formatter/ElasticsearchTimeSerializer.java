package com.seltelio.elasticsearch.vendor.formatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.common.joda.time.format.ISODateTimeFormat;

/**
 * Writes a time as HH:mm:ss, the form the Schedule and SpecialDay String constructors parse.
 */
public class ElasticsearchTimeSerializer extends JsonSerializer<LocalTime> {

    @Override
    public void serialize(LocalTime time, JsonGenerator json, SerializerProvider serializerProvider) throws IOException {
        json.writeString(ISODateTimeFormat.hourMinuteSecond().print(time));
    }
}
