/*
 * Reads typed values out of a script's parameter map, which may itself be null. The required
 * getters for date, time and double throw ScriptException when the key is absent. The optional
 * getters instead return a default, an empty array or list, or null. Presence is tested by key, so
 * a key mapped to null counts as present, and each getter decides what that null becomes.
 */
package com.seltelio.elasticsearch.vendor.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.geo.GeoPoint;
import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.common.joda.time.format.ISODateTimeFormat;
import org.elasticsearch.common.xcontent.support.XContentMapValues;
import org.elasticsearch.script.ScriptException;

public class ScriptParametersParser {

    /**
     * Both keys must be present for getOptionalGeoPoint to build a point.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * A key mapped to null yields false rather than defaultValue; only an absent key or a null map
     * falls back to the default.
     */
    public boolean getBoolean(@Nullable final Map<String, Object> params, final String paramName, final boolean defaultValue) {

        if (params != null && params.containsKey(paramName)) {

            final Object value = params.get(paramName);

            return value != null && XContentMapValues.nodeBooleanValue(value);
        }

        return defaultValue;
    }

    private boolean hasParameter(@Nullable final Map<String, Object> params, final String paramName) {

        return params != null && params.containsKey(paramName);
    }

    /**
     * The required getters call this first, so a null map or a missing key surfaces as a
     * ScriptException naming the parameter rather than a NullPointerException.
     */
    private void ensureParameterExists(@Nullable final Map<String, Object> params, final String paramName) {

        if (!hasParameter(params, paramName)) {
            throw new ScriptException(String.format("The parameter %s is required", paramName));
        }
    }

    public LocalDate getLocalDate(@Nullable final Map<String, Object> params, final String paramName) {

        ensureParameterExists(params, paramName);

        // The value must be a String in ISO year-month-day form; any other type fails the cast.
        return ISODateTimeFormat.date().parseLocalDate((String)params.get(paramName));
    }

    public LocalTime getLocalTime(@Nullable final Map<String, Object> params, final String paramName) {

        ensureParameterExists(params, paramName);

        // Expects hour:minute:second with all three fields present.
        return ISODateTimeFormat.hourMinuteSecond().parseLocalTime((String)params.get(paramName));
    }

    public double getDouble(@Nullable final Map<String, Object> params, final String paramName) {

        ensureParameterExists(params, paramName);

        final Object paramValue = params.get(paramName);

        // A present key mapped to null reads as 0 rather than failing.
        return XContentMapValues.nodeDoubleValue(paramValue != null ? paramValue : 0);
    }

    @Nullable
    public GeoPoint getOptionalGeoPoint(@Nullable final Map<String, Object> params) {

        if (hasParameter(params, LATITUDE) && hasParameter(params, LONGITUDE)) {
            // A null value under either key becomes 0 through getDouble, giving a coordinate of 0.
            return new GeoPoint(getDouble(params, LATITUDE), getDouble(params, LONGITUDE));
        }

        return null;
    }

    public double[] getOptionalDoubleArray(@Nullable final Map<String, Object> params, final String paramName) {

        if (!hasParameter(params, paramName)) {

            // return empty array instead of null
            return new double[] {};
        }

        final Object paramValue = params.get(paramName);

        if (paramValue instanceof List) {

            final List paramValueAsList = (List)paramValue;

            final double result[] = new double[paramValueAsList.size()];

            for(int i = 0; i < paramValueAsList.size(); i++) {

                final Object value = paramValueAsList.get(i);

                // Null elements become 0, so [1, null, 2.5] gives {1.0, 0.0, 2.5}, and the array
                // length always matches the list size.
                result[i] = value == null ? 0 : XContentMapValues.nodeDoubleValue(value);
            }

            return result;
        }

        // Reached for any present value that is not a List, including null, which the message
        // reports as null.
        throw new ScriptException(String.format("Invalid parameter \"%s\" type: %s", paramName, paramValue == null ? null : paramValue.getClass()));
    }

    public ArrayList<String> getOptionalStringList(@Nullable final Map<String, Object> params, final String paramName) {

        final ArrayList<String> list = new ArrayList<String>();

        if (hasParameter(params, paramName)) {

            final Object paramValue = params.get(paramName);

            if (!(paramValue instanceof List))
                throw new ScriptException(String.format("Invalid parameter \"%s\"", paramName));

            final List paramValueAsList = (List)paramValue;

            // Elements that are not Strings, including nulls and numbers, are skipped silently, so
            // ["a", 3, null] yields ["a"].
            for (Object elem : paramValueAsList) {

                if (elem instanceof String) {
                    list.add((String)elem);
                }
            }
        }

        return list;
    }

    @Nullable
    public Integer getOptionalInteger(@Nullable final Map<String, Object> params, final String paramName) {

        if (hasParameter(params, paramName)) {

            final Object value = params.get(paramName);

            // An absent key and a null value both give null, so callers cannot tell the two apart.
            return (value == null) ? null : XContentMapValues.nodeIntegerValue(value);
        }
        return null;
    }
}
