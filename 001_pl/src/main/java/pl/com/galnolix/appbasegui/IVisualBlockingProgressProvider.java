/*
 * Supplies a blocking progress dialog, given top text, a maximum value and whether to show a stop
 * button.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.progress.TUiBlockingListener;

public interface IVisualBlockingProgressProvider {

    TUiBlockingListener createBlockingProgressAnimDialog(String topText,
	    int maxValue, boolean showStopButton);
}
