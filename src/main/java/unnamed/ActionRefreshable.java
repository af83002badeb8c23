package unnamed;

import org.eclipse.jface.action.IAction;

public interface ActionRefreshable extends IAction
{
	public void perform();
}
