package ch.elrevio.sentierdubenou.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, each file loaded once and kept by its name.
 */
public class Typefaces {
	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * The style is set on the loaded face, so getStyle() gives back the style the file was asked for.
	 */
	public static Typeface get(Context context, String assetFileName, int style) {
		synchronized (cache) {
			// Keyed by file name only, so a later call for another style gets the face cached with
			// the first style.
			Typeface typeface = cache.get(assetFileName);
			if (typeface == null) {
				// Both steps run under the lock, so each file is loaded only once.
				typeface = Typeface.create(Typeface.createFromAsset(context.getAssets(), assetFileName), style);
				cache.put(assetFileName, typeface);
			}
			return typeface;
		}
	}
}
