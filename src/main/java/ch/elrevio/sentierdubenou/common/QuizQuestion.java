/*
 * Gson-mapped question text with its list of possible answers.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizQuestion {
	@SerializedName("id")
	public long id;
	@SerializedName("text")
	public String text;
	@SerializedName("answers")
	public List<QuizAnswer> answers;
	
	
}
