package unnamed;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Implementation of a label provider that can extract label-able
 * values from wrapper objects such as ValueNode objects.
 */
public class WrapperLabelProvider extends DelegatingLabelProvider {
  /**
   * Create label provider with specified delegate.
   *
   * @param delegate label provider to delegate to.
   */
  public WrapperLabelProvider (ILabelProvider delegate) {
    super (delegate);
  }

  /**
   * Return text for specified object, using the wrapped value
   * if the object is a ValueNode.
   *
   * @param object object to look up text of.
   * @return string representation of the object or null if not supported.
   */
  public String getText (Object object) {
    if (object instanceof ValueNode) {
      // Unwraps only one level. A ValueNode holding another ValueNode is passed on still wrapped.
      object = ((ValueNode) object).getValue();
    }
    return super.getText (object);
  }
}
