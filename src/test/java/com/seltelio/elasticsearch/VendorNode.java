/*
 * Lazily starts one local embedded Elasticsearch node shared by all node tests. It creates the
 * vendors index from the classpath mapping and indexes the fixture vendors v1 to v4. It also
 * offers helpers to index further documents and to run a native script as a script field on one
 * document. index and script both go through client(), so the first use of either starts the node.
 * A JVM shutdown hook closes the node, not each test.
 */
package com.seltelio.elasticsearch;

import com.seltelio.elasticsearch.stubs.Java17NodeShim;
import com.seltelio.elasticsearch.vendor.service.ScriptCacheService;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.client.Client;
import org.elasticsearch.common.io.Streams;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;

/**
 * One embedded node for all node tests: the plug-in from the classpath, the shipped mapping, the
 * script cache enabled, and a small set of vendor documents. Thursday 2026-12-17 is weekday 4.
 */
public final class VendorNode {

    public static final String INDEX = "vendors";
    public static final String THURSDAY = "2026-12-17";
    /**
     * Compact weekly schedule for Thursday, delivering from 10:00 to 22:00 and pickup from 11:00
     * to 14:00, in the single-quote form that index rewrites to JSON.
     */
    static final String SCHEDULES = "'4:delivering:10:0:0:22:0:0;4:pickup:11:0:0:14:0:0'";

    /**
     * Stays null until the first client() call, and is only read and written under the class lock
     * of client().
     */
    private static Node node;

    private VendorNode() {
    }

    /**
     * synchronized ensures concurrent first callers create only one node. The setup calls index(),
     * which calls client() again on the same thread; the lock is reentrant and node is already
     * set, so the inner call returns at once.
     */
    public static synchronized Client client() throws Exception {
        if (node == null) {
            Java17NodeShim.apply();
            // local(true) keeps the node inside the JVM. The settings give it a fresh temporary
            // home, HTTP off, one shard with no replicas, and the script cache switched on, which
            // the cache test depends on.
            node = NodeBuilder.nodeBuilder().local(true).settings(ImmutableSettings.settingsBuilder()
                .put("path.home", Files.createTempDirectory("es-home").toString())
                .put("http.enabled", false)
                .put("index.number_of_shards", 1)
                .put("index.number_of_replicas", 0)
                .put(ScriptCacheService.CONFIGURATION_KEY_CACHING_ENABLED, true)).node();
            // The node lives as long as the JVM, so every test class can share it.
            Runtime.getRuntime().addShutdownHook(new Thread(node::close));
            // The index is created with the mapping before any document is indexed, so the mapping
            // decides the field types the scripts read.
            node.client().admin().indices().prepareCreate(INDEX)
                .setSource(Streams.copyToStringFromClasspath("/vendor-mapping.json")).get();
            // v1: both channels, a delivering special day on Saturday, unavailable on Monday,
            // a daily discount, two deliveries and scores.
            index("v1", "{'compact_schedules': " + SCHEDULES + ","
                + "'compact_schedules_ttm': '4:delivering:18:0:0:20:0:0',"
                + "'compact_special_days': 'delivering:2026:12:19:12:0:0:15:0:0;unavailable:2026:12:21:0:0:0:23:59:59',"
                + "'is_delivery_enabled': true, 'is_pickup_enabled': true, 'is_preorder_enabled': false,"
                + "'is_discount_enabled': true, 'compact_discount_times_v2': '0:2026:12:1:2026:12:31#E#11:0:0:15:0:0',"
                + "'location': {'lat': 52.52, 'lon': 13.40}, 'minimum_delivery_time': 25,"
                + "'area_scores': {'area_id_5': {'score_a': 4.0}}, 'city_scores': {'city_id_3': {'score_a': 2.0}},"
                + "'listing_scores': {'score_a': 1.0},"
                + "'deliveries': [{'id': 11, 'delivery_time': 30, 'position': 2, 'areas': [5, 6], 'tracking_ids': ['a1', 'b2'],"
                + "  'polygons': [{'type': 'polygon', 'coordinates': [[[13, 52], [14, 52], [14, 53], [13, 53], [13, 52]]]}],"
                + "  'delivery_conditions': [{'minimum_delivery_fee': 2.5, 'minimum_order_amount': 10},"
                + "    {'minimum_delivery_fee': 1.0, 'minimum_order_amount': 20}]},"
                + "  {'id': 12, 'delivery_time': 20, 'position': 1, 'areas': [6, 7], 'tracking_ids': ['c3'],"
                + "  'polygons': [{'type': 'polygon', 'coordinates': [[[10, 50], [11, 50], [11, 51], [10, 51], [10, 50]]]}],"
                + "  'delivery_conditions': [{'minimum_delivery_fee': 3.0, 'minimum_order_amount': 5}]}]}");
            // v2: pickup only, preorder and discounts switched off.
            index("v2", "{'compact_schedules': " + SCHEDULES + ", 'is_delivery_enabled': false, 'is_pickup_enabled': true,"
                + "'is_preorder_enabled': true, 'is_discount_enabled': false,"
                + "'compact_discount_times_v2': '0:2026:12:1:2026:12:31#E#11:0:0:15:0:0'}");
            // v3: delivery only.
            index("v3", "{'compact_schedules': " + SCHEDULES + ", 'is_delivery_enabled': true, 'is_pickup_enabled': false,"
                + "'is_preorder_enabled': false}");
            // v4: no schedules, no deliveries.
            index("v4", "{'is_delivery_enabled': true, 'is_pickup_enabled': true, 'is_preorder_enabled': false,"
                + "'minimum_delivery_time': 45, 'deliveries': []}");
        }
        return node.client();
    }

    /**
     * Indexes a document written with single quotes for double quotes, and refreshes.
     */
    public static void index(String id, String json) throws Exception {
        // Every single quote becomes a double quote, so no value can contain a literal single
        // quote. setRefresh makes the document searchable before the next script call.
        client().prepareIndex(INDEX, "vendor", id).setSource(json.replace('\'', '"')).setRefresh(true).get();
    }

    /**
     * Runs a native script as a script field on one document; params are name, value pairs.
     */
    public static Object script(String id, String script, Object... params) throws Exception {
        // params alternate name and value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name, and a non-String name fails the cast.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        // The ids query returns only that document, and getAt(0) fails if the id is absent. The
        // script's return value is read from the result field.
        return client().prepareSearch(INDEX).setQuery(QueryBuilders.idsQuery().ids(id))
            .addScriptField("result", "native", script, map).get()
            .getHits().getAt(0).field("result").getValue();
    }
}
