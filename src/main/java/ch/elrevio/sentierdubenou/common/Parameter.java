/*
 * Gson-mapped named parameter with a numeric id and a long value held in intParameter.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

public class Parameter {
	
	@SerializedName("idParameter")
	public long idParameter;
	@SerializedName("intParameter")
	public long intParameter;
	@SerializedName("parameterName")
	public String parameterName;
}
