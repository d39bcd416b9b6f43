package pl.com.galnolix.utilities.swing.fields;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Font;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.IUiToolkit;

class TInfoPanelTest {

	private static TInfoPanel createPanel() {
		IUiToolkit toolkit = (IUiToolkit) Proxy.newProxyInstance(IUiToolkit.class.getClassLoader(),
				new Class<?>[] {IUiToolkit.class}, (proxy, method, args) ->
					method.getName().equals("createIconedKeyButtonWithScale") ? new TIconedKeyButton("", false) : null);
		return new TInfoPanel(toolkit, new Font("Dialog", Font.PLAIN, 12), "Test", 7);
	}

	@Test
	void buttonRemovedAndAddedAgainBeforeRefreshStays() throws Exception {
		TInfoPanel panel = createPanel();
		EventQueue.invokeAndWait(() -> panel.addButton("Karta", "Karta", null, null));
		EventQueue.invokeAndWait(() -> { });

		EventQueue.invokeAndWait(() -> {
			panel.removeButton("Karta");
			panel.addButton("Karta", "Karta 2", null, null);
		});
		EventQueue.invokeAndWait(() -> { });

		assertTrue(panel.containsButton("Karta"), "the button added again was dropped by the refresh");
	}

	@Test
	void buttonWithBlankNameDoesNotBreakLaterLookups() throws Exception {
		TInfoPanel panel = createPanel();
		EventQueue.invokeAndWait(() -> {
			panel.addButton(" ", "Bez nazwy", null, null);
			panel.addButton("Karta", "Karta", null, null);
		});

		assertTrue(panel.containsButton("Karta"));
	}
}
