package unnamed;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Image descriptor providing access to the image data
 * that can be used to create the image.
 */
public class ImageDataDescriptor extends ImageDescriptor {
	private ImageData imageData;
	
	public ImageDataDescriptor (ImageData imageData) {
		this.imageData = imageData;
	}
	
	public Image createImage() {
		// JFace builds the image from getImageData, so the wrapped data is what gets drawn.
		return super.createImage();
	}
	
	public ImageData getImageData() {
		return imageData;
	}
}
