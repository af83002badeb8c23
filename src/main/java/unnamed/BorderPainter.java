/*
 * Paints a border built from nine images around a control when registered as an SWT paint
 * listener, then passes the same paint event on to its own listeners. paintControl reads the
 * control's size and hands the whole area to drawBorder. drawBorder takes the edge sizes from the
 * image bounds, draws the corners at their natural size and stretches the edge and middle images
 * over the space left between them. With no image array set it draws a focus rectangle instead.
 */
package unnamed;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class BorderPainter implements PaintListener {
	
	/**
	 * Tiles in row order: 0 to 2 are the top row (corner, bar, corner), 3 to 5 are the left bar,
	 * background and right bar, and 6 to 8 are the bottom row. Null means the focus-rectangle
	 * fallback.
	 */
	private Image[] borderImages;
	/**
	 * Extra paint listeners, called with the same event after the border is drawn, so they paint
	 * on top of it.
	 */
	private ListenerList listeners = new ListenerList();

	public BorderPainter() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	public void paintControl(PaintEvent e) {
		int myWidth = 0;
		int myHeight = 0;
		final Widget widget = e.widget;
		
		// A widget that isn't a Control keeps size 0, so nothing is drawn.
		if  (widget instanceof Control) {
			Control c = (Control) widget;
			Point p = c.getSize();
			myWidth = p.x;
			myHeight = p.y;
		}
		
		if ((myWidth <= 0) || (myHeight <= 0)) {
			return;
		}
		drawBorder(e, 0, 0, myWidth, myHeight);
	}

	
	public void drawBorder(PaintEvent e, int x, int y, int width, int height) {
		GC gc = e.gc;
		
		if (borderImages != null) {
			Rectangle[] rp = new Rectangle[borderImages.length];
			for (int i = 0; i < borderImages.length; i++) {
				// One null tile ends the whole paint, so the forwarded listeners are skipped as
				// well.
				if (borderImages[i] == null)
					return;
				rp[i] = borderImages[i].getBounds();
			}
			// Edge thickness comes from the tiles: left and right from the widths of tiles 3 and
			// 5, top and bottom from the heights of tiles 1 and 7.
			int borderWidthLeft   = rp[3].width;
			int borderWidthRight  = rp[5].width;
			int borderHeightTop   = rp[1].height;
			int borderHeightBottom = rp[7].height;
			
			int backgroundWidth = rp[4].width;
			int backgroundHeight = rp[4].height;
			
			
			// Middle span, for example width 100 with 8 px side tiles gives 84. When the edges
			// fill the whole width the value is 0 or less, so the bars are skipped but the corners
			// are still drawn.
			int myBackgroundWidth = width - borderWidthLeft - borderWidthRight;
			int myBackgroundHeight = height - borderHeightTop - borderHeightBottom;
			
			// top left corner
			gc.drawImage(borderImages[0], x, y);
			// The whole source tile is scaled to the destination size, so bars stretch rather than
			// repeat.
			if (myBackgroundWidth > 0) {
				// top bar 
				gc.drawImage(borderImages[1], 
						0, 0, rp[1].width, rp[1].height, 
						x + borderWidthLeft, y, myBackgroundWidth, borderHeightTop);
			}
			// top right corner
			gc.drawImage(borderImages[2], x + borderWidthLeft + myBackgroundWidth, y);
			
			// The middle row is drawn only when some height is left between the top and bottom
			// edges.
			if (myBackgroundHeight > 0) {
				// left bar
				gc.drawImage(borderImages[3],
						0, 0, rp[3].width, rp[3].height, 
						x, y + borderHeightTop, borderWidthLeft, myBackgroundHeight);
				
				if (myBackgroundWidth > 0) {
					// background
					gc.drawImage(borderImages[4],
							0, 0, backgroundWidth, backgroundHeight,
							x + borderWidthLeft, y + borderHeightTop, myBackgroundWidth, myBackgroundHeight);
				}
				// right bar
				gc.drawImage(borderImages[5],
						0, 0, rp[5].width, rp[5].height, 
						x + borderWidthLeft + myBackgroundWidth, y + borderHeightTop, borderWidthRight, myBackgroundHeight);
				
			}
			
			// bottom left corner
			gc.drawImage(borderImages[6], 
					x, y + borderHeightTop + myBackgroundHeight);
			if (myBackgroundWidth > 0) {
				// bottom bar
				gc.drawImage(borderImages[7],
						0, 0, rp[7].width, rp[7].height, 
						x + borderWidthLeft, y + borderHeightTop + myBackgroundHeight, myBackgroundWidth, borderHeightBottom);
			}
			// bottom right corner
			gc.drawImage(borderImages[8], 
					x + borderWidthLeft + myBackgroundWidth, y + borderHeightTop + myBackgroundHeight);
			
		}
		else {
			// Without images only a focus rectangle marks the area.
			gc.drawFocus(x, y, width, height);
		}
		
		Object[] alist = listeners.getListeners();
		for (int i = 0; i < alist.length; i++) {
			((PaintListener) alist[i]).paintControl(e);
		}
		
	}

	public Image[] getBorderImages() {
		return borderImages;
	}

	public void setBorderImages(Image[] array) {
		borderImages = array;
	}
	
	public void addPaintListener(PaintListener pl) {
		listeners.add(pl);
	}
	
	public void removePaintListener(PaintListener pl) {
		listeners.remove(pl);
	}

}
