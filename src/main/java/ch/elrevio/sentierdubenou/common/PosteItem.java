/*
 * Gson-mapped post: position, title, content, a QR code tag, RGB colour and an integer type. It
 * also has nested lists of picture folders, quizzes, videos, glossary entries and sounds. Some
 * JSON keys differ from the field names, such as qrcode_tag and picture_folders. Any nested list
 * stays null when its key is absent, which is why DataContent checks each list before iterating.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PosteItem {

	@SerializedName("id")
	public long id;
	@SerializedName("longitude")
	public float longitude;
	@SerializedName("latitude")
	public float latitude;
	@SerializedName("title")
	public String title;
	@SerializedName("content")
	public String content;
	@SerializedName("qrcode_tag")
	public String qrcodeTag;

	// RGB colour components
	@SerializedName("r")
	public int r;
	@SerializedName("g")
	public int g;
	@SerializedName("b")
	public int b;
	
	@SerializedName("type")
	public int type;

	@SerializedName("picture_folders")
	public List<PictureFolder> pictureFolders;

	@SerializedName("quiz")
	public List<Quiz> quiz;
	
	@SerializedName("videos")
	public List<Video> videos;
	
	@SerializedName("glossary")
	public List<Glossary> glossary;
	
	@SerializedName("sounds")
	public List<Sound> sounds;

}
