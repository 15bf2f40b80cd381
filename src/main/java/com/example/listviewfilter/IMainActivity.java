/*
 * Lets a host supply the Filter that the list adapter returns.
 */
package com.example.listviewfilter;

import android.widget.Filter;

public interface IMainActivity {
	Filter getFilter();
}
