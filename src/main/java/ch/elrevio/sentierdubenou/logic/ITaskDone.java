/*
 * Callback for asynchronous work: completion with a task id and either a result or an exception,
 * plus progress reports.
 */
package ch.elrevio.sentierdubenou.logic;

public interface ITaskDone {
	void taskDone(int taskId, Object result, Exception ex);

	Boolean progression(long value, long max);
}
