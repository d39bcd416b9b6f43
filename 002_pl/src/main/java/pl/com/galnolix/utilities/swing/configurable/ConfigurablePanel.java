/*
 * Builds a two-column form of label and editor pairs from a ConfigurableObject's parameters and
 * writes edited values back to it. create clears the panel and the editor list, asks
 * getEditorForType for one editor per parameter, and lays the pairs out either in GridBagLayout
 * cells or in a compact SpringLayout grid. accept later walks the same editor list and calls
 * updateParam for each editor that reports a change. revert and setPrefSingleVeDim rebuild
 * everything from getParams, so edits not yet accepted are dropped.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefFile;
import pl.com.galnolix.configurable.ISingleParamDefNumber;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class ConfigurablePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Source of parameters on every rebuild and receiver of updateParam calls; the
	 * LayoutManager-only constructor leaves it null.
	 */
	private ConfigurableObject configurbleObject = null;
	/**
	 * Editors in the order they were added; cleared and refilled on each create, so editors read
	 * earlier through getList are no longer on screen after revert.
	 */
	private ArrayList<IVisualSingleParamDef> list = new ArrayList<IVisualSingleParamDef>();
	/**
	 * When non-null, set as both the maximum and preferred size of every editor during create;
	 * labels are not resized.
	 */
	private Dimension prefSingleVeDim = null;
	TIconedKeyButton btnAdditional = null;

	public Dimension getPrefSingleVeDim() {
		return prefSingleVeDim;
	}

	/**
	 * 
	 * @param pPrefSingleVeDim
	 *            = maksymalny i preferowany wymiar każdej grupy etykieta-edytor
	 */
	public void setPrefSingleVeDim(Dimension pPrefSingleVeDim) {
		prefSingleVeDim = pPrefSingleVeDim;
		// Rebuilding is what applies the new size, and it also discards edits not yet passed to
		// accept.
		revert();
	}

	/**
	 * Builds no editors and leaves configurbleObject null.
	 */
	public ConfigurablePanel(LayoutManager lm) {
		super(lm);
	}

	public ConfigurablePanel(ConfigurableObject configurbleObject) {
		this(configurbleObject, new SpringLayout(), null);
	}

	public ConfigurablePanel(ConfigurableObject configurbleObject,
			TIconedKeyButton btnAdditional) {
		this(configurbleObject, new SpringLayout(), btnAdditional);
	}

	public ConfigurablePanel(ConfigurableObject configurbleObject,
			LayoutManager2 layoutManager2, TIconedKeyButton btnAdditional) {
		super(layoutManager2);
		this.configurbleObject = configurbleObject;
		this.btnAdditional = btnAdditional;

		// Outer empty margin, then a titled frame with an empty title, then inner padding with no
		// bottom inset.
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(""),
						BorderFactory.createEmptyBorder(10, 10, 0, 10))));
		// Runs last because create reads configurbleObject and btnAdditional.
		create();
	}

	/**
	 * Returns true if at least one editor reported a change; unchanged editors cause no
	 * updateParam call, and an empty list returns false.
	 */
	public boolean accept() {

		boolean accepted = false;

		Iterator<IVisualSingleParamDef> iiter = list.iterator();
		while (iiter.hasNext()) {
			IVisualSingleParamDef vi = iiter.next();
			if (vi.isChange()) {
				configurbleObject.updateParam(vi.getEditParam());
				accepted = true;
			}
		}

		return accepted;
	}

	public void revert() {
		create();
	}

	private void create() {

		removeAll();
		list.clear();

		int liczba = 0;
		// Here liczba counts cells, two per parameter: cell n goes to column n % 2 and row n / 2.
		// For example, the second parameter's label is cell 2 at (0,1) and its editor is cell 3 at
		// (1,1). btnAdditional is placed only in the other branch.
		if (getLayout() instanceof GridBagLayout) {
			for (ISingleParamDef p : configurbleObject.getParams()) {
				// Dodawanie etykiety z opisem pola
				GridBagConstraints gbc1 = new GridBagConstraints();
				gbc1.insets = new Insets(5, 5, 5, 5);
				gbc1.gridx = (liczba % 2);
				gbc1.gridy = (liczba / 2);
				gbc1.fill = GridBagConstraints.BOTH;
				add(new JLabel(p.getDescription()), gbc1);
				liczba++;
				// Dodawanie komponentu służącego do wprowadzania danych z
				// uwzględnieniem jeszcze dodatkowych parametrów
				gbc1.gridx = (liczba % 2);
				gbc1.gridy = (liczba / 2);
				IVisualSingleParamDef vi = getEditorForType(p);
				JComponent comp = (JComponent) vi;
				if (prefSingleVeDim != null) {
					comp.setMaximumSize(prefSingleVeDim);
					comp.setPreferredSize(prefSingleVeDim);
				}
				add(comp, gbc1);
				list.add(vi);
				liczba++;
			}
		} else {
			// Here liczba counts rows, one per parameter, for makeCompactGrid.
			for (ISingleParamDef p : configurbleObject.getParams()) {
				// Dodawanie etykiety z opisem pola
				add(new JLabel(p.getDescription()));
				// Dodawanie komponentu służącego do wprowadzania danych z
				// uwzględnieniem jeszcze dodatkowych parametrów
				IVisualSingleParamDef vi = getEditorForType(p);
				JComponent comp = (JComponent) vi;
				if (prefSingleVeDim != null) {
					comp.setMaximumSize(prefSingleVeDim);
					comp.setPreferredSize(prefSingleVeDim);
				}
				add(comp);
				list.add(vi);

				liczba++;
			}

			// Dodawanie ewentualnego przycisku dodatkowego
			if (btnAdditional != null) {
				add(new JLabel(""));
				add(btnAdditional);
				liczba++;
			}

			// Rows equal liczba and columns are fixed at two; three parameters plus the button
			// give 8 components in 4 rows.
			TSpringUtilities.makeCompactGrid(this, liczba, // rows
					2, // cols
					5, 5, // initX, initY
					5, 5);// xPad, yPad
		}
		// Needed after removeAll and re-adding so Swing lays out and paints the new children.
		repaint();
		revalidate();
	}

	/**
	 * Chooses the editor class by parameter type, and for vt_String and vt_Integer also by the
	 * parameter's subinterface. An unlisted type throws IllegalArgumentException, which aborts
	 * create partway through.
	 */
	private IVisualSingleParamDef getEditorForType(ISingleParamDef p) {

		switch (p.getType()) {

		case vt_IndexedList:
			return new TVEIndexedList(p, true);

		case vt_String:
			if (p instanceof ISingleParamDefFile) {
				return new TVEStringFilePath((ISingleParamDefFile) p);
			} else {
				TVEString ret = new TVEString(p);
				ret.setEditable(p.isEditable());
				return ret;
			}

		case vt_StringList:
			return new TVEStringList(p);

		case vt_StringPassword:
			return new TVEStringPassword(p);

		case vt_Integer:
			if (p instanceof ISingleParamDefNumber) {
				return new TVENumber((ISingleParamDefNumber) p);
			} else {
				return new TVEInteger(p);
			}
		default:
			throw new IllegalArgumentException(
					"Nieobsługiwany typ parametru " + p.getType().name());
		}
	}

	/**
	 * getParams is called on every create; updateParam receives the edited parameter of each
	 * changed editor during accept.
	 */
	public interface ConfigurableObject {

		public ISingleParamDef[] getParams();

		public void updateParam(ISingleParamDef param);
	}

	/**
	 * Applies the flag to the direct children (labels, editors and any additional button) as well
	 * as to the panel itself.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		Component[] comps = getComponents();
		for (Component c : comps) {
			c.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	/**
	 * Returns the live field, not a copy.
	 */
	public ArrayList<IVisualSingleParamDef> getList() {
		return list;
	}

}
