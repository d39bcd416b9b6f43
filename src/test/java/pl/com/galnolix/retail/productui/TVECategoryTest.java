package pl.com.galnolix.retail.productui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryValueEditor;

class TVECategoryTest {

	@Test
	void nameTypedIntoEntryRowIsAnnouncedToTheTable() throws Exception {
		List<String> values = new ArrayList<>();
		String[] typed = new String[1];
		ICategoryValueEditor newValue = (ICategoryValueEditor) Proxy.newProxyInstance(ICategoryValueEditor.class.getClassLoader(),
				new Class<?>[] {ICategoryValueEditor.class}, (p, m, a) -> {
					if (m.getName().equals("setName")) {
						typed[0] = (String) a[0];
					} else if (m.getName().equals("acceptChanges")) {
						values.add(typed[0]);
					}
					return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		ICategoryEditor editor = (ICategoryEditor) Proxy.newProxyInstance(ICategoryEditor.class.getClassLoader(),
				new Class<?>[] {ICategoryEditor.class}, (p, m, a) -> m.getName().equals("getCategoryValueCount") ? values.size()
						: m.getName().equals("createNewItemEditor") ? newValue
						: m.getReturnType() == boolean.class ? Boolean.FALSE : null);
		IVECategoryListConfig config = (IVECategoryListConfig) Proxy.newProxyInstance(IVECategoryListConfig.class.getClassLoader(),
				new Class<?>[] {IVECategoryListConfig.class}, (p, m, a) -> null);
		TVECategory dialog = new TVECategory(null, editor, config);
		Constructor<?> c = Class.forName(TVECategory.class.getName() + "$TLocTableModel")
				.getDeclaredConstructor(TVECategory.class, ICategoryEditor.class);
		c.setAccessible(true);
		AbstractTableModel model = (AbstractTableModel) c.newInstance(dialog, editor);
		List<TableModelEvent> events = new ArrayList<>();
		model.addTableModelListener(events::add);

		model.setValueAt("Czerwony", 0, 0);

		assertEquals(List.of("Czerwony"), values);
		assertEquals(2, model.getRowCount());
		assertEquals(1, events.size(), "table model events after a new value");
		assertEquals(TableModelEvent.INSERT, events.get(0).getType());
	}
}
