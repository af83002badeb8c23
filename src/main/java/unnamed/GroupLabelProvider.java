/*
 * Label provider that shows a CategoryGroup by its name and hands every other element to the
 * inherited delegating getText.
 */
package unnamed;

import org.eclipse.jface.viewers.ILabelProvider;

public class GroupLabelProvider extends DelegatingLabelProvider
{
  
  public GroupLabelProvider(ILabelProvider delegate)
  {
    super(delegate);
  }
  
  public GroupLabelProvider()
  {
  }
  
  public String getText(Object element)
  {
    if(element instanceof CategoryGroup)
    {
      CategoryGroup group = (CategoryGroup)element;
      return group.getName();
    } else
    {
      return super.getText(element);
    }
  }
}
