/*
 * Shows a small borderless, application-modal window that closes on any mouse release or key
 * release. open() builds the shell, a rounded clip region, a bold title font and two colours, then
 * routes one drawing routine through a BorderPainter to both the shell and a canvas that covers
 * it. The routine draws a framed title bar clipped to a rounded title region, then the default
 * application icon and two lines of body text. close() and disposeResources() release the shell
 * and the graphics objects made in open(), and the static getters hand those same objects to other
 * code.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog
{
    private Shell parentShell;
    private Shell dialog;

    private AppState context;
    
    /**
     * Registered as the paint listener on both the dialog and the canvas; the drawing code is
     * added to it in open().
     */
    private BorderPainter paintListeners = new BorderPainter();
    /**
     * Draws the title bar frame; open() gives it the nine images loaded into paintListeners.
     */
    private BorderPainter frameImages = new BorderPainter();

    /**
     * Rounded outline of the whole window, set as the shell region so the cut-off corners are not
     * shown; made in open() and released in disposeResources().
     */
    private Region clipRegion;

    /**
     * Rounded outline of the title bar, used as the clip while its frame and text are painted.
     */
    private Region titleRegion;

    private Rectangle titleBounds;

    private Font titleFont;

    private Color titleColor;

    private Color textColor;
    
    private String title = "About velleRo";

    public AboutDialog(Shell parentShell, AppState context)
    {
        this.parentShell = parentShell;
        this.context = context;
    }
    
    /**
     * Fetches a nine-piece frame from the registry in row order: top-left, top, top-right, left,
     * center, right, bottom-left, bottom, bottom-right; for example "titlebar" and ".png" give
     * keys such as "titlebar_topleft.png".
     */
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

    public void close()
    {
        disposeResources();
    }

    /**
     * Disposes the shell first, then each region, font and colour made in open(); each is set to
     * null afterwards so a second call skips it. open() must have run first, because the shell is
     * used without a null check.
     */
    public void disposeResources()
    {
        dialog.dispose();
        
        if (clipRegion != null)
        {
            clipRegion.dispose();
            clipRegion = null;
        }
        if (titleRegion != null)
        {
            titleRegion.dispose();
            titleRegion = null;
        }
        if (titleFont != null)
        {
            titleFont.dispose();
            titleFont = null;
        }
        if (titleColor != null)
        {
            titleColor.dispose();
            titleColor = null;
        }
        if (textColor != null)
        {
            textColor.dispose();
            textColor = null;
        }
    }

    /**
     * The window is 270 by 80 pixels, and everything the paint routine reads is created before the
     * shell is opened at the end.
     */
    public void open()
    {
        int width = 270;
        int height = 80;

        final Image image = AppIcons.getDefaultImage();
        dialog = new Shell(SWT.APPLICATION_MODAL | SWT.NO_TRIM);
        dialog.setText(title);
        dialog.setImage(image);
        
        titleColor = new Color(Display.getCurrent(), 240, 240, 240);
        textColor = new Color(Display.getCurrent(), 210, 210, 210);
        
        // The font is captured before the bold font replaces it, so body text stays regular.
        Font font = dialog.getFont();
        FontData[] fontData = font.getFontData();
        for (int i = 0; i < fontData.length; i++)
        {
            fontData[i].setStyle(SWT.BOLD);
        }
        titleFont = new Font(Display.getCurrent(), fontData);
        dialog.setFont(titleFont);
        
        clipRegion = new Region();
        // Corner radius 4 on the full window; see addRoundedRectangle for how the corner rows are
        // inset.
        addRoundedRectangle(clipRegion, 0, 0, width, height, 4);

        titleRegion = new Region();
        // With width 270 the title bar spans x 5 to 265 and y 5 to 25, which leaves the body text
        // free to start at y 30.
        titleBounds = new Rectangle(5, 5, width - 10, 20);
        addRoundedRectangle(titleRegion, titleBounds.x, titleBounds.y, titleBounds.width, titleBounds.height, 3);
        
        
        dialog.setRegion(clipRegion);
        paintListeners.setBorderImages(loadFrameImages("titlebar", ".png"));
        frameImages.setBorderImages(paintListeners.getBorderImages());

        final Font bodyFont = font;
        PaintListener paintListener = new PaintListener()
        {
            public void paintControl(PaintEvent e)
            {
                GC gc = e.gc;
                
                // The previous clip is saved so that the icon and body text drawn afterwards are
                // not cut to the title region.
                Rectangle oldClip = gc.getClipping();
                gc.setClipping(titleRegion);
                
                frameImages.drawBorder(e, titleBounds.x, titleBounds.y, titleBounds.width, titleBounds.height);
                
                gc.setForeground(titleColor);
                gc.setFont(titleFont);
                // Title text sits 5 pixels right and 3 pixels down inside the bar and is drawn
                // with a transparent background over the frame.
                gc.drawString(title, titleBounds.x + 5, titleBounds.y + 3, true);
                
                gc.setClipping(oldClip);
                
                // Icon at (10, 30); the body lines start at x 50 to sit to its right, 20 pixels
                // apart.
                gc.drawImage(image, 10, 30);

                gc.setFont(bodyFont);
                gc.setForeground(textColor);
                gc.drawString("velleRo V0.95 beta", 50, 30, true);
                gc.drawString("(C) 2004, Alex Morgan", 50, 50, true);
            }
        };
        // Shell and canvas both get these listeners, because the canvas covers the shell and
        // receives most of the clicks and keys.
        MouseAdapter mouseListener = new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
                close();
            }
        };
        KeyAdapter keyListener = new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                close();
            }
        };
        
        paintListeners.addPaintListener(paintListener);
        dialog.addPaintListener(paintListeners);
        dialog.addMouseListener(mouseListener);
        dialog.addKeyListener(keyListener);

        Rectangle screenSize = Display.getDefault().getClientArea();
        // Centres the window on the default display; for example a 1024 by 768 client area gives
        // the position (377, 344).
        dialog.setBounds(
                (screenSize.width - width) / 2,
                (screenSize.height - height) / 2,
                width, height);

        Canvas canvas = new Canvas(dialog, SWT.NONE);
        canvas.setBounds(dialog.getClientArea());
        canvas.addPaintListener(paintListeners);
        canvas.addMouseListener(mouseListener);
        canvas.addKeyListener(keyListener);
        // Focus goes to the canvas so that a key release reaches keyListener without a click
        // first.
        canvas.setFocus();

        dialog.open();
    }

    /**
     * Builds a rounded rectangle from one band between the corner rows plus one-pixel rows near
     * the top and bottom edges, each inset by (light - 1 - i) squared divided by light, using
     * integer division. With light 4 the insets for rows 0 to 3 are 2, 1, 0, 0; with light 3 they
     * are 1, 0, 0. height must be at least twice light for the middle band to have a non-negative
     * height. The method returns the same region it was given.
     */
    private Region addRoundedRectangle(Region region,
            int x, int y, int width, int height, int light)
    {
        region.add(new Rectangle(x, y + light, width, height - light * 2));
        
        for (int i = 0; i < light; i++)
        {
            // inset the rows near the top and bottom edge so the corners look rounded
            int widthDiff = (light - 1 - i) * (light - 1 - i) / light;
            
            region.add(new Rectangle(x + widthDiff, y + i, width - widthDiff * 2, 1));
            region.add(new Rectangle(x + widthDiff, y + height - 1 - i, width - widthDiff * 2, 1));
        }
        
        return region;
    }
    
    /**
     * These getters return the live objects, not copies; the region, font and colour getters give
     * null before open() and after disposeResources().
     */
    public static Region getTitleRegion(AboutDialog about)
    {
        return about.titleRegion;
    }
    
    public static Rectangle getTitleBounds(AboutDialog about)
    {
        return about.titleBounds;
    }
    
    public static BorderPainter getFrameImages(AboutDialog about)
    {
        return about.frameImages;
    }
    
    public static Color getTitleColor(AboutDialog about)
    {
        return about.titleColor;
    }
    
    public static Font getTitleFont(AboutDialog about)
    {
        return about.titleFont;
    }
    
    public static String getTitle(AboutDialog about)
    {
        return about.title;
    }
    
    public static Color getTextColor(AboutDialog about)
    {
        return about.textColor;
    }
}
