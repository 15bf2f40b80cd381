/*
 * Holds the list of posts read from the JSON key "data" and flattens their media references into
 * three de-duplicated string lists. The lists hold picture names with video and sound thumbnail
 * URLs, video URLs, and sound URLs. Each list keeps first-seen order, walking posts in list order.
 */
package ch.elrevio.sentierdubenou.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataContent extends CallResult {

	@SerializedName("data")
	public List<PosteItem> data;

	public DataContent() {

	}

	/**
	 * Picture names and thumbnail URLs share one list, so a thumbnail equal to a picture name is
	 * added once. For example, posts holding names a, b and then a again give [a, b]; null names
	 * are skipped. The contains check is linear, so each call costs quadratic time in the number
	 * of entries.
	 */
	public List<String> allPictures() {
		List<String> allPicturesName = new ArrayList<String>();
		for (PosteItem posteItem : data) {
			if (posteItem.pictureFolders != null) {
				for (PictureFolder folder : posteItem.pictureFolders) {
					for (Picture picture : folder.pictures) {
						if (picture.pictureName != null && !allPicturesName.contains(picture.pictureName)) {
							allPicturesName.add(picture.pictureName);
						}
					}
				}
			}
			if (posteItem.videos != null) {
				for (Video video : posteItem.videos) {
					if (video.thumbnailUrl != null && !allPicturesName.contains(video.thumbnailUrl)) {
						allPicturesName.add(video.thumbnailUrl);
					}
				}
			}
			if (posteItem.sounds != null) {
				for (Sound sound : posteItem.sounds) {
					if (sound.thumbnailUrl != null && !allPicturesName.contains(sound.thumbnailUrl)) {
						allPicturesName.add(sound.thumbnailUrl);
					}
				}
			}
		}

		return allPicturesName;
	}

	/**
	 * Same scan as allPictures, but only over each video's url.
	 */
	public List<String> allVideos() {
		List<String> allVideosName = new ArrayList<String>();
		for (PosteItem posteItem : data) {
			if (posteItem.videos != null) {
				for (Video video : posteItem.videos) {
					if (video.url != null && !allVideosName.contains(video.url)) {
						allVideosName.add(video.url);
					}
				}
			}
		}

		return allVideosName;
	}

	/**
	 * Same scan as allVideos, but only over each sound's url.
	 */
	public List<String> allSounds() {
		List<String> allSoundsName = new ArrayList<String>();
		for (PosteItem posteItem : data) {
			if (posteItem.sounds != null) {
				for (Sound sound : posteItem.sounds) {
					if (sound.url != null && !allSoundsName.contains(sound.url)) {
						allSoundsName.add(sound.url);
					}
				}
			}
		}

		return allSoundsName;
	}
}
