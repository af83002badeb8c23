/*
 * Lays out a header row followed by the section's other child controls, stacked at full width in
 * child order when expanded and shrunk to zero size when collapsed. The header row is a two-column
 * composite holding a clickable icon and a framed bold title; a click on the icon or a double
 * click on the title calls setExpanded, which lays out this section and its parent again and swaps
 * the icon. Placement is done by hand in layout(), which the resize listener and setExpanded both
 * call, while computeSize reports the header height plus, when expanded, the other children's
 * preferred heights.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A section with a clickable header that shows or hides its other children.
 */
public class CollapsibleSection extends Composite
{
    private AppState context;
    
    private boolean expanded;
    
    /**
     * Header row; it is the first child created, and the child filters treat it apart from the
     * controls being shown or hidden.
     */
    private final Composite contentArea;

    private final PreviewCanvas header;

    private Image closedIcon;

    private Image openedIcon;

    private Font titleFont;

    private Color titleColor;

    public CollapsibleSection(Composite parent, int style, String name, AppState context)
    {
        super(parent, style);

        this.expanded = false;
        this.context = context;
        
        
        contentArea = new Composite(this, SWT.NONE);
        contentArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns with no spacing or margins put the icon and title side by side with no gap,
        // and the title takes the rest of the row through FILL_BOTH.
        GridLayout contentLayout = new GridLayout();
        contentLayout.numColumns = 2;
        contentLayout.horizontalSpacing = 0;
        contentLayout.verticalSpacing = 0;
        contentLayout.marginWidth = 0;
        contentLayout.marginHeight = 0;
        contentArea.setLayout(contentLayout);
        
        closedIcon = context.getImageRegistry().getImage("category_closed.png");
        openedIcon = context.getImageRegistry().getImage("category_opened.png");
        header = new PreviewCanvas(contentArea, SWT.NONE);
        header.setImage(closedIcon);
        // One click on the icon toggles the section; the title needs a double click instead.
        header.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
                setExpanded(!isExpanded());
            }
        });
        
        TextPanel title = new TextPanel(contentArea, SWT.NONE);
        title.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        FontData[] fontData = title.getFont().getFontData();
        for (int i = 0; i < fontData.length; i++)
        {
            fontData[i].setStyle(SWT.BOLD);
        }
        // This font and the title colour are owned by the section and are disposed with it.
        titleFont = new Font(Display.getCurrent(), fontData);
        title.setFont(titleFont);
        // The name is placed between ":::" markers; for example "Options" becomes "::: Options
        // :::".
        title.setText("::: " + name + " :::");
        title.setImages(loadFrameImages("titlebar", ".png"));
        titleColor = new Color(Display.getCurrent(), 240, 240, 240);
        title.setForeground(titleColor);
        title.setPreferredSize(new Point(50, 10));
        
        title.addMouseListener(new MouseAdapter()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                setExpanded(!isExpanded());
            }
        });
        
        // Placement is done by hand in layout(), so each resize must run it again to stretch the
        // children to the new width.
        addListener(SWT.Resize, new Listener()
        {
            public void handleEvent(Event event)
            {
                layout(true);
            }
        });

        // A listener, since a parent that is disposed does not call dispose() on its children.
        addListener(SWT.Dispose, new Listener()
        {
            public void handleEvent(Event event)
            {
                titleFont.dispose();
                titleColor.dispose();
            }
        });
    }
    
    private Image[] loadFrameImages(String baseName, String suffix)
	{
        ImageRegistry images = context.getImageRegistry();
		
		Image[] result = new Image[9];
		result[0] = images.getImage(baseName + "_topleft" + suffix);
		result[1] = images.getImage(baseName + "_top" + suffix);
		result[2] = images.getImage(baseName + "_topright" + suffix);
		result[3] = images.getImage(baseName + "_left" + suffix);
		result[4] = images.getImage(baseName + "_center" + suffix);
		result[5] = images.getImage(baseName + "_right" + suffix);
		result[6] = images.getImage(baseName + "_bottomleft" + suffix);
		result[7] = images.getImage(baseName + "_bottom" + suffix);
		result[8] = images.getImage(baseName + "_bottomright" + suffix);
		
		return result;
	}

    /**
     * Returns the direct children in the order Composite.getChildren gives them, optionally
     * leaving out hidden ones and the header row. The result array is copied once per match, so
     * the cost grows with the square of the child count.
     */
    private Control[] getChildControls(boolean visibleOnly, boolean excludeContent)
    {
        Control[] allChildren = super.getChildren();
        Control[] result = new Control[0];
        for (int i = 0; i < allChildren.length; i++)
        {
            if (excludeContent && allChildren[i] == contentArea)
            {
                continue;
            }
            if (!visibleOnly || allChildren[i].getVisible())
            {
                Control[] newResult = new Control[result.length + 1];
                System.arraycopy(result, 0, newResult, 0, result.length);
                newResult[result.length] = allChildren[i];
                result = newResult;
            }
        }
        
        return result;
    }
    
    /**
     * Places the header at the top with full width and its preferred height, then stacks each
     * visible child below it. With a 20-pixel header and children that prefer 30 and 15 pixels,
     * they land at y 20 and y 50 and end at 65. When collapsed, each child gets zero bounds
     * instead of being hidden, so its visibility flag does not change.
     */
    public void layout(boolean flushCache)
    {
        Point layoutSize = getSize();
        
        Point contentSize = contentArea.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        contentArea.setBounds(
                0, 0,
                layoutSize.x, contentSize.y);
        int y = contentSize.y;
        
        Control[] children = getChildControls(true, true);
        for (int i = 0; i < children.length; i++)
        {
            if (isExpanded())
            {
                Point preferredSize = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
                children[i].setBounds(0, y, layoutSize.x, preferredSize.y);
                y += preferredSize.y;
            } else
            {
                children[i].setBounds(0, 0, 0, 0);
            }
        }
        
        super.layout(flushCache);
    }
    
    /**
     * Reports the visible children, the header row included, so hidden controls do not show up to
     * callers.
     */
    public Control[] getChildren()
    {
        return getChildControls(true, false);
    }
    
    /**
     * Starts from the header's preferred size and widens it to wHint when one is given; hHint is
     * ignored. When expanded it adds the preferred height of every other child, hidden ones
     * included, while layout() stacks only the visible ones.
     */
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        int width = 0;
        int height = 0;
        
        Point headerSize = contentArea.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        width = headerSize.x;
        height = headerSize.y;
        
        if (wHint != SWT.DEFAULT)
        {
            width = Math.max(width, wHint);
        }
        
        if (!isExpanded())
        {
            return new Point(width, height);
        }
        
        Control[] allChildren = getChildControls(false, true);
        for (int i = 0; i < allChildren.length; i++)
        {
            Point preferredSize = allChildren[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
            height += preferredSize.y;
        }
        
        return new Point(width, height);
    }
    
    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Returns early when the state does not change. The parent is laid out after this section so
     * that it picks up the new size from computeSize; then the icon is switched and the header
     * redrawn.
     */
    public void setExpanded(boolean expanded)
    {
        if (expanded == this.expanded)
        {
            return;
        }
        
        this.expanded = expanded;
        layout(true);
        getParent().layout(true);
        
        if (expanded)
        {
            header.setImage(openedIcon);
        } else
        {
            header.setImage(closedIcon);
        }
        header.redraw();
    }
}
