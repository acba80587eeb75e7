/*
 * Timer task that, when fired, calls SplashCanvas.showMenu for the splash canvas it holds.
 */
import java.util.TimerTask;

final class SplashTimeoutTask extends TimerTask {
	private final SplashCanvas owner;

	public final void run() {
		SplashCanvas.showMenu(owner);
	}

	SplashTimeoutTask(SplashCanvas owner) 
	{
		super();
		this.owner = owner;
	}
}
