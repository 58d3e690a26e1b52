/*
 * Scores a vendor document for a search request. The constructor reads the request parameters once
 * into a location provider, a distance boost built from the thresholds and boosts arrays plus an
 * optional geo point, and a score parser bound to the required score field and the location's
 * area, main area and city ids. For each document, run hands the document to the distance boost
 * service, picks an area-level or city-level vendor score depending on what the location holds,
 * and returns that score times the boost.
 */
package com.seltelio.elasticsearch.vendor.script;

import com.seltelio.elasticsearch.vendor.model.DistanceBoost;
import com.seltelio.elasticsearch.vendor.model.VendorScoreParser;
import com.seltelio.elasticsearch.vendor.service.DistanceBoostService;
import com.seltelio.elasticsearch.vendor.service.LocationProvider;
import com.seltelio.elasticsearch.vendor.service.ScriptParametersParser;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.geo.GeoPoint;
import org.elasticsearch.script.AbstractSearchScript;
import org.elasticsearch.script.ExecutableScript;
import org.elasticsearch.script.NativeScriptFactory;
import org.elasticsearch.script.ScriptException;

public class VendorScoreScript extends AbstractSearchScript {

    public static final String SCRIPT_NAME = "location_score";
    public static final String PARAM_SCORE_FIELD = "field";
    public static final String PARAM_THRESHOLDS = "thresholds";
    public static final String PARAM_BOOSTS = "boosts";

    private final LocationProvider locationProvider;
    private final VendorScoreParser vendorScoreParser;
    private final DistanceBoostService distanceBoostService;
    private DistanceBoost distanceBoost;
    private GeoPoint location;

    public static class Factory implements NativeScriptFactory {

        @Override
        public ExecutableScript newScript(@Nullable Map<String, Object> parameters) {
            return new VendorScoreScript(parameters);
        }

    }

    /**
     * The location provider must be built first, because the score parser takes its area, main
     * area and city ids. A missing score field throws here, so the script fails when it is created
     * rather than on each document.
     */
    protected VendorScoreScript(@Nullable Map<String, Object> parameters) {
        this.locationProvider = new LocationProvider(parameters);
        parseDistanceBoostParameters(parameters);
        this.vendorScoreParser = new VendorScoreParser(
                getScoreField(parameters),
                locationProvider.getAreaId(),
                locationProvider.getMainAreaId(),
                locationProvider.getCityId()
        );
        this.distanceBoostService = new DistanceBoostService();
    }

    private void parseDistanceBoostParameters(@Nullable Map<String, Object> params) {
        ScriptParametersParser scriptParametersParser = new ScriptParametersParser();
        location = scriptParametersParser.getOptionalGeoPoint(params);
        distanceBoost = new DistanceBoost(
                scriptParametersParser.getOptionalDoubleArray(params, PARAM_THRESHOLDS),
                scriptParametersParser.getOptionalDoubleArray(params, PARAM_BOOSTS)
        );
    }

    private String getScoreField(@Nullable Map<String, Object> parameters) {
        // An absent key and a key mapped to null both count as missing; any other value is turned
        // into its string form.
        if (null != parameters && parameters.containsKey(PARAM_SCORE_FIELD) && parameters.get(PARAM_SCORE_FIELD) != null) {
            return parameters.get(PARAM_SCORE_FIELD).toString();
        }

        throw new ScriptException(String.format(
                "The parameter %s is required for the %s script",
                PARAM_SCORE_FIELD,
                SCRIPT_NAME
        ));
    }

    @Override
    public Double run() {

        // The current document is handed to the service before the boost is requested, since the
        // boost call itself only receives the location and the thresholds and boosts.
        this.distanceBoostService.onNewDocument(doc());
        double boost = this.distanceBoostService.getDistanceBoost(location, distanceBoost);

        // An area takes precedence over a city or point. With none of them the score stays 0, so
        // the product is 0 whatever the boost: boost 1.5 with an area score of 4 gives 6, and the
        // same boost without a location gives 0.
        double score = 0;
        if (locationProvider.locationHasArea()) {
            score = this.vendorScoreParser.getVendorScoreForArea(doc());
        } else if (locationProvider.locationHasCity() || locationProvider.locationHasPoint()) {
            score = this.vendorScoreParser.getVendorScoreForCity(doc());
        }
        return boost * score;
    }

}
