/*
 * Gson-mapped sound for a post; DataContent puts url into the sound list and thumbnailUrl into the
 * picture list.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

public class Sound {
	@SerializedName("id")
	public long id;
	@SerializedName("legend")
	public String legend;	
	@SerializedName("thumbnailUrl")
	public String thumbnailUrl;
	@SerializedName("postId")
	public long postId;
	@SerializedName("url")
	public String url;
}
