package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Modal dialog choosing family, size and bold/italic; the result is read through the getters after
 * it closes.
 */
public class TFontChooser extends JDialog {
	private static final long serialVersionUID = 1L;

	// control variables
	private Font resultFont;
	private String resultName;
	private int resultSize;
	private boolean isBold;
	private boolean isItalic;

	// display constraints
	private String displayText = "Leż, dość późnych kłamstw, rąb fuzję, giń!"; // sample text shown in the preview area
	private String[] fontList;

	// Awt components needed inside action or item listener
	private List fontNameChoice;
	private List fontSizeChoice;
	private Checkbox bold, italic;
	/**
	 * Index 3 here is "12", which the default selection relies on; inserting sizes before it
	 * changes the default.
	 */
	private final String[] fontSizes = {"8", "10", "11", "12", "14", "16", "18",
		"20", "24", "30", "36", "40", "48", "60", "72"};
	private JLabel previewArea;


	/**
	 * Construct a new dialog with the specified parent and default font.
	 */
	public TFontChooser(Frame parent, String title, Font aktualnaCzcionka) {
		super(parent, title, true); // modal

		// the menus
		Container contentPane = getContentPane();

		Panel menus = new Panel();
		menus.setLayout(new FlowLayout());

		// menu item -- font name
		fontNameChoice = new List(8);
		menus.add(fontNameChoice);

		// Index i in the name list matches fontList[i], which the starting-font search relies on.
		fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i0 = 0; i0 < fontList.length; i0++) {
			fontNameChoice.add(fontList[i0]);
		}

		// default is the first font on the list
		fontNameChoice.select(0);

		// menu item -- font size
		fontSizeChoice = new List(8);
		menus.add(fontSizeChoice);

		for (int i1 = 0; i1 < fontSizes.length; i1++) {
			fontSizeChoice.add(fontSizes[i1]);
		}

		// default is 12-point
		fontSizeChoice.select(3);

		contentPane.add(menus, BorderLayout.NORTH);


		// font style -- bold or italic
		Panel stylePanel = new Panel();
		menus.add(stylePanel);
		stylePanel.setLayout(new GridLayout(0, 1));
		stylePanel.add(bold = new Checkbox("Pogrubiony", false));
		stylePanel.add(italic = new Checkbox("Pochylony", false));

		TItemListener butListener = new TItemListener();
		bold.addItemListener(butListener);
		italic.addItemListener(butListener);

		fontNameChoice.addItemListener(butListener);

		fontSizeChoice.addItemListener(butListener);

		// preview display area
		previewArea = new JLabel(displayText, SwingConstants.CENTER);
		previewArea.setPreferredSize(new Dimension(200, 50));
		previewArea.setBorder(BorderFactory.createEtchedBorder());
		contentPane.add(previewArea, BorderLayout.CENTER);

		// two buttons at the bottom
		Panel buttons = new Panel();

		JButton ok = new JButton("OK");
		buttons.add(ok);
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// OK rebuilds the result from the current controls before closing.
				previewFont();
				dispose();
				setVisible(false);
			}
		});

		JButton cancel = new JButton("Anuluj");
		buttons.add(cancel);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Cancel clears all results, so showDialog returns null.
				resultFont = null;
				resultName = null;
				resultSize = 0;
				isBold = false;
				isItalic = false;
				dispose();
				setVisible(false);
			}
		});

		//Ustawienie czcionki startowej
		if ( aktualnaCzcionka != null) {
			// The family is matched ignoring case; with no match the first family stays selected.
			for ( int i = 0; i < fontList.length; i++) {
				if ( fontList[i].equalsIgnoreCase(aktualnaCzcionka.getFamily())) {
					fontNameChoice.select(i);
					break;
				}
			}

			for ( int i = 0; i < fontSizes.length; i++) {
				// Unboxed value comparison; a size not in fontSizes leaves 12 selected.
				if ( Integer.valueOf(fontSizes[i]) == aktualnaCzcionka.getSize()) {
					fontSizeChoice.select(i);
					break;
				}
			}

			bold.setState(aktualnaCzcionka.isBold());
			italic.setState(aktualnaCzcionka.isItalic());
		}
		contentPane.add(buttons, BorderLayout.SOUTH);

		// Fills the results as well, so they hold the starting font until OK or Anuluj changes
		// them.
		previewFont();

		this.pack();
		this.setLocationRelativeTo(parent);
	}

	/**
	 * Builds the selected font and shows it in the preview area.
	 */

	private void previewFont() {
		// retrieve current font name and size
		resultName = fontNameChoice.getSelectedItem();
		// Sizes come only from fontSizes, so the selected text always parses.
		resultSize = Integer.parseInt(fontSizeChoice.getSelectedItem());

		// decide bold and/or italic
		isBold = bold.getState();
		isItalic = italic.getState();
		// Bold and italic together give BOLD | ITALIC.
		int style = Font.PLAIN;
		if (isBold) {
			style = Font.BOLD;
		}
		if (isItalic) {
			style |= Font.ITALIC;
		}

		// set the font

		resultFont = new Font(resultName, style, resultSize);
		previewArea.setFont(resultFont);
	}

	// query current font name, size, and style,
	// then change current Font in previewArea

	private class TItemListener implements ItemListener{
		// when there is an item event, call preview

		@Override
		public void itemStateChanged(ItemEvent evt) {
			// Every change of name, size or style refreshes both the preview and the stored
			// results.
			previewFont();
		}
	}

	/**
	 * 3 get-methods to be used in the main program.
	 */

	public String getSelectedName() {
		return resultName;
	}

	public int getSelectedSize() {
		return resultSize;
	}

	public Font getSelectedFont() {
		return resultFont;
	}

	/**
	 * Shows a modal font chooser and returns the selected font,
	 * or null when the dialog was cancelled.
	 */

	static public Font showDialog(Frame f, String message, Font defaultFont) {
		TFontChooser fontDialog = new TFontChooser(f, message, defaultFont);

		// Blocks until the modal dialog is hidden.
		fontDialog.setVisible(true);
		fontDialog.dispose();

		return fontDialog.getSelectedFont();
	}
}
