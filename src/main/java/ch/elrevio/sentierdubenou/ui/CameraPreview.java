package ch.elrevio.sentierdubenou.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ch.elrevio.sentierdubenou.logic.LogApp;

/**
 * Surface showing the camera preview. Once the surface is ready the preview starts with the frame
 * callback and one autofocus; the owner opens and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
			Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;

		getHolder().addCallback(this);
		// needed before Android 3.0 only
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// With no surface yet there is nothing to preview on, and the camera is left as it is.
		if (holder.getSurface() == null) {
			return;
		}
		try {
			// restarted so the new surface takes the preview
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			// Only one autofocus per surface change; nothing here asks for another.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			LogApp.e("CameraPreview", "Error starting camera preview", e);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
