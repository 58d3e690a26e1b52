/*
 * Serializes an opening type as the bare JSON string returned by getValue, the same value the
 * compact serializers embed in their entries.
 */
package com.seltelio.elasticsearch.vendor.formatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.seltelio.elasticsearch.vendor.model.OpeningType;

import java.io.IOException;

public class OpeningTypeSerializer extends JsonSerializer<OpeningType> {

    @Override
    public void serialize(OpeningType openingType, JsonGenerator json, SerializerProvider serializerProvider) throws IOException {
        json.writeString(openingType.getValue());
    }
}
