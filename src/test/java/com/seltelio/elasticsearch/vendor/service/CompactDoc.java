package com.seltelio.elasticsearch.vendor.service;

import java.util.Collections;
import java.util.Map;

import org.apache.lucene.util.BytesRef;
import org.elasticsearch.index.fielddata.ScriptDocValues;
import org.elasticsearch.index.fielddata.SortedBinaryDocValues;

/**
 * A document lookup holding one string doc value, or none for null, as the parsers read it in a
 * node.
 */
final class CompactDoc {

    private CompactDoc() {
    }

    static Map<String, ScriptDocValues.Strings> of(String field, final String value) {
        ScriptDocValues.Strings values = new ScriptDocValues.Strings(new SortedBinaryDocValues() {
            @Override
            public void setDocument(int docId) {
            }

            @Override
            public int count() {
                return value == null ? 0 : 1;
            }

            @Override
            public BytesRef valueAt(int index) {
                return new BytesRef(value);
            }
        });
        values.setNextDocId(0);
        return Collections.singletonMap(field, values);
    }
}
