package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Image registry for loading and caching icons.
 */
public class ImageRegistry {
  /**
   * Three caches keyed by resource name, layered as image, then descriptor, then image data. Each
   * name is loaded from the resource loader at most once.
   */
  private Display display;
	private StringMap imageDataCache = new StringMap();
  private StringMap descriptorCache = new StringMap();
  private StringMap imageCache = new StringMap();
  
  public ImageRegistry (Display display) {
    this.display = display;
  }

  /**
   * Loads icon with given name from the resource loader. May use image data
   * cached if the image is already loaded.
   *
   * @param name name of icon resource file.
   * @return image data loaded from the specified resource file.
   * @exception RuntimeException if the resource is not found.
   */
  public ImageData loadImageData (String name) {
  	// try lookup by name; loading images is relatively slow
    ImageData imageData = (ImageData) imageDataCache.get (name);
    // Cached data is the same shared instance for every caller.
    if (imageData != null) {
      return imageData;
    }
    // A missing resource throws and caches nothing, so the next call for that name tries again.
    InputStream inputStream = ResourceLoader.openResource (name);
    if (inputStream == null) {
      throw new RuntimeException ("resource not found: " + name);
    }
    try {
      imageData = new org.eclipse.swt.graphics.ImageData (inputStream);
    } finally {
      try {
        inputStream.close ();
      } catch (IOException e) {
      }
    }
    if (imageData != null) {
    	imageDataCache.put (name, imageData);
    }
    return imageData;
  }

  /**
   * Return image descriptor for icon with  given name. The same descriptor is 
   * used for each occurrence of an icon with that name.
   *
   * @param name name of resource file to load icon from.
   * @return descriptor identified by the name.
   * @see #getImage
   */
  public ImageDescriptor getImageDescriptor (String name) {
  	// try lookup by name; loading images is relatively slow
    ImageDescriptor descriptor = (ImageDescriptor) descriptorCache.get (name);
    // Returning the cached descriptor gives every user of a name the same one.
    if (descriptor != null) {
      return descriptor;
    }
    ImageData imageData = loadImageData (name);
    // The descriptor wraps the cached image data, so it shares that data instead of reloading it.
    descriptor = new ImageDataDescriptor (imageData);
    // cache new descriptor    
    if (descriptor != null) {   
    	descriptorCache.put (name, descriptor);
    }
    return descriptor;
  }

  /**
   * Return image for icon with given name. The same image is used and the same 
   * is shown for each occurrence of an icon with that name. 
   *
   * @param name name of resource file to load icon from.
   * @param temporary true if the image is released right after it is obtained.
   * @return image identified by the name.
   * @see #getImageDescriptor
   */
  public Image getImage (String name, boolean temporary) {
  	// first look up by name as images are relatively slow to load
    Image image = (Image) imageCache.get (name);
    // In this class releaseImage does nothing, so a temporary request still leaves the cached
    // image valid for other callers.
    if (image != null) {
    	if (temporary) {
    		releaseImage (image);
    	}
    	return image;
    }
    ImageDescriptor descriptor = getImageDescriptor (name);
    // An Image is only created on a cache miss. The cached Image is shared by all callers, so one
    // caller disposing it affects every other user of that name.
    image = descriptor.createImage();
    // cache new image
    if (image != null) {    	
    	imageCache.put (name, image);
    	if (temporary) {
    		releaseImage (image);
    	}
    }
    return image;
  }

  /**
   * Return image for icon with given name. The same image is used and the same 
   * is shown for each occurrence of an icon with that name. 
   *
   * @param name name of resource file to load icon from.
   * @return image identified by the name.
   * @see #getImageDescriptor
   */
  public Image getImage (String name) {
    // Plain lookups are not temporary.
    return getImage (name, false);
  }


	/**
	 * Called to release an image. Does nothing.
	 *
	 * @param image image to release.
	 * @param newLayout flag passed along with the image.
	 */  
  public void releaseImage (Image image, boolean newLayout) {
  }

	/**
	 * Called to release a temporary image.
	 *
	 * @param image temporary image to release.
	 */
	public void releaseImage (Image image) {
		// A temporary release passes newLayout as true.
		releaseImage (image, true);
	}
}
