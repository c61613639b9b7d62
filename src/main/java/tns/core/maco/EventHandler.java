package tns.core.maco;

/**
 * The life cycle that SessionManager drives on every handler of the IDU application: setArgs, then
 * registerHandlers, then initialize, before any handler runs.
 */
public interface EventHandler {
	public void setArgs(String argv[], Object attr[]);

	public void registerHandlers();

	public void unregisterHandlers();

	public void exceptionRecovery(String message);

	public void initialize();
}
