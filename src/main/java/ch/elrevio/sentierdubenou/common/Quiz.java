/*
 * Gson-mapped quiz for a post, with a name, an integer difficulty and its ordered list of
 * questions.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Quiz {
	
	@SerializedName("id")
	public long id;
	@SerializedName("postId")
	public long postId;
	@SerializedName("name")
	public String name;	
	@SerializedName("difficulty")
	public int difficulty;
	@SerializedName("questions")
	public List<QuizQuestion> questions;

}
