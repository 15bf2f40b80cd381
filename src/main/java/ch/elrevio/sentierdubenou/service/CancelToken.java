/*
 * Flag object that parseJson updates from progress answers and reads to stop reading.
 */
package ch.elrevio.sentierdubenou.service;

public class CancelToken {

	public Boolean cancelled;
	
}
