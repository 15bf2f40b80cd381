/*
 * Gson-mapped picture; pictureName is what DataContent.allPictures collects, and postId and
 * questionId link it to a post and a question.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

public class Picture {
	
	@SerializedName("id")
	public long id;
	@SerializedName("legend")
	public String legend;	
	@SerializedName("pictureName")
	public String pictureName;
	@SerializedName("postId")
	public long postId;
	@SerializedName("questionId")
	public long questionId;
	@SerializedName("title")
	public String title;
}
