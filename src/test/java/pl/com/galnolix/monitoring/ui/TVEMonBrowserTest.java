package pl.com.galnolix.monitoring.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.monitoring.IMonDataSourceRW;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonFilter;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonTranslatorSpoof;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

class TVEMonBrowserTest {

	private final List<String> messages = new ArrayList<>();
	private IMonFilter lastFilter;

	/** Opens the browser over the given operations, runs the step on it and presses Filter, all on the event thread. */
	private void openAndFilter(IMonTypeDef[] operations, Consumer<TVEMonBrowser> step) throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in .ci/run)");
		TFactoryMonitoring.translator = new TMonTranslatorSpoof();
		IUiToolkit toolkit = (IUiToolkit) Proxy.newProxyInstance(IUiToolkit.class.getClassLoader(),
				new Class<?>[] {IUiToolkit.class}, (proxy, method, args) -> {
					if (method.getName().equals("showInfoMessage"))
						messages.add((String) args[0]);
					return method.getReturnType() == TIconedKeyButton.class ? new TIconedKeyButton("", false) : null;
				});
		IMonDataSourceRW dataSource = (IMonDataSourceRW) Proxy.newProxyInstance(IMonDataSourceRW.class.getClassLoader(),
				new Class<?>[] {IMonDataSourceRW.class}, (proxy, method, args) -> {
					if (method.getName().equals("getTypeDefs"))
						return args[0] == IMonTypeDef.EType.OperationType ? operations : new IMonTypeDef[0];
					if (method.getName().equals("getRecords"))
						lastFilter = (IMonFilter) args[0];
					return method.getName().equals("getRecords") ? new IMonEvent[0] : null;
				});
		JPanel content = new JPanel();
		IVisualEditorContainer container = (IVisualEditorContainer) Proxy.newProxyInstance(
				IVisualEditorContainer.class.getClassLoader(), new Class<?>[] {IVisualEditorContainer.class},
				(proxy, method, args) -> method.getName().equals("getContentPane") ? content : null);

		EventQueue.invokeAndWait(() -> {
			try {
				TVEMonBrowser browser = new TVEMonBrowser(dataSource, toolkit, null, () -> null);
				browser.create(container);
				step.accept(browser);
				Method onFilter = TVEMonBrowser.class.getDeclaredMethod("onFilter");
				onFilter.setAccessible(true);
				onFilter.invoke(browser);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static IMonTypeDef operation(String name) {
		return (IMonTypeDef) Proxy.newProxyInstance(IMonTypeDef.class.getClassLoader(), new Class<?>[] {IMonTypeDef.class},
				(proxy, method, args) -> method.getName().equals("toString") ? name
						: method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? name.hashCode() : null);
	}

	@Test
	void filterPressedRightAfterOpeningIsNotRefused() throws Exception {
		openAndFilter(new IMonTypeDef[0], browser -> { });

		assertEquals(List.of(), messages, "the filter was refused");
	}

	@Test
	void allOperationsOfAChosenCategoryKeepToThatCategory() throws Exception {
		// with the plain translator each operation is its own category
		IMonTypeDef sale = operation("sprzedaz");
		openAndFilter(new IMonTypeDef[] {sale, operation("zwrot")}, browser -> {
			try {
				Field categories = TVEMonBrowser.class.getDeclaredField("jlOperationCats");
				categories.setAccessible(true);
				((JList<?>) categories.get(browser)).setSelectedIndex(1);
				Field operations = TVEMonBrowser.class.getDeclaredField("jlOperations");
				operations.setAccessible(true);
				((JList<?>) operations.get(browser)).setSelectedIndex(0);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});

		assertArrayEquals(new IMonTypeDef[] {sale}, lastFilter.getOperationTypes());
	}
}
