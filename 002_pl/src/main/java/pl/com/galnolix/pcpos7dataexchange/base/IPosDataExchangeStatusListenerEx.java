/*
 * Adds to the decision provider a first-exchange flag setter and a titled blocking progress
 * listener.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.progress.BlockingProgressListener;

public interface IPosDataExchangeStatusListenerEx extends IPosDataExchangeDecisionProvider{
	void setFirstDataExchange(boolean value, boolean stop);

	BlockingProgressListener getBlockingListenerFirstRun(String title);
}
