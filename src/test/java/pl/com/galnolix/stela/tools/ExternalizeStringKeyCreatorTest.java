package pl.com.galnolix.stela.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Kreator kluczy (okno, pod Xvfb w CI): wybrany plik Java daje liste napisow w cudzyslowach i
 * klucze z nich zrobione.
 */
class ExternalizeStringKeyCreatorTest {

	@TempDir
	Path dir;

	@Test
	void quotedStringsOfJavaFileAndTheirKeys() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in .ci/run)");
		File source = dir.resolve("A.java").toFile();
		Files.writeString(source.toPath(), "class A {\n  String a = \"Zapisać zmiany?\", b = \"x\";\n"
				+ "  String c = \"Błąd: kod='1'!\";\n  int d = 0;\n}\n", Charset.defaultCharset());

		ExternalizeStringKeyCreator.main(new String[0]);
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && find(f, JFileChooser.class) != null)
				frame = f;
		Frame window = frame;
		List<String[]> rows = new ArrayList<>();
		FutureTask<Void> select = new FutureTask<>(() -> {
			JFileChooser chooser = find(window, JFileChooser.class);
			chooser.setSelectedFile(source);
			chooser.approveSelection();
			TableModel model = find(window, JTable.class).getModel();
			for (int r = 0; r < model.getRowCount(); r++)
				rows.add(new String[] {(String) model.getValueAt(r, 0), (String) model.getValueAt(r, 1)});
			window.dispose();
		}, null);
		SwingUtilities.invokeLater(select);
		select.get(30, TimeUnit.SECONDS);

		assertEquals(3, rows.size());
		assertEquals("Zapisać zmiany?", rows.get(0)[0]);
		assertEquals("Zapisac_zmianyQUESTIONMARK", rows.get(0)[1]);
		assertEquals("x", rows.get(1)[1]);
		assertEquals("BladDWUK_kodEQSINGLQ1SINGLQEXCLAMATION", rows.get(2)[1]);
	}

	private static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
