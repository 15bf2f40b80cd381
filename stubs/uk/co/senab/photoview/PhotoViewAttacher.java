// Stand-in for PhotoView's PhotoViewAttacher: only its tap listener is used.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher
{
    public interface OnPhotoTapListener
    {
        /** x and y run from 0 to 1 across the picture as shown. */
        void onPhotoTap(View view, float x, float y);
    }
}
