/*
 * Result that carries the name of a temporary binary file, set once at construction.
 */
package ch.elrevio.sentierdubenou.common;

public class FileContent extends CallResult {

	public String temporaryBinaryFile;

	public FileContent(String fileName) {
		this.temporaryBinaryFile = fileName;
	}

}
