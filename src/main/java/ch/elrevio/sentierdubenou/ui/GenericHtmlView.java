/*
 * Shows one poste's content: a title bar coloured from the poste, an optional main picture that
 * opens a gallery, and a web view. The web view holds either a remote page or the poste's HTML
 * wrapped in a local template. The poste id comes from saved state and then from the intent, and
 * each redraw looks the poste up again in the application's loaded data. When that data is not
 * loaded, the screen goes straight to home without building its views. Bottom tabs and the return
 * icon route to the other screens through UiUtilities.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import com.google.gson.Gson;

public class GenericHtmlView extends Activity {
	public static final String PARAMETER_POSTE_ID = "posteId";
	public static final String TAG = "GenericHtmlView";

	/**
	 * Holds -1 until an id arrives from saved state or the intent.
	 */
	private long posteId = -1;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved so a recreated screen finds the same poste; the intent extra read in onCreate
		// overrides it when present.
		savedInstanceState.putLong(PARAMETER_POSTE_ID, posteId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SentierDuBenouApp app = App();
		if (app != null && app.dataContent != null) {

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.generic_html_view);
			UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
			UiUtilities.refreshNavigationTabs(this.getResources(), findViewById(android.R.id.content), NavigationItem.NONE);

			// Read before the extras, so an id in the intent wins over the saved one.
			if (savedInstanceState != null) {
				posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID);
			}

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				posteId = extras.getLong(PARAMETER_POSTE_ID);
			}

			findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openHome(GenericHtmlView.this);
				}
			});
			findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openPosteList(GenericHtmlView.this);
				}
			});
			findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openScan(GenericHtmlView.this);
				}
			});
			findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtilities.openInfo(GenericHtmlView.this);
				}
			});
			findViewById(R.id.mainPicture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PosteItem posteItem = posteItem();
					// Only a poste with at least one picture folder opens the gallery. The first
					// folder's picture list is sent as JSON, together with the title colour.
					if (posteItem.pictureFolders != null && posteItem.pictureFolders.size() != 0) {
						Intent intent = new Intent(GenericHtmlView.this, PicturesGallery.class);
						Gson gson = LogicHelper.gsonSingleton();
						String imagesJson = gson.toJson(posteItem.pictureFolders.get(0).pictures);
						intent.putExtra(PicturesGallery.PARAMETER_IMAGES, imagesJson);
						intent.putExtra(PicturesGallery.PARAMETER_TITLE_COLOR, Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
						UiUtilities.startActivityWithAnimation(GenericHtmlView.this, intent);
					}
				}
			});
			findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GenericHtmlView.this.onBackPressed();
				}
			});

			displayElements();
		} else {
			UiUtilities.openHome(this);
		}
	}

	/**
	 * A reused instance gets the new poste id here and redraws without being recreated. The new
	 * intent is kept, so a later recreation reads the same id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras != null) {
			posteId = extras.getLong(PARAMETER_POSTE_ID);
		}

		displayElements();
	}

	/**
	 * Redraws every element from the current posteId. It runs on create and again from
	 * onNewIntent, so it sets each view outright rather than relying on a fresh layout.
	 */
	private void displayElements() {
		PosteItem posteItem = posteItem();

		// Info postes use the fixed translucent yellow; every other type uses the poste's own r,
		// g, b with the title transparency.
		if (posteItem.type == LogicConstants.POST_TYPE_INFOS) {
			findViewById(R.id.title).setBackgroundColor(getResources().getColor(R.color.yellow_color_trans));
		} else {
			findViewById(R.id.title).setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
		}

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(posteItem.title);

		ImageView mainPicture = (ImageView) findViewById(R.id.mainPicture);
		// The picture shows only when the first folder has a first picture and displayPicture
		// reports success. Otherwise it is set to GONE, which also frees its space in the layout.
		if (posteItem.pictureFolders != null && posteItem.pictureFolders.size() > 0 && posteItem.pictureFolders.get(0).pictures != null
				&& posteItem.pictureFolders.get(0).pictures.size() > 0
				&& UiUtilities.displayPicture(this, mainPicture, posteItem.pictureFolders.get(0).pictures.get(0))) {
			mainPicture.setVisibility(View.VISIBLE);
		} else {
			mainPicture.setVisibility(View.GONE);
		}

		final WebView webContent = (WebView) findViewById(R.id.webContent);
		UiUtilities.configureWebView(webContent);

		// For the direct-URL kind, content holds an address that is loaded as is; every other kind
		// holds an HTML fragment.
		if (posteItem.qrcodeTag.equals(LogicConstants.POST_INFO_KIND_DIRECT_URL)) {
			webContent.loadUrl(posteItem.content);
		} else {
			// Width for the template, floored to a whole number. For example, a screen width of
			// 360.6 gives 360, and both the text column and the iframe width become 350.
			int scale = (int) Math.floor(UiUtilities.screenWidth(getWindowManager().getDefaultDisplay(), getResources()));
			String data = posteItem.content;
			// A poste with no content still gets the template, with an empty body.
			if (data == null) {
				data = "";
			}

			String backgroundColor = "#FFFFFF";
			String textColor = "#000000";

			webContent.setBackgroundColor(getResources().getColor(R.color.webview_background));

			data = data.replace("src=\"//", "src=\"http://");
			// Placeholders: %1$s and %2$s are the column width, %3$s the content, %4$s the tint
			// drawn under the text at 0.1 opacity, and %5$s the text colour. The jQuery script
			// from the assets sets every iframe to the width.
			String html = "<!DOCTYPE html><html><head>" + "<script src=\"file:///android_asset/jquery.min.js\"></script>"
					+ "<script>" + "$(document).ready(function(){" + " $('iframe').attr('width', '%2$s');"
					+ " });</script>" + "</head>"
					+ "<body " + UiUtilities.HTML_LINK_COLOR
					+ " style=\" margin-top: 0px; margin-bottom: 0px; padding: 0; \">"
					+ "<div style=\"position: relative; z-index: 10; font-family:'Courier'; width:%1$spx; margin:0px; font-size:16px; color:%5$s;\">"
					+ "<div style=\"background-color: %4$s; position:absolute; z-index:-1; top:0; left:0; right:0; bottom:0; opacity:0.1;\"></div>"
					+ "<div style=\"width:%2$spx;\"/>" + "<br/>%3$s<br/><br/>" + "</div>" + "</div>" + "</body></html>";
			// The content is passed as an argument, not as part of the pattern, so a % inside it
			// is not read as a placeholder; a literal % added to the template itself must be
			// written %%.
			html = String.format(html, "" + (scale - 10), "" + (scale - 10), data, backgroundColor, textColor);
			// The asset base lets relative references in the content resolve to files bundled with
			// the app.
			webContent.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
		}
	}

	/**
	 * Scans all loaded postes linearly. If ids repeat, the last match wins, and null is returned
	 * when none matches.
	 */
	private PosteItem posteItem() {
		PosteItem posteItem = null;
		for (PosteItem item : this.App().dataContent.data) {
			if (item.id == posteId) {
				posteItem = item;
			}
		}
		return posteItem;
	}

	public SentierDuBenouApp App() {
		// The application object holds the loaded data that this screen and the other screens
		// read.
		return (SentierDuBenouApp) getApplication();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UiUtilities.pauseWithAnimation(this);
	}
}
