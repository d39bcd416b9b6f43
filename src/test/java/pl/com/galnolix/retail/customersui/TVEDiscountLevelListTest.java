package pl.com.galnolix.retail.customersui;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.retail.customers.IDiscountLevelEditor;
import pl.com.galnolix.retail.customers.IDiscountLevelListEditor;

class TVEDiscountLevelListTest {

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, Object result) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
				method.getReturnType() == boolean.class ? Boolean.valueOf(method.getName().equals("isModified"))
						: method.getReturnType() == int.class ? 1
						: method.getReturnType().isInstance(result) ? result : null);
	}

	@Test
	void editedLevelIsLoggedAsEdit() throws Exception {
		new TVECustomerFactory.TMonCustomerOperationTypes();
		List<Object> operations = new ArrayList<>();
		IMonitoring monitoring = (IMonitoring) Proxy.newProxyInstance(IMonitoring.class.getClassLoader(),
				new Class<?>[] {IMonitoring.class}, (proxy, method, args) -> {
					if (method.getName().equals("putEvent"))
						operations.add(args[3]);
					return null;
				});
		TVEDiscountLevelList list = new TVEDiscountLevelList(stub(IUiToolkit.class, null),
				stub(IDiscountLevelListEditor.class, stub(IDiscountLevelEditor.class, null)),
				stub(IVEDiscountLevelListConfig.class, null), true, monitoring);

		EventQueue.invokeAndWait(() -> {
			try {
				Field tbl = TVEDiscountLevelList.class.getDeclaredField("tbl");
				tbl.setAccessible(true);
				tbl.set(list, new JTable());
				Method edit = TVEDiscountLevelList.class.getDeclaredMethod("edit", int.class);
				edit.setAccessible(true);
				edit.invoke(list, 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		assertSame(TVECustomerFactory.TMonCustomerOperationTypes.discountLevelEdit, operations.get(0));
	}
}
