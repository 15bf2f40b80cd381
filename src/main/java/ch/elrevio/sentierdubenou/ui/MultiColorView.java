/*
 * Paints equal-width vertical bars of solid color side by side across the view, one per color
 * given to defineColors, left to right; nothing is drawn until colors are set.
 */
package ch.elrevio.sentierdubenou.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MultiColorView extends View {
  Paint[] paintColors;

    public MultiColorView(Context context) {
        super(context);
    }

    public MultiColorView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
  
  /**
   * Builds one Paint per color and calls invalidate so onDraw repaints; an empty array draws
   * nothing.
   */
  public void defineColors(int[] colorlist) {
    paintColors = new Paint[colorlist.length];

    for (int i = 0; i < colorlist.length; i++) {
      Paint paint = new Paint();
      paint.setColor(colorlist[i]);

      paintColors[i] = paint;


    }
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if(paintColors != null && paintColors.length!=0){
      // Integer division leaves the remainder unpainted at the right: width 100 with 3 colors
      // gives slots of 33, ending at 99.
      int slotwidth = getMeasuredWidth() / paintColors.length;


      for (int i = 0; i < paintColors.length; i++) {

        canvas.drawRect(i * slotwidth, 0, ((i * slotwidth) + slotwidth), getMeasuredHeight(), paintColors[i]);
      }
    }
  }
}
