/*
 * Builds the left-hand editing column of a card-panel configurator and links each control to a
 * shared manager that holds the current panel. Controls are created lazily by getters and cached
 * in fields. User edits flow from listeners into setters on manager.getCurrentPanel(), usually
 * followed by manager.refreshCurrentPanel(). The manager pushes state back through setPanelsList,
 * refreshPanelControls and setImagesStats. The isRefeshPending flag is shared between
 * refreshPanelControls and the listeners: while it is true, the listeners that check it skip
 * writing control values back into the panel. The tree also supports dragging one panel onto
 * another and a per-node popup menu.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Left panel of the Card Panel configurator. There are controls
 * for configuring a current panel.
 */

public class TCpConfigLeftPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JComboBox cmbSelectPanel;
	private JComboBox cmbAutoType;
	private JButton btnAddPanel;
	private JButton btnDeletePanel;
	private JPanel pnlCurrentPanel;
	private JButton btnChangeImageFile;
	private JCheckBox cbxImageAutoSize;
	/**
	 * Source of the current panel, the tree model, the editor type and every action. The getters
	 * that read the editor type or the tree model skip that step when this is null.
	 */
	private TCpConfigCardPanelsManager manager;
	/**
	 * Set only for the duration of refreshPanelControls. The combo, checkbox, slider and
	 * square-size listeners test it so that values pushed into the controls are not echoed back
	 * into the panel. The workspace width and height spinner listeners do not test it.
	 */
	private boolean isRefeshPending = false;
	private JButton btnClearImageFile;
	private JButton btnPanelAutoProperties;
	private JButton btnPanelAutoBtnProperties;
	private JButton btnPanelManualAddButton;
	private JTree treePanels;
	private JScrollPane scrTreePanels;
	private JButton btnSetAsDefault;
	private JSlider slSquareSize;
	private JCheckBox bkgDatabase;
	private JPanel pnlKeysImages;
	private JPanel pnlPanelsImages;
	private JLabel lblKeysFileCaption;
	private JLabel lblKeysDbCaption;
	private JLabel lblKeysFileCount;
	private JLabel lblKeysDbCount;
	private JLabel lblPanelsFileCaption;
	private JLabel lblPanelsDbCaption;
	private JLabel lblPanelsFileCount;
	private JLabel lblPanelsDbCount;
	private JButton btnImportImagesToDb;
	private JPanel pnlImageStats;
	private JPanel pnlImageButtons;
	private JPanel pnlImages;
	private JTextArea txtImagesHint;
	private JScrollPane scrImagesHint;
	private JSpinner jSpWorkspaceWidth;
	private JLabel lblWorkspaceWidth;
	private JSpinner jSpWorkspaceHeight;
	private JSpinner jSpAreaSize;
	private JLabel lblWorkspaceHeight;
	private JPanel pnlWorkspaceSize;
	private JCheckBox jCbManualWorkspaceSize;
	private JCheckBox jCbAutoButtonGrid;
	
	/**
	 * Builds the controls with no manager, so every editor-type switch keeps its default caption
	 * and the tree gets no model, popup menu or renderer.
	 */
	public TCpConfigLeftPanel() {
		super();
		initComponents();
	}
	
	/**
	 * The manager must be assigned before initComponents, because the getters called from there
	 * read its editor type and tree model.
	 */
	public TCpConfigLeftPanel(TCpConfigCardPanelsManager manager) {
		super();
		this.manager = manager;
		initComponents();
	}

	/**
	 * Each getter creates and caches its component, so fields used directly by listeners
	 * (jSpAreaSize, slSquareSize, bkgDatabase, the workspace spinners) already exist once this
	 * method returns. The five action buttons are stacked 32 pixels apart (274, 306, 338, 370,
	 * 402) below the tree, which starts at 43.
	 */
	private void initComponents() {
		setLayout(new GroupLayout());
		add(getBtnAddPanel(), new Constraints(new Bilateral(12, 12, 99), new Leading(274, 10, 10)));
		add(getBtnDeletePanel(), new Constraints(new Bilateral(12, 12, 97), new Leading(306, 10, 10)));
		add(getBtnPanelAutoProperties(), new Constraints(new Bilateral(12, 12, 150), new Leading(338, 10, 10)));
		add(getBtnPanelAutoBtnProperties(), new Constraints(new Bilateral(12, 12, 161), new Leading(370, 10, 10)));
		add(getBtnPanelManualAddButton(), new Constraints(new Bilateral(12, 12, 112), new Leading(402, 10, 10)));
		add(getCmbSelectPanel(), new Constraints(new Bilateral(12, 12, 31), new Leading(12, 19, 19)));
		add(getScrTreePanels(), new Constraints(new Bilateral(12, 12, 22), new Leading(43, 225, 19, 19)));
		add(getPnlCurrentPanel(), new Constraints(new Bilateral(12, 12, 239, 239), new Bilateral(434, 225, 368, 368)));
		add(getPnlImages(), new Constraints(new Leading(12, 239, 12, 12), new Leading(806, 195, 10, 10)));
		setSize(263, 971);
	}

	/**
	 * The bounds are absolute because pnlCurrentPanel uses a null layout. Toggling the box goes
	 * through cbManualWorkspaceSizeItemStateChanged, which respects isRefeshPending.
	 */
	private JCheckBox getCbManualWorkspaceSize() {
		if (jCbManualWorkspaceSize == null) {
			jCbManualWorkspaceSize = new JCheckBox();
			jCbManualWorkspaceSize.setText("Ręczny rozmiar panelu");
			jCbManualWorkspaceSize.setBounds(15, 178, 215, 24);
			jCbManualWorkspaceSize.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					cbManualWorkspaceSizeItemStateChanged(e);
				}
			});
		}
		return jCbManualWorkspaceSize;
	}

	/**
	 * Placed at y 52 inside the null-layout current-panel group. refreshPanelControls and
	 * cbAutoTypeItemItemStateChanged enable or disable it depending on the panel's auto type.
	 */
	private JCheckBox getCbAutoButtonGrid() {
		if (jCbAutoButtonGrid == null) {
			jCbAutoButtonGrid = new JCheckBox();
			jCbAutoButtonGrid.setText("Automatyczne rozm. klawiszy\r\n");
			jCbAutoButtonGrid.setBounds(15, 52, 215, 24);
			jCbAutoButtonGrid.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					cbAutoButtonGridStateChanged(e);
				}
			});
		}
		return jCbAutoButtonGrid;
	}

	/**
	 * Wraps the width and height spinners with their labels in a titled box placed at y 203 of the
	 * current-panel group.
	 */
	private JPanel getPnlWorkspaceSize() {
		if (pnlWorkspaceSize == null) {
			pnlWorkspaceSize = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			pnlWorkspaceSize.setBorder(BorderFactory.createTitledBorder(null, "Rozmiar obszaru roboczego", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlWorkspaceSize.setBounds(11, 203, 219, 78);
			// This GroupLayout replaces the FlowLayout passed to the constructor above, so only
			// the Constraints given at the final add take effect.
			pnlWorkspaceSize.setLayout(new GroupLayout());
			// Children go in row-major order (label, spinner, label, spinner), so the 2 by 2
			// compact grid puts both labels in the first column.
			JPanel pnlSizeGrid = new JPanel(new SpringLayout());
			pnlSizeGrid.add(getLblWorkspaceWidth());
			// Each spinner sits in its own FlowLayout panel so it keeps its 75 by 23 preferred
			// size instead of being stretched to the grid cell.
			JPanel pnlWidth = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			pnlWidth.add(getJSpWorkspaceWidth());
			pnlSizeGrid.add(pnlWidth);
			pnlSizeGrid.add(getLblWorkspaceHeight());
			JPanel pnlHeight = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			pnlHeight.add(getJSpWorkspaceHeight());
			pnlSizeGrid.add(pnlHeight);
			TSpringUtilities.makeCompactGrid(pnlSizeGrid, 2, 2, 30, 0, 0, 5);
			pnlWorkspaceSize.add(pnlSizeGrid, new Constraints(new Leading(0, 180, 12, 12), new Leading(0, 50, 12)));
		}
		return pnlWorkspaceSize;
	}

	private JLabel getLblWorkspaceHeight() {
		if (lblWorkspaceHeight == null) {
			lblWorkspaceHeight = new JLabel();
			lblWorkspaceHeight.setText("Wysokość:");
		}
		return lblWorkspaceHeight;
	}

	private JSpinner getJSpWorkspaceHeight() {
		if (jSpWorkspaceHeight == null) {
			// Starts at 1 with a minimum of 1 and no practical upper bound, stepping by 1.
			SpinnerNumberModel model = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
			jSpWorkspaceHeight = new JSpinner(model);
			jSpWorkspaceHeight.setPreferredSize(new Dimension(75, 23));
			// Reacts to every value change without checking isRefeshPending, so values set in
			// refreshPanelControls also reach workspaceSizeChanged.
			jSpWorkspaceHeight.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					workspaceSizeChanged();
				}
			});
		}
		return jSpWorkspaceHeight;
	}

	private JSpinner getJSpAreaSize() {
		if (jSpAreaSize == null) {
			// Range 1 to 100, while the slider's minimum is 10 and its default maximum is 100, so
			// the two controls share only the range 10 to 100.
			SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 100, 1);
			jSpAreaSize = new JSpinner(model);
			jSpAreaSize.setBounds(110, 338, 50, 23);
			// Listener
			jSpAreaSize.addChangeListener(new ChangeListener () {
				public void stateChanged(ChangeEvent e) {
					// Skips changes made by refreshPanelControls, and changes while the slider is
					// being dragged. Setting the slider below fires the slider listener, which
					// writes the size again and sets this spinner to the slider's value. The echo
					// stops because a spinner or slider only fires when its value actually
					// changes. Example: typing 5 here stores 5, then the slider clamps to 10, its
					// listener stores 10 and sets the spinner to 10, and this listener runs once
					// more with 10.
					if ( isRefeshPending == false
						 && getSlSquareSize().getValueIsAdjusting() == false) {
						// it not during the auto refresh of controls and its not changin by a slider
						// change state
						manager.getCurrentPanel().setSquareSizePx((int)jSpAreaSize.getValue());
						slSquareSize.setValue((int)jSpAreaSize.getValue());
						manager.refreshCurrentPanel();
					}
				}
			});
		}
		return jSpAreaSize;
	}

	/**
	 * Reads both workspace spinners and passes them to the panel as width by height, then
	 * repaints. Both spinners exist before either can fire, because getPnlWorkspaceSize creates
	 * them together.
	 */
	private void workspaceSizeChanged() {
		Dimension dim = new Dimension(
				(int) jSpWorkspaceWidth.getValue(),
				(int) jSpWorkspaceHeight.getValue()
			);
		manager.getCurrentPanel().setPanelVisibleSize(dim);
		manager.refreshCurrentPanel();
	}

	private JLabel getLblWorkspaceWidth() {
		if (lblWorkspaceWidth == null) {
			lblWorkspaceWidth = new JLabel();
			lblWorkspaceWidth.setText("Szerokość:");
		}
		return lblWorkspaceWidth;
	}

	/**
	 * Mirrors the height spinner: same 1 to unbounded model and the same listener, which calls
	 * workspaceSizeChanged.
	 */
	private JSpinner getJSpWorkspaceWidth() {
		if (jSpWorkspaceWidth == null) {
			SpinnerNumberModel model = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
			jSpWorkspaceWidth = new JSpinner(model);
			jSpWorkspaceWidth.setPreferredSize(new Dimension(75, 23));
			jSpWorkspaceWidth.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					workspaceSizeChanged();
				}
			});
		}
		return jSpWorkspaceWidth;
	}

	/**
	 * Both scroll bar policies are NEVER, so any hint text longer than the viewport is clipped
	 * rather than scrollable.
	 */
	private JScrollPane getScrImagesHint() {
		if (scrImagesHint == null) {
			scrImagesHint = new JScrollPane();
			scrImagesHint.setBorder(null);
			scrImagesHint.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrImagesHint.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			scrImagesHint.setViewportView(getTxtImagesHint());
		}
		return scrImagesHint;
	}

	/**
	 * A read-only, wrapped, transparent, non-focusable text area, so the localized hint reads like
	 * a multi-line label. The preferred height of 64 against a minimum of 50 lets the layout
	 * shrink it.
	 */
	private JTextArea getTxtImagesHint() {
		if (txtImagesHint == null) {
			txtImagesHint = new JTextArea();
			txtImagesHint.setEditable(false);
			txtImagesHint.setFont(new Font("Dialog", Font.ITALIC, 12));
			txtImagesHint.setForeground(Color.blue);
			txtImagesHint.setLineWrap(true);
			txtImagesHint.setRows(4);
			txtImagesHint.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Zaleca_sie_aby_obrazki")); //$NON-NLS-1$
			txtImagesHint.setWrapStyleWord(true);
			txtImagesHint.setMinimumSize(new Dimension(219, 50));
			txtImagesHint.setPreferredSize(new Dimension(219, 64));
			txtImagesHint.setOpaque(false);
			txtImagesHint.setAutoscrolls(false);
			txtImagesHint.setBorder(null);
			txtImagesHint.setFocusable(false);
			txtImagesHint.setRequestFocusEnabled(false);
		}
		return txtImagesHint;
	}

	/**
	 * Puts the import button above the hint, separated by a 5-pixel vertical gap.
	 */
	private JPanel getPnlImageButtons() {
		if (pnlImageButtons == null) {
			pnlImageButtons = new JPanel();
			pnlImageButtons.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			pnlImageButtons.setLayout(new BorderLayout(0, 5));
			pnlImageButtons.add(getBtnImportImagesToDb(), BorderLayout.NORTH);
			pnlImageButtons.add(getScrImagesHint(), BorderLayout.SOUTH);
		}
		return pnlImageButtons;
	}

	/**
	 * Statistics go in the north slot and the import button with its hint in the south slot of the
	 * titled images box.
	 */
	private JPanel getPnlImages() {
		if (pnlImages == null) {
			pnlImages = new JPanel();
			pnlImages.setBorder(BorderFactory.createTitledBorder(null, Messages.getInstance().getString("TCpConfigLeftPanel.Obrazki"), TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, null, null)); //$NON-NLS-1$
			pnlImages.setPreferredSize(new Dimension(110, 100));
			pnlImages.setLayout(new BorderLayout());
			pnlImages.add(getPnlImageStats(), BorderLayout.NORTH);
			pnlImages.add(getPnlImageButtons(), BorderLayout.SOUTH);
		}
		return pnlImages;
	}

	/**
	 * The one-row, two-column grid with a 5-pixel gap gives the keys box and the panels box equal
	 * halves of the width.
	 */
	private JPanel getPnlImageStats() {
		if (pnlImageStats == null) {
			pnlImageStats = new JPanel();
			pnlImageStats.setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createEmptyBorder(0, 3, 0, 3)));
			pnlImageStats.setPreferredSize(new Dimension(100, 60));
			pnlImageStats.setLayout(new GridLayout(1, 2, 5, 0));
			pnlImageStats.add(getPnlKeysImages());
			pnlImageStats.add(getPnlPanelsImages());
		}
		return pnlImageStats;
	}

	/**
	 * Starts disabled. In this class only setImagesStats enables it, and only when at least one
	 * file-based image count is positive.
	 */
	private JButton getBtnImportImagesToDb() {
		if (btnImportImagesToDb == null) {
			btnImportImagesToDb = new JButton();
			btnImportImagesToDb.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Zaimportuj_obrazki_do_bazy")); //$NON-NLS-1$
			btnImportImagesToDb.setMargin(new Insets(2, 14, 2, 14));
			btnImportImagesToDb.setEnabled(false);
			btnImportImagesToDb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.onBtnImportImagesToDb();				}
			});
		}
		return btnImportImagesToDb;
	}

	/**
	 * The four count labels start at "0" and are overwritten by setImagesStats.
	 */
	private JLabel getLblPanelsDbCount() {
		if (lblPanelsDbCount == null) {
			lblPanelsDbCount = new JLabel();
			lblPanelsDbCount.setText("0");
		}
		return lblPanelsDbCount;
	}

	private JLabel getLblPanelsFileCount() {
		if (lblPanelsFileCount == null) {
			lblPanelsFileCount = new JLabel();
			lblPanelsFileCount.setText("0");
		}
		return lblPanelsFileCount;
	}

	private JLabel getLblPanelsDbCaption() {
		if (lblPanelsDbCaption == null) {
			lblPanelsDbCaption = new JLabel();
			lblPanelsDbCaption.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Z_bazy")); //$NON-NLS-1$
		}
		return lblPanelsDbCaption;
	}

	private JLabel getLblPanelsFileCaption() {
		if (lblPanelsFileCaption == null) {
			lblPanelsFileCaption = new JLabel();
			lblPanelsFileCaption.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Z_pliku")); //$NON-NLS-1$
		}
		return lblPanelsFileCaption;
	}

	private JLabel getLblKeysDbCount() {
		if (lblKeysDbCount == null) {
			lblKeysDbCount = new JLabel();
			lblKeysDbCount.setText("0");
		}
		return lblKeysDbCount;
	}

	private JLabel getLblKeysFileCount() {
		if (lblKeysFileCount == null) {
			lblKeysFileCount = new JLabel();
			lblKeysFileCount.setText("0");
		}
		return lblKeysFileCount;
	}

	private JLabel getLblKeysDbCaption() {
		if (lblKeysDbCaption == null) {
			lblKeysDbCaption = new JLabel();
			lblKeysDbCaption.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Z_bazy")); //$NON-NLS-1$
		}
		return lblKeysDbCaption;
	}

	private JLabel getLblKeysFileCaption() {
		if (lblKeysFileCaption == null) {
			lblKeysFileCaption = new JLabel();
			lblKeysFileCaption.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Z_pliku")); //$NON-NLS-1$
		}
		return lblKeysFileCaption;
	}

	/**
	 * The caption defaults to the panels text and changes only for the GastroRoom editor type. It
	 * keeps the default when there is no manager or when the type matches no case.
	 */
	private JPanel getPnlPanelsImages() {
		if (pnlPanelsImages == null) {
			pnlPanelsImages = new JPanel();
			String title = Messages.getInstance().getString("TCpConfigLeftPanel.Panele"); //$NON-NLS-1$
			if (manager != null) {
				switch ( manager.getEditorType() ) {
					case CardPanels: title = Messages.getInstance().getString("TCpConfigLeftPanel.Panele"); break; //$NON-NLS-1$
					case Canteen: title = Messages.getInstance().getString("TCpConfigLeftPanel.Panele"); break; //$NON-NLS-1$
					case GastroRoom: title = Messages.getInstance().getString("TCpConfigLeftPanel.Sale"); break; //$NON-NLS-1$
					default: break;
				}
			}
			pnlPanelsImages.setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, null, null));
			pnlPanelsImages.setLayout(new GroupLayout());
			// The captions sit at x 2 and the counts at x 48, with the file row at y 0 and the
			// database row at y 17, so each count lines up beside its caption.
			pnlPanelsImages.add(getLblPanelsFileCaption(), new Constraints(new Leading(2, 10, 10), new Leading(0, 12, 12)));
			pnlPanelsImages.add(getLblPanelsDbCaption(), new Constraints(new Leading(2, 12, 12), new Leading(17, 10, 10)));
			pnlPanelsImages.add(getLblPanelsFileCount(), new Constraints(new Leading(48, 12, 12), new Leading(0, 12, 12)));
			pnlPanelsImages.add(getLblPanelsDbCount(), new Constraints(new Leading(48, 12, 12), new Leading(17, 12, 12)));
		}
		return pnlPanelsImages;
	}

	/**
	 * Same structure as the panels box. The caption switches to the GastroRoom-specific text only
	 * for that editor type.
	 */
	private JPanel getPnlKeysImages() {
		if (pnlKeysImages == null) {
			pnlKeysImages = new JPanel();
			String title = Messages.getInstance().getString("TCpConfigLeftPanel.Klawisze"); //$NON-NLS-1$
			if (manager != null) {
				switch ( manager.getEditorType() ) {
					case CardPanels: title = Messages.getInstance().getString("TCpConfigLeftPanel.Klawisze"); break; //$NON-NLS-1$
					case Canteen: title = Messages.getInstance().getString("TCpConfigLeftPanel.Klawisze"); break; //$NON-NLS-1$
					case GastroRoom: title = Messages.getInstance().getString("TCpConfigLeftPanel.Stoliki"); break; //$NON-NLS-1$
					default: break;
				}
			}
			pnlKeysImages.setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, null, null));
			pnlKeysImages.setLayout(new GroupLayout());
			pnlKeysImages.add(getLblKeysFileCaption(), new Constraints(new Leading(2, 10, 10), new Leading(0, 12, 12)));
			pnlKeysImages.add(getLblKeysDbCaption(), new Constraints(new Leading(2, 12, 12), new Leading(17, 10, 10)));
			pnlKeysImages.add(getLblKeysFileCount(), new Constraints(new Leading(48, 12, 12), new Leading(0, 12, 12)));
			pnlKeysImages.add(getLblKeysDbCount(), new Constraints(new Leading(48, 12, 12), new Leading(17, 12, 12)));
		}
		return pnlKeysImages;
	}

	/**
	 * Has no listener of its own. refreshPanelControls sets it from the panel's image file, and
	 * isBkgFromDatabase reports it to callers.
	 */
	private JCheckBox getBkgDatabase() {
		if (bkgDatabase == null) {
			bkgDatabase = new JCheckBox();
			bkgDatabase.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Tlo_z_bazy_danych")); //$NON-NLS-1$
			bkgDatabase.setBounds(15, 139, 212, 21);
		}
		return bkgDatabase;
	}

	/**
	 * Range 10 to 100 (JSlider's default maximum), with labels every 10 and ticks every 2. The
	 * default value of 50 is replaced on the first refreshPanelControls.
	 */
	private JSlider getSlSquareSize() {
		if (slSquareSize == null) {
			slSquareSize = new JSlider();
			slSquareSize.setMajorTickSpacing(10);
			slSquareSize.setMinimum(10);
			slSquareSize.setMinorTickSpacing(2);
			slSquareSize.setPaintLabels(true);
			slSquareSize.setPaintTicks(true);
			slSquareSize.setBorder(BorderFactory.createTitledBorder(null, "Rozmiar siatki", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			slSquareSize.setFocusable(false);
			slSquareSize.setBounds(12, 279, 219, 58);
			// Listener
			slSquareSize.addChangeListener(new ChangeListener () {
				public void stateChanged(ChangeEvent e) {
					// Ignores the events fired while the knob is being dragged, so the panel is
					// resized once, when it is released. It also ignores the events caused by
					// refreshPanelControls. Updating the spinner last may fire the spinner
					// listener, which writes the same value again.
					if ( isRefeshPending == false
						 && getSlSquareSize().getValueIsAdjusting() == false) {
						// it not during the auto refresh of controls and its not changin now
						// change state
						manager.getCurrentPanel().setSquareSizePx(slSquareSize.getValue());
						manager.refreshCurrentPanel();
						jSpAreaSize.setValue(slSquareSize.getValue());
					}
				}
			});
		}
		return slSquareSize;
	}

	/**
	 * The caption has a GastroRoom-specific variant. The action marks the manager's current panel
	 * as the default, and refreshPanelControls disables this button while that panel is already
	 * the default.
	 */
	private JButton getBtnSetAsDefault() {
		if (btnSetAsDefault == null) {
			btnSetAsDefault = new JButton();
			String title = Messages.getInstance().getString("TCpConfigLeftPanel.Ustaw_jako_glowny_panel"); //$NON-NLS-1$
			if (manager != null) {
				switch ( manager.getEditorType() ) {
					case CardPanels: title = Messages.getInstance().getString("TCpConfigLeftPanel.Ustaw_jako_glowny_panel"); break; //$NON-NLS-1$
					case GastroRoom: title = Messages.getInstance().getString("TCpConfigLeftPanel.Ustaw_jako_glowna_sale"); break; //$NON-NLS-1$
					case Canteen: title = Messages.getInstance().getString("TCpConfigLeftPanel.Ustaw_jako_glowny_panel"); break; //$NON-NLS-1$
					default: break;
				}
			}
			btnSetAsDefault.setText(title);
			btnSetAsDefault.setBounds(11, 78, 217, 26);
			btnSetAsDefault.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.setPanelAsDefault( manager.getCurrentPanel());
				}
			});
		}
		return btnSetAsDefault;
	}

	private JScrollPane getScrTreePanels() {
		if (scrTreePanels == null) {
			scrTreePanels = new JScrollPane();
			scrTreePanels.setViewportView(getTreePanels());
			scrTreePanels.setAutoscrolls(true);
		}
		return scrTreePanels;
	}

	/**
	 * Serves the tree both as the drag source (createTransferable) and as the drop target
	 * (canImport, importData). Dropping panel A onto panel B adds to B a button that refers to A.
	 */
	private class TDragDropTransferHandlerImport extends TransferHandler {	
		private static final long serialVersionUID = 1L;

		/**
		 * Parses a TransferSupport once into the dragged panel and the panel under the drop point.
		 * Either field stays null when that side cannot be resolved.
		 */
		private class TDragDropSrcDest {
			private TCp2Panel panelSrc = null;
			private TCp2Panel panelDest = null;

			private TDragDropSrcDest( TransferSupport support ) {
				super();
				// Any exception, such as an unsupported flavor, ends parsing and leaves whatever
				// was resolved so far. The destination is only looked up after a source panel was
				// found.
				try {
					// we are expecting TCp2Panel
					if ( support.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor) 
							instanceof TCp2Panel ) {
						panelSrc = (TCp2Panel) support.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor);
						// evaluates the destination
						if ( support.getDropLocation() instanceof JTree.DropLocation ) {
							TreePath destPath = ((JTree.DropLocation)support.getDropLocation()).getPath();
							Object obj = destPath.getLastPathComponent();
							if ( obj instanceof DefaultMutableTreeNode ) {
								obj = ((DefaultMutableTreeNode) obj).getUserObject();
								if ( obj instanceof TCp2Panel) {
									panelDest = (TCp2Panel) obj;
								} 
							} 
						}
					} 
				} catch (Exception e) {
					// this is not our data flavor
				}
			}

			/**
			 * Both ends must be panels before a drop is considered.
			 */
			private boolean isSourceAndReceiver() {
				return panelSrc != null && panelDest != null;
			}

			private TCp2Panel getPanelSrc() {
				return panelSrc;
			}

			private TCp2Panel getPanelDest() {
				return panelDest;
			}
		};

		/**
		 * Swing calls this repeatedly while the drag moves over the tree. As a side effect it
		 * makes the hovered panel the manager's current panel, so the right-hand view follows the
		 * cursor. Only a drop of a panel onto itself is refused here; any other pair of distinct
		 * panels is accepted.
		 */
		@Override
		public boolean canImport( TransferSupport support) {
			TDragDropSrcDest panels = new TDragDropSrcDest(support);
			if ( panels.isSourceAndReceiver() ) {
				if (manager.getCurrentPanel() != panels.getPanelDest() ) {
					// make a destination object a current one (selected)
					manager.onSelectPanel(panels.getPanelDest());
				}

				if ( panels.getPanelSrc() != panels.getPanelDest() ) {					
					// TODO There is no recursive check for child-ename conflicts !!!!!!!!!!!!
					// the same panel cannot be a child of itself
					return true;
				} else {
					return false;
				}
			}
			return false; // this is not our data
		}

		/**
		 * Adds the reference button, refreshes the tree model and then the current panel.
		 * Selection of the drop path happens last, after both refreshes. The cast to
		 * JTree.DropLocation holds because a source and a receiver are only both set when the drop
		 * location is a JTree location.
		 */
		@Override
		public boolean importData(TransferSupport support) {
			TDragDropSrcDest panels = new TDragDropSrcDest(support);
			if ( panels.isSourceAndReceiver()) {
				// we can proceed
				panels.getPanelDest().addButtonAsReferenceToPanel(panels.getPanelSrc());
				// refresh the view
				manager.refreshTreeModel();
				manager.refreshCurrentPanel();
				// select the receiver in the tree
                getTreePanels().setSelectionPath(((JTree.DropLocation) support.getDropLocation()).getPath());
				return true;
			}
			return false;			
		}

		/**
		 * Advertises MOVE only. There is no exportDone override, so nothing is removed from the
		 * source; the drop's only effect is the reference added in importData.
		 */
		@Override
		public int getSourceActions(JComponent c) {
			return TransferHandler.MOVE;
		}

		/**
		 * Only a node whose user object is a panel produces data. For any other node it returns
		 * null, which gives Swing nothing to drag.
		 */
		@Override
		public Transferable createTransferable(JComponent c) {
	        TreePath selections = ((JTree) c).getSelectionPath();
	        if ( selections.getLastPathComponent() instanceof DefaultMutableTreeNode ) {
	        	DefaultMutableTreeNode node = (DefaultMutableTreeNode)
	        			selections.getLastPathComponent();
	        	if ( node.getUserObject() instanceof TCp2Panel ) {
	        		return ((TCp2Panel)node.getUserObject()).getTransferable();
	        	} else {
	        		return null;
	        	}
	        } else {
	        	return null;
	        }
		}
	}

	/**
	 * Pop-up menu host
	 * 
	 *
	 */
	private class TPopupListenerTree extends TPopupListener {

		/**
		 * Tree path under the last popup trigger. The detach menu action reads it later, when the
		 * item is chosen.
		 */
		private TreePath path = null;

		// preset popups
		private final JPopupMenu popupAuto = manager.popupCreatePopupMenuPanelAuto(getAdditionalMenuItems());
		/**
		 * Both menus are built once, when the listener is created, and each gets its own detach
		 * item, because getAdditionalMenuItems is called separately for each. A single JMenuItem
		 * could not belong to two menus at once.
		 */
		private final JPopupMenu popupManual = manager.popupCreatePopupMenuPanelManual(getAdditionalMenuItems());

		/**
		 * The field initializers above run after this super call, so both menus exist before any
		 * mouse event arrives.
		 */
		private TPopupListenerTree() {
			super(null); // the default menu is not used here
		}
	
	    /**
	     * The popup trigger arrives on press on some platforms and on release on others, so both
	     * events are checked.
	     */
	    @Override
	    public void mousePressed(MouseEvent e) {
	        maybeShowPopup(e);
	    }

	    @Override
	    public void mouseReleased(MouseEvent e) {
	        maybeShowPopup(e);
	    }

	    /**
	     * Returns the panel stored in the path's last node, or null when the node is not a
	     * DefaultMutableTreeNode or does not hold a panel.
	     */
	    private TCp2Panel getPanelFromLastPathComponent( TreePath path ) {
	    	Object obj = path.getLastPathComponent();
			if (obj instanceof DefaultMutableTreeNode) {
				obj = ((DefaultMutableTreeNode) obj).getUserObject();
				if (obj instanceof TCp2Panel) {
					return (TCp2Panel) obj;
				} else {
					return null;
				}
			} else {
				return null;
			}
	    }

	    /**
	     * The title stays null for editor types not listed in the switch. The action needs a path
	     * of at least two components, meaning the clicked node has a parent. Both the node and its
	     * parent must hold panels, and then the node's panel is detached from its parent's panel.
	     */
	    private JMenuItem[] getAdditionalMenuItems() {
			// add additional menu item "Detach from a parent" to the menu
			String title = null;
			switch ( manager.getEditorType() ) {
				case CardPanels: title = Messages.getInstance().getString("TCpConfigLeftPanel.Odlacz_od_panelu_nadrzednego"); break; //$NON-NLS-1$
				case GastroRoom: title = Messages.getInstance().getString("TCpConfigLeftPanel.Odlacz_od_sali_nadrzednej"); break; //$NON-NLS-1$
				case Canteen: title = Messages.getInstance().getString("TCpConfigLeftPanel.Odlacz_od_panelu_nadrzednego"); break; //$NON-NLS-1$
				default: break;
			}
			JMenuItem menuDetach = new JMenuItem(title);
			menuDetach.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if ( path != null && path.getPathCount() >= 2 ) {
						TCp2Panel panel1 = getPanelFromLastPathComponent(path);
						TCp2Panel panel2 = getPanelFromLastPathComponent(path.getParentPath());
						if ( panel1 != null && panel2 != null ) {
							manager.onRemovePanelFromParent( panel1, panel2);					
						}
					}
				}
			});
			return new JMenuItem[] { menuDetach };	    	
	    }
	    
	    /**
	     * popupPosition is inherited from TPopupListener and records the screen point of the
	     * trigger. The node under the cursor is selected before the menu shows. That selection
	     * goes through TTreeSelectionListener and makes the panel current, so the menu actions act
	     * on it. The menu is chosen by the panel's auto type; a click on empty space or on a node
	     * that is not a panel shows nothing.
	     */
	    private void maybeShowPopup(MouseEvent e) {
	        if (e.isPopupTrigger() == true ) {
	        	popupPosition = e.getLocationOnScreen();
	        	// find the active panel
	        	path = getTreePanels().getPathForLocation(e.getPoint().x, e.getPoint().y);
	        	if ( path != null ) {
	        		// select this (active) tree node
	        		getTreePanels().setSelectionPath(path);
		        	Object obj = path.getLastPathComponent();
		        	if ( obj instanceof DefaultMutableTreeNode ) {
		        		obj = ((DefaultMutableTreeNode) obj).getUserObject();
		        		if ( obj instanceof TCp2Panel ) {
		        			switch ( ((TCp2Panel)obj).getAutoType()) {
			        			case Auto:
			        				popupAuto.show(e.getComponent(), e.getX(), e.getY());
			        				break;
			        			case Manual:
			        				popupManual.show(e.getComponent(), e.getX(), e.getY());
			        				break;
			        			default:
			        				break;
		        			}
		        		}
		        	}
	        	}
	        }
	    }
	}

	/**
	 * Single selection keeps exactly one current panel. DropMode.ON makes drops land on a node
	 * rather than between nodes, which is what TDragDropSrcDest expects.
	 */
	private JTree getTreePanels() {
		if (treePanels == null) {
			treePanels = new JTree();
			if ( manager != null ) {
				treePanels.setModel(manager.getTreePanelsModel());
			}
			treePanels.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
			treePanels.setDragEnabled( true );
			treePanels.setDropMode( DropMode.ON);
			treePanels.setTransferHandler( new TDragDropTransferHandlerImport());
			// The popup listener needs the manager to build its menus, so it is attached only when
			// one is present.
			if ( manager != null ) {
				treePanels.addMouseListener(new TPopupListenerTree());
			}
			treePanels.setShowsRootHandles(true);
			if ( manager != null) {
				treePanels.setCellRenderer(manager.getTreeCellRenderer());
			}
			// listener for the tree selection
			treePanels.addTreeSelectionListener(new TTreeSelectionListener());
		}
		return treePanels;
	}

	/**
	 * Keeps the tree selection in step with the manager's current panel and rejects selection of
	 * nodes that are not panels.
	 */
	private class TTreeSelectionListener implements TreeSelectionListener {
		@Override
		public void valueChanged(TreeSelectionEvent event) {
			// Events that only remove a selection are ignored.
			if (!event.isAddedPath()) return;
			TreePath selPath = event.getPath();
			boolean changed = false;
        	Object obj = selPath.getLastPathComponent();
        	if ( obj instanceof DefaultMutableTreeNode ) {
        		obj = ((DefaultMutableTreeNode) obj).getUserObject();
        		if ( obj instanceof TCp2Panel ) {
        			// select this panel as current
        			manager.onSelectPanel((TCp2Panel)obj);
    				changed = true;
        		} 
        	}        	
        	// The reselection is posted with invokeLater so it runs after this selection event has
        	// finished dispatching, not inside it. It fires this listener again for the previous
        	// node, which makes that panel current once more. When there was no old lead path, the
        	// selection is cleared.
        	if ( changed == false) {
        		// deny selection (reassign the old lead selection path if it can be found
                EventQueue.invokeLater(new Runnable() {
                    public void run()  {
            			getTreePanels().setSelectionPath(event.getOldLeadSelectionPath());
                    }
                });
        	}
		}
	};

	/**
	 * title[0] is the button text and title[1] the tooltip, both switched by editor type. The
	 * action adds a button and then repaints. refreshPanelControls enables it only for manual
	 * panels.
	 */
	private JButton getBtnPanelManualAddButton() {
		if (btnPanelManualAddButton == null) {
			btnPanelManualAddButton = new JButton();
			String title[] = {	Messages.getInstance().getString("TCpConfigLeftPanel.Dodaj_klawisz"),  //$NON-NLS-1$
												Messages.getInstance().getString("TCpConfigLeftPanel.Dodaje_nowy_klawisz_na_panelu_recznym")
											};
			if (manager != null) {
				switch ( manager.getEditorType() ) {
					case CardPanels: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Dodaj_klawisz");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Dodaje_nowy_klawisz_na_panelu_recznym"); //$NON-NLS-1$
						break;
					case GastroRoom: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Dodaj_stolik");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Dodaje_nowy_stolik_do_sali"); //$NON-NLS-1$
						break;
					case Canteen: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Dodaj_klawisz");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Dodaje_nowy_klawisz_na_panelu_recznym"); //$NON-NLS-1$
						break;
					default: break;
				}
			}
			btnPanelManualAddButton.setText(title[0]);
			btnPanelManualAddButton.setToolTipText(title[1]);
			btnPanelManualAddButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.addNewButton();
					manager.refreshCurrentPanel();
				}
			});
		}
		return btnPanelManualAddButton;
	}

	/**
	 * Opens the button properties through the manager with a null argument. It is enabled only
	 * while the current panel is automatic.
	 */
	private JButton getBtnPanelAutoBtnProperties() {
		if (btnPanelAutoBtnProperties == null) {
			btnPanelAutoBtnProperties = new JButton();
			String title[] = {	Messages.getInstance().getString("TCpConfigLeftPanel.Wlasciwosci_klawiszy"), //$NON-NLS-1$
												Messages.getInstance().getString("TCpConfigLeftPanel.Otwiera_okno_wlasciwosci_klawiszy_na_panelu_automatycznym")
											};
			if (manager != null) {
				switch ( manager.getEditorType() ) {
					case CardPanels: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Wlasciwosci_klawiszy"); //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Otwiera_okno_wlasciwosci_klawiszy_na_panelu_automatycznym"); //$NON-NLS-1$
						break;
					case GastroRoom: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Wlasciwosci_stolikow"); //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Otwiera_okno_wlasciwosci_stolikow_na_sali"); //$NON-NLS-1$
						break;
					case Canteen: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Wlasciwosci_klawiszy"); //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Otwiera_okno_wlasciwosci_klawiszy_na_panelu_automatycznym"); //$NON-NLS-1$
						break;
					default: break;
				}
			}
			btnPanelAutoBtnProperties.setText(title[0]);
			btnPanelAutoBtnProperties.setToolTipText(title[1]);
			btnPanelAutoBtnProperties.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.showAutoButtonProperties(null);
				}
			});
		}
		return btnPanelAutoBtnProperties;
	}

	/**
	 * Opens the panel properties through the manager with a null argument. It is enabled only for
	 * automatic panels, like the button-properties action above.
	 */
	private JButton getBtnPanelAutoProperties() {
		if (btnPanelAutoProperties == null) {
			btnPanelAutoProperties = new JButton();
			String title[] = {	Messages.getInstance().getString("TCpConfigLeftPanel.Wlasciwosci_panelu"),  //$NON-NLS-1$
												Messages.getInstance().getString("TCpConfigLeftPanel.Otwiera_okno_wlasciwosci_panelu_automatycznego")
											};
			if (manager != null) {
				switch ( manager.getEditorType() ) {
					case CardPanels: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Wlasciwosci_panelu"); //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Otwiera_okno_wlasciwosci_panelu_automatycznego"); //$NON-NLS-1$
						break;
					case GastroRoom: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Wlasciwosci_sali"); //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Otwiera_okno_wlasciwosci_sali"); //$NON-NLS-1$
						break;
					case Canteen: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Wlasciwosci_panelu"); //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Otwiera_okno_wlasciwosci_panelu_automatycznego"); //$NON-NLS-1$
						break;
					default: break;
				}
			}
			btnPanelAutoProperties.setText(title[0]);
			btnPanelAutoProperties.setToolTipText(title[1]);
			btnPanelAutoProperties.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.showPanelProperties(null);
				}
			});
		}
		return btnPanelAutoProperties;
	}

	/**
	 * Has no caption, only bounds beside the change-image button. Clearing stores an empty file
	 * name, and refreshPanelControls leaves the database checkbox unchanged for an empty name.
	 */
	private JButton getBtnClearImageFile() {
		if (btnClearImageFile == null) {
			btnClearImageFile = new JButton();
			btnClearImageFile.setBounds(203, 110, 25, 24);
			btnClearImageFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.getCurrentPanel().setImageFile("");
					manager.refreshCurrentPanel();
				}
			});
		}
		return btnClearImageFile;
	}

	/**
	 * The state change is forwarded to cbxImageAutoSizeItemItemStateChanged, which ignores changes
	 * made during refreshPanelControls.
	 */
	private JCheckBox getCbxImageAutoSize() {
		if (cbxImageAutoSize == null) {
			cbxImageAutoSize = new JCheckBox();
			cbxImageAutoSize.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Rozciagnij_tlo")); //$NON-NLS-1$
			cbxImageAutoSize.setBounds(15, 161, 156, 17);
			// Add state changed listener
            cbxImageAutoSize.addItemListener(new ItemListener() {
            	@Override
                public void itemStateChanged(ItemEvent evt) {
        			cbxImageAutoSizeItemItemStateChanged(evt);
        		}
        	});
		}
		return cbxImageAutoSize;
	}

	/**
	 * Image selection is handed entirely to the manager; the result reaches this panel through the
	 * next refreshPanelControls.
	 */
	private JButton getBtnChangeImageFile() {
		if (btnChangeImageFile == null) {
			btnChangeImageFile = new JButton();
			btnChangeImageFile.setText(Messages.getInstance().getString("TCpConfigLeftPanel.Zmien_tlo")); //$NON-NLS-1$
			btnChangeImageFile.setBounds(11, 110, 187, 24);
			btnChangeImageFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.onBtnSelectImage();
				}
			});
		}
		return btnChangeImageFile;
	}

	/**
	 * With the null layout, each child's own setBounds decides its place. From top to bottom: auto
	 * type at 19, auto grid at 52, set default at 78, image buttons at 110, database at 139,
	 * stretch at 161, manual size at 178, size box at 203, slider at 279 and square spinner at
	 * 338.
	 */
	private JPanel getPnlCurrentPanel() {
		if (pnlCurrentPanel == null) {
			pnlCurrentPanel = new JPanel();
			pnlCurrentPanel.setBorder(BorderFactory.createTitledBorder(null, "Bieżący panel", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlCurrentPanel.setLayout(null);
			pnlCurrentPanel.add(getCmbAutoType());
			pnlCurrentPanel.add(getCbAutoButtonGrid());
			pnlCurrentPanel.add(getBtnSetAsDefault());
			pnlCurrentPanel.add(getBtnChangeImageFile());
			pnlCurrentPanel.add(getBtnClearImageFile());
			pnlCurrentPanel.add(getBkgDatabase());
			pnlCurrentPanel.add(getCbxImageAutoSize());
			pnlCurrentPanel.add(getCbManualWorkspaceSize());
			pnlCurrentPanel.add(getPnlWorkspaceSize());
			// For editor types other than GastroRoom the controls start disabled.
			// refreshPanelControls later sets the spinners and labels from the panel's flag but
			// does not touch this checkbox's enabled state, so the checkbox itself stays disabled.
			if (manager != null) {
				// Manual workspace size is allowed only for GastroRoom
				if ( manager.getEditorType() != TFactoryCardPanels2.EditorType.GastroRoom ) {
					getCbManualWorkspaceSize().setEnabled(false);
					getJSpWorkspaceWidth().setEnabled(false);
					getLblWorkspaceWidth().setEnabled(false);
					getJSpWorkspaceHeight().setEnabled(false);
					getLblWorkspaceHeight().setEnabled(false);
					getPnlWorkspaceSize().setEnabled(false);
				}
			}
			pnlCurrentPanel.add(getSlSquareSize());
			pnlCurrentPanel.add(getJSpAreaSize());
		}
		return pnlCurrentPanel;
	}

	/**
	 * Uses the same two-string title scheme as the add button. The action deletes the manager's
	 * current panel.
	 */
	private JButton getBtnDeletePanel() {
		if (btnDeletePanel == null) {
			btnDeletePanel = new JButton();
			String title[] = {	Messages.getInstance().getString("TCpConfigLeftPanel.Usun_panel"),  //$NON-NLS-1$
												Messages.getInstance().getString("TCpConfigLeftPanel.Usuwa_biezacy_panel")
											};
			if (manager != null) {
				switch ( manager.getEditorType() ) {
					case CardPanels: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Usun_panel");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Usuwa_biezacy_panel"); //$NON-NLS-1$
						break;
					case GastroRoom: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Usun_sale");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Usuwa_biezaca_sale"); //$NON-NLS-1$
						break;
					case Canteen: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Usun_panel");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Usuwa_biezacy_panel"); //$NON-NLS-1$
						break;
					default: break;
				}
			}
			btnDeletePanel.setText(title[0]);
			btnDeletePanel.setToolTipText(title[1]);
			btnDeletePanel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.deleteCurrentPanel();
				}
			});
		}
		return btnDeletePanel;
	}

	/**
	 * title[0] is the caption and title[1] the tooltip, with variants for GastroRoom. The action
	 * only asks the manager to create a panel.
	 */
	private JButton getBtnAddPanel() {
		if (btnAddPanel == null) {
			btnAddPanel = new JButton();
			String title[] = {	Messages.getInstance().getString("TCpConfigLeftPanel.Nowy_panel"),  //$NON-NLS-1$
												Messages.getInstance().getString("TCpConfigLeftPanel.Tworzy_nowy_panel")
											};
			if (manager != null) {
				switch ( manager.getEditorType() ) {
					case CardPanels: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Nowy_panel");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Tworzy_nowy_panel"); //$NON-NLS-1$
						break;
					case GastroRoom: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Nowa_sala");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Tworzy_nowa_sale"); //$NON-NLS-1$
						break;
					case Canteen: 
						title[0] = Messages.getInstance().getString("TCpConfigLeftPanel.Nowy_panel");  //$NON-NLS-1$
						title[1] = Messages.getInstance().getString("TCpConfigLeftPanel.Tworzy_nowy_panel"); //$NON-NLS-1$
						break;
					default: break;
				}
			}
			btnAddPanel.setText(title[0]);
			btnAddPanel.setToolTipText(title[1]);
			btnAddPanel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					manager.addNewPanel();
				}
			});
		}
		return btnAddPanel;
	}

	private JComboBox getCmbAutoType() {
		if (cmbAutoType == null) {
			cmbAutoType = new JComboBox();
			// The item order must follow the declaration order of ICp2Panel.AutoType, because
			// refreshPanelControls selects by ordinal() and the handler maps back with
			// values()[index].
			cmbAutoType.setModel(new DefaultComboBoxModel(new Object[] { Messages.getInstance().getString("TCpConfigLeftPanel.Automatyczny"), Messages.getInstance().getString("TCpConfigLeftPanel.Projektowany_reczny") })); //$NON-NLS-1$ //$NON-NLS-2$
			cmbAutoType.setDoubleBuffered(false);
			cmbAutoType.setBorder(null);
			cmbAutoType.setBounds(11, 19, 218, 25);
			// Listener
            cmbAutoType.addItemListener(new ItemListener() {
            	@Override
                public void itemStateChanged(ItemEvent evt) {
        			cbAutoTypeItemItemStateChanged(evt);
        		}
        	});
		}
		return cmbAutoType;
	}

	private JComboBox getCmbSelectPanel() {
		if (cmbSelectPanel == null) {
			cmbSelectPanel = new JComboBox();
			// Starts empty and is filled with panel names by setPanelsList.
			cmbSelectPanel.setModel(new DefaultComboBoxModel(new Object[] { }));
			cmbSelectPanel.setDoubleBuffered(false);
			cmbSelectPanel.setBorder(null);
			// Listener
            cmbSelectPanel.addItemListener(new ItemListener() {
            	@Override
                public void itemStateChanged(ItemEvent evt) {
                	// Only SELECTED events are acted on, so each change selects a panel once. The
                	// item is cast to String because setPanelsList adds panel names.
                	if ( evt.getStateChange() == ItemEvent.SELECTED ) {
                		manager.onSelectPanel((String)evt.getItem());
                	}
        		}
        	});
		}
		return cmbSelectPanel;
	}

	/**
	 * Set a list of panels available in combobox. The item listeners are suspended
	 * while the list is filled, so no item state changed event is raised.
	 * 
	 * @param panels
	 */
	void setPanelsList( String[] panels) {
		// turn off the listeners also the panel selection
		ItemListener[] il = getCmbSelectPanel().getItemListeners();
		// Removing the listeners matters because clearing the combo and adding the first item to
		// an empty model both change the selection. With listeners attached, that would call
		// manager.onSelectPanel.
		for ( ItemListener i : il) {
			getCmbSelectPanel().removeItemListener(i);
		}
		// The finally block restores the saved listeners in their original order, even when
		// filling or selecting throws.
		try {
			getCmbSelectPanel().removeAllItems();
			// After the names are added, the current panel's name is selected. The current panel
			// must exist when this is called.
			for ( String panel : panels) {
				getCmbSelectPanel().addItem(panel);
			}
			// set a default panel
			getCmbSelectPanel().setSelectedItem(manager.getCurrentPanel().getName());

		} finally {
			// turn on the listeners
			for ( ItemListener i : il) {
				getCmbSelectPanel().addItemListener(i);
			}
		}		
	}

	/**
	 * Refresh the controls for the currently selected panel
	 * 
	 * @param currentPanel
	 */
	void refreshPanelControls(TCp2Panel currentPanel) {
		// A null panel leaves every control as it was.
		if (currentPanel == null ) {
			return;
		}
		// refresh the combobox of the current panel: (name, type) set using it won't start
		// selection changed event
		isRefeshPending = true;
		// The finally block clears isRefeshPending even if a getter throws, so later user edits
		// are not ignored. Button states and the image file come from manager.getCurrentPanel(),
		// while the other values come from the argument.
		try {
			// activate appropriate buttons
			if ( manager.getCurrentPanel().getAutoType() == ICp2Panel.AutoType.Auto) {
				getBtnPanelManualAddButton().setEnabled(false);
				getBtnPanelAutoProperties().setEnabled(true);
				getBtnPanelAutoBtnProperties().setEnabled(true);
			} else {
				getBtnPanelManualAddButton().setEnabled(true);
				getBtnPanelAutoProperties().setEnabled(false);
				getBtnPanelAutoBtnProperties().setEnabled(false);			
			}

			// disable "set as default" for the default panel
			if ( manager.getCurrentPanel().isDefault() == true ) {
				getBtnSetAsDefault().setEnabled(false);
			} else {
				getBtnSetAsDefault().setEnabled(true);
			}

			// Ordinal-based selection relies on the combo's item order matching AutoType.
			getCmbAutoType().setSelectedIndex(currentPanel.getAutoType().ordinal());
			getCbxImageAutoSize().setSelected(currentPanel.getImageAutoSize());
			// expand nodes in the tree
			expandJTree( getTreePanels(), true);
			
			// set square size
			getSlSquareSize().setValue(currentPanel.getSquareSizePx());
			// Both are set while the flag is on, so neither listener writes back. The slider
			// clamps to its minimum of 10 while the spinner keeps the real value. For example, a
			// square size of 5 shows 10 on the slider and 5 on the spinner.
			getJSpAreaSize().setValue(currentPanel.getSquareSizePx());

			// auto button grid
			getCbAutoButtonGrid().setSelected(currentPanel.isGridSizeAuto());
			// The auto grid option is disabled for manual panels, matching the rule in
			// cbAutoTypeItemItemStateChanged.
			getCbAutoButtonGrid().setEnabled(currentPanel.getAutoType() != ICp2Panel.AutoType.Manual);
			
			// bkg from database
			String bkgFile = manager.getCurrentPanel().getImageFile();
			// A null or empty file name leaves the database checkbox showing whatever the previous
			// panel set. A leading "?" marks an image taken from the database.
			if ( bkgFile != null && bkgFile.isEmpty() == false ) {
				// a non empty value
				if ( bkgFile.startsWith("?") == true ) {
					// from the database
					bkgDatabase.setSelected(true);
				} else { // not from database
					bkgDatabase.setSelected(false);
				}
			}
			
			// manual workspace size
			boolean manualWorkspaceSize = manager.getCurrentPanel().getManualWorkspaceSize();
			// The manual flag also enables or disables the size spinners and their labels, just as
			// cbManualWorkspaceSizeItemStateChanged does for a user click.
			getCbManualWorkspaceSize().setSelected( manualWorkspaceSize );
			getJSpWorkspaceHeight().setEnabled( manualWorkspaceSize );
			getJSpWorkspaceWidth().setEnabled( manualWorkspaceSize );
			getLblWorkspaceWidth().setEnabled( manualWorkspaceSize );
			getLblWorkspaceHeight().setEnabled( manualWorkspaceSize );
			// the currently set size
			Dimension dim = manager.getCurrentPanel().getPanelVisibleSize();
			// A null size leaves both spinners at their previous values.
			if ( dim != null ) {
				getJSpWorkspaceHeight().setValue((int)dim.getHeight());
				getJSpWorkspaceWidth().setValue((int)dim.getWidth());
			}
		} finally {
			isRefeshPending = false;
		}
	}

	/**
	 * Expands (or collapses) every node under the model root, starting from a path that holds only
	 * the root.
	 */
	private void expandJTree(JTree jtree, boolean expand) {
		TreeNode root = (TreeNode)jtree.getModel().getRoot();
		// Traverse tree from root
		expandJTreeRecursively(jtree, new TreePath(root), expand);
	}

	/**
	 * Visits children depth-first before acting on the parent. For root, A and A1 it expands
	 * root/A/A1 (a leaf, which JTree ignores), then root/A, then root.
	 */
	private void expandJTreeRecursively(JTree jtree, TreePath parent, boolean expand) {
		// Traverse children
		TreeNode node = (TreeNode)parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration e = node.children(); e.hasMoreElements(); ) {
				TreeNode n = (TreeNode)e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandJTreeRecursively(jtree, path, expand);
			}
		}
		// Expansion or collapse must be done bottom-up
		if (expand) {
			jtree.expandPath(parent);
		} else {
			jtree.collapsePath(parent);
		}
	}
	
	/**
	 * On a change to Manual the buttons are removed first. Then the auto grid box is unchecked;
	 * its listener runs because the flag is off and stores gridSizeAuto false. Only after that is
	 * the new type stored and the panel repainted.
	 */
	private void cbAutoTypeItemItemStateChanged(ItemEvent evt) {
		if ( isRefeshPending == false) {
			ICp2Panel.AutoType at = ICp2Panel.AutoType.values()[getCmbAutoType().getSelectedIndex()];
			if ( at == ICp2Panel.AutoType.Manual ) {
				// clean up the grid && make auto grid size disabled
				manager.removeAllButtons();
				getCbAutoButtonGrid().setSelected(false); // not applicable for manual panels
				getCbAutoButtonGrid().setEnabled(false);
			} else {
				getCbAutoButtonGrid().setEnabled(true);
			}

			manager.getCurrentPanel().setAutotype(at);
			manager.refreshCurrentPanel();
		}
	}

	/**
	 * Stores the stretch flag on the current panel and repaints, unless the change came from
	 * refreshPanelControls.
	 */
	private void cbxImageAutoSizeItemItemStateChanged(ItemEvent evt) {
		if ( isRefeshPending == false) {
			manager.getCurrentPanel().setImageAutoSize(getCbxImageAutoSize().isSelected());
			manager.refreshCurrentPanel();
		}
	}

	/**
	 * Enables the size spinners and labels to match the box, then stores the flag and repaints.
	 * The spinner values themselves are unchanged.
	 */
	private void cbManualWorkspaceSizeItemStateChanged(ItemEvent evt) {
		if ( isRefeshPending == false) {
			boolean manuallSize = getCbManualWorkspaceSize().isSelected();
			getJSpWorkspaceHeight().setEnabled( manuallSize );
			getJSpWorkspaceWidth().setEnabled( manuallSize );
			getLblWorkspaceWidth().setEnabled( manuallSize );
			getLblWorkspaceHeight().setEnabled( manuallSize );
			// set manual workspace size for the current panel
			manager.getCurrentPanel().setManualWorkspaceSize(manuallSize);
			manager.refreshCurrentPanel();
		}
	}

	/**
	 * Stores the automatic key-size flag on the current panel and repaints, unless the change came
	 * from refreshPanelControls.
	 */
	private void cbAutoButtonGridStateChanged(ItemEvent evt) {
		if ( isRefeshPending == false) {
			boolean sizeAuto = getCbAutoButtonGrid().isSelected();
			// set automatic key size mode for the current panel
			manager.getCurrentPanel().setGridSizeAuto(sizeAuto);
			manager.refreshCurrentPanel();
		}
	}

	/**
	 * Reports the checkbox as it stands. The checkbox has no listener, so the value may have been
	 * set by the user or by the last refresh.
	 */
	public boolean isBkgFromDatabase() {
		return getBkgDatabase().isSelected();
	}

	/**
	 * File-based counts above zero turn their count and caption red, while the database counts
	 * keep their default color. For example, (3, 0, 5, 2) colors only the keys-file pair red and
	 * enables the import button.
	 */
	public void setImagesStats( int keysFile, int panelsFile, int keysDb, int panelsDb) {
		getLblKeysFileCount().setText(String.valueOf(keysFile));
		getLblPanelsFileCount().setText(String.valueOf(panelsFile));
		getLblKeysDbCount().setText(String.valueOf(keysDb));
		getLblPanelsDbCount().setText(String.valueOf(panelsDb));
		// set the foreground color
		Color keyCountFile = keysFile > 0 ? Color.RED : Color.BLACK;
		Color panelCountFile = panelsFile > 0 ? Color.RED : Color.BLACK;
		getLblKeysFileCount().setForeground(keyCountFile);
		getLblKeysFileCaption().setForeground(keyCountFile);
		getLblPanelsFileCount().setForeground(panelCountFile);
		getLblPanelsFileCaption().setForeground(panelCountFile);
		// allow for images import
		getBtnImportImagesToDb().setEnabled(keysFile > 0 || panelsFile > 0);
	}

}
