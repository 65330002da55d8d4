package standins;

import java.security.Permission;

/**
 * Stands in for the end of the app's process: while installed, System.exit records its status
 * and throws a SecurityException instead of ending the JVM that runs the app.
 */
public class ExitTrap extends SecurityManager
{
	/** The status of the last System.exit, or null. */
	public static Integer status = null;

	private static SecurityManager previous;

	public static void install()
	{
		status = null;
		previous = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
	}

	public static void uninstall()
	{
		System.setSecurityManager(previous);
	}

	@Override
	public void checkExit(int exit_status)
	{
		status = exit_status;
		throw new SecurityException("System.exit(" + exit_status + ")");
	}

	/**
	 * Grants every permission, unlike SecurityManager, which asks the AccessController and can
	 * throw.
	 */
	@Override
	public void checkPermission(Permission permission)
	{
	}
}
