package soltevan.calculator.math;

import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Runs a computation in the background, one at a time: a new computation cancels the one before it and starts
 * when that one has stopped. While it computes, its button reads "Cancel".
 */
public abstract class ComputeThread extends Thread
{
	/** The newest computation. */
	private static ComputeThread lastThread = null;
	
	/** Whether new computations are run. */
	private static boolean enabled = true;
	
	/** The component that shows the wait cursor while computing. */
	private final JComponent component;
	
	/** The button that reads "Cancel" while computing. */
	private final JButton button;
	
	/** The text of the button when not computing. */
	private final String buttonText;
	
	/** The computation this one waits for. */
	private ComputeThread previous = null;
	
	/** Whether this computation was cancelled. */
	private volatile boolean cancelled = false;
	
	/**
	 * Constructor.
	 * @param component The component that shows the wait cursor while computing.
	 * @param button The button that reads "Cancel" while computing.
	 * @param buttonText The text of the button when not computing.
	 */
	public ComputeThread(JComponent component, JButton button, String buttonText)
	{
		this.component = component;
		this.button = button;
		this.buttonText = buttonText;
	}
	
	/**
	 * The computation.
	 */
	protected abstract void compute();
	
	/**
	 * Runs the computation in place of the one running or waiting.
	 * @param thread The computation.
	 */
	public static synchronized void addNewThread(ComputeThread thread)
	{
		// While disabled the computation is dropped, not kept for later.
		if (!enabled)
		{
			return;
		}
		// The old computation is flagged before the new one joins it, so the new one waits only
		// until the old one notices.
		stopLast();
		// Each computation joins only the one added before it, and that one joined its own
		// predecessor first. So computations run in the order they were added, never two at once.
		thread.previous = lastThread;
		lastThread = thread;
		thread.start();
	}
	
	/**
	 * Cancels the computation running or waiting, and the new ones until computations are enabled again.
	 */
	public static synchronized void cancel()
	{
		enabled = false;
		stopLast();
	}
	
	/**
	 * Stops the computation running or waiting.
	 */
	private static void stopLast()
	{
		if (lastThread != null)
		{
			lastThread.cancelled = true;
		}
		// This also stops a factorial running in any thread, not only in a ComputeThread.
		BigMath.cancel();
	}
	
	public static synchronized boolean isEnabled()
	{
		return enabled;
	}
	
	public static synchronized void setEnabled(boolean value)
	{
		enabled = value;
	}
	
	/**
	 * Throws a {@link CancelException} when called in a computation that was cancelled.
	 */
	static void checkCancelled()
	{
		Thread thread = Thread.currentThread();
		// Only the calling thread is checked, so a call outside a ComputeThread never throws.
		if (thread instanceof ComputeThread && ((ComputeThread) thread).cancelled)
		{
			throw new CancelException();
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			if (this.previous != null)
			{
				this.previous.join();
				// Dropping the reference lets the finished thread be collected; otherwise each
				// thread would keep the whole chain before it.
				this.previous = null;
			}
		}
		catch (InterruptedException e)
		{
			return;
		}
		// A computation cancelled while it waited never starts and leaves the button and cursor
		// alone.
		if (this.cancelled)
		{
			return;
		}
		this.button.setText("Cancel");
		this.component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			compute();
		}
		catch (CancelException e)
		{
			// stopped
		}
		finally
		{
			// Runs on any exception, so the cursor and button text are always restored.
			this.component.setCursor(null);
			this.button.setText(this.buttonText);
		}
	}
}
