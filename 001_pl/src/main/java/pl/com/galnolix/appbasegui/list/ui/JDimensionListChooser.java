/*
 * A titled panel holding a read-only text field that summarises which rows of an IList are
 * checked, plus a "..." button that calls the abstract fireChooserWindow while the panel is
 * enabled. setSelectedNumber fills the summary from getDescription; setActive swaps it for a
 * placeholder and back. Checked ids are saved to and restored from an IConfigParamController under
 * the key paramStart + "Keys". The section defaults to "DimensionWindow" when it is empty.
 * setThisConfigControler stores a controller and section for a later applyThisConfigControler.
 * Registered ChecksChangeListner objects receive the list when notifyChecksChangeListner is
 * called.
 */
package pl.com.galnolix.appbasegui.list.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.list.IList;
import pl.com.galnolix.appbasegui.list.IListConfig;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

public abstract class JDimensionListChooser extends JPanel {
	
  /**
   * Set only by setThisConfigControler; while it is null, applyThisConfigControler does nothing.
   */
  protected IConfigParamController localController = null;
	static final long serialVersionUID = 1L;

	protected String section = "";
	protected String paramStart = "";
	protected IList list = null;
	protected JTextField sklepfield = null;

	/**
	 * When true, the "ALL" shortcut is neither written by saveToConfigControler nor honoured by
	 * applyConfigControler.
	 */
	protected boolean jedenzwielu = false;
	protected String shortopis = "";
	protected int maxAllowedNumberOfChecks = 10;
	protected IUdrIdFactory udrIdFactory = null;
	protected IUiToolkit locUiToolkit = null;
	protected List<ChecksChangeListner> listner = new ArrayList<ChecksChangeListner>();

	protected TIconedKeyButton wyborsklepow = null;

	protected boolean isActive = true;

	public JDimensionListChooser(IUiToolkit locUiToolkit, TKbdContext mainKbd, String tytul, String shortopis,
			IList list, int kols, boolean jedenzwielu, int maxAllowedNumberOfChecks, IUdrIdFactory udrIdFactory,
			String paramStart) {

    super(new GridBagLayout());    
		this.locUiToolkit = locUiToolkit;

		// A negative limit is stored as Integer.MAX_VALUE, the same rule that
		// setMaxAllowedNumberOfChecks applies.
		if (maxAllowedNumberOfChecks < 0) {
			this.maxAllowedNumberOfChecks = Integer.MAX_VALUE;
		}
		else {
			this.maxAllowedNumberOfChecks = maxAllowedNumberOfChecks;
		}
		
		this.paramStart = paramStart;
		this.list = list;
		this.jedenzwielu = jedenzwielu;
		this.sklepfield = new JTextField(14);
		// The field is disabled below, so its disabled text colour is set to the normal foreground
		// to keep the text from looking greyed out.
		this.sklepfield.setDisabledTextColor(sklepfield.getForeground());
		this.shortopis = shortopis;
		this.udrIdFactory = udrIdFactory;

		setBorder(new TitledBorder(tytul));

		// This runs after list and sklepfield are assigned, because getDescription reads the list
		// and the result goes into the field.
		setSelectedNumber(this.list.getCheckedItemsList());
		
		wyborsklepow = locUiToolkit.createIconedKeyButtonWithScale(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 30);
		wyborsklepow.setText("...");
		wyborsklepow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Disabling the panel does not disable its child button in Swing, so the click is
				// ignored here whenever the panel itself is disabled.
				if (JDimensionListChooser.this.isEnabled()) {
					fireChooserWindow();
				}
			}
		});
		
		// uklad komponentu jak TextField; wariant z BorderLayout nie jest uzywany
		if (true) {
  		sklepfield.setEnabled(false);
  		GridBagConstraints gridBagConstraintsA = new GridBagConstraints();
  		gridBagConstraintsA.fill = GridBagConstraints.BOTH;
  		gridBagConstraintsA.weightx = 1.0;
  		add(sklepfield, gridBagConstraintsA);
  		// The button is 35 pixels wide and as tall as the text field, so both sit on one row of
  		// matching height.
  		wyborsklepow.setPreferredSize(new Dimension(35, sklepfield.getPreferredSize().height));
  		GridBagConstraints gridBagConstraintsB = new GridBagConstraints();
  		gridBagConstraintsB.weightx = 0.d;
  		add(wyborsklepow, gridBagConstraintsB);
		}
		else {
	    setLayout(new BorderLayout());
	    add(sklepfield, BorderLayout.CENTER);
	    add(wyborsklepow, BorderLayout.EAST);
		}
	}

  public IListConfig getListConfig() {
    return list.getListConfig();
  }

	@Override
	public synchronized void addMouseListener(MouseListener ml) {
		// Listeners are also attached to both children, because clicks that land on the field or
		// the button are not delivered to the panel's own listeners.
		super.addMouseListener(ml);
		sklepfield.addMouseListener(ml);
		wyborsklepow.addMouseListener(ml);
	}

	public int getMaxAllowedNumberOfChecks() {
		return maxAllowedNumberOfChecks;
	}

	public void setMaxAllowedNumberOfChecks(int maxAllowedNumberOfChecks) {
		if (maxAllowedNumberOfChecks < 0) {
			this.maxAllowedNumberOfChecks = Integer.MAX_VALUE;
		}
		else {
			this.maxAllowedNumberOfChecks = maxAllowedNumberOfChecks;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	/**
   * Kontrolka powinna byc tak aktywna jak enablowana.
   */
  public boolean isActive() {
    return isActive;
  }
  /**
   * Zmiana aktywnosc kontrolki (czy jest enablowana przez zmianê swoistych parametrów ?)
   * Gdy kontrolka staje sie nieaktywna to uzupe³nia pole edycyjne tekstem Messages.getInstance().getString("JDimensionListChooser.<nieaktywny>")
   * @param active
   */
  public void setActive(boolean active){
      // An inactive control shows the placeholder text; reactivating it rebuilds the summary from
      // the list's current checked items.
      isActive = active;
      setEnabled(isActive);
      if(!isActive) {
          sklepfield.setText(Messages.getInstance().getString("JDimensionListChooser.<nieaktywny>"));
      }
      else{
          setSelectedNumber(list.getCheckedItemsList());
      }
  }

  /**
   * Metoda dostarcza opis przez nazwy zaznaczonych pól
   */
  public static String getDescription(List<UdrIdentifier> selected, IList wyselekcjonowanySklep, String shortopis){
      // When every row is checked, the "all" text wins even for a one-row list with its single row
      // checked. Example: 5 rows with 2 checked gives the WybranoDWUK_ text followed by "2 ".
      // Exactly one checked id shows that row's "Name" value.
      if (wyselekcjonowanySklep.getBuffer().getRowCount() == selected.size()) {
          return Messages.getInstance().getString("JDimensionListChooser.<wszystkie>");
      } else if (selected.size() != 1) {
          return Messages.getInstance().getString("JDimensionListChooser.WybranoDWUK_") + selected.size() + " ";
      } else if (selected.size() == 1) {
          String nazwa = wyselekcjonowanySklep.getValueAt(wyselekcjonowanySklep.getRowNumberByKey(selected.get(0)), "Name").toString();
          return  nazwa;
      }
      return "";
  }
	/**
	 * Metoda "zabawia" sie w obliczanie opisu na podstawie zaznaczonych identyfikatorów
	 * @param selected
	 */
	public void setSelectedNumber(List<UdrIdentifier> selected) {
		sklepfield.setText(getDescription(selected,list,shortopis));
	}

	public void applyConfigControler(IConfigParamController controln, String aSection) {
		String defSec = "DimensionWindow";
		//Sekcja ogulna/domyslna

		if ((aSection == null) || (aSection.length() == 0)) {
			aSection = defSec;
		}

		// If nothing is stored, the default {"ALL"} applies, so a multi-choice control starts with
		// every row checked.
		String[] keys = controln.readParamAsStringsWithDefault(aSection, paramStart + "Keys", new String[] { "ALL" });
		// An empty key list, or a first key of "0", leaves the current checks untouched.
		if ((keys.length == 0) || keys[0].equalsIgnoreCase("0")) {
			return;
		}
		// In single-choice mode, "ALL" falls through to the numeric parsing below, where it is
		// skipped, so no item ends up checked.
		if (!jedenzwielu && keys[0].equalsIgnoreCase("all")) {
			//wyciagamy wszystkie wiersze...
			List<UdrIdentifier> toList = new ArrayList<UdrIdentifier>();
			for (int row = 0; row < list.getBuffer().getRowCount(); row++) {
				toList.add(list.getBuffer().getId(row));
			}
			list.setCheckedItems(toList.toArray(new UdrIdentifier[0]));
			setSelectedNumber(toList);
			return;
		}
		List<UdrIdentifier> toList = new ArrayList<UdrIdentifier>();
		for (String key : keys) {
			try {
				// Keys that are not integers are skipped. Example: {"3","x","7"} checks the ids
				// built from 3 and 7.
				int intKey = Integer.parseInt(key);
				toList.add(udrIdFactory.createFromInt(intKey));
			} catch (NumberFormatException e) {
			}
		}

		list.setCheckedItems(toList.toArray(new UdrIdentifier[0]));
		// The summary is built from the parsed ids, not re-read from the list.
		setSelectedNumber(toList);
	}

	/**
	 * Dokonuje ustawienia na parametrach ostanio ustawionego kontrolera
	 */
	public void applyThisConfigControler(){
	  if(localController != null){
	      // section may still be "" here, in which case applyConfigControler switches to
	      // "DimensionWindow".
	      applyConfigControler(localController, section);
	  }
	}

	public void saveToConfigControler(IConfigParamController controln, String aSection) {
		String dSec = "DimensionWindow";

		//Sekcja ogulna/domyslna
		if ((aSection == null) || (aSection.length() == 0)) {
			aSection = dSec;
		}

		int maxrow = list.getBuffer().getRowCount();
		List<UdrIdentifier> selRows = list.getCheckedItemsList();
		try {
			// In multi-choice mode, when every row is checked, "ALL" is written instead of the ids,
			// so rows added later are also checked on the next load.
			if (!jedenzwielu && selRows.size() == maxrow) {
				controln.writeParamAsStrings(aSection, paramStart + "Keys", new String[] { "ALL" }); //zapis wszystkich sklepów per all
			}
			else {
				// Ids are written as decimal strings, the form applyConfigControler parses back.
				// An empty selection writes an empty array, which applyConfigControler treats as
				// leaving the checks unchanged if it reads it back as empty.
				List<String> toSave = new ArrayList<String>();
				for (UdrIdentifier sel : selRows) {
					toSave.add("" + udrIdFactory.getIntFromId(sel));
				}
				controln.writeParamAsStrings(aSection, paramStart + "Keys", toSave.toArray(new String[0]));
			}
		} catch (EAppConfigException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ustawia lokalny kontroler
	 */
	public void setThisConfigControler(IConfigParamController controln, String aSection){
	    localController = controln;
	    section = aSection;
	}


	public abstract void fireChooserWindow();

	public void notifyChecksChangeListner() {
		// Listeners are called in registration order, and each receives the list itself rather
		// than a copy of the checked ids.
		for (ChecksChangeListner caller : listner) {
			caller.checksHasChanged(list);
		}
	}

	public void addChecksChangeListner(ChecksChangeListner checksFireListner) {
		// The same listener can be added more than once; remove drops only its first occurrence.
		listner.add(checksFireListner);
	}

	public void removeChecksChangeListner(ChecksChangeListner checksFireListner) {
		listner.remove(checksFireListner);
	}

	public interface ChecksChangeListner {
		public void checksHasChanged(IList valueList);
	}

}
