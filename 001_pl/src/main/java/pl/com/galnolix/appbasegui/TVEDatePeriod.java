/*
 * Shows a dialog in which the user picks how a data constraint is filtered by date: all records,
 * today, the last N days, from one date onwards, or between two dates. The constructor loads a map
 * of stored periods, one per period type, from the data source, and reads the constraint's current
 * period. create() builds the radio buttons and inputs, fills them from that map and clicks the
 * radio button for the current period. Up and down keys, routed through the inner keyboard context
 * once setKeyboardContext() installs it, cycle the selection. Ok writes the edited periods back to
 * the map, saves it and the constraint, and closes the container.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import pl.com.galnolix.appbasegui.list.IDataCoinstraint;
import pl.com.galnolix.appbasegui.list.IDataCoinstraintProvider;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.datetime.IDatePeriod;
import pl.com.galnolix.utilities.datetime.IDatePeriod.PeriodType;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.JDateTimePicker;
import pl.com.galnolix.utilities.swing.fields.JDateTimePicker.PickerType;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

public class TVEDatePeriod implements IVisualEditor {
	/**
	 * Keyboard context for the dialog; it holds the arrow-key actions and, after create()
	 * registers them, the key bindings of the Ok and Cancel buttons.
	 */
	private class TLocContext extends TBaseKbdContext {
		TLocContext() {
			super();
			addAction(TCommonVirtualKeys.Std_CursorUp.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component c, int keyCode, KeyEvent e) {
					// Acts only when keyCode equals KeyEvent.KEY_RELEASED, so a press and release
					// move the selection once. The move is queued with invokeLater so it runs
					// after the current key event has been processed.
					if(keyCode == KeyEvent.KEY_RELEASED) {
						EventQueue.invokeLater(new Runnable() {
							@Override
							public void run() {
								cursor_up();
							}
						});
					}
					// Returns true in every case, including the phases that do nothing.
					return true;
				}
			});
			addAction(TCommonVirtualKeys.Std_CursorDown.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component c, int keyCode, KeyEvent e) {
					if(keyCode == KeyEvent.KEY_RELEASED) {
						EventQueue.invokeLater(new Runnable() {
							@Override
							public void run() {
								cursor_down();
							}
						});
					}
					return true;
				}
			});
		}

		/**
		 * Reports typed key events as not consumed by this context.
		 */
		@Override
		public boolean consumeTypedEvent(KeyEvent arg0, Component arg1) {
			return false;
		}
	}

	private TLocContext context = new TLocContext();
	private IProgrammableKeyboard keyboard;

	private IVisualEditorContainer composite = null;

	private TIconedKeyButton btnOk;
	private TIconedKeyButton btnCancel;
	
	private IUiToolkit uiToolkit = null;

	private String title;
	private IVirtualKey ok;
	private IVirtualKey cancel;

	private Component firstFocused = null;
	private Font font = null;
	
	private JRadioButton all;
	private JRadioButton daysBack;
	private JRadioButton multipleDate;
	private JRadioButton singleDate;
	private JRadioButton today;
	private ButtonGroup buttonGroup;
	private JDateTimePicker date1;
	private JDateTimePicker date2a;
	private JDateTimePicker date2b;
	private JLabel date1Label;
	private JLabel daysLabel;
	private JSpinner daysDiff;
	
	/**
	 * Holds one stored period per period type, as built by the data source. create() reads the
	 * DAYS_BACK, START_DAY and BEGIN_AND_END entries, and onCommit() replaces those three and
	 * reads the one for the chosen option.
	 */
	private Map<PeriodType, IDatePeriod> periodMap = null; 
	/**
	 * Period the constraint had when the editor was built; create() uses only its type, to choose
	 * which radio button starts selected.
	 */
	private IDatePeriod selectPerion = null;
	private IDataCoinstraintProvider dataSource = null;
	private IDataCoinstraint dc = null;
	
	/**
	 * dataSource and dc are dereferenced right away, so both must be non-null.
	 */
	public TVEDatePeriod(String aTitle, Font aFont, IVirtualKey aCancel, IVirtualKey aOk, IUiToolkit aUitk
			, IProgrammableKeyboard aKeyboard, IDataCoinstraint dc, IDataCoinstraintProvider dataSource) {
		title = aTitle;
		font = aFont;
		cancel = aCancel;
		ok = aOk;
		uiToolkit = aUitk;
		keyboard = aKeyboard;
		this.dataSource = dataSource;
		this.dc = dc;
		this.periodMap = dataSource.createPeriodMap(dc);
		this.selectPerion = dc.getDatePeriod();
	}
	
	/**
	 * Closes the container only when commitRequired is true and create() has already run;
	 * cancel(false) does nothing.
	 */
	@Override
	public void cancel(boolean commitRequired) throws EVisualEditingException {
		if(commitRequired && composite != null) {
			composite.close();
		}
	}

	@Override
	public void clearKeyboardContext() {
		keyboard.clearContext();
	}

	@Override
	public void create(IVisualEditorContainer composite) throws EVisualEditingException {
		this.composite = composite;
		this.composite.getContentPane().setLayout(new BorderLayout());
		this.composite.setTitle(title);
		JPanel panel = new JPanel(new GridBagLayout());
		
		// The button group keeps at most one of the five options selected, and the cursor methods
		// and onCommit() rely on that when they test isSelected() in turn.
		buttonGroup = new ButtonGroup();

		all = new JRadioButton();
		today = new JRadioButton();
		daysBack = new JRadioButton();
		singleDate = new JRadioButton();
		multipleDate = new JRadioButton();
		daysDiff = new JSpinner();
		date1 = new JDateTimePicker(PickerType.Date, uiToolkit);
		date2a = new JDateTimePicker(PickerType.Date, uiToolkit);
		date2b = new JDateTimePicker(PickerType.Date, uiToolkit);
		date1Label = new JLabel();
		daysLabel = new JLabel();

		all.setFont(font);
		today.setFont(font);
		daysBack.setFont(font);
		singleDate.setFont(font);
		multipleDate.setFont(font);
		daysDiff.setFont(font);
		date1.setFont(font);
		date2a.setFont(font);
		date2b.setFont(font);
		date1Label.setFont(font);
		daysLabel.setFont(font);

		buttonGroup.add(all);
		all.setText("WSZYSTKIE");
		all.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
			}
		});
		int gap = 10;
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(all, gridBagConstraints);
		
		buttonGroup.add(this.today);
		this.today.setText("DZISIEJSZE");
		this.today.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(this.today, gridBagConstraints);

		buttonGroup.add(this.daysBack);
		this.daysBack.setText("Z OSTATNICH");
		this.daysBack.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each option listener first disables all four inputs and then re-enables only its
				// own, so just the inputs of the selected option can be edited.
				disableSpinner();
				daysDiff.setEnabled(true);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(this.daysBack, gridBagConstraints);

		buttonGroup.add(this.singleDate);
		this.singleDate.setText("OD DATY");
		this.singleDate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
				date1.setEnabled(true);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(this.singleDate, gridBagConstraints);

		buttonGroup.add(this.multipleDate);
		this.multipleDate.setText("Z OKRESU");
		this.multipleDate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				disableSpinner();
				date2a.setEnabled(true);
				date2b.setEnabled(true);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(this.multipleDate, gridBagConstraints);

		// Day count starts at 1, cannot go below 0, has no upper bound and steps by 1. The model
		// holds Integer values, which onCommit() parses back through toString().
		this.daysDiff.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(0), null, Integer.valueOf(1)));
		this.daysDiff.setMinimumSize(new Dimension(120, 30));
		this.daysDiff.setPreferredSize(new Dimension(120, 30));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(this.daysDiff, gridBagConstraints);

		date1.setMinimumSize(new Dimension(120, 30));
		date1.setPreferredSize(new Dimension(120, 30));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(date1, gridBagConstraints);

		date2a.setMinimumSize(new Dimension(120, 30));
		date2a.setPreferredSize(new Dimension(120, 30));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(date2a, gridBagConstraints);

		date2b.setPreferredSize(new Dimension(120, 30));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(date2b, gridBagConstraints);

		date1Label.setText("DO DZISIAJ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(date1Label, gridBagConstraints);

		daysLabel.setText("DNI");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(gap, gap, gap, gap);
		panel.add(daysLabel, gridBagConstraints);

		btnCancel = uiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnCancel.setText("Anuluj");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
		// Binds the virtual key to this button inside the local context, so the key takes effect
		// only while the context is installed.
		btnCancel.setVirtualKey(cancel.getKeyDefinitions(), context, cancel.getKeyText());

		btnOk = uiToolkit.createIconedKeyButton(TCommonIconResource.YES, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnOk.setText("Ok");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCommit();
			}
		});
		btnOk.setVirtualKey(ok.getKeyDefinitions(), context, ok.getKeyText());

		JPanel panel_1 = new JPanel();
		panel_1.add(btnOk);
		panel_1.add(btnCancel);

		this.composite.getContentPane().add(panel, BorderLayout.CENTER);
		this.composite.getContentPane().add(panel_1, BorderLayout.SOUTH);
		// Every input is filled from the stored map even when its option is not selected, so
		// switching options shows the last saved values. The map must hold entries for DAYS_BACK,
		// START_DAY and BEGIN_AND_END, or these lookups fail on null.
		daysDiff.setValue(this.periodMap.get(PeriodType.DAYS_BACK).daysBack());
		date1.setDateTime(this.periodMap.get(PeriodType.START_DAY).startValue());
		date2a.setDateTime(this.periodMap.get(PeriodType.BEGIN_AND_END).startValue());
		date2b.setDateTime(this.periodMap.get(PeriodType.BEGIN_AND_END).stopValue());
		
		// doClick fires the option's listener, so the matching inputs end up enabled and the rest
		// disabled.
		switch (this.selectPerion.getPeriodType()) {
		case ALL:
			all.doClick();
			break;
		case BEGIN_AND_END:
			multipleDate.doClick();
			break;
		case DAYS_BACK:
			daysBack.doClick();
			break;
		case START_DAY:
			singleDate.doClick();
			break;
		case TODAY:
			today.doClick();
			break;
		// For any other type no radio button is selected and no listener runs, so all inputs stay
		// in their default enabled state.
		default:
			break;
		}
	}

	/**
	 * Moves the selection down in the order of the rows, wrapping from the period option back to
	 * all. Entering an option that has a date field moves focus into that picker's spinner text
	 * field so the date can be typed at once. When nothing is selected it does nothing.
	 */
	private void cursor_down() {
		if(all.isSelected()) {
			today.doClick();
		} 
		else if(today.isSelected()) {
			daysBack.doClick();
		} 
		else if(daysBack.isSelected()) {
			// doClick enables date1 before focus is requested; focus cannot be given to a disabled
			// field.
			this.singleDate.doClick();
			((JSpinner.DefaultEditor)date1.getDateTimeSpinner().getEditor()).getTextField().requestFocus();
		} 
		else if(singleDate.isSelected()) {
			this.multipleDate.doClick();
			((JSpinner.DefaultEditor)date2a.getDateTimeSpinner().getEditor()).getTextField().requestFocus();
		} 
		else if(multipleDate.isSelected()) {
			all.doClick();
		} 
	}

	/**
	 * Reverse of cursor_down(): all wraps to the period option, and the same focus rule applies to
	 * the two options with date fields.
	 */
	private void cursor_up() {
		if(all.isSelected()) {
			this.multipleDate.doClick();
			((JSpinner.DefaultEditor)date2a.getDateTimeSpinner().getEditor()).getTextField().requestFocus();
		} 
		else if(today.isSelected()) {
			all.doClick();
		} 
		else if(daysBack.isSelected()) {
			today.doClick();
		} 
		else if(singleDate.isSelected()) {
			daysBack.doClick();
		} 
		else if(multipleDate.isSelected()) {
			this.singleDate.doClick();
			((JSpinner.DefaultEditor)date1.getDateTimeSpinner().getEditor()).getTextField().requestFocus();
		} 
	}

	/**
	 * Disables all four value inputs; despite the name it covers the date pickers as well as the
	 * day spinner.
	 */
	private void disableSpinner() {
		date1.setEnabled(false);
		date2a.setEnabled(false);
		date2b.setEnabled(false);
		daysDiff.setEnabled(false);
	}
	
	@Override
	public Component getFocusedComponent() {
		return firstFocused;
	}

	/**
	 * Together with the hints below: no preferred location, size or sticky component, and a modal,
	 * fixed-size, decorated window.
	 */
	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() {
		return false;
	}

	@Override
	public Dimension getHintSize() {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	/**
	 * Closes the container; any EVisualEditingException is discarded, so a failed close gives no
	 * feedback to the user.
	 */
	private void onCancel() {
		try {
			this.cancel(true);
		} catch (EVisualEditingException e) {}
	}

	/**
	 * Rebuilds the three editable periods from the current inputs whatever option is selected, so
	 * values typed under an option the user left are kept too. The ALL and TODAY entries are not
	 * rebuilt; they keep whatever the map already held.
	 */
	private void onCommit() {
		IDatePeriod[] apiList = new IDatePeriod[3];
		// Example: a spinner value of 7 gives the string "7", which parses to 7 and yields a
		// DAYS_BACK period of 7 days.
		apiList[0] = TDateTimeFactory.createDateTimePeriod(Integer.parseInt(daysDiff.getValue().toString())
				, PeriodType.DAYS_BACK);
		apiList[1] = TDateTimeFactory.createDateTimePeriod(0
				, PeriodType.START_DAY, date1.getDateTime());
		apiList[2] = TDateTimeFactory.createDateTimePeriod(0
				, PeriodType.BEGIN_AND_END, date2a.getDateTime(), date2b.getDateTime());

		// Each new period replaces the map entry under its own type, so the map still has one
		// entry per type.
		for (IDatePeriod apiP : apiList) {
			periodMap.put(apiP.getPeriodType(), apiP); 
		}
		// Saves the whole map under the constraint's key before the constraint itself is changed.
		dataSource.savePeriodMap(dc.getKey(), periodMap);
		
		// Takes the period for the selected option from the map just updated, so a DAYS_BACK
		// choice uses the count entered now. If no option is selected the constraint keeps its
		// previous period.
		if(all.isSelected()) {
			dc.setDatePeriod(periodMap.get(PeriodType.ALL));
		} 
		else if(today.isSelected()) {
			dc.setDatePeriod(periodMap.get(PeriodType.TODAY));
		} 
		else if(daysBack.isSelected()) {
			dc.setDatePeriod(periodMap.get(PeriodType.DAYS_BACK));
		} 
		else if(singleDate.isSelected()) {
			dc.setDatePeriod(periodMap.get(PeriodType.START_DAY));
		} 
		else if(multipleDate.isSelected()) {
			dc.setDatePeriod(periodMap.get(PeriodType.BEGIN_AND_END));
		} 
		
		// The constraint is saved even when its period did not change.
		dataSource.saveCoinstraint(dc);

		// Closes the dialog through the same path as the Cancel button.
		onCancel();
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}

	/**
	 * Installs the local context so the arrow keys and the Ok and Cancel key bindings reach this
	 * editor; clearKeyboardContext() removes it.
	 */
	@Override
	public void setKeyboardContext() {
		keyboard.setContext(context);
	}

}
