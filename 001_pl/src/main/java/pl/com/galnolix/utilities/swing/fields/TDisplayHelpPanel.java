/*
 * Builds a keyboard-help panel from a description source, with one row per entry showing a bold
 * shortcut, a dash and a plain description. The private constructor copies every shortcut and
 * description into two parallel arrays and sets up the fonts. It then calls create, which lays out
 * the labels in a three-column GridBagLayout. Callers obtain an instance through the static create
 * factory and embed the result of getPanel.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TDisplayHelpPanel {
	// interfejs klasy właściciela wyświetlanego panelu
	public interface HelpDescriptionSource {
		/**
		 * The count sets the number of rows, and the other two methods are queried with each index
		 * from 0 to count minus 1.
		 */
		int getDescriptionCount();

		String getShortcutName(int number);

		String getKeyDescription(int number);
	};

	private String[] locShortcutTab = null;
	private String[] locDescriptionTab = null;
	private Font locShortcutFont = null;
	private Font locDescriptionFont = null;
	private JPanel panHelp = null;

	/**
	 * Metoda fabrykująca obiekt klasy
	 */
	public static TDisplayHelpPanel create(HelpDescriptionSource descriptionSource) {
		TDisplayHelpPanel retValue = new TDisplayHelpPanel(descriptionSource);
		return retValue;
	}

	public JPanel getPanel() {
		return panHelp;
	}

	private void create() {
		final int pxLbTop = 2;
		final int pxLbLeft = 2;
		final int pxLbBottom = 2;
		final int pxLbRight = 2;

		JLabel comp;
		panHelp.setLayout(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();

		// For row i, three labels go into grid columns 0, 1 and 2. Their weightx is 0, so the
		// columns stay at their preferred widths and do not stretch.
		for (int i = 0; i < locShortcutTab.length; i++) {
			constr.fill = GridBagConstraints.NONE;
			constr.weightx = 0.0;
			constr.gridx = 0;
			constr.gridy = i;
			constr.gridheight = 1;
			constr.fill = GridBagConstraints.VERTICAL;
			// The shortcut column gets 3 extra pixels of left inset, and the description column
			// gets 5 extra on the right. This gives outer margins of 5 and 7 pixels.
			constr.insets = new Insets(pxLbTop, pxLbLeft + 3, pxLbBottom, pxLbRight);
			constr.anchor = GridBagConstraints.LINE_START;
			comp = new JLabel(locShortcutTab[i]);
			comp.setFont(locShortcutFont);
			panHelp.add(comp, constr);

			// Myślnik
			constr.fill = GridBagConstraints.NONE;
			constr.weightx = 0.0;
			constr.gridx = 1;
			constr.gridy = i;
			constr.gridheight = 1;
			constr.fill = GridBagConstraints.VERTICAL;
			constr.insets = new Insets(pxLbTop, pxLbLeft, pxLbBottom, pxLbRight);
			constr.anchor = GridBagConstraints.LINE_START;
			comp = new JLabel("-");
			comp.setFont(locShortcutFont);
			panHelp.add(comp, constr);

			// Opis akcji
			constr.fill = GridBagConstraints.NONE;
			constr.weightx = 0.0;
			constr.gridx = 2;
			constr.gridy = i;
			constr.gridheight = 1;
			constr.fill = GridBagConstraints.VERTICAL;
			constr.insets = new Insets(pxLbTop, pxLbLeft, pxLbBottom, pxLbRight + 5);
			constr.anchor = GridBagConstraints.LINE_START;
			comp = new JLabel(locDescriptionTab[i]);
			comp.setFont(locDescriptionFont);
			panHelp.add(comp, constr);
		}
	}

	private TDisplayHelpPanel(HelpDescriptionSource descriptionSource) {
		// getDescriptionCount is called again for each array and in the loop bound, so the source
		// must return the same count every time.
		locShortcutTab = new String[descriptionSource.getDescriptionCount()];
		locDescriptionTab = new String[descriptionSource.getDescriptionCount()];
		for (int i = 0; i < descriptionSource.getDescriptionCount(); i++) {
			// The strings are copied from the source, and the source must not return null for any
			// index.
			locShortcutTab[i] = new String(descriptionSource.getShortcutName(i));
			locDescriptionTab[i] = new String(descriptionSource.getKeyDescription(i));
		}
		panHelp = new JPanel();
		locShortcutFont = new Font("Dialog", Font.BOLD, 12);
		locDescriptionFont = new Font("Dialog", Font.PLAIN, 12);
		// create must run last because it reads the arrays, the fonts and panHelp set above.
		create();
	}
}
