/*
 * Runs a subclass's execute() through start(), which marks the task running only for that call.
 * isValid() reports that flag unless a canceller is set, and checkCancelled() turns invalid into
 * InterruptedException.
 */
package unnamed;

public abstract class CancellableTask implements Validatable
{
	private boolean running;
	private Validatable canceller;

	public void start()
		throws Exception
	{
		running=true;
		try
		{
			execute();
		}
		finally
		{
			running=false;
		}
	}

	public abstract void execute()
		throws Exception;

	public boolean isValid()
	{
		if(canceller!=null)
			return canceller.isValid();
		else
			return running;
	}

	public void setCanceller(Validatable canceller)
	{
		this.canceller=canceller;
	}

	public void checkCancelled()
		throws InterruptedException
	{
		if(!isValid())
			throw new InterruptedException();
	}
}
