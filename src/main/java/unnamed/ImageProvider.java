package unnamed;

import org.eclipse.swt.graphics.Image;

/**
 * Interface providing method to return an image.
 */
public interface ImageProvider {
	/**
	 * May return null when no image is set, as TreeNode does.
	 */
	public Image getImage();
}
