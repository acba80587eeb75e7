/**
 * Runnable that runs MainMenu.capturePhoto for the menu it holds, on whatever thread starts it.
 */
final class CaptureTask implements Runnable
{
	private final MainMenu owner;
	
	CaptureTask( MainMenu owner )
	{
		this.owner = owner;
	}
	public final void run() 
	{
		MainMenu.capturePhoto(owner);
	}
}
