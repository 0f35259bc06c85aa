/*
 * A checked exception with no state beyond what Exception itself provides.
 */
package soltevan.etc.oneinstance;

public final class PortAlreadyInUseException extends Exception
{
  private static final long serialVersionUID = 1L;
}
