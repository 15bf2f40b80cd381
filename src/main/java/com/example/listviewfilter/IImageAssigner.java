/*
 * Lets a host load an image URI string into a given ImageView.
 */
package com.example.listviewfilter;

import android.widget.ImageView;

public interface IImageAssigner {
	void setImageUri(ImageView imgView, String strUri);
}
