/*
 * Helpers shared by the app's screens: they apply Courier font files to view trees, build modal
 * dialogs that show HTML in a WebView, handle failed queued API calls, show pictures, open the
 * main screens with one transition animation, and format index letters and file sizes. Pictures
 * are read from local offline storage when the file exists; otherwise BitmapWorkerTask downloads
 * them, saves them to the same local path and sets them on the ImageView. Call failures are routed
 * back to ApiCallerQueueManager: it retries, advances to the next call, or opens an error activity
 * for result. The class holds no mutable state, so methods can be called in any order.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.common.CallResult;
import ch.elrevio.sentierdubenou.common.Picture;
import ch.elrevio.sentierdubenou.common.PictureFolder;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.logic.InternalEvents;
import ch.elrevio.sentierdubenou.logic.LogApp;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.service.ApiCallerQueueManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UiUtilities {

	public static final String TAG = "UiUtilities";
	/**
	 * Appended to dialog HTML so the last lines of content are not hidden behind the buttons once
	 * scrolled to the end.
	 */
	public static final String HTML_BOTTOM_SPACE = "<br/><br/><br/><br/><br/>";	
	/**
	 * Attribute text for an HTML body tag that gives normal, visited and active links the same
	 * color.
	 */
	public static final String HTML_LINK_COLOR = "link=\"#E3007C\" vlink=\"#E3007C\" alink=\"#E3007C\"";

	/**
	 * String.format template that wraps a plain HTML fragment passed as %s into a white block in
	 * Courier, 20px, black text.
	 */
	public static final String DIALOG_DISPLAY_FORMAT = "<div style=\"background-color:#FFFFFF; font-family:'Courier'; font-size:20px; color:#000000;\">%s</div>";

	/**
	 * Red, green and blue components, each in 0–255, of one color.
	 */
	public static final int INFO_COLOR_R = 69;
	public static final int INFO_COLOR_G = 161;
	public static final int INFO_COLOR_B = 42;
	
	public static final int TRANSPARENCY_TITLE = 0xB7;	
	
	
	
	
	/**
	 * Overwrite fonts of textview to be Courier.
	 */
	public static void overrideFonts(Context context, View v) {
        // Each recursive call has its own try, so an exception in one subtree is printed and
        // skipped while the caller's loop still handles the remaining siblings.
        try {
            // Containers are walked depth first; every TextView found, including subclasses such
            // as Button, gets the font.
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView ) {
            	TextView tv = (TextView) v;
            	tv.setTypeface(getTypeface(context, tv));
            	// Removes the extra top and bottom padding Android adds for ascenders and
            	// descenders, which lays out differently with these fonts.
            	tv.setIncludeFontPadding(false);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Picks one of four Courier font files from the current style of the TextView, so bold and
	 * italic set in layouts survive the font swap; a TextView with no typeface gets the regular
	 * file.
	 */
	public static Typeface getTypeface(Context context, TextView tv) {
        Typeface typeFaceToUse = null;
		
        if (tv.getTypeface() != null) {
        	if (tv.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
            	typeFaceToUse = Typefaces.get(context, "courbi.ttf", Typeface.BOLD_ITALIC);
        	}
        	else if (tv.getTypeface().getStyle() == Typeface.BOLD) {
            	typeFaceToUse = Typefaces.get(context, "courbd.ttf", Typeface.BOLD);
        	}
        	else if (tv.getTypeface().getStyle() == Typeface.ITALIC) {
            	typeFaceToUse = Typefaces.get(context, "couri.ttf", Typeface.ITALIC);
        	}
        	else {
        		typeFaceToUse = Typefaces.get(context, "cour.ttf", Typeface.NORMAL);
        	}
        }
        else {
    		typeFaceToUse = Typefaces.get(context, "cour.ttf", Typeface.NORMAL);        	
        }
        
        return typeFaceToUse;
	}
	
	/**
	 * Sets the link handling and settings used by every dialog WebView in this class.
	 */
	public static void configureWebView(WebView webView) {
    	// The client reads the WebView through a weak reference and skips the launch when the view
    	// has already been collected.
    	final WeakReference<WebView> webViewIntern = new WeakReference<WebView>(webView);

    	webView.setWebChromeClient(new WebChromeClient());
      webView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
         
              // Returning true stops the WebView from loading the URL itself; false lets it
              // navigate in place.
              boolean handled = false;
            // Web links open in an external viewer with the app's transition animation, e.g.
            // tapping an https link leaves the dialog as it is and starts an ACTION_VIEW activity.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                handled = true;
              final WebView webViewWeak = webViewIntern.get();
                if (webViewWeak != null) {
                  startActivityWithAnimation(webViewWeak.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } else {
            	// Mail links go to the system mail handler without the animation; any other scheme
            	// stays false and loads inside the WebView.
            	if (url.contains("mailto:")) {
            		handled = true;
                  view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            	}
            }
            return handled;
          }
      });
      
      // JavaScript and file access are allowed for pages loaded from the asset base URL, while
      // from API 16 on file URLs may not reach other files or other origins.
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setAllowFileAccess(true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          webView.getSettings().setAllowFileAccessFromFileURLs(false);
          webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
      }
	}
	
	/**
	 * Returns true only when the failed call was queued for another automatic retry; the caller
	 * must then wait rather than go on. Network errors are retried until retryCount reaches
	 * NETWORK_RETRY_AUTO_BEFORE_ERROR, after which the retry counter is reset before the error is
	 * handled.
	 */
	public static boolean manageCallExceptions(Exception raisedException, ApiCallerQueueManager apiCallerQueueManager, Activity activity, Boolean noErrorWhenOffline) {
		boolean result = false;
		if (LogicHelper.isNetworkException(raisedException) == true) {
			if (apiCallerQueueManager.retryCount < LogicConstants.NETWORK_RETRY_AUTO_BEFORE_ERROR) {
				apiCallerQueueManager.Retry();
				result = true;
			}
			else {
				apiCallerQueueManager.retryReset();
				
				LogApp.i("Call Exception", apiCallerQueueManager.lastCallerWaiting.callKind + ": " + raisedException.getMessage());

				// Without an activity, or when offline errors are to be ignored, listeners get
				// NO_NETWORK_CONTINUE with the failed caller, and the queue marks the call done
				// and moves on so later calls still run.
				if (activity == null || noErrorWhenOffline) {
					LogicHelper.postIntern(TAG, new InternalEvents.InternalStandardEvent(
							InternalEvents.EventKind.NO_NETWORK_CONTINUE, apiCallerQueueManager.lastCallerWaiting));
			    	apiCallerQueueManager.lastCallSuccess();
			    	apiCallerQueueManager.nextCall();	    		 
				}
				else {
					// Otherwise the queue is left waiting; the result of ErrorNetwork, under
					// request code ERROR_NETWORK, is handled by the activity.
					Intent intent = new Intent(activity, ErrorNetwork.class);
					activity.startActivityForResult(intent, LogicConstants.ERROR_NETWORK);
				}				
			}
		}
		else {
			// Any non-network error is logged as an error and shown with ErrorBusiness when an
			// activity exists; without one the queue just skips to the next call.
			LogApp.e("API Exception", apiCallerQueueManager.lastCallerWaiting.callKind + ": " + raisedException.getMessage());

			if (activity != null) {
				Intent intent = new Intent(activity, ErrorBusiness.class);
				activity.startActivityForResult(intent, LogicConstants.ERROR_BUSINESS);
			}
			else {
		    	apiCallerQueueManager.lastCallSuccess();
		    	apiCallerQueueManager.nextCall();	    		 
			}
		}
			
		return result;
	}
	
	/**
	 * Manage the generic portion of a call result.
	 * @return true if call is fully terminated (any error)
	 */
	public static Boolean manageCallGeneral(Object result, final Activity activity) {
		boolean callFinished = false;

		return callFinished;
	}

	/**
	 * Manage a possible unmanaged error of a call result.
	 * @return true if call is fully terminated (any error)
	 */
	public static Boolean manageCallUnManagedError(Object result, final Activity activity) {

		boolean callFinished = false;
		
		// A null result counts as a finished call with an error: ErrorBusiness is opened when an
		// activity is present, and true is returned even without one. Any non-null result, a
		// CallResult included, returns false.
		if (result == null) {
			if (activity != null) {
				Intent intent = new Intent(activity, ErrorBusiness.class);
				activity.startActivityForResult(intent, LogicConstants.ERROR_BUSINESS);									
			}
			callFinished = true;
		}
		else if (result instanceof CallResult) {
		}

		return callFinished;
	}
	
	/**
	 * Shows a modal dialog with HTML content and two buttons; each button posts its sticky event,
	 * if one is given, and then dismisses. colorRed chooses the layout with a title bar showing
	 * titleText; otherwise titleText is ignored.
	 */
	public static void showAlertDialogTwoButtons(LayoutInflater layoutInflater, ViewGroup parentView, final Context context, boolean colorRed, 
			String titleText, String htmlString, String buttonOneText, String buttonTwoText, final InternalEvents.InternalStandardEvent postEventButtonOne,
			final InternalEvents.InternalStandardEvent postEventButtonTwo) {

		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		
		View dialogView;
		if (colorRed == false) {
			dialogView = layoutInflater.inflate(R.layout.alert_dialog_webview_2options_notitle, parentView, false);
            // Fonts are replaced right after inflation, before the title text and button labels
            // are set; only the typeface changes, so later text keeps it.
            UiUtilities.overrideFonts(context, dialogView);		        	
		}
		else {
	        dialogView = layoutInflater.inflate(R.layout.alert_dialog_webview_2options_title, parentView, false);
	        UiUtilities.overrideFonts(context, dialogView);
	        
	        TextView textTitle = (TextView) dialogView.findViewById(R.id.textTitle);
	        textTitle.setText(titleText);
		}
        
        // The AlertDialog is created from an empty builder and the inflated view is set with zero
        // spacing afterwards, so the builder adds no title or buttons of its own.
        final AlertDialog alertDialog = dialog.create();
        //remove the default padding for all 4 sides, so the web view fills the entire layout
        alertDialog.setView(dialogView, 0, 0, 0, 0);
       		
        WebView webView = (WebView) dialogView.findViewById(R.id.webViewDisplay);
        configureWebView(webView);
        // Plain fragments without an html tag are wrapped in DIALOG_DISPLAY_FORMAT; a full
        // document is used as given.
        if (!htmlString.contains("<html")) {
        	htmlString = String.format(DIALOG_DISPLAY_FORMAT, htmlString);
        }
        // Bottom space goes before the closing html tag when there is one, or at the end of the
        // text; replace acts on every occurrence of that tag. The asset base URL lets the content
        // refer to files under the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlString.contains("</html") ? htmlString.replace("</html", HTML_BOTTOM_SPACE + "</html") : htmlString + HTML_BOTTOM_SPACE, "text/html", "UTF-8", "");

        Button action1Button = (Button) dialogView.findViewById(R.id.action1Button);
        Button action2Button = (Button) dialogView.findViewById(R.id.action2Button);
        
        action1Button.setText(buttonOneText);
        action2Button.setText(buttonTwoText);
        
        action1Button.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	if (postEventButtonOne != null) {
	        			// A sticky post keeps the event for subscribers that register after the
	        			// dialog is gone.
	        			LogicHelper.postStickyIntern(TAG, postEventButtonOne);
            	}
                alertDialog.dismiss();
             }
        });

        action2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
       			if (postEventButtonTwo != null) {
            			LogicHelper.postStickyIntern(TAG, postEventButtonTwo);
       			}
       			alertDialog.dismiss();
            }
       });

        // With cancel off, back and outside taps do nothing, so the dialog closes only through a
        // button and one event choice is always made.
        alertDialog.setCancelable(false);
        alertDialog.show();
	}
	
	/**
	 * Same content handling as showAlertDialogTwoButtons, but one button that only dismisses and
	 * posts no event.
	 */
	public static void showAlertDialog(LayoutInflater layoutInflater, ViewGroup parentView, final Context context, boolean colorRed, 
			String titleText, String htmlString, String buttonTitle) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		
		View dialogView;
		if (colorRed == false) {
			dialogView = layoutInflater.inflate(R.layout.alert_dialog_webview_notitle, parentView, false);
            UiUtilities.overrideFonts(context, dialogView);		        	
		}
		else {
	        dialogView = layoutInflater.inflate(R.layout.alert_dialog_webview_title, parentView, false);
	        UiUtilities.overrideFonts(context, dialogView);
	        
	        TextView textTitle = (TextView) dialogView.findViewById(R.id.textTitle);
	        textTitle.setText(titleText);
		}
        
        final AlertDialog alertDialog = dialog.create();
        //remove the default padding for all 4 sides, so the web view fills the entire layout
        alertDialog.setView(dialogView, 0, 0, 0, 0);
       		
        WebView webView = (WebView) dialogView.findViewById(R.id.webViewDisplay);
        configureWebView(webView);

        // Fragment wrapping and bottom space follow the same rules as in the two-button dialog.
        if (!htmlString.contains("<html")) {
        	htmlString = String.format(DIALOG_DISPLAY_FORMAT, htmlString);
        }
        
        webView.loadDataWithBaseURL("file:///android_asset/", htmlString.contains("</html") ? htmlString.replace("</html", HTML_BOTTOM_SPACE + "</html") : htmlString + HTML_BOTTOM_SPACE, "text/html", "UTF-8", "");
        
        final Button closeButton = (Button) dialogView.findViewById(R.id.closeButton);
        closeButton.setText(buttonTitle);

        closeButton.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 alertDialog.dismiss();
             }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
	}
	
	/**
	 * Shows a plain text message in a transparent-styled dialog that, unlike the HTML dialogs,
	 * closes on back or on a tap outside.
	 */
	public static void showAlertDialogCancel(LayoutInflater layoutInflater, ViewGroup parentView, final Context context, String message) {

		Dialog dialog = new Dialog(context, R.style.TransparentDialog);
		
        View dialogView = layoutInflater.inflate(R.layout.alert_dialog_textview_notitle_cancel, parentView, false);
        UiUtilities.overrideFonts(context, dialogView);		        	

        dialog.setContentView(dialogView);
       		
        // Looked up through the dialog after setContentView, which searches the same inflated
        // view.
        TextView contentText = (TextView) dialog.findViewById(R.id.contentText);

        contentText.setText(message);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
	}

	/**
	 * Collapses a view to zero height instead of using GONE; the view's parent must use
	 * RelativeLayout params or the cast fails.
	 */
	public static void hideViewGone(View view) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	    
	    // The height is stored only on the first hide, so a second hide in a row does not record 0
	    // and showViewGone can still restore the real value.
	    if (view.getTag(R.id.text_height_initial) == null) {
	    	view.setTag(R.id.text_height_initial, layoutParams.height);  
	    }
	    
	    layoutParams.height = 0;
	    view.setLayoutParams(layoutParams); 		
	}

	
	/**
	 * Restores the height saved by hideViewGone; a view that was never hidden is left unchanged.
	 */
	public static void showViewGone(View view) {
	    if (view.getTag(R.id.text_height_initial) != null) {
	    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	        layoutParams.height = (Integer) view.getTag(R.id.text_height_initial);
	        view.setLayoutParams(layoutParams);       		        	
	    }
	}
	
	/**
	 * Always returns true. When the picture's offline file exists it is decoded at once on the
	 * calling thread; otherwise an asynchronous download fills the ImageView later and stores the
	 * file for next time.
	 */
	public static Boolean displayPicture(Context context, ImageView imageView, Picture picture) {
		File file = LogicHelper.fileFullPathForOfflineMedia(context, LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE, picture.pictureName);
		Boolean tryDownload = true;
		
		if (file.exists()) {
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = false;
	        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for opaque
	        // photos; dithering hides the reduced color depth.
	        opts.inPreferredConfig = Bitmap.Config.RGB_565;
	        opts.inDither = true;
	        
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        imageView.setImageBitmap(bitmap);
	    tryDownload = false;
		}

	    if (tryDownload == true) {
	        // The remote name is the picture name inside a fixed remote folder, and the file is
	        // saved to the local offline path.
	        BitmapWorkerTask task = new BitmapWorkerTask(imageView, String.format("http://media.trailguide.example/data/PostImages/%s", picture.pictureName), file.toURI().getPath());
	        task.execute();
	    }
		
    	return true;
	}
	
	/**
	 * Variant for a known local path: the file name of the path is looked up in the same remote
	 * folder, and the download is saved back to the given path.
	 */
	public static Boolean displayPicture(Context context, ImageView imageView, String path) {
		File file = new File(path);
		Boolean tryDownload = true;
		
		if (file.exists()) {
		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inJustDecodeBounds = false;
		    opts.inPreferredConfig = Bitmap.Config.RGB_565;
		    opts.inDither = true;
		    
	        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	        imageView.setImageBitmap(bitmap);
	    tryDownload = false;
		}
		
	    if (tryDownload == true) {
	        BitmapWorkerTask task = new BitmapWorkerTask(imageView, String.format("http://media.trailguide.example/data/PostImages/%s", file.getName()), path);
	        task.execute();
	    }
		
    	return true;	
    }	
	
	/**
	 * Variant for a full remote URL: the local file name comes from
	 * LogicHelper.extractPictureName, and the download uses the URL as given.
	 */
	public static Boolean displayPictureFullUrl(Context context, ImageView imageView, String path) {
		String pictureName = LogicHelper.extractPictureName(path);
		File file = LogicHelper.fileFullPathForOfflineMedia(context, LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE, pictureName);
		Boolean tryDownload = true;
		
		if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            imageView.setImageBitmap(bitmap);
	    tryDownload = false;
		}

	    if (tryDownload == true) {
	        BitmapWorkerTask task = new BitmapWorkerTask(imageView, path, file.toURI().getPath());
	        task.execute();
	    }
	    
    	return true;	
    }

	/**
	 * Keeps only pictures already stored offline, in folder order and then in picture order within
	 * each folder; an item with nothing stored gives an empty list.
	 */
	public static List<Picture> loadedPictures(Context context, PosteItem posteItem) {
		List<Picture> loadedPictures = new ArrayList<Picture>();
		
		for (PictureFolder pictureFolder : posteItem.pictureFolders) {
			for (Picture picture : pictureFolder.pictures) {
				File file = LogicHelper.fileFullPathForOfflineMedia(context, LogicConstants.LOCAL_STORE_DATA_FOLDER_PICTURE, picture.pictureName);
				if (file.exists()) {
					loadedPictures.add(picture);
				}
			}
		}		
		
		return loadedPictures;
	}
	
	/**
	 * Width in density-independent pixels, e.g. 1080 px at density 3.0 gives 360.
	 */
	public static float screenWidth(Display display, Resources resources) {
		float screenWidth;
		
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			
			float density = resources.getDisplayMetrics().density;
			screenWidth = outMetrics.widthPixels / density;
			
		return screenWidth;
	}	
	
	/**
	 * Height in physical pixels, unlike screenWidth.
	 */
	public static float screenHeightPixels(Display display) {
		float screenHeight;
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
			
		screenHeight = outMetrics.heightPixels;
			
		return screenHeight;
	}	
	
	public static void openPosteList(Context context) {
		Intent listIntent = new Intent(context, PosteList.class);
		addFlagsHistory(listIntent);
		startActivityWithAnimation(context, listIntent);
	}
	
	public static void openScan(Context context) {
		Intent scanIntent = new Intent(context, Scan.class);
		addFlagsHistory(scanIntent);
		startActivityWithAnimation(context, scanIntent);
	}	

	public static void openVideo(Context context) {
		Intent videoIntent = new Intent(context, VideoActivity.class);
		addFlagsHistory(videoIntent);
		startActivityWithAnimation(context, videoIntent);
	}	
	
	public static void openMap(Context context) {
		Intent mapIntent = new Intent(context, Map.class);
		addFlagsHistory(mapIntent);
		startActivityWithAnimation(context, mapIntent);
	}	

	public static void openInfo(Context context) {
		Intent infoIntent = new Intent(context, InfosList.class);
		addFlagsHistory(infoIntent);
		startActivityWithAnimation(context, infoIntent);
	}		

	/**
	 * The home screen alone clears the back stack above an existing MainActivity, so back then
	 * leaves the app instead of returning to earlier screens.
	 */
	public static void openHome(Context context) {
		Intent homeIntent = new Intent(context, MainActivity.class);
		addFlagsNoHistory(homeIntent);
		startActivityWithAnimation(context, homeIntent);
	}	
	
	public static void openQuiz(Context context) {
		Intent quizIntent = new Intent(context, QuizList.class);
		addFlagsHistory(quizIntent);
		startActivityWithAnimation(context, quizIntent);
	}
	
	private static void addFlagsNoHistory(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	
	private static void addFlagsHistory(Intent intent) {
	}
	
	/**
	 * All four tabs are first reset to the base color so that only the tab for navigationActive
	 * stays highlighted; any other item leaves all four at the base color.
	 */
	public static void refreshNavigationTabs(Resources resources, View rootView, NavigationItem navigationActive) {
		View mainActiveTab = rootView.findViewById(R.id.homeTab);
		View infoActiveTab = rootView.findViewById(R.id.infoTab);
		View scanActiveTab = rootView.findViewById(R.id.scanTab);
		View posteActiveTab = rootView.findViewById(R.id.posteTab);
		
		mainActiveTab.setBackgroundColor(resources.getColor(R.color.navigation_background_color));
		infoActiveTab.setBackgroundColor(resources.getColor(R.color.navigation_background_color));
		scanActiveTab.setBackgroundColor(resources.getColor(R.color.navigation_background_color));
		posteActiveTab.setBackgroundColor(resources.getColor(R.color.navigation_background_color));
		
		if (navigationActive == NavigationItem.INFO) {
			infoActiveTab.setBackgroundColor(resources.getColor(R.color.navigation_background_color_active));
		}
		else if (navigationActive == NavigationItem.SCAN) {
			scanActiveTab.setBackgroundColor(resources.getColor(R.color.navigation_background_color_active));
		}
		else if (navigationActive == NavigationItem.POSTES) {
			posteActiveTab.setBackgroundColor(resources.getColor(R.color.navigation_background_color_active));
		}
	}

	/**
	 * The transition is set right after startActivity so it applies to that launch; a non-activity
	 * context starts the screen with the default animation.
	 */
	public static void startActivityWithAnimation(Context context, Intent intent) {
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
	}
	
	public static void pauseWithAnimation(Context context) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
	}
	
	/**
	 * Builds a sort and index key whose first character is an A–Z letter or "#". For "école", NFD
	 * plus ASCII filtering gives "E" for the first letter and "cole" for the rest, so the key is
	 * "Ecole"; "1abc" gives "#abc", and null or empty gives "#".
	 */
	public static String safeFirstLetterForIndex(String inputText) {
		String result;

		if (inputText == null || inputText.length() == 0) {
			result = "#";
		}
		else {
			String indexChar = indexableChar(inputText);
			result = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(indexChar) ? indexChar : "#";
			result += (inputText.length() > 1 ? indexableText(inputText.substring(1)) : "");
		}
		
		return result;
	}

	public static String indexableChar(String inputText) {			
		String indexChar = indexableText(inputText);
		// Text whose characters are all removed, e.g. only non-Latin script, yields "#".
		return indexChar.length() > 0 ? indexChar.substring(0, 1).toUpperCase(Locale.getDefault()) : "#";
	}
	
	public static String indexableText(String inputText) {
		// NFD splits accented letters into a base letter and a combining mark; dropping every
		// non-ASCII character then keeps the base letter, so "é" becomes "e".
		String indexText = Normalizer.normalize(inputText, Normalizer.Form.NFD);
		indexText = indexText.replaceAll("[^\\p{ASCII}]", "");
		
		return indexText;
	}
	
	/**
	 * Integer division truncates: 1536 gives "1 ko" and 1048575 gives "1023 ko". Units use the
	 * French octet abbreviations.
	 */
	public static String formatFileSize(long size) {
		String result;
		if (size < 1024) {
			result = size + " o";
		}
		else if (size < 1048576) {
			result = (size / 1024) + " ko";
		}
		else if (size < 1073741824) {
			result = (size / 1048576) + " Mo";
		}
		else {
			result = (size / 1073741824) + " Go";
		}	
		
		return result;
	}

	public static Bitmap getBitmap(Display display, Resources resources, int id) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The sample size shrinks the bitmap on older small screens to save memory.
		opts.inSampleSize = bitmapSampleSize(display, resources);
		opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inDither = true;
        
        return BitmapFactory.decodeResource(resources, id, opts);
	}
	
	@SuppressWarnings("deprecation")
	public static Drawable getDrawableWithColorFilter(Display display, Resources resources, int id, int filterColor) {
		Drawable result;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// mutate gives this drawable its own state, so the filter does not change other
			// drawables loaded from the same resource.
			result = resources.getDrawable(id).mutate();
			result.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
		}
		else { // Older versions: apply the filter on a mutable copy of the bitmap
			Bitmap bitmap = getBitmap(display, resources, id);
			// A mutable ARGB_8888 copy is made and the decoded original recycled at once, keeping
			// one bitmap in memory per call.
			Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			result = new BitmapDrawable(bitmapCopy);
			result.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
		}
		
		return result;
	}
	
	/**
	 * Returns 2, halving width and height at decode time, only below Honeycomb on screens at most
	 * 800 pixels tall; otherwise 1.
	 */
	public static int bitmapSampleSize(Display display, Resources resources) {
		int sampleSize = 1;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && screenHeightPixels(display) <= 800) {
			sampleSize = 2;	
		}
		
		return sampleSize;
	}
	
	/**
	 * Recycles the shown bitmap to free its memory; the ImageView must not draw it again, so
	 * callers must set a new image or drop the view.
	 */
	public static void destroyImage(ImageView image) {
		Drawable currentImageDrawable = image.getDrawable();
		if (currentImageDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) currentImageDrawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            bitmap.recycle();
        }
	}
	
	
	/**
	 * Downloads one image off the UI thread, optionally saves it to a local path, and sets it on
	 * the ImageView when done. It is started only after the local file was found missing.
	 */
	private static class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	    private final WeakReference<ImageView> imageViewReference;
	    private String imageUrlIntern;
	    private String localPathIntern;

	    public BitmapWorkerTask(ImageView imageView, String imageUrl, String localPath) {
	        // Use a WeakReference to ensure the ImageView can be garbage collected
	        imageViewReference = new WeakReference<ImageView>(imageView);
	        imageUrlIntern = imageUrl;
	        localPathIntern = localPath;
	    }

	    // Decode image in background.
	    @Override
	    protected Bitmap doInBackground(Integer... params) {
	    	// Kept outside the try so the finally block can close it on every outcome.
	    	InputStream input = null;
	    	try {
	    		Bitmap bitmap;
	    		
    			// Opens the URL and uses its content as a stream; for image responses this is the
    			// raw byte stream.
    			input = (InputStream) new URL(imageUrlIntern).getContent();
	    		
    			if (localPathIntern != null && localPathIntern.length() > 0) {
					// The whole download is read in 1 KB chunks into memory before the file is
					// created, so a read failure leaves no file behind.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					int count = 0;
					while ((count = input.read(data)) != -1) { 
						bos.write(data, 0, count); 
					}
					BufferedOutputStream bosFile = new BufferedOutputStream(new FileOutputStream(localPathIntern));
					try {
						bosFile.write(bos.toByteArray());
						bosFile.flush();
					} catch (IOException e) {
						// A partial file would be taken for the stored picture from then on.
						new File(localPathIntern).delete();
						throw e;
					} finally {
						bosFile.close();
					}

			        BitmapFactory.Options opts = new BitmapFactory.Options();
			        opts.inJustDecodeBounds = false;
			        opts.inPreferredConfig = Bitmap.Config.RGB_565;
			        opts.inDither = true;
			        
		        	// Decoding from the saved file reuses the RGB_565 options of the local path,
		        	// so a picture looks the same on first download and on later loads.
		        	bitmap = BitmapFactory.decodeFile(localPathIntern, opts);
					
		        	bos.flush();
	    			bos.close();
    			}
    			else { 
    				// Without a local path the stream is decoded directly with default options and
    				// nothing is stored.
    				bitmap = BitmapFactory.decodeStream(input);
    			}
    			
    			return bitmap;
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} finally {
				// The download stream is closed on every path.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
	    		
			// Reached after a malformed URL or any I/O error, the rethrown write failure included;
			// a null result leaves the ImageView as it was.
			return null;
	    }

	    // Once complete, see if ImageView is still around and set bitmap.
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // Runs on the UI thread; the view may have been collected while downloading, in which
	        // case the bitmap is simply dropped.
	        if (imageViewReference != null && bitmap != null) {
	            final ImageView imageView = imageViewReference.get();
	            if (imageView != null) {
	                imageView.setImageBitmap(bitmap);
	            }
	        }
	    }
	}
}
