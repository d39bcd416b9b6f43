package pl.com.galnolix.retail.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

class TOperatorListEditorTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
			Object result = answer.apply(method.getName(), args);
			if (result == null && method.getReturnType() == boolean.class) {
				return Boolean.FALSE;
			}
			return result;
		});
	}

	private static IOperator operator(int id, String name, String roleKey) {
		UdrIdentifier udrId = TUdrIdFactory.createIdFactory().createFromInt(id);
		TAccessRole role = new TAccessRole(roleKey, roleKey);
		return proxy(IOperator.class, (m, a) -> m.equals("getId") ? udrId
				: m.equals("getName") ? name : m.equals("getRole") ? role : null);
	}

	@Test
	void secondCashierListKeepsOperatorsOfOtherRolesHidden() throws Exception {
		List<IOperator> operators = Arrays.asList(operator(1, "Anna", "KASJER"), operator(2, "Bogdan", "KIEROWNIK"),
				operator(3, "Celina", "ADMIN"));
		IOperatorBuffer buffer = proxy(IOperatorBuffer.class, (m, a) -> m.equals("getOperatorCount") ? operators.size()
				: m.equals("getOperator") ? operators.get((Integer) a[0]) : null);
		IOperatorTableView view = TOperatorsFactory.createOperatorTableView(buffer);
		IOperatorDataSource source = proxy(IOperatorDataSource.class, (m, a) -> {
			if (m.equals("getOperatorTable")) {
				return view;
			}
			if (m.equals("readOperatorById")) {
				for (IOperator o : operators) {
					if (o.getId().toString().equals(a[0].toString())) {
						return o;
					}
				}
			}
			return null;
		});
		IOperatorListEditor editor = TOperatorsFactory.createOperatorListEditor(source, null);

		editor.getCashierList("KASJER");
		IOperatorTableView managers = editor.getCashierList("KIEROWNIK");

		assertEquals(1, managers.getCount(), "operators shown for role KIEROWNIK");
		assertEquals("Bogdan", managers.getNameAt(0));
	}
}
