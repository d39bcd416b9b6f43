/*
 * Modal editor for choosing a panel content pattern. Three radio options stand for fixed patterns
 * built by TCp2Pattern factory methods, and a fourth lets the user type a pattern string into a
 * text area, beside a help box that lists the accepted forms. showModal loads the given pattern
 * into the controls through patternToControls, then blocks until OK or Cancel hides the dialog,
 * and returns selectedPattern. Radio changes refill the text area with the fixed pattern's text
 * and lock it, while the user option unlocks it; isRefreshPending stops this listener from
 * reacting while patternToControls sets the controls itself. OK builds the result from the active
 * option and parses the text only for the user option.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class TCpConfigPatternPanel extends JPanel
{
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
	 * Pattern passed to showModal, possibly null; Cancel hands it back unchanged.
	 */
	private ICp2Pattern orgPattern = null;
	/**
	 * True only while patternToControls sets the controls, so radioButtonsStateChanged skips the
	 * changes that step causes.
	 */
	private boolean isRefreshPending = false;
	/**
	 * Result that showModal reads after the dialog closes; it is set by OK or Cancel.
	 */
	private ICp2Pattern selectedPattern = null;
	private JDialog dlg = null;
	TCpConfigCardPanelsManager manager = null;
	private JTextArea jtaInfo;
	private JScrollPane jScrollPane1;
	private JRadioButton jrbGastroSets;

	public TCpConfigPatternPanel()
	{
		super();
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GroupLayout());
		add(getJrbCategories(), new Constraints(new Leading(24, 242, 8, 8), new Leading(54, 46, 46)));
		add(getJrbAssortsList(), new Constraints(new Leading(24, 242, 8, 8), new Leading(26, 46, 46)));
		add(getJbtnCancel(), new Constraints(new Leading(231, 10, 10), new Trailing(12, 148, 200)));
		add(getJBtnOk(), new Constraints(new Leading(156, 69, 10, 10), new Trailing(12, 148, 200)));
		add(getJrbGastroSets(), new Constraints(new Leading(24, 242, 12, 12), new Leading(84, 210, 262)));
		add(getJrbUser(), new Constraints(new Leading(24, 242, 12, 12), new Leading(114, 210, 262)));
		add(getJScrollPane1(), new Constraints(new Bilateral(12, 12, 22), new Trailing(45, 113, 10, 10)));
		add(getJScrollPane0(), new Constraints(new Bilateral(12, 12, 22), new Bilateral(144, 164, 22)));
		// The group is built after the buttons exist; jrbCategories is already selected and no
		// earlier button is, so it becomes the group's starting selection.
		initButtonGroup1();
		setSize(488, 388);
	}

	private JScrollPane getJScrollPane1()
	{
		if (jScrollPane1 == null)
		{
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getJtaInfo());
		}
		return jScrollPane1;
	}

	private JTextArea getJtaInfo()
	{
		if (jtaInfo == null)
		{
			jtaInfo = new JTextArea();
			// Fixed help text listing the accepted pattern string forms, one per line.
			jtaInfo.setText("Sposób użycia:\nPARAMLIST;CATEGORY=<id kategorii>\nITEMLIST;GROUP=<id asortymentu>\nITEMLIST;CATPARAM=<id kategorii>/<id parametru>\nUSERDEFINED;<warunek_1>;<warunek_2>;...;<warunek_n>");
			
			Font fnt = jtaInfo.getFont();
			// Keeps the default font's family and size and only switches to italic.
			jtaInfo.setFont(new Font(fnt.getName(), Font.ITALIC, fnt.getSize()));
			// Blue is set for both the enabled and disabled states, and the background and border
			// match the panel, so the help reads as a label.
			jtaInfo.setDisabledTextColor(Color.BLUE);
			jtaInfo.setForeground(Color.BLUE);
			jtaInfo.setBackground(this.getBackground());
			jtaInfo.setBorder(BorderFactory.createEmptyBorder());
			jtaInfo.setEnabled(true);
		}
		return jtaInfo;
	}

	private void initButtonGroup1()
	{
		buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(getJrbUser());
		buttonGroup1.add(getJrbCategories());
		buttonGroup1.add(getJrbAssortsList());
		buttonGroup1.add(getJrbGastroSets());
	}

	private JRadioButton getJrbGastroSets()
	{
		if (jrbGastroSets == null)
		{
			jrbGastroSets = new JRadioButton();
			jrbGastroSets.setText("Lista zestawów gastronomicznych");
			jrbGastroSets.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					radioButtonsStateChanged(e);
				}
			});
		}
		return jrbGastroSets;
	}

	private JRadioButton getJrbAssortsList()
	{
		if (jrbGroupList == null)
		{
			jrbGroupList = new JRadioButton();
			jrbGroupList.setText("Lista asortymentów");
			jrbGroupList.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					radioButtonsStateChanged(e);
				}
			});
		}
		return jrbGroupList;
	}

	private JRadioButton getJrbCategories()
	{
		if (jrbCategories == null)
		{
			jrbCategories = new JRadioButton();
			jrbCategories.setSelected(true);
			jrbCategories.setText("Lista kategorii");
			jrbCategories.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					radioButtonsStateChanged(e);
				}
			});
		}
		return jrbCategories;
	}

	private JRadioButton getJrbUser()
	{
		if (jrbUser == null)
		{
			jrbUser = new JRadioButton();
			jrbUser.setText("Użytkownka:");
			jrbUser.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					radioButtonsStateChanged(e);
				}
			});
		}
		return jrbUser;
	}

	private JButton getJBtnOk()
	{
		if (jBtnOk == null)
		{
			jBtnOk = new JButton();
			jBtnOk.setText("OK");
			jBtnOk.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					jBtnOkActionActionPerformed(e);
				}
			});
		}
		return jBtnOk;
	}

	private JButton getJbtnCancel()
	{
		if (jbtnCancel == null)
		{
			jbtnCancel = new JButton();
			jbtnCancel.setText("Anuluj");
			jbtnCancel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					jbtnCancelActionActionPerformed(e);
				}
			});
		}
		return jbtnCancel;
	}

	private JScrollPane getJScrollPane0()
	{
		if (jScrollPane0 == null)
		{
			jScrollPane0 = new JScrollPane();
			jScrollPane0.setViewportView(getJtaUser());
		}
		return jScrollPane0;
	}

	private JTextArea getJtaUser()
	{
		if (jtaUser == null)
		{
			jtaUser = new JTextArea();
			jtaUser.setText("");
			
			Font fnt = jtaUser.getFont();
			// Monospaced family with the default style and size, so typed pattern conditions line
			// up.
			jtaUser.setFont(new Font("Monospaced", fnt.getStyle(), fnt.getSize() ) );
		}
		return jtaUser;
	}

	ICp2Pattern showModal(ICp2Pattern orgPattern, TCpConfigCardPanelsManager manager)
	{
		this.manager = manager;
		
		dlg = new JDialog();
		dlg.add(this);
		dlg.setModal(true);
		dlg.setTitle("Konfiguracja patternu");
		dlg.setSize(this.getSize());
		
		// Controls are loaded after the panel is added to the dialog but before it is shown,
		// because setVisible blocks.
		patternToControls(orgPattern);
		dlg.setLocationRelativeTo(null);
		dlg.setVisible(true);
		dlg.dispose();
		return selectedPattern;
	}
	
	private void patternToControls(ICp2Pattern orgPattern)
	{
		this.orgPattern = orgPattern;
		// A null pattern is shown as the group list option, but this.orgPattern was stored first,
		// so Cancel still returns null.
		if ( orgPattern == null)
			orgPattern = TCp2Pattern.createPatternGroupList();
		
		try
		{
			// The flag is cleared in finally even when an unknown type throws, so later radio
			// changes are not ignored for good.
			isRefreshPending = true;
			// The text area always shows the pattern's string form, even for fixed types where it
			// is read-only.
			jtaUser.setText(orgPattern.toString());
			switch ( orgPattern.getPatternType() )
			{
				case GROUPLIST:
					buttonGroup1.setSelected(jrbGroupList.getModel(), true);
					jtaUser.setEnabled(false);
					break;
				case GASTROSETLIST:
					buttonGroup1.setSelected(jrbGastroSets.getModel(), true);
					jtaUser.setEnabled(false);
					break;
				case CATEGORYLIST:
					buttonGroup1.setSelected(jrbCategories.getModel(), true);
					jtaUser.setEnabled(false);
					break;
				// These three types have no radio option of their own, so they map to the user
				// option with an editable text area holding their string.
				case USERDEFINED:
				case PARAMLIST:
				case ITEMLIST:
					buttonGroup1.setSelected(jrbUser.getModel(), true);
					jtaUser.setEnabled(true);
					break;
				default:
				{
					// Thrown for any pattern type value that has no case here.
					throw new NoSuchElementException("Nieznany enum: " + orgPattern.getPatternType().toString());
				}
			}
		}
		finally
		{
			isRefreshPending = false;
		}
	}


	/**
	 * ChangeListener also fires on rollover, press and arm, not only on selection, so the handler
	 * reads the group's current selection instead of the event source. Each branch sets the same
	 * state again, so repeated calls do no harm. Choosing the user option keeps whatever text was
	 * last shown; for example, switching from the category list leaves the category pattern string
	 * ready to edit.
	 */
	private void radioButtonsStateChanged(ChangeEvent e)
	{
		if (isRefreshPending)
			return;	
		ButtonModel active = buttonGroup1.getSelection();
		
		if ( active == jrbGroupList.getModel() )
		{
			TCp2Pattern pt = TCp2Pattern.createPatternGroupList();
			jtaUser.setText(pt.toString());
			jtaUser.setEnabled(false);
		}
		else
		if ( active == jrbCategories.getModel() )
		{
			TCp2Pattern pt = TCp2Pattern.createPatternCategoryList();
			jtaUser.setText(pt.toString());
			jtaUser.setEnabled(false);
		}
		else
		if ( active == jrbGastroSets.getModel() )
		{
			TCp2Pattern pt = TCp2Pattern.createPatternGastroSetList();
			jtaUser.setText(pt.toString());
			jtaUser.setEnabled(false);
		}
		else
		if ( active == jrbUser.getModel() )
		{
			jtaUser.setEnabled(true);
		}
		else
		{
			// Reached only when no button in the group is selected.
			throw new NoSuchElementException("Niezdefiniowana wybrana opcja");
		}	
	}


	private void jbtnCancelActionActionPerformed(ActionEvent e)
	{
		// Restores the pattern that was passed in, not the substituted default, so a null input
		// gives null.
		selectedPattern = orgPattern;
		
		dlg.setVisible(false);
	}


	private void jBtnOkActionActionPerformed(ActionEvent e)
	{
		ButtonModel active = buttonGroup1.getSelection();
		
		if ( active == jrbGroupList.getModel() )
		{
			// The fixed options build a fresh pattern and ignore the contents of the text area.
			selectedPattern = TCp2Pattern.createPatternGroupList();
		}
		else
		if ( active == jrbGastroSets.getModel() )
		{
			selectedPattern = TCp2Pattern.createPatternGastroSetList();
		}
		else
		if ( active == jrbCategories.getModel() )
		{
			selectedPattern = TCp2Pattern.createPatternCategoryList();
		}
		else
		if ( active == jrbUser.getModel() )
		{
			try
			{
				// Only the user option parses the typed text, whose accepted forms are listed in
				// the help box.
				selectedPattern = TCp2Pattern.createFromPatternString(jtaUser.getText());
			}
			catch (ECp2Exception ex)
			{
				manager.showError(ex.getMessage(), ex);
				// Returning before setVisible(false) keeps the dialog open, so the user can
				// correct the text after the error is shown.
				return;
			}
		}
		else
		{
			throw new NoSuchElementException("Niezdefiniowana wybrana opcja");
		}	

		dlg.setVisible(false);
	}
}
