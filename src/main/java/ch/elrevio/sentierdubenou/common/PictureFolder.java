/*
 * Gson-mapped named group of pictures, found in a post's picture_folders array.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PictureFolder {
	
	@SerializedName("id")
	public long id;
	@SerializedName("name")
	public String name;
	@SerializedName("pictures")
	public List<Picture> pictures;


}
