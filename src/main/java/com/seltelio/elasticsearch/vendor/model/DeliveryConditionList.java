/*
 * A list of delivery conditions built from the source maps in order, which can be turned back into
 * maps and can look up the condition with the lowest minimum order amount.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A class for handling a list of delivery conditions.
 */
public class DeliveryConditionList extends ArrayList<DeliveryCondition> {

    static public DeliveryConditionList createFromSource(List<Map<String, Object>> source) {
        DeliveryConditionList deliveries = new DeliveryConditionList();
        // A null source list throws NullPointerException here.
        for (Map<String, Object> sourceCondition: source) {
            deliveries.add(DeliveryCondition.createFromSource(sourceCondition));
        }

        return deliveries;
    }

    public ArrayList<Map<String, Object>> toMapList() {
        ArrayList<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        for (DeliveryCondition deliveryCondition: this) {
            maps.add(deliveryCondition.toMap());
        }
        return maps;
    }

    public DeliveryCondition getDeliveryConditionWithMinimumOrderAmount() {
        // Null amounts compare as 0, and Collections.min keeps the first of equal minima, so for
        // amounts null, 10 and 5 the first condition wins; an empty list throws
        // NoSuchElementException.
        return Collections.min(this, new Comparator<DeliveryCondition>() {
            public int compare(DeliveryCondition o1, DeliveryCondition o2) {
                float a1 = (o1.minimumOrderAmount == null) ? 0 : o1.minimumOrderAmount;
                float a2 = (o2.minimumOrderAmount == null) ? 0 : o2.minimumOrderAmount;
                return Float.compare(a1, a2);
            }
        });
    }
}
