/*
 * Empty base type that DataContent and FileContent extend as call results.
 */
package ch.elrevio.sentierdubenou.common;

public class CallResult {

	public CallResult() {
	}

}
