/*
 * Builds the request URL for each CallKind: COMPLETE_REQUEST and DOWNLOAD_FILE use the caller's
 * first parameter as the URL, while LAST_DATA_VERSION and CURRENT_DATA point at fixed API
 * endpoints.
 */
package ch.elrevio.sentierdubenou.service;

import ch.elrevio.sentierdubenou.logic.LogicConstants;

import org.apache.http.client.methods.HttpPost;

public class ExternalApi {
	
	public static String BuildCallUrl(CallKind callKind, String language, Object... par) throws Exception {
		String callUri;
		switch (callKind) {
		case COMPLETE_REQUEST:
			// Concatenating with "" turns any object into its string form, and null into "null";
			// an empty parameter array throws here.
			callUri = par[0] + "";
			break;
		case LAST_DATA_VERSION:
			callUri = String.format("http://api.example/api/api/%s",
					"parameter/" + LogicConstants.PARAMETER_VERSION_NUMBER + "?json=true");
			break;
		case CURRENT_DATA:
			callUri = String.format("http://api.example/api/api/%s",
					"values?lang=" +
							language +
							"&json=true");
			break;
		case DOWNLOAD_FILE:
			callUri = par[0] +
				"";
			break;
		default:
			throw new Exception("CallKind not defined in ExternalApi.BuildCallUrl(): " + callKind);
		}
		return callUri;
	}

	public static void BuildCallPostBody(CallKind callKind, HttpPost request, Object... par) throws Exception {
		throw new Exception("CallKind not defined in ExternalApi.BuildCallPostBody(): " + callKind);
	}
	
}
