/*
 * Reads a response body and turns it into a result object chosen by CallKind. Chunked bodies and
 * file downloads are read in 32 KB blocks: text is gathered as bytes, while file data is appended
 * to a temporary file from LogicHelper.tempFile, and after each block the listener's progression()
 * answer becomes the cancel flag. Other bodies are read line by line. decodeKind then returns the
 * raw string, a Gson-parsed ParameterData or DataContent, or a FileContent holding the temporary
 * file path.
 */
package ch.elrevio.sentierdubenou.service;

import android.content.Context;

import ch.elrevio.sentierdubenou.common.DataContent;
import ch.elrevio.sentierdubenou.common.FileContent;
import ch.elrevio.sentierdubenou.common.ParameterData;
import ch.elrevio.sentierdubenou.logic.ITaskDone;
import ch.elrevio.sentierdubenou.logic.LogicHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DownloadParser {
	protected static final int BUFFER_SIZE = 32768; //32K

    public static Object parseJson(
    		Context context,
    		CallKind callKind, InputStream json, boolean chunked,
    		ITaskDone taskDone, long contentLength,
    		CancelToken cancelToken)
    				throws Exception {
		StringBuilder sb = new StringBuilder();

        // Requested on every call, but written to only for DOWNLOAD_FILE.
        File temporaryBinaryFile = LogicHelper.tempFile(context);

        try {
        	if (chunked || (callKind == CallKind.DOWNLOAD_FILE)) {
        		BufferedInputStream bufferedJson = new BufferedInputStream(json, BUFFER_SIZE);
        		byte[] data = new byte[BUFFER_SIZE];
        		int count;
        		long totalDownloaded = 0;
        		// Text blocks are kept as bytes and decoded once at the end, so a multibyte
        		// character split across two blocks stays whole.
        		ByteArrayOutputStream text = new ByteArrayOutputStream();
        		while ((count = bufferedJson.read(data)) != -1) {
        			// The flag is checked after a read, so the block just read is discarded rather
        			// than stored.
        			if (cancelToken.cancelled) {
    					break;
    				}
        			if (callKind != CallKind.DOWNLOAD_FILE) {
        				text.write(data, 0, count);
        			} else {
    					// The file is opened in append mode and closed again for each block, so
    					// every block adds exactly count bytes to what is already there.
    					BufferedOutputStream bos = new BufferedOutputStream(
            					new FileOutputStream(temporaryBinaryFile, true));
    			        bos.write(data, 0, count);
    			        bos.flush();
    			        bos.close();
        			}
        			totalDownloaded += count;
        			if (taskDone != null) {
        				// contentLength may be -1 when unknown; a true return stops the loop
        				// before the next block is stored.
        				cancelToken.cancelled = taskDone.progression(contentLength, totalDownloaded);
        			}
        		}
        		// toString() decodes the bytes with the platform default charset.
        		sb.append(text.toString());
        	} else {
        		// readLine drops line terminators, so a multi-line body is joined without newlines
        		// before decoding.
        		BufferedReader reader = new BufferedReader(new InputStreamReader(json));
        		try {
        			String inputLine = reader.readLine();
        			while (inputLine != null) {
        				sb.append(inputLine);
        				inputLine = reader.readLine();
        			}
        		} finally {
        			reader.close();
        		}
        	}
        } catch (IOException e) {
        	throw(e);
		}

    	// A cancelled download leaves no partial file behind, and a null path goes to decodeKind.
    	if (cancelToken.cancelled && (temporaryBinaryFile != null)) {
    		//delete the partial file on cancellation
    		temporaryBinaryFile.delete();
    		temporaryBinaryFile = null;
    	}

    	return decodeKind(callKind, sb.toString(), cancelToken.cancelled ? null : temporaryBinaryFile.getPath());
    }

    /**
     * For content already held as a string; DOWNLOAD_FILE here yields a FileContent with a null
     * path.
     */
    public static Object parseJson(
    		CallKind callKind, String json)
    				throws Exception {
    	return decodeKind(callKind, json, null);
    }
    
    private static Object decodeKind(CallKind callKind, String content, String temporaryBinaryFile) throws Exception {
        Object result;
		Gson gson = LogicHelper.gsonSingleton();
		try {
    		switch (callKind) {
    		case COMPLETE_REQUEST:
    			// COMPLETE_REQUEST returns the body text unparsed.
    			result = content;
    			break;
    		case LAST_DATA_VERSION:
    			result = gson.fromJson(content, ParameterData.class);
    			break;
    		case CURRENT_DATA:
    			result = gson.fromJson(content, DataContent.class);
    			break;
    		case DOWNLOAD_FILE:
    			result = new FileContent(temporaryBinaryFile);
    			break;
    		default:
    			throw new Exception("CallKind not defined in DownloadParser.decodeKind() : " + callKind);
    		}
		} catch (JsonSyntaxException e) {
			// The message embeds the whole offending content, so it can be as large as the
			// response.
			throw new Exception("Invalid JSON in DownloadParser.decodeKind() : " + callKind + "(" + e.getMessage() + ") [" + content + "]");
		}
		return result;
    }

}
