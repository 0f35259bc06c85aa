package soltevan.etc.oneinstance;

import java.io.File;

/**
 * Implementations receive the launch data of any later instance and return true once they have
 * handled it.
 */
public interface OneInstanceListener
{
  /**
   * Called when another instance of the application is started.
   * 
   * @param file The file passed to the other instance
   * @param args The arguments that were passed to the other instance
   * @return whether the event was handled
   */
  boolean newInstanceCreated(File file, String[] args);
}
