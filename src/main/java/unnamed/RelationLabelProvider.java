package unnamed;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Relations are labelled by getLabel(). Everything else goes to the wrapped provider.
 */
public class RelationLabelProvider extends DelegatingLabelProvider {
	public RelationLabelProvider(ILabelProvider delegate) {
		super(delegate);
	}

	public String getText(Object element) {
		if (element instanceof Relation) {
			return ((Relation) element).getLabel();
		}
		return super.getText(element);
	}
}
