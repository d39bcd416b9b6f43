package pl.com.galnolix.utilities.swing.configurable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefFile;
import pl.com.galnolix.configurable.ISingleParamDefNumber;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Panel graficzny zawierajacy komponenty pozwalajace edytowac parametry
 * obiektow typu ConfigurablePanel.ConfigurableObject.<br>
 * Panel graficzny uklada hierarchicznie wsyzstkie parametry obiektu 
 * konfigurowalnego.
 *
 */
public class ConfigurablePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Interfejs danych uzytkownika, ktore to obsluguje panel konfiguracji
	 */
	public interface ConfigurableObject {
		/**
		 * @return array z parametrami obiektu
		 */
		ISingleParamDef[] getParams();

		/**
		 * metoda zapisu zmienionego parametru przez graficzne edytory parametrow
		 */
		void updateParam(ISingleParamDef ceditParam);
	}

	// obsugiwany obiekt konfiguracji
	private ConfigurableObject configurbleObject = null;

	// wektor z edytorarmi parametrow
	private ArrayList<IVisualSingleParamDef> list = new ArrayList<IVisualSingleParamDef>();

	private Dimension prefSingleVeDim = null;
	
	/**
	 * Podaje preferowane wymiary komponentów wartości parametrów ustawione przez
	 * metodę setPrefSingleVeDim().
	 * @return Preferowane wymiary komponentów parametrów lub <code>null</code> jeśli nie ustawiono.
	 */
	public Dimension getPrefSingleVeDim() {
		return prefSingleVeDim;
	}
	
	/**
	 * Ustawia preferowane wymiary komponentów wartości parametrów i odtwarza panel.
	 * Odpowiednikiem użycia tej metody jest wywołanie {@link JComponent#setPreferredSize(Dimension)}
	 * lub {@link Component#setSize(Dimension)} dla każdego z komponentów wartości. Dzięki
	 * zastosowanej tej metodzie nie ma potrzeby oddzielnie dla każdego komponentu modyfikowania
	 * jego wymiarów. 
	 * @param dim Preferowane wymiary komponentów parametrów
	 */
	public void setPrefSingleVeDim(Dimension dim) {
		this.prefSingleVeDim = dim;
		// Editors are rebuilt from the object's current values, so any edits not yet accepted are
		// discarded when the size changes.
		revert();
	}
	
	public ConfigurablePanel(ConfigurableObject obj) {
		this(obj, new SpringLayout());
	}
	
	public ConfigurablePanel(ConfigurableObject obj, LayoutManager2 manager) {
		super(manager);
		this.configurbleObject = obj;
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), 
				                                          BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), 
                                                                                             BorderFactory.createEmptyBorder(10, 10, 0, 10))));
		// The layout is passed into super before create runs, because create checks which layout
		// manager is set to choose between grid-bag and spring placement.
		create();
	}

	/**
	 * Metoda pozwalajaca zaakceptowac zmiany na panelu graficznym. Po zaakceptowaniu zmian na panelu
	 * odpowednie parametry sa zapisywane w obiekcie konfigurowlnym
	 * 
	 * @return wartosc <code>true</code> gdy to dana zopstala zmieniana.
	 */
	public boolean accept() {
		boolean change = false;

		// Only editors that report a change are written back, one updateParam call each. The
		// result is false when nothing changed, including when there are no parameters.
		for (IVisualSingleParamDef f : list)
			if (f.isChange()) {
				ISingleParamDef param = f.getEditParam();
				configurbleObject.updateParam(param);
				change = true;
			}

		return change;
	}

	/**
	 * Odczytuje na nowo wartosci parametrow z obiektu danych uzytkownika.
	 * Dane z widoku graficznego sa tracone na rzecz tych z obiektu danych
	 * uzytkownika. 
	 */
	public void revert() {
		create();
	}

	/**
	 * Both the components and the editor list are cleared first, so accept only ever sees editors
	 * from the latest rebuild.
	 */
	private void create() {
		this.removeAll();
		this.list.clear();

		int index = 0;
		if (this.getLayout() instanceof GridBagLayout) {
			for (ISingleParamDef param : configurbleObject.getParams()) {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(5,5,5,5);
				// Label and editor share one running index over two columns. For example,
				// parameter 0 puts its label at (0,0) and its editor at (1,0), and parameter 1
				// uses row 1.
				gbc.gridx = index % 2;
				gbc.gridy = index / 2;
				gbc.fill = GridBagConstraints.BOTH;
				this.add(new JLabel(param.getDescription()), gbc);
				index++;
				
				gbc.gridx = index % 2;
				gbc.gridy = index / 2;
				
				IVisualSingleParamDef editor = getEditorForType(param);
				// The cast assumes every editor returned by getEditorForType is also a JComponent.
				JComponent jsEditor = ((JComponent) editor);
				if(prefSingleVeDim != null) {
					jsEditor.setMaximumSize(prefSingleVeDim);
					jsEditor.setPreferredSize(prefSingleVeDim);
				}
				this.add(jsEditor, gbc);
				list.add(editor);
				index++;
			}
		}
		else {
			for (ISingleParamDef param : configurbleObject.getParams()) {
				this.add(new JLabel(param.getDescription()));
				
				IVisualSingleParamDef editor = getEditorForType(param);
				JComponent jsEditor = ((JComponent) editor);
				if(prefSingleVeDim != null) {
					jsEditor.setMaximumSize(prefSingleVeDim);
					jsEditor.setPreferredSize(prefSingleVeDim);
				}
				this.add(jsEditor);
				list.add(editor);
				index++;
			}
			// Here index counts parameters, so the grid has index rows, each with a label and an
			// editor.
			TSpringUtilities.makeCompactGrid(this, 
					index, 2, 
					5, 5, //x,y
					5, 5);//x,y
		}
		
		repaint();
		revalidate();
	}

	// Wybiera edytor dla parametru.
	private IVisualSingleParamDef getEditorForType(ISingleParamDef param) {
		switch (param.getType()) {
		case vt_IndexedList: {
			TVEIndexedList veIndList = new TVEIndexedList(param, true);
			return veIndList;
		}
		case vt_StringList: {
			TVEStringList veStrList = new TVEStringList(param);
			return veStrList;
		}
		case vt_Integer: {
			// A numeric parameter gets TVENumber only when it implements ISingleParamDefNumber;
			// otherwise it falls back to the plain integer editor.
			if (param instanceof ISingleParamDefNumber) {
				return new TVENumber((ISingleParamDefNumber) param);
			}
			else {
				TVEInteger veInt = new TVEInteger(param);
				return veInt;
			}
		}
		case vt_String: {
			if (param instanceof ISingleParamDefFile) {
				TVEStringFilePath veFile = new TVEStringFilePath( (ISingleParamDefFile)param );
				return veFile;
			}
			else {
				TVEString veStr = new TVEString(param);
				return veStr;
			}
		}
		// Any other parameter type stops the whole panel build with an exception.
		default: 
			throw new IllegalArgumentException("Nieobsługiwany typ parametru " + param.getType().name());
		}
	}	

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Child components are enabled or disabled first, because disabling only the panel would
		// leave its editors still editable.
		Component[] comps = this.getComponents();
		for(Component c : comps)
			c.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
