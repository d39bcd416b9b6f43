/*
 * Shows a modal dialog for choosing a pattern, either one of three fixed list kinds picked by
 * radio button or a user-typed pattern string. showModal wraps the panel in a JDialog owned by the
 * manager's dialog and loads the starting pattern into the controls through patternToControls. It
 * then blocks until OK, Cancel or closing the window hides the dialog, and returns
 * selectedPattern. isRefreshPending mutes the shared radio-button handler while controls are
 * filled from code. Cancel and close return the original pattern, even null; OK builds a new
 * pattern and parses the text for the user option.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.NoSuchElementException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;
import org.dyno.visual.swing.layouts.Trailing;

public class TCpConfigPatternPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JRadioButton jrbUser;
	private JTextArea jtaUser;
	private JScrollPane jScrollPane0;
	private JButton jbtnCancel;
	private JButton jBtnOk;
	private JRadioButton jrbCategories;
	private JRadioButton jrbGroupList;
	private ButtonGroup buttonGroup1;
	
	/**
	 * The pattern given to showModal, kept as passed (possibly null) so Cancel and window close
	 * can return it unchanged.
	 */
	private ICp2Pattern orgPattern = null;
	/**
	 * True only while patternToControls sets the controls; radioButtonsStateChanged does nothing
	 * then, so loading a pattern does not overwrite the text it has just written.
	 */
	private boolean isRefreshPending = false;
	/**
	 * Result read by showModal after the dialog is hidden; assigned by the OK handler, the Cancel
	 * handler or the window-closing listener.
	 */
	private ICp2Pattern selectedPattern = null;
	private JDialog dlg = null;
	/**
	 * Set in showModal; supplies the owner dialog, and OK uses it to report a pattern string that
	 * fails to parse.
	 */
	TCpConfigCardPanelsManager manager = null; 
	private JTextArea jtaInfo;
	private JScrollPane jScrollPane1;
	private JRadioButton jrbGastroSets;
	

	/** Creates new form TCpConfigPatternPanel */
	public TCpConfigPatternPanel() {
		initComponents();
	}

	/**
	 * The getters create components lazily, so every button exists before initButtonGroup1 groups
	 * them. The size set here is copied to the dialog by showModal.
	 */
	private void initComponents() {
		setLayout(new GroupLayout());
		add(getJrbCategories(), new Constraints(new Leading(24, 242, 8, 8), new Leading(54, 46, 46)));
		add(getJrbAssortsList(), new Constraints(new Leading(24, 242, 8, 8), new Leading(26, 46, 46)));
		add(getJrbGastroSets(), new Constraints(new Leading(24, 242, 12, 12), new Leading(84, 210, 262)));
		add(getJrbUser(), new Constraints(new Leading(24, 242, 12, 12), new Leading(114, 210, 262)));
		add(getJBtnOk(), new Constraints(new Leading(175, 69, 10, 10), new Trailing(12, 222, 220)));
		add(getJbtnCancel(), new Constraints(new Leading(250, 10, 10), new Trailing(12, 222, 220)));
		add(getJScrollPane0(), new Constraints(new Bilateral(12, 12, 22), new Leading(144, 65, 10, 10)));
		add(getJScrollPane1(), new Constraints(new Bilateral(12, 12, 22), new Bilateral(215, 44, 22)));
		initButtonGroup1();
		setSize(488, 577);
	}

	private JScrollPane getJScrollPane1() {
		if(jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getJtaInfo());
		}
		return jScrollPane1;
	}

	/**
	 * The help text is made to look like a label: italic, blue, read-only and with the panel's
	 * background and no border. It stays enabled, so the blue foreground is shown, and the
	 * disabled text colour is blue as well.
	 */
	private JTextArea getJtaInfo() {
		if (jtaInfo == null) {
			jtaInfo = new JTextArea();
			jtaInfo.setText(
					Messages.getInstance().getString("TCpConfigPatternPanel.Sposob_uzycia") +
					"PARAMLIST;CATEGORY=<id kategorii>\n" +
					"PARAMLIST;CATEGORYNAME=<nazwa kategorii>\n" +
					"ITEMLIST;GROUP=<id asortymentu>\n" +
					"ITEMLIST;GROUPNAME=<nazwa asortymentu>\n" +
					"ITEMLIST;CATPARAM=<id kategorii>/<id parametru>\n" +
					"ITEMLIST;CATPARAMNAME=<nazwa kategorii>/<nazwa parametru>\n" +
					"USERDEFINED;<warunek_1>;<warunek_2>;...;<warunek_n>\n\n" +
					Messages.getInstance().getString("TCpConfigPatternPanel.Przyklady") +
					"ITEMLIST;GROUP=1\n" +
					"ITEMLIST;GROUPNAME=Owoce\n" +
					"ITEMLIST;CATPARAM=1/3\n" +
					"ITEMLIST;CATPARAMNAME=Kolor/czerwony\n" +
					"PARAMLIST;CATEGORYNAME=Kolor");

			// Ustawienie wygalądu podobnego do etykiety
			Font font = jtaInfo.getFont();
			jtaInfo.setFont(new Font(font.getName(), Font.ITALIC, font.getSize()));
			jtaInfo.setDisabledTextColor(Color.BLUE);
			jtaInfo.setForeground(Color.BLUE);
			jtaInfo.setBackground(getBackground());
			jtaInfo.setBorder(BorderFactory.createEmptyBorder());
			jtaInfo.setEnabled(true);
			jtaInfo.setEditable(false);
		}
		return jtaInfo;
	}

	/**
	 * Grouping makes the four buttons mutually exclusive; jrbCategories is already selected by its
	 * getter, so the group starts with that selection.
	 */
	private void initButtonGroup1() {
		buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(getJrbUser());
		buttonGroup1.add(getJrbCategories());
		buttonGroup1.add(getJrbAssortsList());
		buttonGroup1.add(getJrbGastroSets());
		
	}

	private JRadioButton getJrbGastroSets() {
		if(jrbGastroSets == null) {
			jrbGastroSets = new JRadioButton();
			jrbGastroSets.setText(Messages.getInstance().getString("TCpConfigPatternPanel.Lista_zestawow_gastronomicznych")); //$NON-NLS-1$
			// All four buttons share radioButtonsStateChanged. A ChangeListener fires on any model
			// change (press, rollover, selection), so the handler reads the group's current
			// selection instead of the event.
			jrbGastroSets.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent evt) {
					radioButtonsStateChanged(evt);
				}
			});

		}
		return jrbGastroSets;
	}

	private JRadioButton getJrbAssortsList() {
		if(jrbGroupList == null) {
			jrbGroupList = new JRadioButton();
			jrbGroupList.setText(Messages.getInstance().getString("TCpConfigPatternPanel.Lista_asortymentow")); //$NON-NLS-1$
			jrbGroupList.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent evt) {
					radioButtonsStateChanged(evt);
				}
			});

		}
		return jrbGroupList;
	}

	private JRadioButton getJrbCategories() {
		if(jrbCategories == null) {
			jrbCategories = new JRadioButton();
			// Only the starting state; patternToControls selects the button matching the pattern
			// when the dialog opens.
			jrbCategories.setSelected(true);
			jrbCategories.setText(Messages.getInstance().getString("TCpConfigPatternPanel.Lista_kategorii")); //$NON-NLS-1$
			jrbCategories.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent evt) {
					radioButtonsStateChanged(evt);
				}
			});
		}
		return jrbCategories;
	}

	private JRadioButton getJrbUser() {
		if(jrbUser == null) {
			jrbUser = new JRadioButton();
			jrbUser.setText(Messages.getInstance().getString("TCpConfigPatternPanel.Uzytkownika")); //$NON-NLS-1$
			jrbUser.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent evt) {
					radioButtonsStateChanged(evt);
				}
			});
		}
		return jrbUser;
	}

	private JButton getJBtnOk() {
		if(jBtnOk == null) {
			jBtnOk = new JButton();
			jBtnOk.setText(Messages.getInstance().getString("TCpConfigPatternPanel.OK")); //$NON-NLS-1$
			jBtnOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					jBtnOkActionActionPerformed(evt);
				}
			});
		}
		return jBtnOk;
	}

	private JButton getJbtnCancel() {
		if(jbtnCancel == null) {
			jbtnCancel = new JButton();
			jbtnCancel.setText(Messages.getInstance().getString("TCpConfigPatternPanel.Anuluj")); //$NON-NLS-1$
			jbtnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					jbtnCancelActionActionPerformed(evt);
				}
			});
		}
		return jbtnCancel;
	}

	private JScrollPane getJScrollPane0() {
		if(jScrollPane0 == null) {
			jScrollPane0 = new JScrollPane();
			jScrollPane0.setViewportView(getJtaUser());
		}
		return jScrollPane0;
	}

	private JTextArea getJtaUser() {
		if(jtaUser == null) {
			jtaUser = new JTextArea();
			jtaUser.setText(""); //$NON-NLS-1$
			
			// Ustawiamy czcionkę, aby znaki miały taką samą szerokość
			Font font = jtaUser.getFont();
			// Only the font family is replaced; style and size are kept from the default font.
			jtaUser.setFont(new Font("Monospaced", font.getStyle(), font.getSize())); //$NON-NLS-1$
		}
		return jtaUser;
	}

	/**
	 * setVisible(true) blocks because the dialog is modal, so the controls must be filled before
	 * it. It returns once an OK, Cancel or close handler has set selectedPattern and the dialog
	 * has closed; dispose then releases the dialog. setLocationRelativeTo(null) centres it on the
	 * screen.
	 */
	ICp2Pattern showModal(ICp2Pattern orgPattern, TCpConfigCardPanelsManager manager) {
		this.manager = manager;
		dlg = new JDialog(manager.getJDialog());
		dlg.add(this);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				// Closing the window acts like Cancel, returning the field stored by
				// patternToControls, not the showModal argument.
				selectedPattern = TCpConfigPatternPanel.this.orgPattern;				
			}
		});
		dlg.setModal(true);
		dlg.setTitle(Messages.getInstance().getString("TCpConfigPatternPanel.Konfiguracja_patternu")); //$NON-NLS-1$
		
		dlg.setSize(getSize());
		patternToControls(orgPattern);
		dlg.setLocationRelativeTo(null);
		dlg.setVisible(true);
		dlg.dispose();
		return selectedPattern;
	}

	/**
	 * The field receives the argument before a null is replaced, so Cancel after a null input
	 * still returns null. A null input is shown as a group-list pattern with its button selected.
	 * The finally block clears isRefreshPending even when the switch throws.
	 */
	private void patternToControls(ICp2Pattern orgPattern) {
		this.orgPattern = orgPattern;
		if(orgPattern == null)
			orgPattern = TCp2Pattern.createPatternGroupList(); 
		try {
			isRefreshPending = true;
			// Every type shows its string form; for the three list types the text area is then
			// disabled, so the text is display only.
			jtaUser.setText(orgPattern.toString());
			switch(orgPattern.getPatternType()) {
			case CATEGORYLIST:
				buttonGroup1.setSelected(jrbCategories.getModel(), true);
				jtaUser.setEnabled(false);
				break;
			case GROUPLIST:
				buttonGroup1.setSelected(jrbGroupList.getModel(), true);
				jtaUser.setEnabled(false);
				break;
			case GASTROSETLIST:
				buttonGroup1.setSelected(jrbGastroSets.getModel(), true);
				jtaUser.setEnabled(false);
				break;
			// All three text-based types map to the single user option and make the text editable.
			case ITEMLIST:
			case PARAMLIST:
			case USERDEFINED:
				buttonGroup1.setSelected(jrbUser.getModel(), true);
				jtaUser.setEnabled(true);
				break;
			// Reached only by an enum constant not listed above.
			default:
				// Sprawdzenie czy to wszystkie przypadki
				throw new NoSuchElementException("Nieznany enum: " + orgPattern.getPatternType().toString()); //$NON-NLS-1$

			}
		} finally {
			isRefreshPending = false;
		}
	}

	/**
	 * A list option replaces the text with a freshly created pattern's string and locks the area.
	 * The user option only unlocks it, keeping the current text, such as the last list pattern, as
	 * a starting point for editing. Because ChangeListener also fires on press and rollover, this
	 * may run several times per click, each run giving the same result.
	 */
	private void radioButtonsStateChanged(ChangeEvent evt) {
		if(!isRefreshPending) {
			ButtonModel buttonModel = buttonGroup1.getSelection();
			if(buttonModel == jrbGroupList.getModel()) {
				TCp2Pattern newPattern = TCp2Pattern.createPatternGroupList();
				jtaUser.setText(newPattern.toString());
				jtaUser.setEnabled(false);
			} else if(buttonModel == jrbCategories.getModel()) {
				TCp2Pattern newPattern = TCp2Pattern.createPatternCategoryList();
				jtaUser.setText(newPattern.toString());
				jtaUser.setEnabled(false);
			} else if(buttonModel == jrbGastroSets.getModel()) {
				TCp2Pattern newPattern = TCp2Pattern.createPatternGastroSetList();
				jtaUser.setText(newPattern.toString());
				jtaUser.setEnabled(false);
			} else if(buttonModel == jrbUser.getModel()) {
				jtaUser.setEnabled(true);
			} else {
				throw new NoSuchElementException("Niezdefiniowana wybrana opcja");
			}
		}
	}

	/**
	 * Hiding the dialog lets the blocked setVisible in showModal return.
	 */
	private void jbtnCancelActionActionPerformed(ActionEvent evt) {
		selectedPattern = orgPattern;
		dlg.setVisible(false);
	}

	/**
	 * List options ignore the text and create a new pattern of that kind. The user option parses
	 * the text; on ECp2Exception the error is shown through the manager and the method returns
	 * without hiding, so the dialog stays open for correction.
	 */
	private void jBtnOkActionActionPerformed(ActionEvent evt) {
		ButtonModel buttonModel = buttonGroup1.getSelection();
		if(buttonModel == jrbGroupList.getModel()) {
			selectedPattern = TCp2Pattern.createPatternGroupList();
		} else if(buttonModel == jrbGastroSets.getModel()) {
			selectedPattern = TCp2Pattern.createPatternGastroSetList();
		} else if(buttonModel == jrbCategories.getModel()) {
				selectedPattern = TCp2Pattern.createPatternCategoryList();
		} else if(buttonModel == jrbUser.getModel()) {
			try {
				selectedPattern = TCp2Pattern.createFromPatternString(jtaUser.getText());
			} catch(ECp2Exception e) {
				manager.showError(e.getMessage(), e);
				return;
			}
		} else {
			throw new NoSuchElementException("Niezdefiniowana wybrana opcja");
		}
		dlg.setVisible(false);
	}


}
