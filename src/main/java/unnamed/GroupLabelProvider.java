package unnamed;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Groups are labelled by their name. Everything else goes to the wrapped provider.
 */
public class GroupLabelProvider extends DelegatingLabelProvider
{
  
  public GroupLabelProvider(ILabelProvider ilabelprovider)
  {
    super(ilabelprovider);
  }
  
  public GroupLabelProvider()
  {
  }
  
  public String getText(Object obj)
  {
    if(obj instanceof CategoryGroup)
    {
      CategoryGroup group = (CategoryGroup)obj;
      return group.getName();
    } else
    {
      return super.getText(obj);
    }
  }
}
