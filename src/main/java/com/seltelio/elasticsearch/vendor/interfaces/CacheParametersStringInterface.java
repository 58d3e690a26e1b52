/*
 * Contract for objects that expose a string of cache key parameters.
 */
package com.seltelio.elasticsearch.vendor.interfaces;

public interface CacheParametersStringInterface {
    String getCacheKeyParametersString();
}
