/*
 * Builds a Swing panel for entering a date, a time or both. It pairs a JSpinner on a
 * SpinnerDateModel with a button that opens a calendar dialog and writes the chosen date back
 * through setDateTime. The spinner's date editor pattern follows the picker type, and registered
 * DateChangeListner objects are called from the spinner's change listener and from setDateTime.
 * When a toolkit is given, setPosLandF swaps the plain button for a toolkit-made icon button. For
 * the Date type, extra caret, key, mouse and focus handling splits "yyyy-MM-dd" into year, month
 * and day parts, each selected, padded and committed as a unit.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultCaret;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/*
 * Komponent do wprowadzania daty i/lub czasu; zawiera przycisk wywołujący okno kalendarza, z którego można wskazać datę.
 */
public class JDateTimePicker extends JPanel {
	private static final long serialVersionUID = 1L;
	private JSpinner dateTimeSpinner = null;
	/**
	 * Starts as DateTime; setType and setFormater change it, and the keyboard handlers only act
	 * while it is Date.
	 */
	private PickerType type = PickerType.DateTime;
	private JButton dateBtn = null;
	/**
	 * Created lazily through the toolkit, so it may only be requested once toolkit is non-null, as
	 * setPosLandF ensures.
	 */
	private TIconedKeyButton iconedBtn = null;
	private String customFormatter = null;
	private IUiToolkit toolkit = null;
	/**
	 * Checked by the icon button's listener, which is never disabled itself; setEnabled keeps this
	 * flag in step with the spinner.
	 */
	private boolean enebled = true;
	private List<DateChangeListner> listners = new ArrayList<JDateTimePicker.DateChangeListner>();
	/**
	 * True by default, so a picker switched to Date gets the part-wise editing unless it was
	 * turned off first.
	 */
	private boolean betterKeyboard = true;
	/**
	 * When set, both buttons open this calendar instead of building a new one for each click.
	 */
	private ICalendar suppliedCallendar = null;

	/**
	 * Interfejs kalendarzy wykorzystywanych w pickerze.
	 */
	public interface ICalendar extends IVisualEditor {
		/**
		 * Read after the modal dialog returns; a null result leaves the picker's value unchanged.
		 */
		IDateTime getDateTime();

		void setStickToComponent(Component stickyComp);
	}

	/*
	 * Rodzaj wartości edytowanej w komponencie.
	 */
	public enum PickerType {
		/**
		 * Custom is set by setFormater; setType(Custom) falls to the default branch and keeps
		 * whatever editor is installed.
		 */
		PreciseDateTime, DateTime, Date, Time, Custom
	};

	/**
	 * initialize adds the spinner and button in a BorderLayout, then setType installs the
	 * "yyyy-MM-dd HH:mm" editor.
	 */
	public JDateTimePicker() {
		super();
		initialize();
		setType(PickerType.DateTime);
	}

	public JDateTimePicker(PickerType type) {
		this();
		this.setType(type);
	}

	public JDateTimePicker(PickerType type, IUiToolkit toolkit) {
		this();
		this.setType(type);
		// The toolkit is assigned after setType, so the icon button built in setPosLandF picks its
		// icon from the requested type.
		this.toolkit = toolkit;
		setPosLandF();
	}

	public JDateTimePicker(IUiToolkit toolkit) {
		this();
		// With the DateTime type set by this(), the icon button gets the calendar-time icon if
		// that resource exists.
		this.toolkit = toolkit;
		setPosLandF();
	}

	public void setSuppliedCallendar(ICalendar suppliedCallendar) {
		this.suppliedCallendar = suppliedCallendar;
	}

	public void setType(PickerType type) {
		this.type = type;
		// Each branch replaces the spinner editor with a DateEditor pattern; only Time hides the
		// plain calendar button.
		switch (this.type) {
		case PreciseDateTime:
			getDateBtn().setVisible(true);
			this.customFormatter = null;
			getDateTimeSpinner().setEditor(new JSpinner.DateEditor(getDateTimeSpinner(), "yyyy-MM-dd HH:mm:ss"));
			break;
		case DateTime:
			getDateBtn().setVisible(true);
			this.customFormatter = null;
			getDateTimeSpinner().setEditor(new JSpinner.DateEditor(getDateTimeSpinner(), "yyyy-MM-dd HH:mm"));
			break;
		case Date:
			getDateBtn().setVisible(true);
			this.customFormatter = null;
			getDateTimeSpinner().setEditor(new JSpinner.DateEditor(getDateTimeSpinner(), "yyyy-MM-dd"));
			// Called again on each switch to Date, so the part-wise handlers are installed on the
			// new editor's text field.
			if (betterKeyboard)
				setBetterKeyboard(true);
			break;
		case Time:
			this.customFormatter = null;
			getDateBtn().setVisible(false);
			getDateTimeSpinner().setEditor(new JSpinner.DateEditor(getDateTimeSpinner(), "HH:mm"));
			break;
		default:
			break;
		}
	}

	public PickerType getType() {
		return this.type;
	}

	/**
	 * Without a toolkit it returns early and keeps the current layout, because getIconedBtn needs
	 * the toolkit.
	 */
	public void setPosLandF() {
		if (toolkit == null) {
			return;
		}
		setLayout(new SpringLayout());
		removeAll();
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		getDateTimeSpinner().setBorder(BorderFactory.createEmptyBorder());
		add(getDateTimeSpinner());
		add(getIconedBtn());
		// Lays the children out as one row with one column per child: the spinner, then the icon
		// button.
		TSpringUtilities.makeCompactGrid(this, 1, this.getComponentCount(), 0, 0, 0, 0);
	}

	/**
	 * Restores the layout built by initialize: the spinner fills the center and the plain button
	 * sits below it.
	 */
	public void setSwingLandF() {
		setLayout(new BorderLayout());
		removeAll();
		add(getDateTimeSpinner(), BorderLayout.CENTER);
		add(getDateBtn(), BorderLayout.SOUTH);
	}

	public void setSwingLandFLikePos() {
		setLayout(new SpringLayout());
		removeAll();
		getDateTimeSpinner().setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128), 1));
		add(getDateTimeSpinner());
		add(getDateBtn());
		// One row of spinner and plain button, with the spinner drawn inside a one-pixel grey line
		// border.
		TSpringUtilities.makeCompactGrid(this, 1, this.getComponentCount(), 0, 0, 5, 0);
	}

	public IDateTime getDateTime() {
		// Commits typed text first so the result matches the text field; on a parse error the
		// trace is printed and the last valid model value is returned.
		try {
			dateTimeSpinner.commitEdit();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return TDateTimeFactory.createDateTime(((Date) dateTimeSpinner.getValue()));
	}

	public String getStringDateTime() {
		try {
			dateTimeSpinner.commitEdit();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Works because every editor installed by this class is a JSpinner.DateEditor, so the cast
		// holds and the text uses the current pattern.
		return ((JSpinner.DateEditor) dateTimeSpinner.getEditor()).getFormat().format(dateTimeSpinner.getValue());
	}

	public void setFormater(String customFormatter) {
		this.customFormatter = customFormatter;
		this.type = PickerType.Custom;
		// The pattern string goes straight to JSpinner.DateEditor; the plain button's visibility
		// is left as it was.
		getDateTimeSpinner().setEditor(new JSpinner.DateEditor(getDateTimeSpinner(), this.customFormatter));
	}

	public void setDateTime(IDateTime time) {
		// A null argument is ignored entirely: no value change and no notification.
		if (time != null) {
			try {
				// Values after 2200-01-01 or before 1990-01-01 are replaced by the no-argument
				// factory value; for example a 1985 date is not stored as given.
				if (time.compareTo(TDateTimeFactory.createDateTime(2200, 1, 1)) > 0) {
					time = TDateTimeFactory.createDateTime();
				} else if (time.compareTo(TDateTimeFactory.createDateTime(1990, 1, 1)) < 0) {
					time = TDateTimeFactory.createDateTime();
				}
			} catch (EInvalidDateTimeException e) {
			}
			// Setting a different value also fires the spinner's change listener, so listeners can
			// receive the date twice: once there and once on the next line.
			getDateTimeSpinner().setValue(time.getTime());
			notifyDateChangeListners(time);
		}
	}

	private void notifyDateChangeListners(IDateTime time) {
		for (DateChangeListner listner : listners) {
			listner.dateChange(time);
		}
	}

	private void initialize() {
		// Initial size and layout; setPosLandF, setSwingLandF and setSwingLandFLikePos later
		// rebuild the children.
		setSize(128, 33);
		this.setLayout(new BorderLayout());
		this.add(getDateTimeSpinner(), BorderLayout.CENTER);
		this.add(getDateBtn(), BorderLayout.SOUTH);
	}

	public TIconedKeyButton getIconedBtn() {
		if (iconedBtn == null) {

			// The icon is chosen from the type at first creation and cached; later setType calls
			// do not change it. Types without a matching icon get the smaller cursor-down icon.
			if (TCommonIconResource.CALENDAR != null && type == PickerType.Date) {
				iconedBtn = toolkit.createIconedKeyButtonWithScale(TCommonIconResource.CALENDAR,
						TIconedKeyButton.ButtonAlignment.ICON_ON_TOP,80);
			} else if (TCommonIconResource.CALENDARTIME != null && type == PickerType.DateTime) {
				iconedBtn = toolkit.createIconedKeyButtonWithScale(TCommonIconResource.CALENDARTIME,
						TIconedKeyButton.ButtonAlignment.ICON_ON_TOP,80);
			} else if (TCommonIconResource.CALENDARTIME != null && type == PickerType.PreciseDateTime) {
				iconedBtn = toolkit.createIconedKeyButtonWithScale(TCommonIconResource.CALENDARTIME,
						TIconedKeyButton.ButtonAlignment.ICON_ON_TOP,80);
			} else {
				iconedBtn = toolkit.createIconedKeyButtonWithScale(TCommonIconResource.CURSOR_DOWN, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP,
						35);
			}
			iconedBtn.setBorder(BorderFactory.createEmptyBorder());
			iconedBtn.setBorderPainted(false);
			iconedBtn.setBackground(Color.WHITE);
			iconedBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The click does nothing while the picker is disabled.
					if (enebled) {
						if (suppliedCallendar != null) {
							suppliedCallendar.setStickToComponent(JDateTimePicker.this);
							toolkit.showVisualEditorAsModalDialogDisposeOnClose((IVisualEditor) suppliedCallendar,
									true);
							if (suppliedCallendar.getDateTime() != null) {
								setDateTime(suppliedCallendar.getDateTime());
							}
						} else {
							TVECalendar calend = null;
							// A new calendar is built for each click, seeded with the committed
							// spinner value.
							calend = new TVECalendar(toolkit, getDateTime());
							calend.setStickToComponent(JDateTimePicker.this);
							toolkit.showVisualEditorAsModalDialogDisposeOnClose((IVisualEditor) calend, true);
							if (calend.getDateTime() != null) {
								setDateTime(calend.getDateTime());
							}
						}
					}
				}
			});
		}

		return iconedBtn;
	}

	public JSpinner getDateTimeSpinner() {
		if (dateTimeSpinner == null) {
			dateTimeSpinner = new JSpinner();
			dateTimeSpinner.setModel(new SpinnerDateModel());
			dateTimeSpinner.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					// Every model change, whether typed, spun or set by setDateTime, is reported
					// to all listeners as a fresh IDateTime.
					notifyDateChangeListners(getDateTime());
				}
			});
		}
		return dateTimeSpinner;
	}

	public JButton getDateBtn() {
		if (dateBtn == null) {
			dateBtn = new JButton();
			dateBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Without a toolkit, a JCallendar is placed next to this panel and its date is
					// read once setVisible returns.
					if (toolkit == null) {
						JCallendar callendar = new JCallendar(
								TDateTimeFactory.createDateTime(((Date) dateTimeSpinner.getValue())));
						Utility.reLocator(callendar, JDateTimePicker.this);
						callendar.setVisible(true);
						IDateTime dt = callendar.getDateTime();
						if (dt != null) {
							setDateTime(dt);
						}
					} else {
						// With a toolkit, this runs the same dialog flow as the icon button but
						// without checking enebled, since this button is disabled directly.
						if (suppliedCallendar != null) {
							suppliedCallendar.setStickToComponent(JDateTimePicker.this);
							toolkit.showVisualEditorAsModalDialogDisposeOnClose((IVisualEditor) suppliedCallendar,
									true);
							if (suppliedCallendar.getDateTime() != null) {
								setDateTime(suppliedCallendar.getDateTime());
							}
						} else {
							TVECalendar calend = null;
							calend = new TVECalendar(toolkit, getDateTime());
							calend.setStickToComponent(JDateTimePicker.this);
							toolkit.showVisualEditorAsModalDialogDisposeOnClose((IVisualEditor) calend, true);
							if (calend.getDateTime() != null) {
								setDateTime(calend.getDateTime());
							}
						}
					}
				}
			});
		}
		return dateBtn;
	}

	/*
	 * Delegacje wielu metod żeby panel się ładnie zachowywał.
	 */
	@Override
	public void setBackground(Color bg) {
		// Each setter also passes the value to the plain button and the spinner so the composite
		// looks uniform; the icon button is not included.
		super.setBackground(bg);
		getDateBtn().setBackground(bg);
		this.getDateTimeSpinner().setBackground(bg);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		getDateBtn().setFont(font);
		this.getDateTimeSpinner().setFont(font);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		getDateBtn().setForeground(fg);
		this.getDateTimeSpinner().setForeground(fg);
	}

	@Override
	public Color getBackground() {

		return super.getBackground();
	}

	@Override
	public Font getFont() {

		return super.getFont();
	}

	@Override
	public Color getForeground() {
		return super.getForeground();
	}

	@Override
	public void setEnabled(boolean enebled) {
		// Uses the field directly; the spinner always exists after the constructor's initialize
		// call.
		this.dateTimeSpinner.setEnabled(enebled);
		this.enebled = enebled;
		if (dateBtn != null)
			this.dateBtn.setEnabled(enebled);

	}

	/*
	 * Interfejs nasłuchu na zmianę wartości w komponencie.
	 */
	public interface DateChangeListner {
		public void dateChange(IDateTime newDate);
	}

	public void addDateChangeListner(DateChangeListner dateChangeListner) {
		// No duplicate check: a listener added twice is called twice per change.
		this.listners.add(dateChangeListner);
	}

	public void removeDateChangeListner(DateChangeListner dateChangeListner) {
		this.listners.remove(dateChangeListner);
	}

	public void moveEditRight() {
		// Finds the part under the caret, normalises and commits the text, then selects the next
		// part, wrapping from day (2) back to year (0).
		int pos = getPositionByCaretPosition(getTextField().getCaretPosition());
		correctionOfText();
		try {
			this.dateTimeSpinner.commitEdit();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		pos += 1;
		if (pos > 2)
			pos = 0;
		setSelectionByPostion(pos);
	}

	public void moveEditLeft() {
		int pos = getPositionByCaretPosition(getTextField().getCaretPosition());
		correctionOfText();
		try {
			this.dateTimeSpinner.commitEdit();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Steps one part back, wrapping from year (0) to day (2).
		pos -= 1;
		if (pos < 0)
			pos = 2;
		setSelectionByPostion(pos);
	}

	/*
	 * Dla typu Date: edycja daty po częściach (rok, miesiąc, dzień) przy użyciu klawiatury i myszy.
	 */
	public void setBetterKeyboard(boolean betterKeyboard) {
		this.betterKeyboard = betterKeyboard;
		if (betterKeyboard == true) {
			((JSpinner.DefaultEditor) getDateTimeSpinner().getEditor()).getTextField().setCaret(new DefaultCaret() {
				// Marks that a dot request for 0 was moved to the end, so the following moveDot
				// can put it back at 0 first.
				private boolean diverted = false;

				@Override
				public void setDot(int value) {
					if (JDateTimePicker.this.betterKeyboard) {
						if (getType() == PickerType.Date) {
							// A dot of 0 is pushed to the document end, which keeps the check of
							// the character before the dot within the text.
							diverted = value == 0;
							if (diverted)
								value = getComponent().getDocument().getLength();
							// Both flags stop this block re-entering while setSelectionByPostion
							// moves the caret itself.
							if (isSettingNewPos == false && manualySettingPosition == false) {
								isSettingNewPos = true;
								// With the dot just after a '-', for example at 5 in "2015-03-07",
								// the part under it (month) is selected and committed instead of
								// moving the dot.
								if (getTextField().getText().charAt(value - 1) == '-') {
									int pos = getPositionByCaretPosition(value);
									setSelectionByPostion(pos);
									try {
										dateTimeSpinner.commitEdit();
									} catch (ParseException e) {
										e.printStackTrace();
									}
									isSettingNewPos = false;
									return;
								} else {
									isSettingNewPos = false;
								}
							}
						}
					}
					super.setDot(value);
				}

				@Override
				public void moveDot(int value) {
					if (JDateTimePicker.this.betterKeyboard) {
						if (getType() == PickerType.Date) {
							if (diverted) {
								// Restores the dot diverted by setDot so that a selection starting
								// at 0, such as the year, can be drawn.
								super.setDot(0);
								diverted = false;
							}
							if (isSettingNewPos == false && manualySettingPosition == false) {
								isSettingNewPos = true;
								if (getTextField().getText().charAt(value - 1) == '-') {
									int pos = getPositionByCaretPosition(value);
									setSelectionByPostion(pos);
									try {
										dateTimeSpinner.commitEdit();
									} catch (ParseException e) {
										e.printStackTrace();
									}
									isSettingNewPos = false;
									return;
								} else {
									isSettingNewPos = false;
								}
							}
						}
					}
					super.moveDot(value);
				}
			});
			KeyListener kl = new KeyListener() {
				@Override
				public void keyTyped(KeyEvent e) {

				}

				@Override
				public void keyReleased(KeyEvent e) {
					if (JDateTimePicker.this.betterKeyboard) {
						if (getType() == PickerType.Date) {
							String value = getTextField().getText();
							// When the caret sits at the end and the day has two digits, the day
							// is completed, committed and reselected.
							if (getTextField().getCaretPosition() == value.length()) {
								String[] split = value.split("-");
								if (split.length == 3) {
									if (split[2] != null
											&& split[2].length() == 2) {
										int pos = getPositionByCaretPosition(getTextField().getCaretPosition());
										correctionOfText();
										try {
											dateTimeSpinner.commitEdit();
										} catch (ParseException e1) {
											e1.printStackTrace();
										}
										setSelectionByPostion(pos);
									}
								}
							}
							// At caret 4 with a four-digit year, the text is committed and the
							// year stays selected, since position 4 maps to part 0.
							if (getTextField().getCaretPosition() == 4) {
								String[] split = value.split("-");
								if (split.length == 3) {
									if (split[0] != null
											&& split[0].length() == 4) {
										int pos = getPositionByCaretPosition(getTextField().getCaretPosition());
										correctionOfText();
										try {
											dateTimeSpinner.commitEdit();
										} catch (ParseException e1) {
											e1.printStackTrace();
										}
										setSelectionByPostion(pos);
									}
								}
							}
							// At caret 7 with a two-digit month, the text is committed and the
							// month stays selected, since position 7 maps to part 1.
							if (getTextField().getCaretPosition() == 7) {
								String[] split = value.split("-");
								if (split.length == 3) {
									if (split[1] != null
											&& split[1].length() == 2) {
										int pos = getPositionByCaretPosition(getTextField().getCaretPosition());
										correctionOfText();
										try {
											dateTimeSpinner.commitEdit();
										} catch (ParseException e1) {
											e1.printStackTrace();
										}
										setSelectionByPostion(pos);
									}
								}
							}
						}
					}
				}

				@Override
				public void keyPressed(KeyEvent e) {
					if (JDateTimePicker.this.betterKeyboard) {
						if (getType() == PickerType.Date) {
							// A new key press clears both guard flags so the caret overrides
							// handle the next caret move.
							isSettingNewPos = false;
							manualySettingPosition = false;
							getTextField().getText();
							// Left and Right are consumed so they jump between parts instead of
							// moving the caret by one character.
							if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
								moveEditRight();
								e.consume();
							} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
								moveEditLeft();
								e.consume();
							}
							// Enter: poprawia i zatwierdza tekst, po czym przenosi fokus dalej.
							if (e.getKeyCode() == KeyEvent.VK_ENTER) {
								int pos = getPositionByCaretPosition(getTextField().getCaretPosition());
								correctionOfText();
								try {
									dateTimeSpinner.commitEdit();
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								setSelectionByPostion(pos);
								// After committing, focus moves to the next component.
								getTextField().transferFocus();
								e.consume();
							}

						}
					}
				}
			};
			getTextField().addKeyListener(kl);
			// After a click, the whole part under the pointer is selected and the text is
			// normalised and committed.
			getTextField().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					if (JDateTimePicker.this.betterKeyboard) {
						if (getType() == PickerType.Date) {
							int pos = getPositionByCaretPosition(getTextField().getCaretPosition());
							correctionOfText();
							try {
								dateTimeSpinner.commitEdit();
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							setSelectionByPostion(pos);
						}
					}
				}
			});
			getTextField().addFocusListener(new FocusListener() {

				@Override
				public void focusLost(FocusEvent e) {
				}

				@Override
				public void focusGained(FocusEvent e) {
					// Deferred until the events already queued have run, so the part selection is
					// applied after the field's own focus handling has placed the caret.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							if (JDateTimePicker.this.betterKeyboard) {
								if (getType() == PickerType.Date) {
									int pos = getPositionByCaretPosition(getTextField().getCaretPosition());
									setSelectionByPostion(pos);
								}
							}
						}
					});
				}
			});
		}
	}

	/*
	 * Uzupełnia skrócony rok i dopełnia zerem jednocyfrowy miesiąc i dzień.
	 */
	private void correctionOfText() {
		// Expects text with three dash-separated parts. Years are completed with 2-prefixes and
		// single-digit month and day get a leading zero, so "5-3-7" becomes "2015-03-07" and
		// "15-12-1" becomes "2015-12-01".
		if (betterKeyboard) {
			if (getType() == PickerType.Date) {
				String value = getTextField().getText();
				String[] split = value.split("-");
				// The checks run in sequence, but a padded year already has four digits, so later
				// checks skip it.
				if (split[0].length() == 1) {
					split[0] = "201" + split[0];
				}
				if (split[0].length() == 2) {
					split[0] = "20" + split[0];
				}
				if (split[0].length() == 3) {
					split[0] = "2" + split[0];
				}
				if (split[1].length() == 1) {
					split[1] = "0" + split[1];
				}
				if (split[2].length() == 1) {
					split[2] = "0" + split[2];
				}
				String value2 = "";
				for (int i = 0; i < split.length; i++) {
					value2 += split[i] + "-";
				}
				// Drops the trailing dash added by the loop before writing the text back.
				value2 = value2.substring(0, value2.length() - 1);
				getTextField().setText(value2);
			}
		}
	}

	/**
	 * True while a caret override is moving the caret itself, so nested setDot and moveDot calls
	 * pass through unchanged.
	 */
	boolean isSettingNewPos = false;
	/**
	 * True while setSelectionByPostion changes the selection, so the caret overrides do not react
	 * to it.
	 */
	private boolean manualySettingPosition = false;

	/*
	 * Zaznacza część daty: 0 - rok, 1 - miesiąc, 2 - dzień.
	 */
	private void setSelectionByPostion(int pos) {
		if (betterKeyboard) {
			if (getType() == PickerType.Date) {
				manualySettingPosition = true;
				if (pos == 0) {
					// Offsets match the "yyyy-MM-dd" pattern: 0–4 year, 5–7 month, 8–10 day; other
					// part numbers select nothing.
					getTextField().setSelectionStart(0);
					getTextField().setSelectionEnd(4);
				}
				if (pos == 1) {
					getTextField().setSelectionStart(5);
					getTextField().setSelectionEnd(7);
				}
				if (pos == 2) {
					getTextField().setSelectionStart(8);
					getTextField().setSelectionEnd(10);
				}
				manualySettingPosition = false;
			}
		}
	}

	private int getPositionByCaretPosition(int position) {
		if (betterKeyboard) {
			if (getType() == PickerType.Date) {
				// Maps a caret offset to a part using the separators: for example 6 gives month
				// (1) and 9 gives day (2). Offsets past 10, and all offsets when not in Date mode,
				// give 0.
				if (position >= 0 && position < 5) {
					return 0;
				}
				if (position >= 5 && position < 8) {
					return 1;
				}
				if (position >= 8 && position < 11) {
					return 2;
				}
			}
		}
		return 0;
	}

	private JTextField getTextField() {
		// Always reads the current editor's field, because setType and setFormater replace the
		// editor and its text field.
		return ((JSpinner.DefaultEditor) getDateTimeSpinner().getEditor()).getTextField();
	}
}
