/*
 * Reads a vendor's score from a search document's field lookup by trying a fixed chain of field
 * paths and converting the first non-empty value to a double. The area chain tries the area, then
 * the main area, then the city, then the global listing score. The city chain tries only the city,
 * then the global score. Both chains are built on first use and cached for the life of the parser.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.elasticsearch.index.fielddata.ScriptDocValues;
import org.elasticsearch.script.ScriptException;

public class VendorScoreParser {
    private List<String> areaPaths;
    private List<String> cityPaths;
    private final String scoreField;
    private final Integer areaId;
    private final Integer mainAreaId;
    private final Integer cityId;

    public VendorScoreParser(String scoreField, Integer areaId, Integer mainAreaId, Integer cityId) {
        this.scoreField = scoreField;
        this.areaId = areaId;
        this.mainAreaId = mainAreaId;
        this.cityId = cityId;
    }

    /**
     * The first path that is present and has values wins, and present but empty fields are
     * skipped. When no path qualifies, a ScriptException is thrown, and each value found must be a
     * ScriptDocValues or the cast fails.
     */
    private ScriptDocValues getVendorScoreByPaths(Map lookup, Iterable<String> paths) {
        ScriptDocValues returnValue = null;
        for (String path : paths) {
            if (lookup.containsKey(path)) {
                ScriptDocValues foundScore = (ScriptDocValues)lookup.get(path);
                if (!foundScore.isEmpty()) {
                    returnValue = foundScore;
                    break;
                }
            }
        }

        if (returnValue == null) {
            throw new ScriptException("Default fallback path does not exist");
        }

        return returnValue;
    }

    /**
     * Long values are widened to double, and any other doc-values type raises a ScriptException.
     */
    private double getDoubleValue(ScriptDocValues value) {
        if (value instanceof ScriptDocValues.Doubles) {
            return ((ScriptDocValues.Doubles)value).getValue();
        } else if (value instanceof ScriptDocValues.Longs) {
            return ((ScriptDocValues.Longs)value).getValue();
        } else {
            throw new ScriptException(String.format("Invalid property type %s", value.getClass().getName()));
        }
    }

    private String getGlobalPath() {
        return String.format("%s.%s", Vendor.SCORES, scoreField);
    }

    /**
     * The ids are formatted with %s, so a null id produces a segment such as "area_id_null" rather
     * than failing.
     */
    private List<String> getAreaPaths() {
        if (null == areaPaths) {
            areaPaths = Arrays.asList(
                    String.format("%s.%s%s.%s", Vendor.AREA_SCORES, Vendor.Scores.AREA_PREFIX, areaId, scoreField),
                    String.format("%s.%s%s.%s", Vendor.AREA_SCORES, Vendor.Scores.AREA_PREFIX, mainAreaId, scoreField),
                    String.format("%s.%s%s.%s", Vendor.CITY_SCORES, Vendor.Scores.CITY_PREFIX, cityId, scoreField),
                    getGlobalPath()
            );
        }

        return areaPaths;
    }

    private List<String> getCityPaths() {
        if (null == cityPaths) {
            cityPaths = Arrays.asList(
                    String.format("%s.%s%s.%s", Vendor.CITY_SCORES, Vendor.Scores.CITY_PREFIX, cityId, scoreField),
                    getGlobalPath()
            );
        }

        return cityPaths;
    }

    /**
     * The chain tries "city_scores.city_id_<cityId>.<scoreField>" first, then
     * "listing_scores.<scoreField>".
     */
    public Double getVendorScoreForCity(Map docLookup) {
        return this.getDoubleValue(this.getVendorScoreByPaths(docLookup, this.getCityPaths()));
    }

    public Double getVendorScoreForArea(Map docLookup) {
        return this.getDoubleValue(this.getVendorScoreByPaths(docLookup, this.getAreaPaths()));
    }
}
