/**
 * Runnable used by the select-key path to run MainMenu.capturePhoto for its menu.
 */
final class KeyCaptureTask implements Runnable
{
	private final MainMenu owner;
	
	KeyCaptureTask( MainMenu owner )
	{
		this.owner = owner;
	}
	public final void run() 
	{
		MainMenu.capturePhoto(owner);
	}
}
