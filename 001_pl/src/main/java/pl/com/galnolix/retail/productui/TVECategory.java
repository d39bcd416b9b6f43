/*
 * Provides a modal Swing dialog for editing one product category: its name, an optional category
 * picture, and an ordered list of value names, each of which can carry its own picture. The
 * constructor takes the virtual keys from the list config, and create builds the whole layout from
 * the category editor. The one-column table model reads and writes the value list directly through
 * that editor. accept copies the name and picture back and commits; cancel discards; both close
 * the container, drop the editor and clear the keyboard context. The fields image and valImage are
 * shared with the two inner preview panels, which paint them.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.EventObject;
import java.util.Locale;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.CategoryPropertyNotFoundException;
import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryValueEditor;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TCellTextEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Holds editing state between create and accept or cancel. After either of those succeeds,
 * catEditor and locCont are null, so an instance serves a single editing session.
 */
class TVECategory implements IVisualEditor {

	/**
	 * Set by create and reset to null after accept or cancel, which is why each repaint and close
	 * first checks it for null.
	 */
	private IVisualEditorContainer locCont = null;
	private static final long serialVersionUID = 1L;
	private ICategoryEditor catEditor = null;
	private TIconedKeyButton okBtn = null;
	private TIconedKeyButton cancelBtn = null;
	private JButton dodajBtn = null;
	private JButton usunBtn = null;
	private TIconedKeyButton usunCatValue = null;
	private ImgPanel preview = null;
	private ValImgPanel catValPrev = null;
	/**
	 * The category picture being edited. It is loaded in create, replaced by dodajImage and
	 * cleared by usunImage. It reaches catEditor only when accept runs, and ImgPanel paints it.
	 */
	private BufferedImage image = null;
	/**
	 * The picture of the currently selected value, painted by ValImgPanel. changeValImage,
	 * addValImage and delValImage refresh it.
	 */
	private BufferedImage valImage = null;
	private JTable tbl;
	private JTextField edTxt;
	private JButton addBtn = null;
	private JButton delBtn = null;
	private TIconedKeyButton upBtn = null;
	private TIconedKeyButton downBtn = null;
	/**
	 * Starts at -1 so that the first table event always loads a picture. For example, selecting
	 * row 0 then sets it to 0.
	 */
	private int lastRow = -1;
	private IVirtualKey locStdAcceptAll = null;
	private IVirtualKey locStdCancel = null;
	private IVirtualKey locTab = null;
	private IVirtualKey locListDelete = null;
	private IVirtualKey locUp = null;
	private IVirtualKey locDown = null;
	private final IUiToolkit locUiToolkit;
	/**
	 * Created in create, so setKeyboardContext does nothing if it is called before create.
	 */
	private TKbdContext locContext;
	private IVECategoryListConfig locCatCfg = null;
	/**
	 * When false, accept returns at once and nothing is saved, but cancel still works.
	 */
	private boolean locIsEditable = true;
	private TMonChangeSet locMonChangeSet = null;

	/**
	 * Reads every virtual key from the list config up front. The config must be non-null, because
	 * it is dereferenced immediately, and create later needs these keys to bind the buttons.
	 */
	TVECategory(IUiToolkit locUiToolkit, ICategoryEditor catEditor,
			IVECategoryListConfig locCatCfg) {
		this.catEditor = catEditor;
		this.locCatCfg = locCatCfg;
		locStdAcceptAll = this.locCatCfg.getStdAcceptAll();
		locStdCancel = this.locCatCfg.getStdCancel();
		locTab = this.locCatCfg.getTab();
		this.locUiToolkit = locUiToolkit;
		locListDelete = this.locCatCfg.getListDelete();
		locDown = this.locCatCfg.getKeyDown();
		locUp = this.locCatCfg.getKeyUp();
	}

	/**
	 * Edytor kategorii: editable false blokuje zatwierdzanie zmian, a monChangeSet (może być null)
	 * zbiera zmiany nazwy dla monitoringu.
	 */
	TVECategory(IUiToolkit locUiToolkit, ICategoryEditor catEditor,
			IVECategoryListConfig locCatCfg, boolean editable, TMonChangeSet monChangeSet) {
		// Runs the base constructor first, so the keys are already read when the editable flag and
		// the change set are stored.
		this(locUiToolkit, catEditor, locCatCfg);
		locIsEditable = editable;
		locMonChangeSet = monChangeSet;
	}

	/**
	 * Runs on every key and mouse event of the table and loads the selected value's picture into
	 * valImage. It returns early when the selected row is unchanged, so repeated events cost
	 * nothing.
	 */
	private void changeValImage() {
		int selectedRow = tbl.getSelectedRow();
		if (selectedRow == lastRow) {
			return;
		}
		// The row is recorded before the lookup, so a failed lookup is not retried until the
		// selection moves to another row.
		lastRow = selectedRow;
		ICategoryValueEditor locK;
		try {
			locK = catEditor.getItemEditor(selectedRow);
			valImage = locK.getIcon();
			if (locCont != null) {
				locCont.repaint();
			}
		} catch (CategoryPropertyNotFoundException e) {
			// On this exception valImage keeps the previous picture and only a log entry is
			// written. The invalid-parameter case below clears the picture instead.
			locUiToolkit.getLog().logEvent(Level.INFO, "", e);
		} catch (CategoryInvalidParameterException e) {
			valImage = null;
		}
	}

	/**
	 * The range check rejects both "no selection" (-1) and the trailing entry row. For example,
	 * with 3 values there are 4 rows, so valid indexes are 0 to 2; row 3 shows an error.
	 */
	private void delVal(int sel) {
		if ((sel < 0) || (sel >= (tbl.getRowCount() - 1))) {
			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVECategory.Blad"), //$NON-NLS-1$
					Messages.getInstance()
							.getString("TVECategory.Nie_wybrano_wartosci")); //$NON-NLS-1$
			return;
		}
		try {
			// A pending cell edit is committed to its row before deletion, while the row indexes
			// still refer to the same items.
			if (tbl.isEditing()) {
				tbl.editingStopped(new ChangeEvent(sel));
			}
			String caption = Messages
					.getInstance()
					.getString(
							"TVECategory.Czy_na_pewno_usunac_wartosc") + catEditor.getItemName(sel) + " ?"; //$NON-NLS-1$
			// Any answer other than YES leaves the list untouched.
			if (locUiToolkit
					.showQuestion(
							Messages.getInstance().getString(
									"TVECategory.Pytanie"), caption) != IUiToolkit.AnswerType.YES) { //$NON-NLS-1$
				return;
			}
			// The table model reads the count straight from catEditor, so revalidate and repaint
			// are enough to show the shorter list.
			catEditor.deleteItem(sel);
			tbl.revalidate();
			tbl.repaint();
			tbl.requestFocus(true);
		} catch (CategoryInvalidParameterException e1) {
			e1.printStackTrace();
			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVECategory.Blad"), //$NON-NLS-1$
					e1.getMessage(), e1);
			return;
		}
	}

	/**
	 * Asks for confirmation, then writes the name and picture into catEditor and commits. On an
	 * exception the dialog stays open with its fields intact; only on success is it closed.
	 */
	private void accept() {
		if (!locIsEditable) {
			return;
		}
		String caption = Messages
				.getInstance()
				.getString(
						"TVECategory.Czy_potwierdzasz_wprowadzone_zmiany"); //$NON-NLS-1$
		if (locUiToolkit
				.showQuestion(
						Messages.getInstance().getString(
								"TVECategory.Pytanie"), caption) != IUiToolkit.AnswerType.YES) { //$NON-NLS-1$
			return;
		}
		try {
			// The change is logged before setName, while catEditor still returns the old name. No
			// change is recorded when the text is the same.
			if (locMonChangeSet != null && !edTxt.getText().equals(catEditor.getName())) {
				locMonChangeSet.addChange(catEditor.getName(), edTxt.getText(),
						TVEProductFactory.TMonProductChangeTypes.categoryName);
			}
			// The name and the icon are set before acceptChanges, so the commit includes both.
			catEditor.setName(edTxt.getText());
			catEditor.setIcon(image);
			catEditor.acceptChanges();
		} catch (CategoryInvalidParameterException e1) {
			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVECategory.Blad"), //$NON-NLS-1$
					e1.getMessage(), e1);
			return;
		}
		if (locCont != null) {
			locCont.close();
		}
		// From here on the instance cannot be used again: the model, the buttons and a second
		// accept would all reach a null editor.
		catEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	@Override
	public void cancel(boolean canResume) throws EVisualEditingException {
		String caption = Messages
				.getInstance()
				.getString(
						"TVECategory.Czy_rezygnujesz_z_wprowadzonych_zmian"); //$NON-NLS-1$
		if (locUiToolkit
				.showQuestion(
						Messages.getInstance().getString(
								"TVECategory.Pytanie"), caption) != IUiToolkit.AnswerType.YES) { //$NON-NLS-1$
			return;
		}
		catEditor.cancelChanges();
		if (locCont != null) {
			locCont.close();
		}
		catEditor = null;
		locCont = null;
		clearKeyboardContext();

	}

	/**
	 * Lets the user pick a picture file for the category and repaints only the preview. If the
	 * file cannot be opened or read, the error is logged and the current picture is kept. A format
	 * that ImageIO cannot decode makes read return null, which leaves the preview empty.
	 */
	private void dodajImage() {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(new GrafikaFilter());
		chooser.setAcceptAllFileFilterUsed(false);
		// Gives the chooser a fixed preferred size of 700 by 550.
		chooser.setPreferredSize(new Dimension(700, 550));
		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try (FileInputStream in = new FileInputStream(chooser.getSelectedFile())) {
				image = ImageIO.read(in);
				preview.repaint();
			} catch (FileNotFoundException e) {
				locUiToolkit.getLog().logEvent(Level.INFO, "", e); //$NON-NLS-1$
			} catch (IOException e) {
				locUiToolkit.getLog().logEvent(Level.INFO, "", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Same range rule as delVal. The chosen picture is set on the selected value's editor at once
	 * and copied into valImage, so the preview updates without the selection changing.
	 */
	private void addValImage(int sel) {
		if ((sel < 0) || (sel >= (tbl.getRowCount() - 1))) {
			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVECategory.Blad"), //$NON-NLS-1$
					Messages.getInstance()
							.getString("TVECategory.Nie_wybrano_wartosci")); //$NON-NLS-1$
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(new GrafikaFilter());
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setPreferredSize(new Dimension(700, 550));
		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try (FileInputStream in = new FileInputStream(chooser.getSelectedFile())) {
				BufferedImage locImage = ImageIO.read(in);
				// If setIcon throws, the exception is swallowed before the next line runs, so
				// valImage and the preview stay as they were.
				catEditor.getItemEditor(sel).setIcon(locImage);
				valImage = locImage;
				if (locCont != null) {
					locCont.repaint();
				}
			} catch (FileNotFoundException e) {
				locUiToolkit.getLog().logEvent(Level.INFO, "", e); //$NON-NLS-1$
			} catch (IOException e) {
				locUiToolkit.getLog().logEvent(Level.INFO, "", e); //$NON-NLS-1$
			} catch (CategoryInvalidParameterException e) {
				// jezeli beda bledne parametry, to po prostu nie zostana zapisane
			}
		}
	}

	/**
	 * Removes the selected value's picture. valImage is cleared even when setIcon throws.
	 */
	private void delValImage(int sel) {
		if ((sel < 0) || (sel >= (tbl.getRowCount() - 1))) {
			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVECategory.Blad"), //$NON-NLS-1$
					Messages.getInstance()
							.getString("TVECategory.Nie_wybrano_wartosci")); //$NON-NLS-1$
			return;
		}
		try {
			catEditor.getItemEditor(sel).setIcon(null);
		} catch (CategoryInvalidParameterException e) {
			// jezeli beda bledne parametry, to po prostu nie zostana zapisane
		}
		valImage = null;
		if (locCont != null) {
			locCont.repaint();
		}
	}

	/**
	 * Clears only the local copy; catEditor receives the null picture when accept runs.
	 */
	private void usunImage() {
		image = null;
		if (locCont != null) {
			locCont.repaint();
		}
	}

	/**
	 * Ignores no selection and the entry row. After the move the selection follows the item one
	 * row up, except at row 0, which stays put. For example, sel 2 becomes 1.
	 */
	private void upVal(int sel) {
		if (sel == -1) {
			return;
		}
		if (sel >= (this.tbl.getRowCount() - 1)) {
			return;
		}
		catEditor.moveUpInList(sel);
		if (sel != 0) {
			sel--;
		}
		setRow(sel);
		tbl.revalidate();
		tbl.repaint();
	}

	/**
	 * Scrolls row sel into view and points the selection model's anchor and lead at it.
	 */
	private void setRow(int sel) {
		tbl.scrollRectToVisible(tbl.getCellRect(sel, 0, true));
		tbl.getSelectionModel().setAnchorSelectionIndex(sel);
		tbl.getSelectionModel().setLeadSelectionIndex(sel);
	}

	/**
	 * The last real value sits at rowCount - 2, so it is not incremented there. For example, with
	 * 3 values (4 rows), sel 2 stays at 2 and sel 1 becomes 2.
	 */
	private void downVal(int sel) {
		if (sel == -1) {
			return;
		}
		if (sel >= (this.tbl.getRowCount() - 1)) {
			return;
		}
		catEditor.moveDownInList(sel);
		if (sel != (tbl.getRowCount() - 2))
			sel++;
		setRow(sel);
		tbl.revalidate();
		tbl.repaint();
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	/**
	 * Builds the dialog from catEditor, so it must run before accept, cancel or
	 * setKeyboardContext. The south panel holds Save and Cancel, the north panel the name and
	 * picture, and the center panel the value list.
	 */
	@Override
	public void create(IVisualEditorContainer cont)
			throws EVisualEditingException {
		locCont = cont;
		locCont.getContentPane().setLayout(new BorderLayout());

		// Every virtual-key button below registers its key in this context, and setKeyboardContext
		// later activates it.
		locContext = new TKbdContext();

		JPanel locKbdPanel = new JPanel(
				new FlowLayout(FlowLayout.CENTER));
		okBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconYes(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext,
				locStdAcceptAll.getKeyText());
		okBtn.setText(Messages.getInstance().getString("TVECategory.Zapisz")); //$NON-NLS-1$
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		locKbdPanel.add(okBtn);
		cancelBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconCancel(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
				locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVECategory.Anuluj")); //$NON-NLS-1$
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The exception is dropped; the cancel shown here does not throw it.
				try {
					cancel(false);
				} catch (EVisualEditingException e1) {
				}
			}
		});
		locKbdPanel.add(cancelBtn);
		locCont.getContentPane().add(locKbdPanel, BorderLayout.SOUTH);

		// Has two rows (name and picture) when category pictures are supported, otherwise only the
		// name row.
		JPanel in = new JPanel(new SpringLayout());
		JLabel lbl2 = new JLabel(
				Messages.getInstance().getString("TVECategory.Nazwa") + ":", //$NON-NLS-1$ //$NON-NLS-2$
				SwingConstants.LEFT);
		lbl2.setFont(locCatCfg.getLabelFont());
		edTxt = new JTextField(10);
		edTxt.setFont(locCatCfg.getTextFieldFont());
		edTxt.setText(catEditor.getName());

		JLabel lbl = new JLabel(
				Messages.getInstance().getString("TVECategory.Obrazek"), //$NON-NLS-1$
				SwingConstants.LEFT);
		lbl.setFont(locCatCfg.getLabelFont());

		// The picture is fetched only when the category reports one. A missing property also
		// results in no picture.
		if (catEditor.isIcon()) {
			try {
				image = catEditor.getIcon();
			} catch (CategoryPropertyNotFoundException e) {
				image = null;
			}
		} else {
			image = null;
		}

		preview = new ImgPanel(this);

		dodajBtn = new JButton(
				Messages.getInstance()
						.getString("TVECategory.Wybierz_obrazek"), locCatCfg //$NON-NLS-1$
						.getIconChooseImage().getIcon(75, false));
		dodajBtn.setFont(locCatCfg.getButtonFont());
		dodajBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dodajImage();
			}
		});

		usunBtn = new JButton(
				Messages.getInstance().getString("TVECategory.Usun_obrazek"), //$NON-NLS-1$
				locCatCfg.getIconClearImage().getIcon(75, false));
		usunBtn.setFont(locCatCfg.getButtonFont());
		usunBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				usunImage();
			}
		});

		JPanel f = new JPanel(new SpringLayout());
		f.add(dodajBtn);
		f.add(usunBtn);
		TSpringUtilities.makeCompactGrid(f, 2, 1, 5,
				1, 10, 5);

		JPanel g = new JPanel(new SpringLayout());
		preview.setPreferredSize(new Dimension(100, 100));
		g.add(preview);
		g.add(f);
		TSpringUtilities.makeCompactGrid(g, 1, 2, 1,
				1, 1, 1);

		JPanel d = new JPanel(new SpringLayout());
		JLabel l = new JLabel(
				Messages.getInstance().getString("TVECategory.Wartosci")); //$NON-NLS-1$
		l.setFont(locCatCfg.getLabelFont());
		// The model is built over catEditor. The viewport is narrower when the value-picture
		// column (di) is shown beside it.
		tbl = new JTable(new TLocTableModel(catEditor));
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (catEditor.isImageForCategorySupported()) {
			tbl.setPreferredScrollableViewportSize(new Dimension(150, 150));
		} else {
			tbl.setPreferredScrollableViewportSize(new Dimension(250, 150));
		}
		tbl.setFont(locCatCfg.getFontTable());
		tbl.getTableHeader().setFont(locCatCfg.getFontTable());
		tbl.getColumnModel()
				.getColumn(0)
				.setCellRenderer(
						new TCellRenderer(SwingConstants.LEFT, 0, Messages
								.getInstance().getString(
										"TVECategory.nowa_wartosc"))); //$NON-NLS-1$
		tbl.getColumnModel()
				.getColumn(0)
				.setCellEditor(
						TCellTextEditor.createTextEditorWhitFocus(
								SwingConstants.LEFT, true));
		JScrollPane scrollPane = new JScrollPane(tbl);
		// Unlike dodajBtn and usunBtn, these two act on the picture of the selected value, not the
		// category.
		addBtn = new JButton(
				Messages.getInstance()
						.getString("TVECategory.Wybierz_obrazek"), locCatCfg //$NON-NLS-1$
						.getIconChooseImage().getIcon(75, false));
		addBtn.setFont(locCatCfg.getButtonFont());
		addBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addValImage(tbl.getSelectedRow());
			}
		});
		delBtn = new JButton(
				Messages.getInstance().getString("TVECategory.Usun_obrazek"), //$NON-NLS-1$
				locCatCfg.getIconClearImage().getIcon(75, false));
		delBtn.setFont(locCatCfg.getButtonFont());
		delBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				delValImage(tbl.getSelectedRow());
			}
		});
		tbl.getTableHeader().setReorderingAllowed(false);
		
		// All three key phases and five mouse events call changeValImage; the lastRow check makes
		// the repeats harmless.
		tbl.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				changeValImage();
			}
			
			@Override
			public void keyTyped(KeyEvent e) {
				changeValImage();
			}


			@Override
			public void keyReleased(KeyEvent e) {
				changeValImage();
			}
		});
		tbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				changeValImage();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				changeValImage();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				changeValImage();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				changeValImage();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				changeValImage();
			}
		});
		scrollPane.getViewport().setBackground(Color.WHITE);

		upBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconUp(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		upBtn.setVirtualKey(locUp.getKeyDefinitions(), locContext,
				locUp.getKeyText());
		upBtn.setText(Messages.getInstance().getString("TVECategory.Gora")); //$NON-NLS-1$
		upBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				upVal(tbl.getSelectedRow());
			}
		});
		downBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconDown(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		downBtn.setVirtualKey(locDown.getKeyDefinitions(), locContext,
				locDown.getKeyText());
		downBtn.setText(Messages.getInstance().getString("TVECategory.Dol")); //$NON-NLS-1$
		downBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				downVal(tbl.getSelectedRow());
			}
		});

		// The delete button uses the unscaled variant, unlike the other key buttons.
		usunCatValue = locUiToolkit.createIconedKeyButtonUnscaled(
				locCatCfg.getIconClear(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		usunCatValue.setVirtualKey(locListDelete.getKeyDefinitions(),
				locContext, locListDelete.getKeyText());
		usunCatValue.setText(Messages.getInstance().getString(
				"TVECategory.Usun")); //$NON-NLS-1$
		usunCatValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				delVal(tbl.getSelectedRow());
			}
		});

		JPanel a = new JPanel(new SpringLayout());
		JPanel fl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		fl.add(upBtn);
		fl.add(downBtn);
		fl.add(usunCatValue);

		catValPrev = new ValImgPanel(this);
		catValPrev.setPreferredSize(new Dimension(50, 50));

		JLabel lb = new JLabel(
				Messages.getInstance().getString("TVECategory.Obrazek"), //$NON-NLS-1$
				SwingConstants.CENTER);
		lb.setFont(locCatCfg.getLabelFont());

		// Stacks the caption, the value preview and its two buttons in a single column.
		JPanel di = new JPanel(new SpringLayout());
		di.add(lb);
		di.add(catValPrev);
		di.add(addBtn);
		di.add(delBtn);
		TSpringUtilities.makeCompactGrid(di, 4, 1, 1,
				1, 1, 1);

		a.add(scrollPane);
		a.add(fl);

		// With category pictures, the value-picture column is placed left of the list; without
		// them, the list fills the center alone.
		if (catEditor.isImageForCategorySupported()) {
			TSpringUtilities.makeCompactGrid(a, 2, 1, 10,
					10, 10, 10);
			d.add(di);
			d.add(a);
			TSpringUtilities.makeCompactGrid(d, 1, 2, 1, 1,
					1, 1);
		} else {
			TSpringUtilities.makeCompactGrid(a, 2, 1, 1, 1,
					10, 10);
			d.add(a);
			TSpringUtilities.makeCompactGrid(d, 1, 1, 1, 1,
					1, 1);
		}
		in.add(lbl2);
		in.add(edTxt);
		if (catEditor.isImageForCategorySupported()) {
			in.add(lbl);
			in.add(g);
			TSpringUtilities.makeCompactGrid(in, 2, 2, 10,
					10, 10, 10);
		} else {
			TSpringUtilities.makeCompactGrid(in, 1, 2, 10,
					10, 10, 10);
		}

		JPanel m = new JPanel(new SpringLayout());
		m.add(l);
		m.add(d);
		TSpringUtilities.makeCompactGrid(m, 2, 1, 10, 10,
				1, 1);

		locCont.getContentPane().add(in, BorderLayout.NORTH);
		locCont.getContentPane().add(m, BorderLayout.CENTER);
		// The title uses the name as it was at creation; edits in edTxt do not update it.
		locCont.setTitle(Messages.getInstance().getString(
				"TVECategory.Kategoria") + catEditor.getName()); //$NON-NLS-1$

	}

	/**
	 * Shows one column with one row per value plus a trailing blank entry row. For example, with 2
	 * values there are 3 rows, and row 2 displays "". Typing into that row adds a value.
	 */
	private class TLocTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Reads go through this reference, while setValueAt writes through the outer catEditor.
		 * create passes the same object for both.
		 */
		private ICategoryEditor locSource = null;

		TLocTableModel(ICategoryEditor locSource) {
			this.locSource = locSource;
		}

		@Override
		public int getRowCount() {
			return locSource.getCategoryValueCount() + 1;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int col) {
			return Messages.getInstance().getString("TVECategory.Nazwa"); //$NON-NLS-1$
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (row == locSource.getCategoryValueCount()) {
				return ""; //$NON-NLS-1$
			} else {
				try {
					return locSource.getCategoryValueName(row);
				} catch (CategoryInvalidParameterException e) {
					// w tym przypadku w razie bledu zwracam pusty string
					return "";//$NON-NLS-1$
				}
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Every cell, including the entry row, can be edited in place.
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// An empty result is ignored, so a name can be neither cleared nor created empty. The
			// value must be non-null, because toString is called on it.
			if (value.toString().length() <= 0) {
				return;
			}
			// Editing the entry row creates and commits a new value. The row count then grows by
			// one, which moves the entry row down; the table is told of the new row.
			if (row == locSource.getCategoryValueCount()) {
				// nowa wartosc kategorii
				ICategoryValueEditor locNewItem = catEditor
						.createNewItemEditor();
				locNewItem.setName(value.toString());
				try {
					locNewItem.acceptChanges();
					// For example, with 2 values, editing row 2 commits a third value; the count
					// becomes 3, there are 4 rows, and index 3, the new blank entry row, is
					// reported.
					fireTableRowsInserted(row + 1, row + 1);
				} catch (CategoryInvalidParameterException e) {
					// A failed commit is only logged, and no row is reported.
					locUiToolkit.getLog().logEvent(Level.INFO, "", e); //$NON-NLS-1$
				}
			} else {
				// istniejaca wartosc
				try {
					// The rename is committed on the value's own editor immediately, not when
					// accept runs.
					ICategoryValueEditor locItem = catEditor
							.getItemEditor(row);
					locItem.setName(value.toString());
					locItem.acceptChanges();
				} catch (CategoryInvalidParameterException e) {
					locUiToolkit.getLog().logEvent(Level.INFO, "", e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Accepts directories, so the chooser can still navigate, and files whose lower-cased name
	 * ends with one of the listed extensions.
	 */
	class GrafikaFilter extends FileFilter {

		private String tab[] = { ".png", ".jpg", ".jpeg", ".bmp" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		@Override
		public boolean accept(File file) {
			boolean zwr = false;
			// Locale.ROOT keeps the lower-casing independent of the default locale.
			String name = file.getName().toLowerCase(Locale.ROOT);
			for (int i = 0; i < tab.length; i++) {
				if (name.endsWith(tab[i]) || file.isDirectory()) {
					zwr = true;
					break;
				}
			}
			return zwr;
		}

		@Override
		public String getDescription() {
			// Wraps the localized description in a new String.
			return new String(Messages.getInstance().getString(
					"TVECategory.Pliki_graficzne")); //$NON-NLS-1$
		}

	}

	/**
	 * Podglad obrazka aktualnie wybranej wartosci kategorii.
	 **/
	public class ValImgPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * Stored only; paint reads the outer valImage directly.
		 */
		TVECategory comp = null;

		public ValImgPanel(TVECategory comp) {
			super();
			this.comp = comp;
			// create later overrides this preferred size with 50 by 50.
			setPreferredSize(new Dimension(40, 40));

		}

		@Override
		public void update(Graphics g) {
			paint(g);
		}

		@Override
		public void paint(Graphics g) {
			// super.paint is never called, so only the picture is drawn, and nothing at all when
			// valImage is null.
			if (valImage == null) {
			} else {
				int x = getWidth();
				int y = getHeight();
				int xp = 0;
				int yp = 0;

				// Each side is clamped to the panel on its own, so the aspect ratio can change.
				// For example, an 80x30 picture in a 50x50 panel is drawn 50x30 at (0, 10).
				if (valImage.getWidth() > x) {
					xp = x;
				} else {
					xp = valImage.getWidth();
				}
				if (valImage.getHeight() > y) {
					yp = this.getHeight();
				} else {
					yp = valImage.getHeight();
				}
				// Centres the drawn area; both offsets are at least 0 because of the clamping
				// above.
				x = (x - xp) / 2;
				y = (y - yp) / 2;
				g.drawImage(valImage, x, y, xp, yp, this);

			}
		}

	}

	/**
	 * Podglad obrazka kategorii.
	 **/
	public class ImgPanel extends JPanel {

		private static final long serialVersionUID = 1L;
		TVECategory comp = null;

		public ImgPanel(TVECategory comp) {
			super();
			this.comp = comp;
			setPreferredSize(new Dimension(40, 40));
		}

		@Override
		public void update(Graphics g) {
			paint(g);
		}

		/**
		 * Uses the same clamping and centring as ValImgPanel, applied to the category picture.
		 */
		@Override
		public void paint(Graphics g) {
			if (image == null) {
			} else {
				int x = getWidth();
				int y = getHeight();
				int xp = 0;
				int yp = 0;
				if (image.getWidth() > x) {
					xp = x;
				} else {
					xp = image.getWidth();
				}
				if (image.getHeight() > y) {
					yp = this.getHeight();
				} else {
					yp = image.getHeight();
				}
				x = (x - xp) / 2;
				y = (y - yp) / 2;
				// The image observer is the container's content pane rather than this panel.
				g.drawImage(image, x, y, xp, yp,
						locCont.getContentPane());
			}
		}

	}

	/**
	 * A table cell editor made of the two given buttons in one row. It keeps no listeners and
	 * yields null. After stopCellEditing it reports "not editable" until
	 * getTableCellEditorComponent is called again.
	 */
	class TImageEditor extends JPanel implements TableCellEditor {

		private static final long serialVersionUID = 1L;
		private boolean isEdit = true;

		TImageEditor(JButton addBtn, JButton delBtn) {
			super(new SpringLayout());
			this.add(addBtn);
			this.add(delBtn);
			TSpringUtilities.makeCompactGrid(this, 1, 2, 1,
					1, 1, 1);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// Getting the component makes the cell editable again.
			isEdit = true;
			return this;
		}

		@Override
		public void addCellEditorListener(CellEditorListener l) {
		}

		@Override
		public void cancelCellEditing() {
		}

		@Override
		public Object getCellEditorValue() {
			return null;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return isEdit;
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l) {
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			isEdit = false;
			return true;
		}

	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// Always throws, so no focused component is named.
		throw new EVisualEditingException(""); //$NON-NLS-1$
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}

	/**
	 * Installs a TAB action that moves focus between the name field and the table on key release,
	 * then activates the context. It returns true for every key phase.
	 */
	@Override
	public void setKeyboardContext() {
		if (locContext != null) {
			// TAB przelacza fokus miedzy polem nazwy a tabela
			locContext.addAction(locTab.getKeyDefinitions(),
					new IExternalAction() {
						@Override
						public boolean executeAction(Component sender, int key,
								KeyEvent e) {
							if (key == KeyEvent.KEY_RELEASED) {
								if (sender.equals(edTxt)) {
									tbl.requestFocus();
								} else {
									edTxt.requestFocus();
								}
							}
							return true;
						}
					});

			// Activation happens only when create has built the context.
			locUiToolkit.getKeyboard().setContext(locContext);
		}

	}

	@Override
	public void clearKeyboardContext() {
		// Also called by accept and cancel once the dialog has closed.
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}
}
