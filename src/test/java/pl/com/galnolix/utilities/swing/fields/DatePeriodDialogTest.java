package pl.com.galnolix.utilities.swing.fields;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class DatePeriodDialogTest {

	/** Focus manager that shows which key dispatchers are registered. */
	private static class TFocusManager extends DefaultKeyboardFocusManager {
		boolean isRegistered(Object dispatcher) {
			return getKeyEventDispatchers() != null && getKeyEventDispatchers().contains(dispatcher);
		}
	}

	@Test
	@Timeout(30)
	void titleBarCloseRemovesKeyDispatcher() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in .ci/run)");
		KeyboardFocusManager previous = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		TFocusManager focusManager = new TFocusManager();
		KeyboardFocusManager.setCurrentKeyboardFocusManager(focusManager);
		DatePeriodDialog[] dialog = new DatePeriodDialog[1];
		try {
			EventQueue.invokeAndWait(() -> {
				dialog[0] = new DatePeriodDialog();
				dialog[0].setVisible(true);
			});
			EventQueue.invokeAndWait(() -> dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING)));

			assertFalse(focusManager.isRegistered(dialog[0]), "the closed dialog still takes the keys of every window");
		} finally {
			EventQueue.invokeAndWait(() -> dialog[0].dispose());
			KeyboardFocusManager.setCurrentKeyboardFocusManager(previous);
		}
	}
}
