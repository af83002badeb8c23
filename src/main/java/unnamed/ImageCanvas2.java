/*
 * Paints its current image at the top left corner on each paint event and reports the image's size
 * as its preferred size, falling back to the default canvas size when no image is set.
 */
package unnamed;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Canvas that draws an image at its top left corner.
 */
public class ImageCanvas2 extends Canvas {
	private Image image;
	
  public ImageCanvas2 (Composite parent, int style) {
    super (parent, style);
    addPaintListener (new PaintListener() {
      public void paintControl (PaintEvent event) {
        if (image != null) {
          event.gc.drawImage (image, 0, 0);
        }
      }
    });
  }

	public void setImage (Image image) {
		this.image = image;
	}
  
  /**
   * With an image the hints are ignored: a 32x16 image yields (32, 16) whatever the layout asks.
   */
  public Point computeSize (int widthHint, int heightHint, boolean changed) {
    if (image != null) {
    	Rectangle bounds = image.getBounds();
      return new Point (bounds.width, bounds.height);
    }
    else {    	
      return super.computeSize (widthHint, heightHint, changed);
    }
  }

 	/**
 	 * Static accessor for the image field; null when no image is set.
 	 */
 	public static Image getImage(ImageCanvas2 canvas) {
 		return canvas.image;
	}
}
