/*
 * Drag source listener that starts a drag only when the viewer has a selection. It supplies the
 * selected elements as the drag data when IntIdFormat supports the requested transfer type.
 */
package unnamed;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class ViewerDragListener extends DragSourceAdapter
{
  
  public ViewerDragListener(StructuredViewer viewer)
  {
    this.viewer = viewer;
  }
  
  public void dragFinished(DragSourceEvent event)
  {
    if(!event.doit)
      return;
  }
  
  public void dragSetData(DragSourceEvent event)
  {
    IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
    Object selectedObjects[] = selection.toList().toArray(new Object[selection.size()]);
    // For any other transfer type, event.data is left unset.
    if(IntIdFormat.getInstance().isSupportedType(event.dataType))
      event.data = selectedObjects;
  }

  public void dragStart(DragSourceEvent event)
  {
    // Cancels the drag whenever nothing is selected.
    event.doit = !viewer.getSelection().isEmpty();
  }

  private StructuredViewer viewer;
}
