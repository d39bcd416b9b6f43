package pl.com.galnolix.appbasegui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

class TVEColumnsEditorTest {

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, Object result) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
				method.getReturnType() == boolean.class ? Boolean.FALSE
						: method.getReturnType().isInstance(result) ? result : null);
	}

	@Test
	@Timeout(30)
	void columnMovedIntoEmptySelectionBecomesSortColumn() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in .ci/run)");
		ArrayList<TVEColumnsEditor.Column> available = new ArrayList<>(Arrays.asList(
				new TVEColumnsEditor.Column("Nazwa", 20, "Nazwa"), new TVEColumnsEditor.Column("Cena", 10, "Cena")));
		ArrayList<TVEColumnsEditor.Column> selected = new ArrayList<>();
		TVEColumnsEditor.SortBy sortBy = new TVEColumnsEditor.SortBy("Kod");
		IUiToolkit toolkit = (IUiToolkit) Proxy.newProxyInstance(IUiToolkit.class.getClassLoader(),
				new Class<?>[] {IUiToolkit.class}, (proxy, method, args) ->
					method.getReturnType() == TIconedKeyButton.class ? new TIconedKeyButton("", false) : null);
		TVEColumnsEditor editor = new TVEColumnsEditor(toolkit, "Kolumny", () -> available, () -> selected, sortBy,
				stub(TVEColumnsEditor.IColumnsEditorButtonDefinition.class, null));

		SwingUtilities.invokeAndWait(() -> {
			try {
				editor.create(stub(IVisualEditorContainer.class, new JPanel()));
				editor.all.setRowSelectionInterval(1, 1);
				Field tab1 = TVEColumnsEditor.class.getDeclaredField("tab1");
				Object table = tab1.get(editor);
				Field right = table.getClass().getDeclaredField("jedenPrawy");
				right.setAccessible(true);
				((TIconedKeyButton) right.get(table)).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		assertEquals("Cena", sortBy.getString());
	}
}
