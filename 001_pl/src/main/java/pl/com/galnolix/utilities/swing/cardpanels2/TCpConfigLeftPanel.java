/*
 * Builds the left side of the card-panel editor: a combo box and a tree for choosing the current
 * panel, buttons that add, delete or configure panels, and a titled group that edits the current
 * panel's type, background image and default status. Each listener forwards to the manager, which
 * owns the panels. The manager pushes state back through setPanelsList and refreshPanelControls,
 * which mute the controls' own listeners (by detaching them or through isRefeshPending) so that
 * filling the controls from code is not taken as a user edit. The tree also lets one panel be
 * dragged onto another and offers a context menu chosen by the panel's type.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.EventQueue;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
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

public class TCpConfigLeftPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JComboBox cbSelectPanel;
	private JComboBox cbAutoType;
	private JButton btnAddPanel;
	private JButton btnDeletePanel;
	private JPanel jPanel3;
	private JButton btnChangeImageFile;
	private JCheckBox cbxImageAutoSize;
	
	/**
	 * Supplies the tree model, cell renderer and current panel, and receives every user action. It
	 * stays null with the no-arg constructor, and getTreePanels then leaves out the model,
	 * renderer and popup listener.
	 */
	private TCpConfigCardPanelsManager manager = null;
	/**
	 * True only while refreshPanelControls writes into cbAutoType and cbxImageAutoSize; their item
	 * handlers return at once, so a refresh does not call setAutotype, removeAllButtons or
	 * refreshCurrentPanel again.
	 */
	private boolean isRefeshPending = false;
	private JButton btnClearImageFile;
	private JButton btnPanelAutoProperties;
	private JButton btnPanelAutoBtnProperties;
	private JButton btnPanelManualAddButton;
	private JTree treePanels;
	private JScrollPane jScrollPane0;
	private JButton btnSetAsDefault;

	public TCpConfigLeftPanel() {
		super();
		initComponents();
	}

	public TCpConfigLeftPanel(TCpConfigCardPanelsManager manager) {
		super();
		// Must be assigned before initComponents, because getTreePanels reads manager once, when
		// it lazily creates the tree.
		this.manager = manager;
		initComponents();
	}

	/**
	 * Bilateral constraints give every widget 12-pixel left and right margins; the Leading offsets
	 * stack the five action buttons at 32-pixel steps (274, 306, 338, 370, 402) below the tree,
	 * and jPanel3 starts at 434 with a 12-pixel bottom margin.
	 */
	private void initComponents() {
		GroupLayout thisLayout = new GroupLayout();
		this.setLayout(thisLayout);
		this.setSize(263, 590);
		this.add(getBtnAddPanel(), new Constraints(new Bilateral(
				12, 12, 99), new Leading(274, 10, 10)));
		this.add(getBtnDeletePanel(), new Constraints(new Bilateral(
				12, 12, 97), new Leading(306, 10, 10)));
		this.add(getBtnPanelAutoProperties(), new Constraints(new Bilateral(
				12, 12, 150), new Leading(338, 10, 10)));
				this.add(getBtnPanelAutoBtnProperties(), new Constraints(new Bilateral(
				12, 12, 161), new Leading(370, 10, 10)));
				this.add(getBtnPanelManualAddButton(), new Constraints(new Bilateral(
				12, 12, 112), new Leading(402, 10, 10)));
		this.add(getCbSelectPanel(), new Constraints(new Bilateral(12, 12, 31), new Leading(
				12, 19, 19)));
		this.add(getJScrollPane0(), new Constraints(new Bilateral(12, 12, 22), new Leading(
				43, 225, 19, 19)));
		this.add(getJPanel3(), new Constraints(new Bilateral(12, 12, 239, 239), new Bilateral(
				434, 12, 144, 144)));
	}
	
	private JButton getBtnSetAsDefault() {
		// Like the other getters, this creates its component once and caches it in the field, so
		// refreshPanelControls and the layout code always work on the same instance.
		if(btnSetAsDefault == null) {
			btnSetAsDefault = new JButton();
			btnSetAsDefault.setText("Ustaw jako główny panel");
			btnSetAsDefault.setBounds(11, 52, 217, 26);
			btnSetAsDefault.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// refreshPanelControls disables this button while the current panel is already
					// the default, so it is only active for other panels.
					manager.setPanelAsDefault(manager.getCurrentPanel());
				}
			});
		}
		return btnSetAsDefault;
	}

	private JScrollPane getJScrollPane0() {
		if(jScrollPane0 == null) {
			jScrollPane0 = new JScrollPane();
			jScrollPane0.setViewportView(getTreePanels());
			jScrollPane0.setAutoscrolls(true);
		}
		return jScrollPane0;
	}

	private JTree getTreePanels() {
		if(treePanels == null) {
			treePanels = new JTree();
			// Selection, drag and popup code only act on nodes that are DefaultMutableTreeNode
			// instances holding a TCp2Panel user object; any other node is ignored or refused.
			if(manager != null) treePanels.setModel(manager.getTreePanelsModel());
			// Single selection lets each selection event stand for one panel, and lets
			// createTransferable take the dragged panel from the one selected path.
			treePanels.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			//<DRAG-DROP>
			treePanels.setDragEnabled(true);
			// With DropMode.ON the drop location is an existing node rather than a gap between
			// nodes, so a drop always names one target panel.
			treePanels.setDropMode(DropMode.ON);
			treePanels.setTransferHandler(new TDragDropTransferHandlerImport());
			//</DRAG-DROP>
			if(manager != null) treePanels.addMouseListener(new TPopupListenerTree());
			treePanels.setShowsRootHandles(true);
			if(manager != null) treePanels.setCellRenderer(manager.getTreeCellRenderer());
			treePanels.addTreeSelectionListener(new TTreeSelectionListener());
		}
		return treePanels;
	}
	
	private JButton getBtnPanelManualAddButton() {
		if(btnPanelManualAddButton == null) {
			btnPanelManualAddButton = new JButton();
			btnPanelManualAddButton.setText("Dodaj klawisz");
			btnPanelManualAddButton.setToolTipText("Dodaje nowy klawisz na panelu ręcznym.");
			btnPanelManualAddButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					manager.addNewButton();
					// The refresh after addNewButton makes the new button appear on the displayed
					// panel.
					manager.refreshCurrentPanel();
				}
			});
		}
		return btnPanelManualAddButton;
	}
	
	private JButton getBtnPanelAutoBtnProperties() {
		if(btnPanelAutoBtnProperties == null) {
			btnPanelAutoBtnProperties = new JButton();
			btnPanelAutoBtnProperties.setText("Właściwości klawiszy");
			btnPanelAutoBtnProperties.setToolTipText("Otwiera okno właściwości klawiszy na panelu automatycznym.");
			btnPanelAutoBtnProperties.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					manager.showAutoButtonProperties(null);
				}
			});
		}
		return btnPanelAutoBtnProperties;
	}
	
	private JButton getBtnPanelAutoProperties() {
		if(btnPanelAutoProperties == null) {
			btnPanelAutoProperties = new JButton();
			btnPanelAutoProperties.setText("Właściwości panelu");
			btnPanelAutoProperties.setToolTipText("Otwiera okno właściwości panelu automatycznego.");
			btnPanelAutoProperties.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					manager.showPanelProperties(null);
				}
			});
		}
		return btnPanelAutoProperties;
	}

	private JButton getBtnClearImageFile() {
		if(btnClearImageFile == null) {
			btnClearImageFile = new JButton();
			btnClearImageFile.setBounds(203, 84, 25, 24);
			btnClearImageFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					manager.getCurrentPanel().setImageFile("");
					manager.refreshCurrentPanel();
				}
			});
		}
		return btnClearImageFile;
	}

	private JCheckBox getCbxImageAutoSize() {
		if(cbxImageAutoSize == null) {
			cbxImageAutoSize = new JCheckBox();
			cbxImageAutoSize.setText("Rozciągnij tło");
			cbxImageAutoSize.setBounds(11, 115, 156, 17);
			cbxImageAutoSize.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					cbxImageAutoSizeItemItemStateChanged(evt);
				}
			});
		}
		return cbxImageAutoSize;
	}

	private JButton getBtnChangeImageFile() {
		if(btnChangeImageFile == null) {
			btnChangeImageFile = new JButton();
			btnChangeImageFile.setText("Zmień tło");
			btnChangeImageFile.setBounds(11, 84, 187, 24);
			btnChangeImageFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					btnChangeImageFileActionPerformed(evt);
				}
			});
		}
		return btnChangeImageFile;
	}

	private JPanel getJPanel3() {
		if(jPanel3 == null) {
			jPanel3 = new JPanel();
			// Font style 1 is Font.BOLD.
			TitledBorder jPanel3LineBorder = BorderFactory.createTitledBorder(null, "Bieżący panel", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(51, 51, 51));
			jPanel3.setBorder(jPanel3LineBorder);
			// With a null layout the children are placed only by their setBounds calls, e.g.
			// btnChangeImageFile at x 11 width 187 ends at 198, and btnClearImageFile sits beside
			// it at x 203.
			jPanel3.setLayout(null);
			jPanel3.add(getCbxImageAutoSize());
			jPanel3.add(getCbAutoType());
			jPanel3.add(getBtnSetAsDefault());
			jPanel3.add(getBtnChangeImageFile());
			jPanel3.add(getBtnClearImageFile());
		}
		return jPanel3;
	}

	private JButton getBtnDeletePanel() {
		if(btnDeletePanel == null) {
			btnDeletePanel = new JButton();
			btnDeletePanel.setText("Usuń panel");
			btnDeletePanel.setToolTipText("Usuwa bieżący panel");
			btnDeletePanel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					manager.deleteCurrentPanel();
				}
			});
		}
		return btnDeletePanel;
	}

	private JButton getBtnAddPanel() {
		if(btnAddPanel == null) {
			btnAddPanel = new JButton();
			btnAddPanel.setText("Nowy panel");
			btnAddPanel.setToolTipText("Tworzy nowy panel");
			btnAddPanel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					manager.addNewPanel();
				}
			});
		}
		return btnAddPanel;
	}
		
	private JComboBox getCbAutoType() {
		if(cbAutoType == null) {
			// The item order must match ICp2Panel.AutoType ordinals: refreshPanelControls selects
			// the index equal to the panel type's ordinal, and cbAutoTypeItemItemStateChanged maps
			// the selected index back through values().
			ComboBoxModel cbAutoTypeModel = 
				new DefaultComboBoxModel(
						new String[] { "Automatyczny", "Projektowany (ręczny)" });

			cbAutoType = new JComboBox();
			cbAutoType.setModel(cbAutoTypeModel);
			cbAutoType.setDoubleBuffered(false);
			cbAutoType.setBorder(null);
			cbAutoType.setBounds(11, 19, 218, 25);
			cbAutoType.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					cbAutoTypeItemItemStateChanged(evt);
				}
			});
		}
		return cbAutoType;
	}

	private JComboBox getCbSelectPanel() {
		if(cbSelectPanel == null) {
			// Starts empty; setPanelsList fills it with the panel names.
			ComboBoxModel cbSelectPanelModel = 
				new DefaultComboBoxModel(
						new String[] { });

			cbSelectPanel = new JComboBox();
			cbSelectPanel.setModel(cbSelectPanelModel);
			cbSelectPanel.setDoubleBuffered(false);
			cbSelectPanel.setBorder(null);
			cbSelectPanel.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					// A JComboBox fires DESELECTED for the old item and SELECTED for the new one,
					// so filtering on SELECTED calls onSelectPanel once per change.
					if(evt.getStateChange() == ItemEvent.SELECTED) {
						manager.onSelectPanel((String) evt.getItem());
					}
				}
			});
		}
		return cbSelectPanel;
	}

	/**
	 * Every item listener is detached first so that removeAllItems, addItem and setSelectedItem do
	 * not call onSelectPanel with intermediate items; the finally block re-adds the same listeners
	 * in their original order even if a step throws.
	 */
	void setPanelsList(String[] list) {
		//disable events
		final ItemListener[] listeners = getCbSelectPanel().getItemListeners();
		for(ItemListener listener : listeners) getCbSelectPanel().removeItemListener(listener);
		try {
			getCbSelectPanel().removeAllItems();
			for(String buttonKey : list) getCbSelectPanel().addItem(buttonKey);
			getCbSelectPanel().setSelectedItem(manager.getCurrentPanel().getName());
		} finally {
			//enable events
			for(ItemListener listener : listeners) getCbSelectPanel().addItemListener(listener);
		}
	}
	
	/**
	 * Returns without change for a null panel. The button states are read from
	 * manager.getCurrentPanel() while the combo box and checkbox take their values from the
	 * argument, so callers are expected to pass the current panel.
	 */
	void refreshPanelControls(TCp2Panel panel) {
		if(panel == null) return;
		isRefeshPending = true;
		try {
			// Auto panels get the two properties buttons and lose "add button"; every other type
			// gets the reverse.
			if(manager.getCurrentPanel().getAutoType() == ICp2Panel.AutoType.Auto) {
				getBtnPanelManualAddButton().setEnabled(false);
				getBtnPanelAutoProperties().setEnabled(true);
				getBtnPanelAutoBtnProperties().setEnabled(true);
			} else {
				getBtnPanelManualAddButton().setEnabled(true);
				getBtnPanelAutoProperties().setEnabled(false);
				getBtnPanelAutoBtnProperties().setEnabled(false);
			}
			if(manager.getCurrentPanel().isDefault()) {
				getBtnSetAsDefault().setEnabled(false);
			} else {
				getBtnSetAsDefault().setEnabled(true);
			}
			// Changing the selected index fires itemStateChanged; isRefeshPending makes that
			// handler return, so the panel is not modified again.
			getCbAutoType().setSelectedIndex(panel.getAutoType().ordinal()); 
			getCbxImageAutoSize().setSelected(panel.getImageAutoSize());
			// The whole tree is re-expanded on each refresh so nested panels stay visible.
			expandJTree(getTreePanels(), true);
		} finally {
			// Reset in finally so an exception during refresh cannot leave the combo box and
			// checkbox permanently ignoring user input.
			isRefeshPending = false;
		}
	}
	
	/**
	 * @param tree - tree to get expanded   
	 * @param expand - expand node?
	 */
	private void expandJTree(JTree tree, boolean expand) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		expandJTreeRecursively(tree, new TreePath(root), expand);
	}
	
	/**
	 * Recursive method iterating over all child nodes
	 * @param tree - JTree to get expanded path
	 * @param parent - current Path
	 * @param expand - flag if the node is to be expanded
	 */
	private void expandJTreeRecursively(JTree tree, TreePath parent, boolean expand) {
		// Children are expanded before their parent. A leaf has an empty enumeration, so the
		// recursion stops there, and expandPath has no effect on a leaf. For root R with child A
		// holding B, the order is [R,A,B], then [R,A], then [R].
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if(node.getChildCount() >=0) {
			for (Enumeration e=node.children(); e.hasMoreElements(); ) {
				TreeNode n = (TreeNode)e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandJTreeRecursively(tree, path, expand);
			}
		}

		if(expand) tree.expandPath(parent);
		else tree.collapsePath(parent);
	}
	
	private void btnChangeImageFileActionPerformed(ActionEvent evt) {
		manager.onBtnSelectImage();
	}
	
	private void cbAutoTypeItemItemStateChanged(ItemEvent evt) {
		if(isRefeshPending) return;
		
		// The selected index is turned back into an AutoType by ordinal, relying on the order of
		// items fixed in getCbAutoType.
		ICp2Panel.AutoType autoType = ICp2Panel.AutoType.values()[getCbAutoType().getSelectedIndex()];
		// Switching to Manual first removes all buttons through the manager, before the type is
		// set; switching to Auto keeps them.
		if(autoType == ICp2Panel.AutoType.Manual) manager.removeAllButtons();

		manager.getCurrentPanel().setAutotype(autoType);
		manager.refreshCurrentPanel();
	}
	
	private void cbxImageAutoSizeItemItemStateChanged(ItemEvent evt) {
		if(isRefeshPending) return;
		// The panel takes the checkbox's current state, followed by a redraw.
		manager.getCurrentPanel().setImageAutoSize(getCbxImageAutoSize().isSelected());
		manager.refreshCurrentPanel();
	}
	
	/**
	 * Maps a tree selection to manager.onSelectPanel. Removals are ignored; if the newly selected
	 * node does not hold a TCp2Panel, the previous lead selection is restored later through
	 * invokeLater, after the current selection event has finished being dispatched.
	 */
	private class TTreeSelectionListener implements TreeSelectionListener {

		public void valueChanged(final TreeSelectionEvent e) {
			if(!e.isAddedPath()) return;
			boolean isSuccess = false;
			if(e.getPath().getLastPathComponent() instanceof DefaultMutableTreeNode) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				if(node.getUserObject() instanceof TCp2Panel) {
					final TCp2Panel panel = (TCp2Panel) node.getUserObject();
					manager.onSelectPanel(panel);
					isSuccess = true;
				}
			}
			if(isSuccess == false) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						getTreePanels().setSelectionPath(e.getOldLeadSelectionPath());
					}
				});
			}
		}
	}
	
	/**
	 * Resolves a drag into the dragged panel and the panel under the drop point. Any exception
	 * while reading the transfer data or the drop location is swallowed and leaves the fields
	 * null, and panelDest is only looked up once panelSrc is found, so isSourceAndReceiver is then
	 * false.
	 */
	private class TDragDropSrcDest {
		private TCp2Panel panelSrc = null;
		private TCp2Panel panelDest = null;
		
		@SuppressWarnings("unused")
		private TDragDropSrcDest(TransferHandler.TransferSupport ts) {
			try {
				if(ts.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor) instanceof TCp2Panel) {
					panelSrc = (TCp2Panel) ts.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor);
					
					if(ts.getDropLocation() instanceof JTree.DropLocation) {
						final JTree.DropLocation dropLocation = (JTree.DropLocation) ts.getDropLocation();
						final Object lastPathComponent = dropLocation.getPath().getLastPathComponent();
						if(lastPathComponent instanceof DefaultMutableTreeNode) {
							final DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastPathComponent;
							if(node.getUserObject() instanceof TCp2Panel) panelDest = (TCp2Panel) node.getUserObject();
						}
					}
				}
			} catch(Exception e) {}
		}
		
		private boolean isSourceAndReceiver() {
			return ((panelSrc != null) && (panelDest != null));
		}
		
		@SuppressWarnings("unused")
		private TCp2Panel getPanelSrc() {
			return panelSrc;
		}
		
		@SuppressWarnings("unused")
		private TCp2Panel getPanelDest() {
			return panelDest;
		}
	}
	
	private class TDragDropTransferHandlerImport extends TransferHandler {
		private static final long serialVersionUID = 1L;

		/**
		 * Called repeatedly while dragging; as a side effect it makes the hovered panel current so
		 * its content is shown. Dragging A over B returns true; dragging A over itself selects A
		 * but returns false.
		 */
		public boolean canImport(TransferSupport ts) {
			final TDragDropSrcDest srcDest = new TDragDropSrcDest(ts); 
			if(srcDest.isSourceAndReceiver()) {
				//select destination (receiver) panel
				if(manager.getCurrentPanel() != srcDest.getPanelDest()) 
					manager.onSelectPanel(srcDest.getPanelDest());
				//do not allow to drag panel into itself
				if(srcDest.getPanelSrc() != srcDest.getPanelDest()) return true; 
			}
			return false;
		}
		
		public boolean importData(TransferSupport ts) {
			// Resolves source and destination again from the drop, instead of relying on an
			// earlier canImport result.
			final TDragDropSrcDest srcDest = new TDragDropSrcDest(ts); 
			if(srcDest.isSourceAndReceiver()) {
				//<REGISTER AS REFERENCE >
				srcDest.getPanelDest().addButtonAsReferenceToPanel(srcDest.getPanelSrc());
				manager.refreshTreeModel();
				//</REGISTER AS REFERENCE>
				manager.refreshCurrentPanel();
				//restore selection
				getTreePanels().setSelectionPath(((JTree.DropLocation) ts.getDropLocation()).getPath());           
                return true;
			}
			return false;
		}

		public int getSourceActions(JComponent c) {
			// Only MOVE is offered. exportDone is not overridden, so this handler does not remove
			// the source node after a drop.
			return MOVE;
		}

		public Transferable createTransferable(JComponent c) {
			// The dragged panel is the selected one; returning null for non-panel nodes makes
			// TransferHandler start no drag.
			final TreePath treePath = ((JTree) c).getSelectionPath();
			if(treePath.getLastPathComponent() instanceof DefaultMutableTreeNode) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
				if(node.getUserObject() instanceof TCp2Panel) {
					final TCp2Panel panel = (TCp2Panel)node.getUserObject();
					return panel.getTransferable();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Both menus are built once, each with its own "detach" item, because getAdditionalMenuItems
	 * creates a new JMenuItem on every call and a Swing component can have only one parent.
	 */
	private class TPopupListenerTree extends TPopupListener { 
		private final JPopupMenu popupAuto;
		private final JPopupMenu popupManual;
		private TreePath path = null; 
		
		private TPopupListenerTree() {
			super(null);
			popupAuto = manager.popupCreatePopupMenuPanelAuto(getAdditionalMenuItems());
			popupManual = manager.popupCreatePopupMenuPanelManual(getAdditionalMenuItems());
		}
		
		/**
		 * The popup trigger arrives on press on some platforms and on release on others, so both
		 * events are checked.
		 */
		@Override public void mousePressed(MouseEvent e) {maybeShowPopup(e);}
		@Override public void mouseReleased(MouseEvent e) {maybeShowPopup(e);}
		
		/**
		 * Returns null for a node that is not a DefaultMutableTreeNode or whose user object is not
		 * a TCp2Panel.
		 */
		private TCp2Panel getPanelFromLastPathComponent(TreePath treePath) {
			Object lastPathComponent = treePath.getLastPathComponent(); 
			if(lastPathComponent instanceof DefaultMutableTreeNode) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastPathComponent;
				if(node.getUserObject() instanceof TCp2Panel) return (TCp2Panel) node.getUserObject();
			}
			return null;
		}
		
		private JMenuItem[] getAdditionalMenuItems() {
			final JMenuItem item = new JMenuItem("Odłącz od panelu nadrzędnego");
			item.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// path is the node under the mouse at the last popup trigger. For path [root,
					// A, B] the child is B and the parent is A; for [root, A] the root must itself
					// hold a TCp2Panel or nothing happens.
					if(path == null) return;
					if(path.getPathCount() < 2) return;
					TCp2Panel child = getPanelFromLastPathComponent(path);
					TCp2Panel parent = getPanelFromLastPathComponent(path.getParentPath());
					if((child == null) || (parent == null)) return;
					manager.onRemovePanelFromParent(child, parent);
				}
			});
			return new JMenuItem[] {item};
		}
		
		private void maybeShowPopup(MouseEvent e) { 
			// Clicks that are not popup triggers leave path and the selection untouched.
			if (!e.isPopupTrigger()) return; 
			//<POPUP_MENU_POSITION>
			popupPosition = e.getLocationOnScreen();
			//</POPUP_MENU_POSITION>
			
			path = getTreePanels().getPathForLocation(e.getPoint().x, e.getPoint().y); 
			// A click on empty space stores a null path, which also makes the detach item do
			// nothing.
			if(path == null) return;
			// Selecting the clicked node fires TTreeSelectionListener, which makes that panel
			// current before its menu is shown, so menu actions apply to it.
			getTreePanels().setSelectionPath(path);
			
			Object node = path.getLastPathComponent(); 
			
			if(node instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode nodeV = (DefaultMutableTreeNode)node;
				//here you can check which kind of node are you 
				if(nodeV.getUserObject() instanceof TCp2Panel) { 
					final TCp2Panel panel = (TCp2Panel) nodeV.getUserObject();
					// The menu depends on the clicked panel's type; a type not listed here shows
					// no menu.
					switch(panel.getAutoType()) {
					case Auto:
						popupAuto.show(e.getComponent(), e.getX(), e.getY());
						break;
					case Manual:
						popupManual.show(e.getComponent(), e.getX(), e.getY());
						break;
					}
				}
			} 
		} 
	}

}
