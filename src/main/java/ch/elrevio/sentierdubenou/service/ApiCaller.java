/*
 * Runs one HTTP call, described by a CallKind, a language and parameters, on an AsyncTask and
 * hands the parsed result or the caught exception to a listener. download() sends a GET through
 * HttpURLConnection, requires status 200, detects chunked transfer encoding and streams the body
 * into DownloadParser.parseJson, which reports progress to the listener. upload() builds a POST
 * through ExternalApi and sends it with AndroidHttpClient. The listener is held weakly, so a
 * running call does not keep it alive; each task reports through taskDone in a finally block, with
 * either a result or an exception, but only if the listener is still reachable.
 */
package ch.elrevio.sentierdubenou.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;

import ch.elrevio.sentierdubenou.logic.ITaskDone;
import ch.elrevio.sentierdubenou.logic.LogApp;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;

@SuppressLint("NewApi")
public class ApiCaller {
	private Context context;
	private int instanceId;
	private WeakReference<ITaskDone> doneListener;
	private CallKind callKind;
	private String language;
	/**
	 * Forwarded unchanged to ExternalApi; for COMPLETE_REQUEST and DOWNLOAD_FILE the first element
	 * is the URL itself.
	 */
	private Object[] par;

	public ApiCaller(Context context, int instanceId, ITaskDone doneListener,
			CallKind callKind, String language, Object... par) {
		this.context = context;
		this.instanceId = instanceId;
		this.doneListener = new WeakReference<ITaskDone>(doneListener);
		this.callKind = callKind;
		this.language = language;
		this.par = par;
	}

	/**
	 * Only opens the connection object; the network connect happens later, on getInputStream(),
	 * and the timeouts come from LogicConstants.
	 */
	private HttpURLConnection createConnection(String callUri) throws IOException {
		URL url = new URL(callUri);
		HttpURLConnection request = (HttpURLConnection) url.openConnection();
		request.setConnectTimeout(LogicConstants.CONNECTION_TIMEOUT);
		request.setReadTimeout(LogicConstants.NETWORK_TIMEOUT);
		return request;
	}
	
	public void download() {
		// From Honeycomb on, plain execute() runs every AsyncTask one after another on a single
		// thread, so the thread pool is named explicitly to let calls overlap; the runtime check
		// is why the NewApi lint warning is suppressed on the class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new CallerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	(Void[]) null);
		} else {
			new CallerTask().execute();
		}
	}
	
	public void upload() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new CallerTaskUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	(Void[]) null);
		} else {
			new CallerTaskUpload().execute();
		}
	}
	
	public class CallerTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Exception raisedException = null;
			Object downloaded = null;
			String callUri = "";
	
			try {
				// An unknown CallKind throws here; like every failure in this block, it reaches
				// the listener through the catch and finally below instead of propagating.
				callUri = ExternalApi.BuildCallUrl(callKind, language, par);
				LogApp.i("API call", callUri);

				HttpURLConnection request = createConnection(callUri);

				//cancel token
				CancelToken cancelToken = new CancelToken();
				// parseJson sets this flag from the listener's progression() answer; it is read
				// again in the finally below.
				cancelToken.cancelled = false;
				InputStream in = null;
				try {
					in = new BufferedInputStream(request.getInputStream());

					LogApp.i("Acme API call GET result",
							request.getResponseCode() + " " + request.getResponseMessage());
					// HttpURLConnection already throws from getInputStream() for status 400 and
					// above, so this mainly rejects other non-200 codes such as 204 or 3xx.
					if (request.getResponseCode() != HttpStatus.SC_OK) {
						throw new HttpResponseException(request.getResponseCode(),
								request.getResponseMessage());
					}
						
					String encodingHeader = request.getHeaderField("Transfer-Encoding");
					boolean chunked = false;
					// Only an exact "chunked" value, case-insensitive, switches parseJson to block
					// reading; a missing or empty header keeps the line-by-line path.
					if ((encodingHeader != null) &&
							(encodingHeader.length() > 0) &&
							(encodingHeader.toLowerCase(new Locale("fr_CH")).equals("chunked"))) {
						chunked = true;
					}
	
					// getContentLength() is -1 when the length is unknown, which is the case for
					// chunked responses, so progress receives -1 as the total.
					downloaded = DownloadParser.parseJson(context, callKind, in, chunked,
							doneListener.get(), request.getContentLength(), cancelToken);
				} finally {
					// On cancellation the whole connection is dropped with disconnect(); otherwise
					// only the stream is closed.
					if (cancelToken.cancelled) {
						request.disconnect();
					} else if (in != null) {
						in.close();
					}
				}
	
			} catch (Exception e) {
				// The exception is kept rather than rethrown so the listener receives it;
				// downloaded stays null in that case.
				raisedException = e;
				String callerTask = callKind + " [" + callUri + "] " + e.getMessage();
				LogApp.e("ApiCaller", callerTask, raisedException);
				LogApp.i("CallerTask", callerTask);
			} finally {
				// Runs on success and on failure alike, still on the background thread, so the
				// listener is called from that thread and not from the UI thread.
				ITaskDone weakTaskDone = doneListener.get();
				if (weakTaskDone != null) {
					weakTaskDone.taskDone(instanceId, downloaded, raisedException);
				}
			}
			return null;
		}
	}

	/**
	 * POST counterpart of CallerTask, with the same reporting contract but no progress reporting.
	 */
	public class CallerTaskUpload extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected Void doInBackground(Void... params) {
			Object downloaded = null;
			Exception raisedException = null;
			String callUri = "";
			String postBody = "";
	
			// AndroidHttpClient must be closed after use, which the finally below does; null means
			// no user-agent string is set.
			AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);
			try {
				callUri = ExternalApi.BuildCallUrl(callKind, language, par);
			    HttpPost request = new HttpPost(callUri);
			    ExternalApi.BuildCallPostBody(callKind, request, par);

				// Reads the entity once for logging before it is sent, so the body set by
				// BuildCallPostBody must be repeatable or the request would go out empty.
				postBody = LogicHelper.convertStreamToString(request.getEntity().getContent());
				LogApp.i("API call POST content", postBody);
				LogApp.i("API call", callUri);

			    HttpResponse response = httpClient.execute(request);

			    LogApp.i("API call POST result", response.getStatusLine().getStatusCode() + " "
			    		+ response.getStatusLine().getReasonPhrase());
			    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			    	throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			    }
				
			    InputStream data = response.getEntity().getContent();

				Header[] encodingHeader = response.getHeaders("Transfer-Encoding");
				boolean chunked = false;
				// getHeaders returns an empty array when the header is absent, so the length check
				// guards the index.
				if ((encodingHeader.length > 0) && (encodingHeader[0].getValue().toLowerCase(Locale.getDefault()).equals("chunked"))) {
					chunked = true;
				}
			    
				//cancel token
	            CancelToken cancelToken = new CancelToken();
	            cancelToken.cancelled = false;
			    try {
			    	 // No listener and a -1 length are passed, so no progress is reported and the
			    	 // cancel flag never becomes true.
			    	 downloaded = DownloadParser.parseJson(context, callKind, data, chunked, null, -1, cancelToken);
			    } finally {
					data.close();
				}
		    } catch (Exception e) {
				raisedException = e;
				// The logged message also carries the POST body, which is why postBody is kept
				// outside the try.
				String callerTask = callKind + " [" + callUri + "] [" + postBody + "] " + e.getMessage();
				LogApp.e("ApiCaller", callerTask, raisedException);
				LogApp.i("CallerTask", callerTask);
			} finally {
				ITaskDone weakTaskDone = doneListener.get();
				if (weakTaskDone != null) {
					weakTaskDone.taskDone(instanceId, downloaded, raisedException);
				}
				//httpClient cannot be null, but checked anyway
			    if ((httpClient != null) && (httpClient.getConnectionManager() != null)) {
			    	httpClient.close();
			    }
			}
	        return null;
	    }
	}

}
