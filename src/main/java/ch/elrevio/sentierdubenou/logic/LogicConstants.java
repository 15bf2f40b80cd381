/*
 * Collects compile-time settings for the logic layer: test flags, API and media URL templates,
 * local storage names and shared-preference keys. It also holds network timeouts and retry count,
 * post type and quiz difficulty codes, error codes and a parameter id. Every field is static
 * final, so primitive and string values are inlined into callers at compile time, and changing one
 * needs those callers rebuilt.
 */
package ch.elrevio.sentierdubenou.logic;

public class LogicConstants {
	
	public static final boolean TEST_MODE = true;
	/**
	 * Equals TEST_MODE, currently true; replacing the trailing true with false turns this flag off
	 * alone.
	 */
	public static final boolean TEST_ANALYTICS = TEST_MODE && true;

	// ---------- API related
	
	public static final String API_BASE_URL = "http://trail-api.example/api/api/%s";
	
	/**
	 * Both URL templates take one %s argument through String.format; for example,
	 * String.format(API_BASE_MEDIA, "x.jpg") ends in /PostImages/x.jpg.
	 */
	public static final String API_BASE_MEDIA = "http://trail-api.example/data/PostImages/%s";
	
	// ---------- Local storage 
	
	public static final String LOCAL_STORE_BASE_PATH = ".sentierdubenou";
	
	public static final String LOCAL_STORE_DATA_FILENAME_DATA = "data_content.json";

	// ---------- Local storage - folders
	
	public static final String LOCAL_STORE_DATA_FOLDER = "local";
	
	public static final String LOCAL_STORE_DATA_FOLDER_PICTURE = "pictures";
	
	public static final String LOCAL_STORE_DATA_FOLDER_VIDEO = "videos";
	
	public static final String LOCAL_STORE_DATA_FOLDER_SOUND = "sounds";
	
	public static final String LOCAL_STORE_DATA_FOLDER_TEMP = "temp";

	// ---------- Shared preferences
	
	public static final String SHARED_PREF_DATA_LOADED_VERSION = "dataVersion";

	public static final String SHARED_PREF_DATA_LOADED_VERSION_LANG = "dataVersionLang";
	
	/// ---------- Network configuration
	
	public static final int NETWORK_TIMEOUT = 20000;
	public static final int CONNECTION_TIMEOUT = 5000;
	public static final int NETWORK_RETRY_AUTO_BEFORE_ERROR = 3;
	
	// ---------- Post kinds and types
	public static final String POST_INFO_KIND_DIRECT_URL = "weblink";
	/**
	 * Post type codes, numbered 1 to 6.
	 */
	public static final int POST_TYPE_POST = 1;
	public static final int POST_TYPE_PUBLIC_TRANSPORT = 2;
	public static final int POST_TYPE_MONUMENT = 3;
	public static final int POST_TYPE_INFOS = 4;
	public static final int POST_TYPE_ENTERTAINEMENT = 5;
	public static final int POST_TYPE_EXTRA = 6;
	
	// ---------- Quiz difficulties
	public static final int QUIZ_DIFFICULTY_EASY = 1;
	public static final int QUIZ_DIFFICULTY_DIFFICULT = 2;
	
	// ---------- Common pictures folder keys
	public static final String PICTURE_FOLDER_UNCLASSIFIED = "unclassified";

	// ---------- Errors
	public static final int ERROR_NETWORK = 1000;
	public static final int ERROR_BUSINESS = 1001;
	
	// --- Parameters
	public static final int PARAMETER_VERSION_NUMBER = 1;
}
