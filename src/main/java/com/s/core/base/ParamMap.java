/*
 * Wraps a map of request parameters, skipping null keys or values when put is called, and can
 * return a key-sorted copy or a query string. The constructor that takes a map keeps that map
 * itself, so changes show through both references.
 */
package com.s.core.base;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ParamMap<K, V> {
	private Map<K, V> map;
	
	public ParamMap() {
		map = new HashMap<K, V>();
	}
	
	public ParamMap(Map<K, V> map) {
		if(map == null) {
			this.map = new HashMap<K, V>();
		}
		else {
			// The caller's map is stored directly, not copied.
			this.map = map;
		}
	}
	
	public void putAll(Map<K, V> map) {
		if(map != null) {
			this.map.putAll(map);
		}
	}
	
	public void put(K k, V v) {
		// Pairs with a null key or value are silently dropped, but putAll does no such filtering.
		if(k != null && v != null) {
			map.put(k, v);
		}		
	}
	
	public Map<K, V> getMap() {
		return map;
	}
	
	//Return a key - ascending sequence map
	public Map<K, V> getSortedMap() {
		// Returns a new sorted copy; keys must be mutually comparable for TreeMap.
		return new TreeMap<K, V>(map);
	}
	
	@Override
	public String toString() {
		 return map.toString();
	}
	
	public String toQueryString() {
		String queryString = "";
		int i = 0;
		for(K key : map.keySet()) {
			// Each value is cast to String and passed through Uri.decode, and the order follows
			// the map's iteration order; for example, a value "x%20y" under key a becomes "a=x y".
			queryString += key + "=" + Uri.decode((String)map.get(key));
			i++;
			// "&" is written only between pairs, so two entries give "a=1&b=2" with nothing
			// trailing, and an empty map gives "".
			if(map.size() != i) {
				queryString += "&";
			}
		}
		return queryString;
	}
}
