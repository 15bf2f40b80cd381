/*
 * Gson-mapped answer; isCorrect is a boxed Boolean, so it stays null when the key is absent.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

public class QuizAnswer {
	
	@SerializedName("id")
	public long id;
	@SerializedName("text")
	public String text;
	@SerializedName("isCorrect")
	public Boolean isCorrect;
}
