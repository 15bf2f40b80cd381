package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.R;
import ch.elrevio.sentierdubenou.common.FileContent;
import ch.elrevio.sentierdubenou.logic.InternalEvents;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;
import ch.elrevio.sentierdubenou.service.ApiCallerQueueManager;
import ch.elrevio.sentierdubenou.service.CallKind;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives a chain of offline downloads, pictures then videos then sounds, one file at a time; each
 * finished file triggers the next request from fileDownloaded.
 */
public class MediaDownloader {
  public final static String TAG = "MediaDownloader";

  private Activity activity;

  private ApiCallerQueueManager apiCallerQueueManager;

  /**
   * Each list is replaced by a new one at the start of its stage, and its first entry is always
   * the next file to request.
   */
  private volatile List<String> picturesToDownload = new ArrayList<String>();
  private volatile List<String> videosToDownload = new ArrayList<String>();
  private volatile List<String> soundsToDownload = new ArrayList<String>();

  private Dialog progressInfo = null;

  /**
   * Set only by the progress dialog's cancel button and cleared only by downloadAllPictures, so
   * one cancel stops every later stage of the same run.
   */
  public volatile Boolean isDownloadCancelled = false;

  // ---- methods ------------------------------------------------------------------------------------------------------------
  public MediaDownloader(Activity _activity, ApiCallerQueueManager _apiCallerQueueManager) {
    activity = _activity;
    apiCallerQueueManager = _apiCallerQueueManager;

  }

  /**
   * Releases the activity and queue manager; any download callback arriving after this would
   * dereference null.
   */
  public void onDestroy() {
    hideProgressInfo();
    activity = null;
    apiCallerQueueManager = null;
  }

  // hide progress info (the download animation)
  public void hideProgressInfo() {
    if (progressInfo != null) {
      progressInfo.dismiss();
      progressInfo = null;
    }
  }

  // call to continue downloading process
  public void fileDownloaded(FileContent fileContentData, ApiCallerQueueManager.CallerWaiting callerInfo) {
    // create the offline file
    File fileOffline = LogicHelper.fileFullPathForOfflineMedia(activity, (String) callerInfo.parameters[1], (String) callerInfo.parameters[2]);
    // rename the downloaded binary
    if (fileContentData.temporaryBinaryFile != null) {
      File temporaryFile = new File(fileContentData.temporaryBinaryFile);
      // The rename result is not checked, so a failed move still removes the entry and the chain
      // carries on.
      if (temporaryFile.exists())
        temporaryFile.renameTo(fileOffline);
    }
    // continue downloading
    if (callerInfo.parameters[1].equals(LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE)) {
      // remove entry in the list of pictures to download - must use the value of the parameter because the internal one is reseted for each single downloads
      picturesToDownload.remove(callerInfo.parameters[0]);
      // continue to download if any pictures still left in the list
      if (picturesToDownload.size() > 0 && !isDownloadCancelled) {
        // The next request is built on the UI thread, so the list read there reflects any removal
        // made before the runnable ran.
        activity.runOnUiThread(new Runnable() {
          public void run() {
            if (progressInfo != null) {
              ((TextView) progressInfo.findViewById(R.id.progressCount)).setText(String.format(activity.getString(R.string.download_progress),
                      picturesToDownload.size()));
            }
            // create a caller for the api queue to get the files
            ApiCallerQueueManager.CallerWaiting callerWaiting = new ApiCallerQueueManager.CallerWaiting(
                    CallKind.DOWNLOAD_FILE, LogicHelper.languageForApi(), true, picturesToDownload.get(0), LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE,
                    LogicHelper.extractPictureName(picturesToDownload.get(0)));
            // add caller to the api queue
            apiCallerQueueManager.EnqueueCaller(callerWaiting);
          }
        });
      } else {
        // no more pictures to download, return to continue downloading
        // hide progress info if visible
        activity.runOnUiThread(new Runnable() {
          public void run() {
            if (progressInfo != null) {
              progressInfo.dismiss();
              progressInfo = null;
            }
            // post event to continue with the videos
            LogicHelper.postIntern(TAG, new InternalEvents.InternalStandardEvent(InternalEvents.EventKind.DATA_DOWNLOAD_VIDEO));
          }
        });
      }
    } else if (callerInfo.parameters[1].equals(LogicConstants.LOCAL_STORE_DATA_FOLDER_VIDEO)) {
      // remove entry in the list of videos to download - must use the value of the parameter because the internal one is reseted for each
      // single downloads
      videosToDownload.remove(callerInfo.parameters[0]);
      // continue to download if any videos still left in the list
      if (videosToDownload.size() > 0 && !isDownloadCancelled) {
        activity.runOnUiThread(new Runnable() {
          public void run() {
            if (progressInfo != null) {
              ((TextView) progressInfo.findViewById(R.id.progressCount)).setText(String.format(activity.getString(R.string.download_progress),
                      videosToDownload.size()));
            }
            // create a caller for the api queue to get the files
            ApiCallerQueueManager.CallerWaiting callerWaiting = new ApiCallerQueueManager.CallerWaiting(
                    CallKind.DOWNLOAD_FILE, LogicHelper.languageForApi(), true, videosToDownload.get(0), LogicConstants.LOCAL_STORE_DATA_FOLDER_VIDEO,
                    LogicHelper.extractMediaNameFromUri(videosToDownload.get(0)));
            // add caller to the api queue
            apiCallerQueueManager.EnqueueCaller(callerWaiting);
          }
        });
      } else {
        // no more videos to download, return to continue downloading
        // hide progress info if visible
        activity.runOnUiThread(new Runnable() {
          public void run() {
            if (progressInfo != null) {
              progressInfo.dismiss();
              progressInfo = null;
            }
            // post event to continue with the sounds
            LogicHelper.postIntern(TAG, new InternalEvents.InternalStandardEvent(InternalEvents.EventKind.DATA_DOWNLOAD_SOUND));
          }
        });
      }

    } else if (apiCallerQueueManager.lastCallerWaiting.parameters[1].equals(LogicConstants.LOCAL_STORE_DATA_FOLDER_SOUND)) {
      // remove entry in the list of sounds to download - must use the value of the parameter because the internal one is reseted for each
      // single downloads
      soundsToDownload.remove(apiCallerQueueManager.lastCallerWaiting.parameters[0]);
      // continue to download if any sounds still left in the list
      if (soundsToDownload.size() > 0 && !isDownloadCancelled) {
        activity.runOnUiThread(new Runnable() {
          public void run() {
            if (progressInfo != null) {
              ((TextView) progressInfo.findViewById(R.id.progressCount)).setText(String.format(activity.getString(R.string.download_progress),
                      soundsToDownload.size()));
            }
            // create a caller for the api queue to get the files
            ApiCallerQueueManager.CallerWaiting callerWaiting = new ApiCallerQueueManager.CallerWaiting(
                    CallKind.DOWNLOAD_FILE, LogicHelper.languageForApi(), true, soundsToDownload.get(0), LogicConstants.LOCAL_STORE_DATA_FOLDER_SOUND,
                    LogicHelper.extractMediaNameFromUri(soundsToDownload.get(0)));
            // add caller to the api queue
            apiCallerQueueManager.EnqueueCaller(callerWaiting);
          }
        });
      } else {
        // no more sounds to download, hide progress info and ends the loop
        activity.runOnUiThread(new Runnable() {
          public void run() {
            if (progressInfo != null) {
              progressInfo.dismiss();
              progressInfo = null;
            }
          }
        });
      }
    }
  }

  // apply the download of the missing pictures - ask confirmation before downloading
  public void downloadAllPictures() {
    isDownloadCancelled = false;

    // Without loaded data content the needed list cannot be built, so nothing is deleted or
    // downloaded.
    if (App() == null || App().dataContent == null)
      return;

    // read present pictures available offline
    List<String> picturesPresent = new ArrayList<String>(); // list of the offline image names
    List<String> picturesNeededNames = new ArrayList<String>(); // list of the image names needed for the offline app
    List<String> picturesNeededUrls = new ArrayList<String>(); // list of the image urls (for downloading) needed for the offline app
    List<String> picturesObsoletesNames = new ArrayList<String>(); // list of the offline image names that are not needed, need to be deleted
    picturesToDownload = new ArrayList<String>(); // list of missing picture for the offline app

    // load the list of present picture files (offline) - only their names
    File picturesFolder = LogicHelper.fileFullPathForOfflineMedia(activity, LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE);
    // listFiles returns null if the folder is missing or unreadable, which the loop does not guard
    // against.
    File[] pictures = picturesFolder.listFiles();
    for (File picture : pictures)
      picturesPresent.add(picture.getName());
    // get the names of all image needed for the offline application, and their Url also
    for (String picture : App().dataContent.allPictures()) {
      String pictureName = LogicHelper.extractPictureName(picture);
      String pictureUrl = LogicHelper.extractPictureUrl(picture);
      picturesNeededNames.add(pictureName);
      picturesNeededUrls.add(pictureUrl);
    }
    // check list of present pictures to see which are obsoletes
    for (String fileName : picturesPresent) {
      // Files on disk whose name is no longer referenced by the data content are deleted below.
      if (!picturesNeededNames.contains(fileName))
        picturesObsoletesNames.add(fileName);
    }
    // check list of needed pictures to see which are missing
    for (String fileUrl : picturesNeededUrls) {
      // A picture counts as present only when its extracted name matches an existing file name
      // exactly.
      String pictureName = LogicHelper.extractPictureName(fileUrl);
      if (!picturesPresent.contains(pictureName))
        picturesToDownload.add(fileUrl);
    }
    // remove all obsolete files (pictures that are not needed anymore)
    for (String fileName : picturesObsoletesNames) {
      File pictureToDelete = new File(LogicHelper.fileFullPathForOfflineMedia(activity, LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE), fileName);
      pictureToDelete.delete();
    }
    // check if some pictures are missing and need to be downloaded
    if (picturesToDownload.size() > 0) {
      // Check if we are on wifi, hide the warning and download directly
      if (LogicHelper.isNetworkWifiOn(activity)) {
        downloadAllPicturesConfirmed();
      } else {
        // ask to confirm the download
        activity.runOnUiThread(new Runnable() {
          public void run() {
            ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            UiUtilities.showAlertDialogTwoButtons(inflater, container, activity, false, "",
                    activity.getString(R.string.update_image_download_question), activity.getString(R.string.yes),
                    activity.getString(R.string.no),
                    new InternalEvents.InternalStandardEvent(InternalEvents.EventKind.DATA_DOWNLOAD_PICTURES_CONFIRMED),
                    new InternalEvents.InternalStandardEvent(InternalEvents.EventKind.DATA_DOWNLOAD_VIDEO));
          }
        });
      }
    } else {
      // no pictures to download, continue with the videos
      downloadAllVideos();
    }
  }

  // actually start the downloading process for the pictures
  public void downloadAllPicturesConfirmed() {
    // Also handles a confirmation event arriving after the list was emptied, by skipping to
    // videos.
    if (picturesToDownload != null && picturesToDownload.size() > 0) {
      // start downloading process if any pictures available in the list
      activity.runOnUiThread(new Runnable() {
        public void run() {
          // show the progress dialog
          progressInfo = new Dialog(activity);
          progressInfo.setTitle(activity.getString(R.string.update_image_download));
          // Not cancelable by back or outside touch, so the cancel button is the only way to set
          // the flag.
          progressInfo.setCancelable(false);
          progressInfo.setContentView(R.layout.dialog_progress_info);
          Button cancelButton = (Button) progressInfo.findViewById(R.id.cancelButton);
          cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              isDownloadCancelled = true;
            }
          });
          UiUtilities.overrideFonts(activity, progressInfo.findViewById(android.R.id.content)); // apply font to the views
          // The dialog must be shown before its views are looked up and filled in.
          progressInfo.show();
          // start download process by the first item of the list
          // show the number of files left to download
          ((TextView) progressInfo.findViewById(R.id.progressCount)).setText(String.format(activity.getString(R.string.download_progress),
                  picturesToDownload.size()));
          // create a caller for the api queue to get the files
          ApiCallerQueueManager.CallerWaiting callerWaiting = new ApiCallerQueueManager.CallerWaiting(CallKind.DOWNLOAD_FILE,
                  LogicHelper.languageForApi(), true, picturesToDownload.get(0), LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE,
                  LogicHelper.extractPictureName(picturesToDownload.get(0)));
          // add caller to the api queue
          apiCallerQueueManager.EnqueueCaller(callerWaiting);
        }
      });
    } else {
      // no pictures to download, continue with the videos
      downloadAllVideos();
    }
  }

  // apply the download of the missing videos - ask confirmation before downloading
  public void downloadAllVideos() {
    // A cancel during pictures skips videos, and downloadAllSounds then returns at once on the
    // same flag.
    if (isDownloadCancelled)
      downloadAllSounds();
    else {
      // read present videos available offline
      List<String> videosPresent = new ArrayList<String>(); // list of the offline video names
      List<String> videosNeededNames = new ArrayList<String>(); // list of the video names needed for the offline app
      List<String> videosNeededUrls = new ArrayList<String>(); // list of the video urls (for downloading) needed for the offline app
      List<String> videosObsoletesNames = new ArrayList<String>(); // list of the offline video names that are not needed, need to be deleted
      videosToDownload = new ArrayList<String>(); // list of missing video for the offline app

      // load the list of present video files (offline) - only their names
      File videosFolder = LogicHelper.fileFullPathForOfflineMedia(activity, LogicConstants.LOCAL_STORE_DATA_FOLDER_VIDEO);
      File[] videos = videosFolder.listFiles();
      // Same null risk from listFiles as for pictures.
      for (File video : videos)
        videosPresent.add(video.getName());
      // get the names of all video needed for the offline application, and their Url also
      for (String videoUrl : App().dataContent.allVideos()) {
        String videoName = LogicHelper.extractMediaNameFromUri(videoUrl);

        videosNeededNames.add(videoName);

        videosNeededUrls.add(videoUrl);
      }
      // check list of present videos to see which are obsoletes
      for (String fileName : videosPresent) {
        if (!videosNeededNames.contains(fileName))
          videosObsoletesNames.add(fileName);
      }
      // check list of needed videos to see which are missing
      for (String fileUrl : videosNeededUrls) {
        String videoName = LogicHelper.extractMediaNameFromUri(fileUrl);
        if (!videosPresent.contains(videoName))
          videosToDownload.add(fileUrl);
      }
      // remove all obsolete files (videos that are not needed anymore)
      for (String fileName : videosObsoletesNames) {
        File videoToDelete = new File(LogicHelper.fileFullPathForOfflineMedia(activity, LogicConstants.LOCAL_STORE_DATA_FOLDER_VIDEO), fileName);
        videoToDelete.delete();
      }
      // check if some videos are missing and need to be downloaded
      if (videosToDownload.size() > 0) {
        // ask to confirm the download
        activity.runOnUiThread(new Runnable() {
          public void run() {
            ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            UiUtilities.showAlertDialogTwoButtons(inflater, container, activity, false, "",
                    activity.getString(R.string.update_video_download_question), activity.getString(R.string.yes),
                    activity.getString(R.string.no),
                    new InternalEvents.InternalStandardEvent(InternalEvents.EventKind.DATA_DOWNLOAD_VIDEOS_CONFIRMED),
                    new InternalEvents.InternalStandardEvent(InternalEvents.EventKind.DATA_DOWNLOAD_SOUND));
          }
        });
      } else {
        // no videos to download, continue with the sounds
        downloadAllSounds();
      }
    }
  }

  // actually start the downloading process for the videos
  public void downloadAllVideosConfirmed() {
    if (videosToDownload != null && videosToDownload.size() > 0) {
      // start downloading process if any videos available in the list
      activity.runOnUiThread(new Runnable() {
        public void run() {
          // show the progress dialog
          progressInfo = new Dialog(activity);
          progressInfo.setTitle(activity.getString(R.string.update_video_download));
          progressInfo.setCancelable(false);
          progressInfo.setContentView(R.layout.dialog_progress_info);
          Button cancelButton = (Button) progressInfo.findViewById(R.id.cancelButton);
          cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              isDownloadCancelled = true;
            }
          });
          UiUtilities.overrideFonts(activity, progressInfo.findViewById(android.R.id.content)); // apply font to the views
          progressInfo.show();
          // start download process by the first item of the list
          // show the number of files left to download
          ((TextView) progressInfo.findViewById(R.id.progressCount)).setText(String.format(activity.getString(R.string.download_progress),
                  videosToDownload.size()));
          // create a caller for the api queue to get the files
          ApiCallerQueueManager.CallerWaiting callerWaiting = new ApiCallerQueueManager.CallerWaiting(CallKind.DOWNLOAD_FILE,
                  LogicHelper.languageForApi(), true, videosToDownload.get(0), LogicConstants.LOCAL_STORE_DATA_FOLDER_VIDEO,
                  LogicHelper.extractMediaNameFromUri(videosToDownload.get(0)));
          // add caller to the api queue
          apiCallerQueueManager.EnqueueCaller(callerWaiting);
        }
      });
    } else {
      // no videos to download, continue with the sounds
      downloadAllSounds();
    }
  }

  // apply the download of the missing sounds - ask confirmation before downloading
  public void downloadAllSounds() {
    // The chain's last stage; when cancelled nothing is deleted or requested.
    if (isDownloadCancelled)
      return;
    // read present sounds available offline
    List<String> soundsPresent = new ArrayList<String>(); // list of the offline sound names
    List<String> soundsNeededNames = new ArrayList<String>(); // list of the sound names needed for the offline app
    List<String> soundsNeededUrls = new ArrayList<String>(); // list of the sound urls (for downloading) needed for the offline app
    List<String> soundsObsoletesNames = new ArrayList<String>(); // list of the offline sound names that are not needed, need to be deleted
    soundsToDownload = new ArrayList<String>(); // list of missing sound for the offline app

    // load the list of present sound files (offline) - only their names
    File soundsFolder = LogicHelper.fileFullPathForOfflineMedia(activity, LogicConstants.LOCAL_STORE_DATA_FOLDER_SOUND);
    File[] sounds = soundsFolder.listFiles();
    for (File sound : sounds)
      soundsPresent.add(sound.getName());
    // get the names of all sound needed for the offline application, and their Url also
    for (String soundUrl : App().dataContent.allSounds()) {
      String soundName = LogicHelper.extractMediaNameFromUri(soundUrl);
      soundsNeededNames.add(soundName);
      soundsNeededUrls.add(soundUrl);
    }
    // check list of present sounds to see which are obsoletes
    for (String fileName : soundsPresent) {
      if (!soundsNeededNames.contains(fileName))
        soundsObsoletesNames.add(fileName);
    }
    // check list of needed sounds to see which are missing
    for (String fileUrl : soundsNeededUrls) {
      String soundName = LogicHelper.extractMediaNameFromUri(fileUrl);
      if (!soundsPresent.contains(soundName))
        soundsToDownload.add(fileUrl);
    }
    // remove all obsolete files (sounds that are not needed anymore)
    for (String fileName : soundsObsoletesNames) {
      File soundToDelete = new File(LogicHelper.fileFullPathForOfflineMedia(activity, LogicConstants.LOCAL_STORE_DATA_FOLDER_SOUND), fileName);
      soundToDelete.delete();
    }
    // check if some sounds are missing and need to be downloaded
    if (soundsToDownload.size() > 0) {
      // ask to confirm the download
      activity.runOnUiThread(new Runnable() {
        public void run() {
          ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
          LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          UiUtilities.showAlertDialogTwoButtons(inflater, container, activity, false, "",
                  activity.getString(R.string.update_sound_download_question), activity.getString(R.string.yes),
                  activity.getString(R.string.no),
                  new InternalEvents.InternalStandardEvent(InternalEvents.EventKind.DATA_DOWNLOAD_SOUNDS_CONFIRMED), null);
        }
      });
    }
  }

  // actually start the downloading process for the sounds
  public void downloadAllSoundsConfirmed() {
    // Unlike the other confirmed methods there is no next stage to fall back to when the list is
    // empty.
    if (soundsToDownload != null && soundsToDownload.size() > 0) {
      // start downloading process if any sounds available in the list
      activity.runOnUiThread(new Runnable() {
        public void run() {
          // show the progress dialog
          progressInfo = new Dialog(activity);
          progressInfo.setTitle(activity.getString(R.string.update_sound_download));
          progressInfo.setCancelable(false);
          progressInfo.setContentView(R.layout.dialog_progress_info);
          Button cancelButton = (Button) progressInfo.findViewById(R.id.cancelButton);
          cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              isDownloadCancelled = true;
            }
          });
          UiUtilities.overrideFonts(activity, progressInfo.findViewById(android.R.id.content)); // apply font to the views
          progressInfo.show();
          // start download process by the first item of the list
          // show the number of files left to download
          ((TextView) progressInfo.findViewById(R.id.progressCount)).setText(String.format(activity.getString(R.string.download_progress),
                  soundsToDownload.size()));
          // create a caller for the api queue to get the files
          ApiCallerQueueManager.CallerWaiting callerWaiting = new ApiCallerQueueManager.CallerWaiting(CallKind.DOWNLOAD_FILE,
                  LogicHelper.languageForApi(), true, soundsToDownload.get(0), LogicConstants.LOCAL_STORE_DATA_FOLDER_SOUND,
                  LogicHelper.extractMediaNameFromUri(soundsToDownload.get(0)));
          // add caller to the api queue
          apiCallerQueueManager.EnqueueCaller(callerWaiting);
        }
      });
    }
  }

  // this is the function receiving the download progression from the API - must be fast and return
  // MUST be thread safe, no Ui manipulation on the actual thread.
  // return true if user want to cancel download
  public Boolean progression(final long max, final long current) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        if (progressInfo != null) {
          long maxInt32 = max;
          long currentInt32 = current;
          // has to divide the progress size if too big, in order to use Int32
          if (maxInt32 > Integer.MAX_VALUE) {
            // Both values shrink by the same factor so their ratio is kept; for example max
            // 5,000,000,000 becomes 5,000,000 and current 2,500,000,000 becomes 2,500,000, still
            // half.
            while (maxInt32 > Integer.MAX_VALUE) {
              maxInt32 = maxInt32 / 1000;
              currentInt32 = currentInt32 / 1000;
            }
          }
          // set the progress bar
          ProgressBar progress = (ProgressBar) progressInfo.findViewById(R.id.progressSize);
          // Resetting to 0 first avoids the old progress being clamped against the new max.
          progress.setProgress(0);
          progress.setMax((int) maxInt32);
          progress.setProgress((int) currentInt32);
          // set the download size
          TextView progressText = (TextView) progressInfo.findViewById(R.id.downloadSize);
          // The true byte count, not the value scaled down for the progress bar.
          progressText.setText(UiUtilities.formatFileSize(max));
        }
      }
    });

    // Returns the flag as it is now, not after the posted UI update has run.
    return isDownloadCancelled;
  }

  public SentierDuBenouApp App() {
    return (SentierDuBenouApp) activity.getApplication();
  }

}
