/*
 * Borderless window that shows a centred splash image, or a text notice when no image is given.
 * open creates the shell sized to the image, or 400 by 300 without one, centres it in the default
 * display's client area and covers it with a canvas. One listener paints both shell and canvas.
 * dispose releases the shell and the splash image but not the icon set by setShellImage, and it
 * needs open to have run first, since shell is created there.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SplashWindow implements PaintListener
{
  
  public SplashWindow(String title, Image image)
  {
    this.title = title;
    this.image = image;
  }
  
  public void dispose()
  {
    shell.dispose();
    if (image != null) image.dispose();
  }
  
  public void open()
  {
    shell = new Shell(SWT.NO_TRIM);
    // setShellImage takes effect only if called before open; otherwise the icon is null.
    shell.setImage(shellImage);
    shell.addPaintListener(this);

    int width = 400;
    int height = 300;    
    if (image != null)
    {
      Rectangle size = image.getBounds();
      width = size.width;
      height = size.height;
    }
    
    Rectangle clientArea = Display.getDefault().getClientArea();
    
    // For example, a 1280x1024 client area and a 400x300 image give x = 440 and y = 362.
    int x = (clientArea.width - width)/2;
    int y = (clientArea.height - height)/2;
    shell.setBounds(x, y, width, height);
    Canvas c = new Canvas(shell, SWT.NONE);
    c.setBounds(shell.getClientArea());
    // The canvas fills the client area and covers the shell, so it also gets the listener in order
    // to draw the image or text.
    c.addPaintListener(this);
    
    shell.open();
  }
  
  public void paintControl(PaintEvent e)
  {
    if (image != null)
    {
      e.gc.drawImage(image, 0, 0);
    }
    else
    {
      e.gc.drawText(new StringBuffer().append(title).append(": Splash screen image is not found").toString(), 0, 0);
    }
  }

  public Shell getShell()
  {
    return shell;
  }
  
  public void setShellImage(Image image)
  {
    shellImage = image;
  }

  private Shell shell;
  private String title;
  private Image image;
  private Image shellImage;
}
