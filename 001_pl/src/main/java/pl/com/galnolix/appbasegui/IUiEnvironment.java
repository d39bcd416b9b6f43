/*
 * Environment that can be closed; closing may throw any exception.
 */
package pl.com.galnolix.appbasegui;

public interface IUiEnvironment {

	void close(boolean potential) throws Exception;
	
}
