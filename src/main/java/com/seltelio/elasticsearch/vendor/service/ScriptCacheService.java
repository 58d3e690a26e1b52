/*
 * Memoizes per-document script results in a cache shared by all requests that use this instance.
 * Caching needs the node setting seltelio.script_cache_enabled, which defaults to false, and per
 * request the '_cache' parameter, which defaults to true. initForRequest must run before get for
 * each request, because it sets the flag and the parameter string that get uses for every
 * document; when caching is off, get simply runs the callable.
 */
package com.seltelio.elasticsearch.vendor.service;

import com.seltelio.elasticsearch.vendor.interfaces.CacheParametersStringInterface;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.elasticsearch.common.cache.Cache;
import org.elasticsearch.common.cache.CacheBuilder;
import org.elasticsearch.common.logging.ESLogger;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.index.fielddata.ScriptDocValues;
import org.elasticsearch.script.ScriptException;
import org.elasticsearch.search.lookup.DocLookup;

public class ScriptCacheService<V> {

    public static final String CONFIGURATION_KEY_CACHING_ENABLED = "seltelio.script_cache_enabled";
    /**
     * Bounds the cache by entry count; beyond this size the cache evicts entries.
     */
    private static final long CACHE_MAX_SIZE = 500000L;

    private static final String PARAM_CACHING_ENABLED = "_cache";
    private static final String PARAM_LOG_STATS = "_log";

    private final ESLogger logger;
    private final ScriptParametersParser parametersParser;
    private final boolean isCachingEnabledInConfiguration;
    /**
     * Stays null unless caching is enabled in the configuration.
     */
    private Cache<String, V> cache;

    // Per-request state, set in initForRequest
    private boolean isCachingEnabled;
    private String scriptParameters;

    public ScriptCacheService(ESLogger logger, Settings settings) {
        this.logger = logger;
        parametersParser = new ScriptParametersParser();
        isCachingEnabledInConfiguration = settings.getAsBoolean(CONFIGURATION_KEY_CACHING_ENABLED,
            false
        );

        if (isCachingEnabledInConfiguration) {
            cache = CacheBuilder.newBuilder()
                .maximumSize(CACHE_MAX_SIZE)
                .recordStats()
                .build();
        }
    }

    public void initForRequest(
        Map<String, Object> parameters,
        CacheParametersStringInterface script
    ) {
        // A request can only turn caching off; without the setting, caching stays off whatever
        // '_cache' says.
        isCachingEnabled =
            isCachingEnabledInConfiguration && isCachingEnabledForRequest(parameters);

        if (isCachingEnabled) {
            // The script supplies a string of its parameters, so results computed with different
            // parameters get different keys.
            scriptParameters = script.getCacheKeyParametersString();
        }

        // '_log' defaults to false; when it is true, the cache size and hit statistics are logged
        // at info level.
        if (parametersParser.getBoolean(parameters, PARAM_LOG_STATS, false)) {
            logCacheStatistics();
        }
    }

    private void logCacheStatistics() {
        // The cache only exists when caching is enabled in the configuration
        if (cache == null) {
            return;
        }
        logger.info("cache size: " + cache.size() + ", stats: " + cache.stats());
    }

    private boolean isCachingEnabledForRequest(Map<String, Object> parameters) {
        return parametersParser.getBoolean(parameters, PARAM_CACHING_ENABLED, true);
    }

    @SuppressWarnings("rawtypes")
    private String getCacheKey(DocLookup documentLookup) {
        // Index and uid are separated by '/', which index names cannot hold. For example, index
        // "v", uid "a#1" and parameters "p" give the key "v/a#1p".
        return ((ScriptDocValues.Strings) documentLookup.get("_index")).getValue()
            .concat("/")
            .concat(((ScriptDocValues.Strings) documentLookup.get("_uid")).getValue())
            .concat(scriptParameters);
    }

    @SuppressWarnings("rawtypes")
    private V getCachedResult(DocLookup doc, Callable<V> callable) {
        try {
            // The callable runs only on a cache miss and its result is stored; a checked exception
            // from it arrives wrapped in ExecutionException.
            return cache.get(getCacheKey(doc), callable);
        } catch (ExecutionException e) {
            throw new ScriptException(e.getMessage(), e);
        }
    }

    public V get(DocLookup doc, Callable<V> callable) {
        try {
            // Without caching, the callable runs for every document, and any exception is rethrown
            // as a ScriptException.
            return isCachingEnabled ? getCachedResult(doc, callable) : callable.call();
        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
    }

}
