/*
 * Returns the geo point stored in the current document's location field. onNewDocument must supply
 * the lookup before getLocation is called; getLocation casts the field's doc values to GeoPoints
 * and takes their value.
 */
package com.seltelio.elasticsearch.vendor.service;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.geo.GeoPoint;
import org.elasticsearch.index.fielddata.ScriptDocValues;

public class VendorLocationProvider {

    private static final String VENDOR_LOCATION = "location";

    private Map docLookup;

    public void onNewDocument(final Map docLookup) {

        this.docLookup = docLookup;
    }

    @Nullable
    public GeoPoint getLocation() {

        final ScriptDocValues.GeoPoints point = (ScriptDocValues.GeoPoints) docLookup.get(VENDOR_LOCATION);

        return point.getValue();
    }
}
