/*
 * A canvas whose painting goes through a BorderPainter. The painter is registered as the widget's
 * own paint listener, and all other paint listeners are attached to the painter instead. The whole
 * canvas is redrawn on every resize.
 */
package unnamed;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ImageCanvas extends SizedCanvas
{
	private BorderPainter renderer;

	public ImageCanvas(Composite parent, int style)
	{
		super(parent,style);

		renderer=new BorderPainter();
		super.addPaintListener(renderer);

		this.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				redraw();
			}
		});
	}

	public void setImages(Image[] images)
	{
		renderer.setBorderImages(images);
	}

	/**
	 * Only the renderer is registered with the widget itself; any other listener is handed to the
	 * renderer.
	 */
	public void addPaintListener(PaintListener listener)
	{
		if(listener==renderer)
			super.addPaintListener(listener);
		else
			renderer.addPaintListener(listener);
	}

	public void removePaintListener(PaintListener listener)
	{
		if(listener==renderer)
			super.removePaintListener(listener);
		else
			renderer.removePaintListener(listener);
	}
}
