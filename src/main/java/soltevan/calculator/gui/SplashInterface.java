package soltevan.calculator.gui;

/** a splash screen that shows the start progress */
public interface SplashInterface {
	/**
	 * Called with a text that names the current start step.
	 */
	void progress(String message);
}
