/*
 * Gson-mapped glossary entry: a titled description linked to a post through postId.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

public class Glossary {
	
	@SerializedName("description")
	public String description;
	@SerializedName("id")
	public long id;
	@SerializedName("postId")
	public long postId;
	@SerializedName("title")
	public String title;

}
