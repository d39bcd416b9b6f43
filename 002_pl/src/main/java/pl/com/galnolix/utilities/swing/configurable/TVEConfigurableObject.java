/*
 * Shows each parameter of a TConfigEditor as one row of a two-column grid, with a description
 * label on the left and an edit field chosen by the parameter type on the right, inside a border
 * titled with the editor's name. create() rebuilds both the components and the list of edit fields
 * from editor.getParams(), and readConfig() simply runs it again, so any edits not yet written are
 * dropped. writeConfig() collects getEditParam() from each field in list order and passes the
 * array to editor.writeConfig.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefFile;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Klasa wizualizuje obiekt konfigurowalny.
 * 
 */
public class TVEConfigurableObject extends JPanel {
	private static final long serialVersionUID = 1L;

	private TConfigEditor editor = null;

	/**
	 * Holds the edit fields in the same order as their parameters were added in create(), which is
	 * the order writeConfig() sends back to the editor.
	 */
	private ArrayList<IVisualSingleParamDef> list = new ArrayList<IVisualSingleParamDef>();

	TVEConfigurableObject(final TConfigEditor editor) {
		super(new SpringLayout());

		this.editor = editor;

		this.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.black, 1, true), editor.getName()));

		// Must run after the editor is set, because create() reads its parameters.
		create();
	}

	public void readConfig() {
		this.create();
	}

	@SuppressWarnings("deprecation")
	public void writeConfig() throws Exception {
		ISingleParamDef[] params = new ISingleParamDef[list.size()];
		
		int i = 0;
		for(IVisualSingleParamDef element: list) {
			params[i++] = element.getEditParam();
		}
		
		editor.writeConfig(params);
	}

	private void create() {
		// Clearing both the components and the field list keeps repeated readConfig() calls from
		// piling up rows or sending stale fields to writeConfig().
		this.removeAll();
		this.list.clear();

		int count = 0;

		for (ISingleParamDef param : editor.getParams()) {
			this.add(new JLabel(param.getDescription()));
	
			switch (param.getType()) {
			case vt_IndexedList: {
				// Passing false makes the combo write back the selected item's text rather than
				// its index.
				TVEIndexedList field = new TVEIndexedList(param, false);
				this.add(field); this.list.add(field);

				break;
			}
			case vt_StringList: {
				TVEStringList field = new TVEStringList(param);
				this.add(field); this.list.add(field);

				break;
			}

			case vt_StringPassword: {
				TVEStringPassword field = new TVEStringPassword(param);
				this.add(field); this.list.add(field);

				break;
			}

			case vt_Integer: {
				TVEInteger field = new TVEInteger(param);
				this.add(field); this.list.add(field);

				break;
			}

			case vt_String: {
				// A string parameter that also implements ISingleParamDefFile gets a text field
				// with a file or directory chooser button.
				if (param instanceof ISingleParamDefFile) {
					TVEStringFilePath field = new TVEStringFilePath((ISingleParamDefFile) param);
					this.add(field); this.list.add(field);
				} else {
					TVEString field = new TVEString(param);
					this.add(field); this.list.add(field);
				}
				break;
			}

			// Any other type stops the build with an IllegalArgumentException.
			default:
				throw new IllegalArgumentException("Nieobsługiwany typ parametru "
								+ param.getType().name());
			}

			++count;
		}

		// Each parameter adds two components, a label and a field, so count rows by 2 columns fits
		// them all; for example, 3 parameters give 6 components in a 3x2 grid.
		TSpringUtilities.makeCompactGrid(this, count, 2, 5, 5, 5, 5);

		// Needed after removeAll() so Swing lays out and redraws the new children.
		this.repaint();
		this.revalidate();
	}
}
