/*
 * Host glue, not part of the plug-in. Elasticsearch 1.7.6 was built for Java 7/8: on Java 9+ the
 * static initialiser of org.elasticsearch.monitor.jvm.JvmInfo calls
 * RuntimeMXBean.getBootClassPath(), which throws UnsupportedOperationException, and no node starts.
 * apply() defines, in the class loader of Elasticsearch, a copy of JvmInfo whose one call of
 * getBootClassPath() is changed into getClassPath() (same descriptor), before anything loads the
 * original. main() applies it and starts a node in the foreground with REST on 127.0.0.1.
 */
package com.seltelio.elasticsearch.stubs;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;

import org.elasticsearch.bootstrap.Elasticsearch;

public final class Java17NodeShim {

    private static final String JVM_INFO_PACKAGE = "org.elasticsearch.monitor.jvm.";

    /**
     * invokeinterface #463 (RuntimeMXBean.getBootClassPath) in the 1.7.6 class; constant #465 is
     * RuntimeMXBean.getClassPath.
     */
    private static final byte[] BOOT_CLASS_PATH_CALL = {(byte) 0xb9, 0x01, (byte) 0xcf, 0x01, 0x00};
    private static final byte CLASS_PATH_CONSTANT_LOW_BYTE = (byte) 0xd1;

    private static boolean applied = false;

    private Java17NodeShim() {
    }

    /**
     * Safe to call more than once; only the first call defines the class.
     */
    public static synchronized void apply() throws Exception {
        if (applied) {
            return;
        }
        ClassLoader loader = Elasticsearch.class.getClassLoader();
        byte[] bytes;
        try (InputStream in = loader.getResourceAsStream(JVM_INFO_PACKAGE.replace('.', '/') + "JvmInfo.class")) {
            bytes = in.readAllBytes();
        }
        int call = indexOf(bytes, BOOT_CLASS_PATH_CALL);
        if (call < 0) {
            throw new IllegalStateException("JvmInfo is not the Elasticsearch 1.7.6 class this shim patches");
        }
        bytes[call + 2] = CLASS_PATH_CONSTANT_LOW_BYTE;
        // Any class of the package gives the lookup; loading it without initialising it loads no
        // JvmInfo.
        Class<?> neighbour = Class.forName(JVM_INFO_PACKAGE + "GcNames", false, loader);
        MethodHandles.privateLookupIn(neighbour, MethodHandles.lookup()).defineClass(bytes);
        applied = true;
    }

    private static int indexOf(byte[] bytes, byte[] pattern) {
        for (int i = 0; i + pattern.length <= bytes.length; i++) {
            int j = 0;
            while (j < pattern.length && bytes[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts a node in the foreground. es.path.home must be set; any es.* system property given on
     * the command line overrides the defaults below.
     */
    public static void main(String[] args) throws Exception {
        apply();
        System.setProperty("es.foreground", "yes");
        setDefault("es.network.host", "127.0.0.1");
        setDefault("es.discovery.zen.ping.multicast.enabled", "false");
        Elasticsearch.main(args);
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }
}
