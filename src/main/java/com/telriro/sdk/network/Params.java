/*
 * Holds request fields as an ordered list of key, value and sign flag; sendRequest later splits
 * the list by the flag to decide which fields enter htsign. Duplicate keys are kept here, and the
 * later one wins once copied into a map.
 */
package com.telriro.sdk.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Params {

    private List<ParamItem> paramItems = new ArrayList<ParamItem>();

    public class ParamItem {
        String key;

        String value;

        boolean sign;

        public ParamItem(String key, String vlaue, boolean sign) {
            this.key = key;
            this.value = vlaue;
            this.sign = sign;
        }
    }

    /**
     * The two-argument form marks the field unsigned.
     */
    public void put(String key, String value) {
        put(key, value, false);
    }

    public void put(String key, String value, boolean sign) {
        paramItems.add(new ParamItem(key, value, sign));
    }

    public void put(Map<String, String> map, boolean sign) {
        if (map != null) {
            Set<String> keyset = map.keySet();
            for (String key : keyset) {
                paramItems.add(new ParamItem(key, map.get(key), sign));
            }
        }
    }

    /**
     * Appends the other list's ParamItem objects after this one's own, sharing them rather than
     * copying; params must not be null.
     */
    public void putAll(Params params) {
        paramItems.addAll(params.paramItems);
    }

    /**
     * Returns the live list, so changes made by the caller change this Params.
     */
    public List<ParamItem> getParamsItem() {
        return paramItems;
    }
}
