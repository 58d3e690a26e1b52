/*
 * Holds one delivery condition read from a source map: the fee, the fee type and the minimum and
 * maximum order amounts. The amounts stay nullable so that toMap can write a missing value back as
 * null, while the numeric getters turn null into 0 for arithmetic.
 */
package com.seltelio.elasticsearch.vendor.model;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.xcontent.support.XContentMapValues;

/**
 * A class for handling vendor delivery conditions.
 */
public class DeliveryCondition {

    /**
     * The delivery fee is read from and written to the minimum_delivery_fee key, not a key named
     * after the field.
     */
    public static final String DELIVERY_FEE = "minimum_delivery_fee";

    public static final String DELIVERY_FEE_TYPE = "delivery_fee_type";

    public static final String MINIMUM_ORDER_AMOUNT = "minimum_order_amount";

    public static final String MAXIMUM_ORDER_AMOUNT = "maximum_order_amount";

    /**
     * The fields are protected so that same-package code, such as the comparator in
     * DeliveryConditionList, can read them directly.
     */
    protected Float deliveryFee;

    protected String deliveryFeeType;

    protected Float minimumOrderAmount;

    protected Float maximumOrderAmount;

    static public DeliveryCondition createFromSource(Map<String, Object> source) {
        // Amounts are accepted as numbers or as numeric strings; the fee type is cast, so a
        // non-string value there raises ClassCastException.
        return new DeliveryCondition(
                getFloatOrNullValue(source.get(DELIVERY_FEE)),
                (String)source.get(DELIVERY_FEE_TYPE),
                getFloatOrNullValue(source.get(MINIMUM_ORDER_AMOUNT)),
                getFloatOrNullValue(source.get(MAXIMUM_ORDER_AMOUNT))
        );
    }

    private static Float getFloatOrNullValue(Object rawValue) {
        // Null passes through as null instead of being converted, which keeps an absent amount
        // distinct from zero.
        return rawValue == null ? null : XContentMapValues.nodeFloatValue(rawValue);
    }

    protected DeliveryCondition(Float deliveryFee, String deliveryFeeType, Float minimumOrderAmount, Float maximumOrderAmount) {
        this.deliveryFee = deliveryFee;
        this.deliveryFeeType = deliveryFeeType;
        this.minimumOrderAmount = minimumOrderAmount;
        this.maximumOrderAmount = maximumOrderAmount;
    }

    public HashMap<String, Object> toMap() {
        // All four keys are always present, with null for absent values.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(DELIVERY_FEE, this.deliveryFee);
        map.put(DELIVERY_FEE_TYPE, this.deliveryFeeType);
        map.put(MINIMUM_ORDER_AMOUNT, this.minimumOrderAmount);
        map.put(MAXIMUM_ORDER_AMOUNT, this.maximumOrderAmount);
        return map;
    }

    /**
     * Method which performs primitive cast for delivery fee float variable
     * Default: 0 when deliveryFee is null
     *
     * @return Delivery fee
     */
    public float getNumericDeliveryFee() {
        return (this.deliveryFee != null) ? this.deliveryFee.floatValue() : 0;
    }

    /**
     * Method which performs primitive cast for minimum order amount float variable
     * Default: 0 when minimumOrderAmount is null
     *
     * @return Minimum order amount
     */
    public float getNumericMinimumOrderAmount() {
        return (this.minimumOrderAmount != null) ? this.minimumOrderAmount.floatValue() : 0;
    }
}
