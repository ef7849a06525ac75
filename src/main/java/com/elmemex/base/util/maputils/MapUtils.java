package com.elmemex.base.util.maputils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtils {
    /** A mutable copy ordered by value (equal values keep the given order); HttpUtils signs in this order. */
    public static Map<String, String> sortMapByValue(Map<String, String> map) {
        List<Map.Entry<String, String>> entries = new ArrayList<>();
        if (map != null) {
            entries.addAll(map.entrySet());
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                return a.getValue().compareTo(b.getValue());
            }
        });
        Map<String, String> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : entries) {
            sorted.put(e.getKey(), e.getValue());
        }
        return sorted;
    }
}
