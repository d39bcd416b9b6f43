package pl.com.galnolix.monitoring.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.monitoring.IMonDataSourceRW;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

class TVEMonBrowserTest {

	@Test
	void filterPressedRightAfterOpeningIsNotRefused() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in .ci/run)");
		List<String> messages = new ArrayList<>();
		IUiToolkit toolkit = (IUiToolkit) Proxy.newProxyInstance(IUiToolkit.class.getClassLoader(),
				new Class<?>[] {IUiToolkit.class}, (proxy, method, args) -> {
					if (method.getName().equals("showInfoMessage"))
						messages.add((String) args[0]);
					return method.getReturnType() == TIconedKeyButton.class ? new TIconedKeyButton("", false) : null;
				});
		IMonDataSourceRW dataSource = (IMonDataSourceRW) Proxy.newProxyInstance(IMonDataSourceRW.class.getClassLoader(),
				new Class<?>[] {IMonDataSourceRW.class}, (proxy, method, args) ->
					method.getName().equals("getTypeDefs") ? new IMonTypeDef[0]
							: method.getName().equals("getRecords") ? new IMonEvent[0] : null);
		JPanel content = new JPanel();
		IVisualEditorContainer container = (IVisualEditorContainer) Proxy.newProxyInstance(
				IVisualEditorContainer.class.getClassLoader(), new Class<?>[] {IVisualEditorContainer.class},
				(proxy, method, args) -> method.getName().equals("getContentPane") ? content : null);

		EventQueue.invokeAndWait(() -> {
			try {
				TVEMonBrowser browser = new TVEMonBrowser(dataSource, toolkit, null, () -> null);
				browser.create(container);
				Method onFilter = TVEMonBrowser.class.getDeclaredMethod("onFilter");
				onFilter.setAccessible(true);
				onFilter.invoke(browser);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		assertEquals(List.of(), messages, "the filter was refused");
	}
}
