/*
 * Shows reported messages in a window's status line.
 */
package unnamed;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Display;

/**
 * Reporter that updates the status line of a window. 
 */
public class StatusWindowReporter extends StatusReporter {
  private ApplicationWindow window;
	
  private AppIcons owner;
  
  public StatusWindowReporter (AppIcons owner, ApplicationWindow window) {
    this.owner = owner;
		this.window = window;
	}
  
  public void report (final String message) {
		Display display = Display.getDefault();
    Runnable runnable = new Runnable() {
      public void run() {
        setStatus (message);
      }
    };
    // Running setStatus through asyncExec lets report be called from any thread, while the window
    // itself is only touched on the display thread.
    display.asyncExec (runnable);
  }
  
  public void setStatus (String status) {
  	window.setStatus (status);
  }
}
