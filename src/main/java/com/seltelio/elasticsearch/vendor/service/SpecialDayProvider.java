/*
 * Caches the special days of each document, split into unavailable days and all others.
 * onNewDocument stores the document lookup and clears both caches. The first call to either getter
 * then parses the document once and fills both lists together. The package-private constructor
 * fills both lists up front from a given list and has no parser.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.model.OpeningType;
import com.seltelio.elasticsearch.vendor.model.SpecialDay;
import com.seltelio.elasticsearch.vendor.model.SpecialDayList;

import java.util.Map;

public class SpecialDayProvider {

    private final SpecialDayParser specialDayParser;

    /**
     * Null means the value has not yet been computed for the current document; both lists are
     * always set together.
     */
    private SpecialDayList specialDays = null;

    private SpecialDayList unavailableDays = null;

    private Map docLookup;

    public SpecialDayProvider() {

        this.specialDayParser = new SpecialDayParser();
    }

    SpecialDayProvider(final SpecialDayList allSpecialDays) {

        this.specialDayParser = null;

        splitSpecialDaysByType(allSpecialDays);
    }

    /**
     * With the public constructor, this must be called before the getters, since parsing reads
     * this lookup.
     */
    public void onNewDocument(final Map docLookup) {

        this.docLookup = docLookup;

        specialDays = null;
        unavailableDays = null;
    }

    public SpecialDayList getSpecialDays() {

        if (specialDays == null) {

            initSpecialDays();
        }

        return specialDays;
    }

    public SpecialDayList getUnavailableDays() {

        if (unavailableDays == null) {

            initSpecialDays();
        }

        return unavailableDays;
    }

    private void initSpecialDays() {

        splitSpecialDaysByType(specialDayParser.getAllSpecialDays(docLookup));
    }

    private void splitSpecialDaysByType(final SpecialDayList allSpecialDays) {

        specialDays = new SpecialDayList();
        unavailableDays = new SpecialDayList();

        for (final SpecialDay specialDay : allSpecialDays) {

            // A day matching UNAVAILABLE goes only into unavailableDays, never into both lists.
            if (specialDay.isMatching(OpeningType.UNAVAILABLE)) {

                unavailableDays.add(specialDay);
            }
            else {

                specialDays.add(specialDay);
            }
        }
    }
}
