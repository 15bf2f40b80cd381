/*
 * One list row, either a section header or an item; rows sort by internalText, which must be
 * non-null.
 */
package com.example.listviewfilter;

public class RowContent implements Comparable<RowContent>{
	public String textTitle;
	public Boolean isItem;
	public String imagePath;
	public String internalText;
	public String definitionText;
	public Long id;
	@Override
	public int compareTo(RowContent other) {
		return this.internalText.compareTo(other.internalText);
	}
}
