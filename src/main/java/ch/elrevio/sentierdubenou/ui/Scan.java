/*
 * Scans barcodes with the camera and turns a hit into navigation. onResume opens the camera
 * through prepareScan and onPause frees it through releaseCamera. While the preview runs,
 * previewCb hands each frame to a zbar ImageScanner, and autoFocusCB with doAutoFocus repeats
 * focus passes through autoFocusHandler. When a code is found, scanning stops and the content
 * either opens PosteContent for a decoded poste id, or raises a yes/no dialog about opening it
 * outside the app. The fields mCamera, previewing and autoFocusHandler are shared by the lifecycle
 * methods and both camera callbacks, so each path sets them back before the next one reads them.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import ch.elrevio.sentierdubenou.logic.LogicHelper;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class Scan extends Activity {
    /**
     * True only while frames are being scanned; doAutoFocus checks it, and it is cleared when a
     * code is found or the camera is released.
     */
    private boolean previewing = true;
    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * Created in prepareScan only when a camera was opened; previewCb relies on it being set
     * whenever frames arrive.
     */
    private ImageScanner scanner;
    /**
     * Non-null only between prepareScan and releaseCamera; autoFocusCB schedules the next focus
     * pass only while it is set.
     */
    private Handler autoFocusHandler;

    public static final String TAG = "Scan";

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without loaded application data the screen cannot work, so the user is sent to the home
        // screen instead of building this layout.
        SentierDuBenouApp app = App();
        if (app == null || app.dataContent == null) {
            UiUtilities.openHome(this);
        } else {
            // Must run before setContentView, which is why it sits ahead of the layout call.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.scan);
            UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
            UiUtilities.refreshNavigationTabs(getResources(), findViewById(android.R.id.content), NavigationItem.SCAN);

            getIntent().getExtras();

            // return button
            findViewById(R.id.returnIcon).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // home
            findViewById(R.id.homeTab).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtilities.openHome(Scan.this);
                }
            });

            // poste list
            findViewById(R.id.posteTab).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtilities.openPosteList(Scan.this);
                }
            });

            // info
            findViewById(R.id.infoTab).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtilities.openInfo(Scan.this);
                }
            });
        }
    }

    /**
     * Releases any camera still held so only one instance is open, then opens a new one. When none
     * can be opened, no scanner, handler or preview is created.
     */
    private void prepareScan() {

        if (mCamera != null) {
            releaseCamera();
        }

        // Create an instance of Camera
        mCamera = getCameraInstance();

        if (mCamera != null) {
            // Instance barcode scanner
            autoFocusHandler = new Handler();
            scanner = new ImageScanner();
            // Density 3 on both axes makes zbar scan every third column and row, trading some
            // detection for speed.
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);

            // Create our Preview view and set it as the content of our activity.
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            // Clears any earlier preview view so repeated resumes don't stack previews in the
            // frame.
            preview.removeAllViews();
            preview.addView(mPreview);
            previewing = true;
            // Registers previewCb so every frame reaches the scanner once the preview starts.
            mCamera.setPreviewCallback(previewCb);
            mCamera.startPreview();
        }
    }

    /**
     * Camera.open() opens the first back-facing camera. Any exception is swallowed, so callers
     * must handle a null result.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Dropping the handler makes autoFocusCB skip a focus callback that still arrives
            // after release; prepareScan makes a new one.
            if (autoFocusHandler != null)
                autoFocusHandler = null;
            // Clearing the flag first stops a pending doAutoFocus from calling autoFocus on a
            // camera about to be released.
            previewing = false;
            mCamera.stopPreview();
            // The callback is detached before release so no frame is delivered to a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;

            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            // Removes the preview view so the next prepareScan attaches a fresh one bound to the
            // new camera.
            preview.removeView(mPreview);
        }
    }

    public SentierDuBenouApp App() {
        return (SentierDuBenouApp) getApplication();
    }

    @Override
    protected void onPause() {
        UiUtilities.pauseWithAnimation(this);
        // Freeing the camera on pause lets other apps use it; onResume reopens it through
        // prepareScan.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        prepareScan();
    }

    /**
     * Asks for one focus pass, and only while scanning with a held camera. autoFocusCB posts this
     * again to form the focus loop.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing && mCamera != null)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    static {
        // Loads the native iconv library when the class is first loaded, before any zbar scanner
        // is built.
        System.loadLibrary("iconv");
    }

    /**
     * Wraps the raw preview bytes as a Y800 (8-bit grey) image of the preview size. The leading
     * width×height bytes of the default preview format are the luminance plane, which is what Y800
     * reads.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            // A non-zero result means at least one symbol was decoded.
            if (result != 0) {

                // Scanning stops before any result is handled, so no further frames are decoded
                // while a screen opens or the dialog shows.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();

                for (Symbol sym : syms) {
                    String content = sym.getData();

                    // Maps the scanned text to a poste id against the loaded data; any value of -1
                    // or less means no poste matched.
                    long posteIdScanned = LogicHelper.decodeScannedValue(content, App().dataContent);
                    if (posteIdScanned > -1) {
                        Intent intent = new Intent(Scan.this, PosteContent.class);
                        intent.putExtra(PosteContent.PARAMETER_POSTE_ID, posteIdScanned);
                        UiUtilities.startActivityWithAnimation(Scan.this, intent);
                        // Finishing removes the scanner from the back stack, so back from the
                        // poste does not return to it.
                        finish();
                    } else {
                        // Unrecognised but non-empty content is offered for opening outside the
                        // app rather than discarded.
                        if (content != null && content.length() > 0) {
                            // display alert if the user want open link in outside
                            ViewGroup containerIntern = (ViewGroup) findViewById(android.R.id.content);
                            LayoutInflater inflaterIntern = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            AlertDialog.Builder dialog = new AlertDialog.Builder(Scan.this);
                            View layout = inflaterIntern.inflate(R.layout.alert_dialog_webview_2options_notitle, containerIntern, false);
                            UiUtilities.overrideFonts(Scan.this, layout);
                            final AlertDialog alertDialog = dialog.create();
                            alertDialog.setView(layout, 0, 0, 0, 0);

                            // content
                            WebView webView = (WebView) layout.findViewById(R.id.webViewDisplay);
                            UiUtilities.configureWebView(webView);
                            String messageWithSpace = String.format(UiUtilities.DIALOG_DISPLAY_FORMAT, getString(R.string.open_link_outside_question));
                            messageWithSpace += UiUtilities.HTML_BOTTOM_SPACE;
                            // Loading with the asset folder as base URL lets the formatted HTML
                            // refer to bundled asset files.
                            webView.loadDataWithBaseURL("file:///android_asset/", messageWithSpace, "text/html", "UTF-8", "");

                            // buttons
                            Button action1Button = (Button) layout.findViewById(R.id.action1Button);
                            Button action2Button = (Button) layout.findViewById(R.id.action2Button);
                            action1Button.setText(getString(R.string.yes));
                            action2Button.setText(getString(R.string.no));
                            action1Button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Hands the raw scanned text to any app that handles
                                    // ACTION_VIEW for that URI.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                                    UiUtilities.startActivityWithAnimation(Scan.this, browserIntent);
                                    alertDialog.dismiss();
                                }
                            });
                            action2Button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    // Declining resumes scanning by restoring the flag, the
                                    // callback and the preview, in the same order prepareScan
                                    // uses.
                                    previewing = true;
                                    mCamera.setPreviewCallback(previewCb);
                                    mCamera.startPreview();
                                }
                            });
                            // The dialog cannot be cancelled, so the user must press a button;
                            // only "no" restarts the preview.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } else {
                            // Empty content is ignored, and scanning resumes at once.
                            previewing = true;
                            mCamera.setPreviewCallback(previewCb);
                            mCamera.startPreview();
                        }
                    }
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus pass schedules the next one a second later. Nulling the handler
            // in releaseCamera ends the loop.
            if (autoFocusHandler != null)
                autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
}
