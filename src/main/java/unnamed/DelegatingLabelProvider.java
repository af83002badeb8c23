package unnamed;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Takes text from an optional delegate and images from elements that implement ImageProvider,
 * otherwise falling back to the default LabelProvider behaviour.
 */
public class DelegatingLabelProvider extends LabelProvider {
  public final ILabelProvider delegate;

  public DelegatingLabelProvider(ILabelProvider delegate) {
    this.delegate = delegate;
  }

  public DelegatingLabelProvider() {
    this(null);
  }

  public String getText(Object element) {
    if (delegate != null) {
      return delegate.getText(element);
    }
    return super.getText(element);
  }

  /**
   * The delegate is never asked for images; elements that are not ImageProvider get
   * LabelProvider's default, which is null.
   */
  public Image getImage(Object element) {
    if (element instanceof ImageProvider) {
      return ((ImageProvider) element).getImage();
    }
    return super.getImage(element);
  }
}
