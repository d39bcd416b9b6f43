/*
 * Modal font picker: showDialog builds the dialog, blocks in setVisible until it is closed, and
 * returns the chosen Font. Two AWT lists give the family and size, and two checkboxes give bold
 * and italic. Every change runs previewFont, which restyles the preview label and also stores the
 * result fields. OK stores the final choice once more and Cancel clears the results to null, 0 and
 * false. Closing the window any other way keeps whatever the last preview stored.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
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
 * Dialog wyboru czcionki
 *
 */
public class TFontChooser extends JDialog {
	private static final long serialVersionUID = 1L;
	private Font resultFont;
	private String resultName;
	private int resultSize;
	private boolean isBold;
	private boolean isItalic;
	/**
	 * Preview sample text, read from the package message bundle.
	 */
	private String displayText = Messages.getInstance().getString("TFontChooser.Display_tekst");
	private String[] fontList;
	private List fontNameChoice;
	private List fontSizeChoice;
	private Checkbox bold;
	private Checkbox italic;
	/**
	 * Sizes offered; previewFont and the initial-font match parse them as integers.
	 */
	private final String[] fontSizes = {"6", "7", "8", "10", "11", "12", "14", "16", "18", "20", "24", "30",
			"36", "40", "48", "60", "72", "120", "200"};

	private JLabel previewArea;

	private TFontChooser(Frame parent, String title, Font font) {
		super(parent, title, true);
		this.create(font);
		// Centred on the parent after create has packed the dialog, so its final size is known.
		setLocationRelativeTo(parent);
	}

	private TFontChooser(Dialog parent, String title, Font font) {
		super(parent, title, true);
		this.create(font);
		setLocationRelativeTo(parent);
	}

	private void create(Font font) {
		// get content pane, which is usually the
		// invisible top-level JPanel
		Container c = getContentPane();

		Panel p1 = new Panel();
		p1.setLayout(new FlowLayout());
		this.fontNameChoice = new List(8);
		p1.add(this.fontNameChoice);
		this.fontList = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames();
		for (int i = 0; i < this.fontList.length; i++) {
			this.fontNameChoice.add(this.fontList[i]);
		}
		// Defaults are the first family in the system list and size index 3, which is "10".
		this.fontNameChoice.select(0);
		this.fontSizeChoice = new List(8);
		p1.add(this.fontSizeChoice);
		for (int i = 0; i < this.fontSizes.length; i++) {
			this.fontSizeChoice.add(this.fontSizes[i]);
		}
		this.fontSizeChoice.select(3);
		c.add(p1, BorderLayout.NORTH);

		Panel p2 = new Panel();
		// p2 goes into p1, so the checkboxes sit in the top row beside the two lists.
		p1.add(p2);
		p2.setLayout(new GridLayout(0,1));

		p2.add(this.bold = new Checkbox(Messages.getInstance().getString("TFontChooser.Pogrubiony"), false));
		p2.add(this.italic = new Checkbox(Messages.getInstance().getString("TFontChooser.Pochylony"), false));
		TItemListener itl = new TItemListener();
		this.bold.addItemListener(itl);
		this.italic.addItemListener(itl);
		this.fontNameChoice.addItemListener(itl);
		this.fontSizeChoice.addItemListener(itl);
		this.previewArea = new JLabel(this.displayText, SwingConstants.CENTER);
		this.previewArea.setPreferredSize(new Dimension(200, 50));
		this.previewArea.setBorder(BorderFactory.createEtchedBorder());
		c.add(this.previewArea, BorderLayout.CENTER);
		Panel p3 = new Panel();
		JButton bOk = new JButton(Messages.getInstance().getString("TFontChooser.OK"));
		p3.add(bOk);
		bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Called again to capture the selection at the moment OK is pressed.
				TFontChooser.this.previewFont();
				TFontChooser.this.dispose();
				TFontChooser.this.setVisible(false);
			}
		});
		JButton bCan = new JButton(Messages.getInstance().getString("TFontChooser.Anuluj"));
		p3.add(bCan);
		bCan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TFontChooser.this.resultFont = null;
				TFontChooser.this.resultName = null;
				TFontChooser.this.resultSize = 0;
				TFontChooser.this.isBold = false;
				TFontChooser.this.isItalic = false;
				TFontChooser.this.dispose();
				TFontChooser.this.setVisible(false);
			}
		});
		// Preselects from the given font. The family is matched case-insensitively, and the size
		// only if it appears exactly in fontSizes, so a 13-point font keeps the default 10. Bold
		// and italic states are copied as they are.
		if (font != null){
			for (int i = 0; i < this.fontList.length; i++) {
			   if (this.fontList[i].equalsIgnoreCase(font.getFamily())){
				   this.fontNameChoice.select(i);
				   break;
			   }
			}

			for (int i = 0; i < this.fontSizes.length; i++) {
				if (Integer.valueOf(this.fontSizes[i]).intValue() == font.getSize()){
					this.fontSizeChoice.select(i);
					break;
				}
			}

			this.bold.setState(font.isBold());
			this.italic.setState(font.isItalic());


		}
		c.add(p3, BorderLayout.SOUTH);
		// Runs once so the preview and results match the initial selection even if the user
		// changes nothing.
		previewFont();
		pack();
	}


	private void previewFont() {
		this.resultName = this.fontNameChoice.getSelectedItem();
		this.resultSize = Integer.parseInt(this.fontSizeChoice.getSelectedItem());
		this.isBold = this.bold.getState();
		this.isItalic = this.italic.getState();
		int _attr = 0;
		// Style flags are combined by bitwise OR, so bold plus italic gives Font.BOLD |
		// Font.ITALIC.
		if (this.isBold) {_attr = Font.BOLD;}
		if (this.isItalic) {_attr |= Font.ITALIC;}
		this.resultFont = new Font(this.resultName, _attr, this.resultSize);
		this.previewArea.setFont(this.resultFont);
	}

	/**
	 * Zwraca nazwê czcionki lub null, je¶li nie wybrano ¿adnej czcionki
	 *
	 * @return Nazwa czcionki
	 */
	public String getSelectedName() {
		return this.resultName;
	}

	/**
	 * Zwraca rozmiar czcionki lub 0, je¶li nie wybrano ¿adnej czcionki
	 *
	 * @return Rozmiar czcionki
	 */
	public int getSelectedSize() {
		return this.resultSize;
	}

	/**
	 * Zwraca wybran± czcionkê lub null, je¿eli u¿ytkownik anulowa³ wybór
	 *
	 * @return Czcionka
	 */
	public Font getSelectedFont() {
		return this.resultFont;
	}


	/**
	 * Pokazuje dialog do wyboru czcionki
	 *
	 * @param mf Ramka nadrzêdna
	 * @param title Tytu³ okna
	 * @param f Czcionka domy¶lna
	 * @return Czcionka lub null, je¶li u¿ytkownik anulowa³ wybór
	 */
	public static Font showDialog(Frame mf, String title, Font f){
		TFontChooser ui = new TFontChooser(mf, title, f);
		// Copies the parent's always-on-top setting.
		ui.setAlwaysOnTop(mf.isAlwaysOnTop());
		// Blocks here until the modal dialog closes; the dispose that follows does not clear the
		// result fields read next.
		ui.setVisible(true);
		ui.dispose();
		return ui.getSelectedFont();
	}

	/**
	 * Pokazuje dialog do wyboru czcionki
	 *
	 * @param d Dialog nadrzêdny
	 * @param title Tytu³ okna
	 * @param f Czcionka domy¶lna
	 * @return Czcionka lub null, je¶li u¿ytkownik anulowa³ wybór
	 */
	public static Font showDialog(Dialog d, String title, Font f){
		TFontChooser ui = new TFontChooser(d, title, f);
		ui.setAlwaysOnTop(d.isAlwaysOnTop());
		ui.setVisible(true);
		ui.dispose();
		return ui.getSelectedFont();
	}

	private class TItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Any list selection or checkbox change refreshes both the preview and the results.
			TFontChooser.this.previewFont();
		}
	}
}
