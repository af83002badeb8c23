/*
 * A canvas whose computeSize returns a fixed preferred size, ignoring the hints, once one is set;
 * setting null brings back the default sizing.
 */
package unnamed;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class SizedCanvas extends Canvas
{
	private Point preferredSize;
	
	
	public SizedCanvas(Composite parent, int style)
    {
		super(parent, style);
    }
	
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		if (preferredSize != null)
		{
            // A copy is returned so that callers cannot change the stored size through the result.
            return new Point(preferredSize.x, preferredSize.y);
        }
		
		return super.computeSize(wHint, hHint, changed);
	}
	
	public void setPreferredSize(Point preferredSize)
	{
		this.preferredSize = preferredSize;
	}
}
