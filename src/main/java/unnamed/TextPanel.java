package unnamed;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Canvas that paints an optional string at offset 10, 0 with a transparent background on every
 * paint event.
 */
public class TextPanel extends ImageCanvas {

  private String text;

  public TextPanel(Composite parent, int style) {
    super(parent, style);
    addPaintListener(new PaintListener() {
        public void paintControl(PaintEvent e) {
          if (text != null) {
            e.gc.drawString(
              text,
              10,
              0,
              true);
          }
        }
      });
  }

  /**
   * Only stores the text; it shows on the next paint, so a caller wanting an immediate change must
   * trigger a redraw.
   */
  public void setText(String text) {
    this.text = text;
  }

}
