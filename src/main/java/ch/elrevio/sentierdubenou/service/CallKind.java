/*
 * Kinds of API call; each selects a URL in ExternalApi and a decoder in DownloadParser.
 */
package ch.elrevio.sentierdubenou.service;

public enum CallKind {
	COMPLETE_REQUEST,
	LAST_DATA_VERSION,
	CURRENT_DATA,
	DOWNLOAD_FILE
}
