/*
 * Canvas that adds nothing to ImageCanvas2.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

/**
 * Canvas to display images.
 */
public class PreviewCanvas extends ImageCanvas2 {
	public PreviewCanvas (Composite parent, int style) {
		super (parent, style);
	}
}
