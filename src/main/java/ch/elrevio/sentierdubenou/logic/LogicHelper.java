/*
 * Static helpers shared across the app: a lazily built Gson with custom number adapters, event
 * posting to the default EventBus with logging, connectivity checks, file reading and writing, a
 * folder layout under the app's storage, decoding of QR codes and picture URLs, and reshaping of
 * loaded post data. Every storage path is built on baseExternalStorage, which falls back to
 * internal storage. The helpers that return a File under it call mkdirs on their folder first. The
 * only state kept here is the cached Gson instance.
 */
package ch.elrevio.sentierdubenou.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import ch.elrevio.sentierdubenou.common.DataContent;
import ch.elrevio.sentierdubenou.common.Picture;
import ch.elrevio.sentierdubenou.common.PictureFolder;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.service.DeviceUuidFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.HttpResponseException;

public class LogicHelper
{
    /**
     * Built on the first call to gsonSingleton and reused by every later call.
     */
    static private Gson gsonSigleton = null;

    /**
     * Creates the shared Gson once, so every caller parses numbers through IntAdapter and
     * DoubleAdapter for both the primitive and the boxed types.
     */
    static public Gson gsonSingleton()
    {
        if (gsonSigleton == null)
        {
            gsonSigleton = new GsonBuilder()
                    .registerTypeAdapter(int.class, new StringAdapter())
                    .registerTypeAdapter(int.class, new IntAdapter())
                    .registerTypeAdapter(Integer.class, new IntAdapter())
                    .registerTypeAdapter(double.class, new DoubleAdapter())
                    .registerTypeAdapter(Double.class, new DoubleAdapter())
                    .create();
        }

        return gsonSigleton;
    }

    /**
     * Logs the event under the caller's class name, then delivers it through the default EventBus.
     */
    static public void postIntern(String className, InternalEvents.InternalStandardEvent event)
    {
        LogApp.ivPost(className, event);

        EventBus.getDefault().post(event);
    }

    /**
     * Same as postIntern but sticky: EventBus keeps the last event of this type, so subscribers
     * that register later still receive it.
     */
    static public void postStickyIntern(String className, InternalEvents.InternalStandardEvent event)
    {
        LogApp.ivPostSticky(className, event);

        EventBus.getDefault().postSticky(event);
    }

    /**
     * HttpResponseException is itself an IOException subclass, so it has to be excluded first; an
     * HTTP error status is therefore not reported as a network failure.
     */
    static public Boolean isNetworkException(Exception exception)
    {
        if(exception instanceof HttpResponseException)
            return false;

        return exception instanceof IOException;
    }



    /**
     * Returns the default locale's language code in lower case, e.g. "de" for a German locale.
     */
    static public String languageForApi()
    {
        return Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
    }

    /**
     * Delegates to DeviceUuidFactory and returns its UUID in the standard 36-character text form.
     */
    static public String idDevice(Context context)
    {
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
        UUID uuid = deviceUuidFactory.getDeviceUuid();

        return uuid.toString();
    }

    /**
     * Expects the milliseconds in parentheses, e.g. "/Date(1000+0100)/": the part between the
     * parentheses is "1000+0100", splitting on '+' gives "1000", so the result is 1000 ms after
     * the epoch. Text without a closing parenthesis, or with a non-numeric value, throws a runtime
     * exception.
     */
    static public Date decodeDate(String dateString)
    {
        long timezoneOffset = 0;

        // Only the milliseconds part before any "+offset" suffix is used
        String[] timeAndOffset = dateString.substring(dateString.indexOf("(") + 1, dateString.indexOf(")")).split("\\+");

        long time = Long.valueOf(timeAndOffset[0]);

        return new Date(time + timezoneOffset);
    }

    /**
     * Maps the device language to one of two locales: "de" gives German and anything else gives
     * French.
     */
    static public Locale phoneLocale()
    {
        String language = Locale.getDefault().getLanguage();
        if(language.toLowerCase(Locale.getDefault()).equals("de"))
            return Locale.GERMAN;

        return Locale.FRENCH;
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete only removes
     * empty directories. The boolean result of delete is not checked.
     */
    static public void deleteFolderRecursively(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
            for (String childName : fileOrDirectory.list())
                deleteFolderRecursively(new File(fileOrDirectory, childName));

        fileOrDirectory.delete();
    }

    /**
     * The language check has no effect on the result.
     */
    static public String languageForNotifications()
    {
        String language = Locale.getDefault().getLanguage();
        if(language.toLowerCase(Locale.getDefault()).equals("de"))
        {
            // Notifications are served in French for every language
        }

        return "fr";
    }

    /**
     * getActiveNetworkInfo is null when no network is active, and that case counts as offline.
     */
    static public Boolean isNetworkOn(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if(activeNetwork != null && activeNetwork.isConnected())
            return true;

        return false;
    }

    /**
     * True only when the active network is Wi-Fi and connected; a mobile data connection alone
     * gives false.
     */
    static public Boolean isNetworkWifiOn(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected())
            return true;

        return false;
    }


    /**
     * Replaces any existing content. On an IOException the error is only logged; the writer is
     * closed either way.
     */
    static public void writeToFile(File file, String data)
    {
        try
        {
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try
            {
                bufferedWriter.write(data);
            }
            finally
            {
                bufferedWriter.close();
            }
        }
        catch (IOException e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Reads line by line and appends "\n" after each line, so "\r\n" endings become "\n" and any
     * non-empty input ends with a newline, while an empty stream gives "". Uses the platform
     * default charset, and closing the reader also closes the stream.
     */
    static public String convertStreamToString(InputStream is) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Returns the whole file as text through convertStreamToString, or null if opening or reading
     * fails; the error is only logged.
     */
    static public String readFromFile(File file)
    {
        String result = null;

        try
        {
            FileInputStream fileInputStream = new FileInputStream(file);
            try
            {
                result = convertStreamToString(fileInputStream);
            }
            finally
            {
                fileInputStream.close();
            }
        }
        catch (IOException e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        return result;
    }



    /**
     * Resolves filename inside the local data folder and creates that folder first; the file
     * itself is not created.
     */
    static public File fileFullPathForLocalData(Context context, String filename)
    {
        File fullPathFolder = new File(baseFileFolderPathForLocalData(context));
        fullPathFolder.mkdirs();

        return new File(fullPathFolder, filename);
    }

    /**
     * Gives <storage>/LOCAL_STORE_BASE_PATH/ with a trailing slash.
     */
    static public String baseFileFolderPathForLocalData(Context context)
    {
        File baseStorageFolder = baseExternalStorage(context);

        return baseStorageFolder.getAbsolutePath() + "/" + LogicConstants.LOCAL_STORE_BASE_PATH + "/";
    }

    /**
     * Returns the folder for this name under the offline data folder, created on disk; no file
     * inside it is resolved.
     */
    static public File fileFullPathForOfflineMedia(Context context, String filename)
    {
        File folder = new File(baseFileFolderPathForOfflineMedia(context, filename));
        folder.mkdirs();

        return folder;
    }

    /**
     * Resolves filename inside the offline media folder named by folder, creating the folder but
     * not the file.
     */
    static public File fileFullPathForOfflineMedia(Context context, String folder, String filename)
    {
        File folderFile = new File(baseFileFolderPathForOfflineMedia(context, folder));
        folderFile.mkdirs();

        return new File(folderFile, filename);
    }

    /**
     * Builds <storage>/LOCAL_STORE_BASE_PATH/LOCAL_STORE_DATA_FOLDER/<filename>/ without touching
     * the disk.
     */
    static public String baseFileFolderPathForOfflineMedia(Context context, String filename)
    {
        File baseStorageFolder = baseExternalStorage(context);

        return baseStorageFolder.getAbsolutePath() + "/" + LogicConstants.LOCAL_STORE_BASE_PATH + "/" + LogicConstants.LOCAL_STORE_DATA_FOLDER + "/" + filename + "/";
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so app-internal storage
     * is used instead; the resulting paths can therefore differ between runs.
     */
    static public File baseExternalStorage(Context context)
    {
        File baseStorage = context.getExternalFilesDir(null);
        if (baseStorage == null)
            baseStorage = context.getFilesDir();

        return baseStorage;
    }

    /**
     * Picks a random UUID name in the temp folder and retries until no file with that name exists.
     * The file is returned uncreated, so the caller has to create it.
     */
    static public File tempFile(Context context)
    {
        File baseStorageFolder = baseExternalStorage(context);
        File fullPathFolder = new File(baseStorageFolder.getAbsolutePath() + "/" + LogicConstants.LOCAL_STORE_BASE_PATH + "/" + LogicConstants.LOCAL_STORE_DATA_FOLDER_TEMP);
        fullPathFolder.mkdirs();


        String uuid = UUID.randomUUID().toString();
        File file = new File(fullPathFolder, uuid);

        while(file.exists())
        {
            uuid = UUID.randomUUID().toString();
            file = new File(fullPathFolder, uuid);
        }

        return file;
    }

    /**
     * Takes everything after "?code=", including any further parameters, as the tag, and returns
     * the id of the first post whose qrcodeTag equals it. E.g. "x?code=A12" with a post whose tag
     * is "A12" and whose id is 7 gives 7. Null or empty input, a missing marker or no match gives
     * -1.
     */
    static public long decodeScannedValue(String scannedValue, DataContent dataContent)
    {
        long result = -1;

        if(scannedValue != null && scannedValue.length() != 0)
        {
            String startTag = "?code=";
            int indexOf = scannedValue.indexOf(startTag);
            if(indexOf != -1)
            {
                String scannedTag = scannedValue.substring(indexOf + startTag.length());

                for (PosteItem posteItem : dataContent.data)
                {
                    if (scannedTag.equals(posteItem.qrcodeTag))
                    {
                        result = posteItem.id;
                        break;
                    }
                }
            }
        }

        return result;
    }



    /**
     * Returns the last path segment, e.g. "img/a.jpg" gives "a.jpg"; null or empty input gives
     * null.
     */
    static public String extractMediaNameFromUri(String url)
    {
        if(url == null || url.length() == 0)
            return null;

        Uri uri = Uri.parse(url);

        return uri.getLastPathSegment();
    }

    /**
     * Absolute http or https URLs, matched case-insensitively, are cut down to their last path
     * segment; anything else is treated as a bare picture name and returned unchanged.
     */
    static public String extractPictureName(String url)
    {
        if(url == null || url.length() == 0)
            return null;

        if(url.toUpperCase().startsWith("HTTP://") || url.toUpperCase().startsWith("HTTPS://"))
        {
            Uri uri = Uri.parse(url);
            return uri.getLastPathSegment();
        }

        return url;
    }

    /**
     * Absolute URLs pass through unchanged, and bare names are placed under the fixed picture base
     * URL.
     */
    static public String extractPictureUrl(String url)
    {
        if(url == null || url.length() == 0)
            return null;

        if(url.toUpperCase().startsWith("HTTP://") || url.toUpperCase().startsWith("HTTPS://"))
            return url;

        return String.format("http://trail.example/data/PostImages/%s", url);
    }

    /**
     * The extension is taken from the URL and any leading dot is stripped before the lookup. The
     * result is null when the extension is empty or has no known MIME type.
     */
    static public String mimeTypeForUri(String uri)
    {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri);
        if(fileExtension.startsWith("."))
            fileExtension = fileExtension.substring(1);

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }

    /**
     * Only posts of type POST_TYPE_POST are reshaped. Their first folder named
     * PICTURE_FOLDER_UNCLASSIFIED is replaced by one new folder per picture, named after the
     * picture's title and appended at the end of the folder list.
     */
    static public void prepareDataContent(DataContent dataContent)
    {
        for(PosteItem posteItem : dataContent.data)
        {
            if(posteItem.type == LogicConstants.POST_TYPE_POST)
            {
                PictureFolder toRemove = null;
                for (PictureFolder pictureFolder : posteItem.pictureFolders)
                {
                    if(pictureFolder.name.equals(LogicConstants.PICTURE_FOLDER_UNCLASSIFIED))
                    {
                        // Ids count down from Long.MAX_VALUE - 2, because the pre-decrement runs
                        // before the first use. E.g. three pictures get MAX-2, MAX-3 and MAX-4,
                        // and the count restarts for each post.
                        long counter = Long.MAX_VALUE - 1;

                        toRemove = pictureFolder;

                        // Each unclassified picture gets its own virtual folder
                        for(Picture picture : pictureFolder.pictures)
                        {
                            PictureFolder virtualFolder = new PictureFolder();
                            virtualFolder.id = --counter;
                            virtualFolder.name = picture.title;
                            virtualFolder.pictures = new ArrayList<>();
                            virtualFolder.pictures.add(picture);

                            posteItem.pictureFolders.add(virtualFolder);
                        }

                        // Leaves the loop right after appending to pictureFolders, so the for-each
                        // iterator is never advanced over the changed list.
                        break;
                    }
                }

                // The original folder is removed only after the iteration has ended, for the same
                // reason.
                if(toRemove != null)
                    posteItem.pictureFolders.remove(toRemove);
            }
        }
    }
}
