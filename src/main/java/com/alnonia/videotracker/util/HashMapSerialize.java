/*
 * Turns a String-to-Integer map into one string and back, joining key and value with '#%#' and
 * entries with '#@#'.
 */
package com.alnonia.videotracker.util;

import java.util.HashMap;

public class HashMapSerialize {

	public static String Serialize(HashMap<String, Integer> data){
		if (data == null || data.isEmpty()) {
			return null;
		}
		String out = "";
		for (String key : data.keySet()) {
			if (key != null) {
				// Escaping '#' keeps a key from forming a separator: key 'a#b' with value 3
				// becomes 'a&a1t2b#%#3'.
				String mappedKey = key.replaceAll("#", "&a1t2");
				out += mappedKey + "#%#" + data.get(key) + "#@#";
			}
		}
		// Drops the trailing '#@#'; if the map held only a null key, the result is an empty
		// string.
		if (out.length() >= 3) 
			return out.substring(0, out.length() - 3);
		return out;
	}
	
	public static HashMap<String, Integer> Deserialize(String data){
		HashMap<String, Integer> out = new HashMap<String, Integer>();
		if (data == null || data.length() == 0) 
			return out;
		String[] entities = data.split("#@#");
		for (String entity : entities) {
			String[] item = entity.split("#%#");
			// Fragments without exactly one key and one value are skipped; a non-integer value
			// makes parseInt throw.
			if (item.length == 2) {
				String key = item[0].replaceAll("&a1t2", "#");
				out.put(key, Integer.parseInt(item[1]));
			}
		}
		return out;
	}

}
