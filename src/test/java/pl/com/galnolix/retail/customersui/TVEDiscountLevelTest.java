package pl.com.galnolix.retail.customersui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Font;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.customers.IDiscountLevelEditor;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TVEDiscountLevelTest {

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, Object result) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
				method.getReturnType() == boolean.class ? Boolean.FALSE
						: method.getReturnType() == int.class ? 1
						: method.getReturnType() == Font.class ? new Font("Dialog", Font.PLAIN, 12)
						: method.getReturnType().isInstance(result) ? result : null);
	}

	@Test
	void levelAboveNineRejectedLogsNoChange() throws Exception {
		TMonChangeSet changes = new TMonChangeSet();
		TVEDiscountLevel dialog = new TVEDiscountLevel(stub(IUiToolkit.class, null),
				stub(IDiscountLevelEditor.class, TNumbersFactory.createNumber(5)),
				stub(IVEDiscountLevelListConfig.class, null), changes, true);

		EventQueue.invokeAndWait(() -> {
			try {
				Method getEdLevel = TVEDiscountLevel.class.getDeclaredMethod("getEdLevel");
				getEdLevel.setAccessible(true);
				((JSpinner) getEdLevel.invoke(dialog)).setValue(12);
				Method accept = TVEDiscountLevel.class.getDeclaredMethod("accept");
				accept.setAccessible(true);
				accept.invoke(dialog);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		assertEquals(0, changes.getChanges().size(), "the rejected level was logged");
	}
}
