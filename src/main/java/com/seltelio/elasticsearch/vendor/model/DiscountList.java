/*
 * Says whether any discount in the list covers a given date and time, stopping at the first match;
 * an empty list gives false.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.ArrayList;

import org.elasticsearch.common.joda.time.LocalDate;
import org.elasticsearch.common.joda.time.LocalTime;

public class DiscountList extends ArrayList<Discount> {

    public boolean hasDiscount(LocalDate providedDate, LocalTime providedTime) {
        for (Discount discount : this) {
            if (discount.isMatching(providedDate, providedTime)) {
                return true;
            }
        }
        return false;
    }
}
