/*
 * A JFace action that also exposes a separate perform() call.
 */
package unnamed;

import org.eclipse.jface.action.IAction;

public interface RunnableAction extends IAction
{
	public void perform();
}
