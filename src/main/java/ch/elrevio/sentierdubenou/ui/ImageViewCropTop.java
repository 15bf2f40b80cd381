package ch.elrevio.sentierdubenou.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
Class for cropping images from their upper edges instead of the center.
 */ 
public class ImageViewCropTop extends ImageView {
		/**
		 * The MATRIX scale type makes the view use the matrix built in setFrame instead of a
		 * built-in crop. Every constructor sets it so the top-anchored crop applies however the
		 * view is created.
		 */
		public ImageViewCropTop(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			
		}

		public ImageViewCropTop(Context context, AttributeSet attrs) {
			super(context, attrs);
			setScaleType(ScaleType.MATRIX);
		}

		public ImageViewCropTop(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setScaleType(ScaleType.MATRIX);
		}

	    @Override
	    protected boolean setFrame(int l, int t, int r, int b) {
	        // With no picture yet there is nothing to scale; the frame is set as it is.
	        if (getDrawable() == null)
	            return super.setFrame(l, t, r, b);
	        Matrix matrix = getImageMatrix();
	        float scaleFactor, scaleFactorWidth, scaleFactorHeight;
	        scaleFactorWidth = (float)(r-l) / (float)getDrawable().getIntrinsicWidth();
	        scaleFactorHeight = (float)(b-t) / (float)getDrawable().getIntrinsicHeight();
	        // The larger factor makes the image cover the whole frame. Example: a 200x100 frame
	        // and a 100x100 image give factors 2 and 1. Scaling by 2 yields 200x200, and the
	        // bottom 100 px fall outside.
	        scaleFactor = Math.max(scaleFactorWidth, scaleFactorHeight);
	        // A frame with zero width or height gives a factor of 0. The matrix is then left
	        // unscaled.
	        if(scaleFactor > 0) {
		        // Scaling about pivot (0,0) keeps the top-left corner fixed, so any overflow is
		        // cut at the right and bottom only.
		        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
	        }
	        setImageMatrix(matrix);
	        // The matrix is set before the frame changes, so the first layout already uses the new
	        // scale.
	        return super.setFrame(l, t, r, b);
	    }
	        
}
