/*
 * Converts JSON input into plain Java collections: an org.json array into a list of strings, or
 * JSON text into a map using Jackson.
 */
package com.ge.predix.mobile.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class JSONUtil {
	
	/**
	 * Convert a JSONArray to an equivalent ArrayList of strings
	 */
	public static ArrayList<String> jsonArrayToList (JSONArray jArray) {
		ArrayList<String> toReturn = new ArrayList<String>();
		
		// A null array gives an empty list rather than null.
		if (jArray == null) {
			return toReturn;
		}
		
		int len = jArray.length();
		for (int i = 0; i < len; i++) {
			toReturn.add(jArray.get(i).toString());
		}

		return toReturn;
	}	

	public static Map<String,Object> jsonToMap(String content) throws IOException {
	    ObjectMapper mapper = new ObjectMapper();
	    // Jackson turns nested objects into maps and arrays into lists.
	    return mapper.readValue(content, HashMap.class); 
	}


}
