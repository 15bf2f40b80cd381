/*
 * Wrapper for a single Parameter read from the JSON key "data".
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

public class ParameterData {
	
	@SerializedName("data")
	public Parameter data;
}
