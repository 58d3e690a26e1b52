/*
 * Turns the compact special-day text stored in a document's doc values into a SpecialDayList.
 * getAllSpecialDays fetches the string through getSpecialDaysStringFromDoc and splits it into
 * entries on ";". It then splits each entry into ten ":" fields and builds a date, an opening
 * type, an opening time and a closing time from them. No state is kept between calls.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.model.OpeningType;
import com.seltelio.elasticsearch.vendor.model.SpecialDay;
import com.seltelio.elasticsearch.vendor.model.SpecialDayList;
import com.seltelio.elasticsearch.vendor.model.Vendor;

import java.util.Map;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalTime;
import org.elasticsearch.common.xcontent.support.XContentMapValues;
import org.elasticsearch.index.fielddata.ScriptDocValues;

/**
 * Parses the compact special day field written by CompactSpecialDaysSerializer. Each entry is
 * "type:y:m:d:h:m:s:h:m:s", for example "closed:2026:12:24:0:0:0:23:59:59", and entries are joined
 * by ";".
 */
public class SpecialDayParser {

    /**
     * docLookup must map Vendor.COMPACT_SPECIAL_DAYS to string doc values; the raw Map type is why
     * rawtypes warnings are suppressed.
     */
    @SuppressWarnings("rawtypes")
    public SpecialDayList getAllSpecialDays(Map docLookup) {
        SpecialDayList specialDays = new SpecialDayList();
        // An empty string gives an empty list, and empty entries are skipped.
        for (String singleSpecialDay : getSpecialDaysStringFromDoc(docLookup).split(";")) {
            if (singleSpecialDay.length() > 0) {
                // Field 0 is the type, 1 to 3 are year, month and day, 4 to 6 are the opening
                // hour, minute and second, and 7 to 9 are the closing ones. An entry with fewer
                // than ten fields throws ArrayIndexOutOfBoundsException, and a non-numeric field
                // throws NumberFormatException, so the whole list fails.
                String[] data = singleSpecialDay.split(":");
                // The type comes first in the text but second in the SpecialDay arguments: the
                // date, then the type, then the opening and closing times.
                specialDays.add(new SpecialDay(
                        new LocalDate(
                            Integer.parseInt(data[1]),
                            Integer.parseInt(data[2]),
                            Integer.parseInt(data[3])
                        ),
                        OpeningType.getByValue(data[0]),
                        new LocalTime(
                            Integer.parseInt(data[4]),
                            Integer.parseInt(data[5]),
                            Integer.parseInt(data[6])
                        ),
                        new LocalTime(
                            Integer.parseInt(data[7]),
                            Integer.parseInt(data[8]),
                            Integer.parseInt(data[9])
                        )
                    )
                );
            }
        }
        return specialDays;
    }

    @SuppressWarnings("rawtypes")
    private String getSpecialDaysStringFromDoc(Map docLookup) {
        // The entry must be ScriptDocValues.Strings; a field of another doc value type fails this
        // cast with ClassCastException.
        ScriptDocValues.Strings specialDays =
            (ScriptDocValues.Strings) docLookup.get(Vendor.COMPACT_SPECIAL_DAYS);
        // An absent value becomes "", which yields an empty special day list.
        return XContentMapValues.nodeStringValue(specialDays.getValue(), "");
    }
}
