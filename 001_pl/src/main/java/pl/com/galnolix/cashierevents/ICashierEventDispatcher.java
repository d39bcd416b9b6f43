/*
 * A cashier event listener that can also register other listeners through addListener.
 */
package pl.com.galnolix.cashierevents;

public interface ICashierEventDispatcher extends ICashierEventListener {

	void addListener(ICashierEventListener listener);
}
