/*
 * Holds the editable model of one card panel: grid geometry, background image, layout mode,
 * automatic-layout guidelines and its ordered list of buttons. The constructor is private, so
 * instances come from the static factories, which build defaults, take given values, deep-copy
 * another panel, or derive an automatic child from a parent and a pattern. Guidelines and buttons
 * given as interfaces are copied into the concrete types, while concrete instances are kept by
 * reference and so stay shared with the caller. Package-private setters change the model in place,
 * and the panel also offers itself as drag-and-drop data through a cached Transferable.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

class TCp2Panel implements ICp2Panel {
	private boolean isDefault;
	private String name;
	private Dimension gridSizeGr;
	private Point gridOffsetPx;
	private int squareSizePx;	
	private String imageFile;
	private boolean imageAutoSize;
	private AutoType autoType;
	/**
	 * Always the concrete type, because both the constructor and setAutoGuidelines copy any other
	 * implementation before storing it.
	 */
	private  TCp2PanelAutoGuidelines autoGuidelines;	
	/**
	 * Only concrete buttons are stored, in insertion order, which addButtonAsReferenceToPanel
	 * relies on when it picks the last button.
	 */
	private ArrayList<TCp2Button> buttons;
	private TFactoryCardPanels2.EditorType editorType = TFactoryCardPanels2.EditorType.CardPanels;
	private boolean treeNotUsed = false;
	/**
	 * May be null; getPanelVisibleSize then reports a 0x0 size instead.
	 */
	private Dimension panelVisibleSize;
	private boolean manualWorkspaceSize;
	private boolean gridSizeAuto;
	
	private TCp2Panel(boolean isDefault,
			String name,
			Dimension gridSizeGr,
			Point gridOffsetPx,
			int squareSizePx,			
			String imageFile,
			boolean imageAutoSize,
			AutoType autoType,
			ICp2PanelAutoGuidelines autoGuidelines,
			ICp2Button[] buttons,
			TFactoryCardPanels2.EditorType editorType, boolean manualWorkspaceSize, Dimension panelVisibleSize,
			boolean gridSizeAuto) {
		this.isDefault = isDefault;	
		this.name = name;
		this.gridSizeGr = gridSizeGr;
		this.gridOffsetPx = gridOffsetPx;
		this.squareSizePx = squareSizePx;		
		this.autoType = autoType;
		this.imageFile = imageFile;
		this.imageAutoSize = imageAutoSize;
		this.editorType = editorType;
		this.manualWorkspaceSize = manualWorkspaceSize;
		this.panelVisibleSize = panelVisibleSize;
		this.gridSizeAuto = gridSizeAuto;
		// A concrete guidelines object is adopted by reference, so later changes through either
		// holder are seen by both; any other implementation is copied.
		if (autoGuidelines instanceof TCp2PanelAutoGuidelines) {
			this.autoGuidelines = (TCp2PanelAutoGuidelines)autoGuidelines;
		} else {
			this.autoGuidelines = TCp2PanelAutoGuidelines.createCopy(autoGuidelines);
		}
		// Same adopt-or-copy rule per button; the array itself is not kept, but concrete buttons
		// in it are shared with the caller.
		this.buttons = new ArrayList<TCp2Button>(buttons.length);
		for (int i = 0; i<buttons.length; i++) {
			if (buttons[i] instanceof TCp2Button) {
				this.buttons.add((TCp2Button)buttons[i]);	
			} else {
				this.buttons.add(TCp2Button.createCopy(buttons[i]));
			}
		}
	}
	
	/**
	 * Builds a non-default, manually laid out panel with an empty name and no buttons: a 9x12 grid
	 * of 50 px squares at offset 0,0, the bundled sample background with imageAutoSize on, a
	 * 500x500 visible size, and guidelines defaulted from colors.
	 */
	static TCp2Panel createDefault(final TFactoryCardPanels2.EditorType editorType, ILookAndFeelColors colors) {		
		TCp2PanelAutoGuidelines guidelines = TCp2PanelAutoGuidelines.createDefault(colors);
		return new TCp2Panel(false,
				"", new Dimension(9, 12), new Point(0, 0), 50, "/pl/com/galnolix/utilities/swing/cardpanels2/samplebackground.png", true, AutoType.Manual, guidelines,  new ICp2Button[]{}, editorType, false, new Dimension(500,500), false
        );
	}
	
	static TCp2Panel create(boolean isDefault,
			String name,
			Dimension gridSizeGr,
			Point gridOffsetPx,
			int squareSizePx,			
			String imageFile,
			boolean imageAutoSize,
			AutoType autoType,
			ICp2PanelAutoGuidelines autoGuidelines,
			ICp2Button[] buttons,
			TFactoryCardPanels2.EditorType editorType, boolean manualWorkspaceSize, Dimension panelVisibleSize,
			boolean gridSizeAuto) {
		return new TCp2Panel(isDefault, name, gridSizeGr, gridOffsetPx, squareSizePx, imageFile, imageAutoSize, autoType, autoGuidelines, buttons, editorType, manualWorkspaceSize, panelVisibleSize, gridSizeAuto);
	}
	
	/**
	 * Every button is copied through TCp2Button.createCopy, and grid size, offset and guidelines
	 * get new objects; strings, enums and the visible size are passed on as the source's getters
	 * return them. Because the copied buttons are already TCp2Button, the constructor adopts them
	 * without copying again.
	 */
	static TCp2Panel createCopy(ICp2Panel panel) {
		ICp2Button buttons[] = new ICp2Button[panel.getButtons().length];
		for (int i = 0; i<buttons.length; i++) {
			buttons[i] = TCp2Button.createCopy(panel.getButtons()[i]);
		}
		
		return new TCp2Panel(panel.isDefault(),
				panel.getName(),
				new Dimension(panel.getGridSizeGr()),
				new Point(panel.getGridOffsetPx()),
				panel.getSquareSizePx(),
				panel.getImageFile(),
				panel.getImageAutoSize(),
				panel.getAutoType(),
				TCp2PanelAutoGuidelines.createCopy(panel.getAutoGuidelines()),
				buttons,
				panel.getEditorType(),
				panel.getManualWorkspaceSize(),
				panel.getPanelVisibleSize(),
				panel.isGridSizeAuto()
				);
        		
	}
	
	/**
	 * The child inherits geometry, image, editor type and size settings, is named "auto", gets
	 * AutoType.Auto and starts with no buttons. setAutoPattern acts on a copy of the parent's
	 * guidelines, so the parent's own pattern stays unchanged.
	 */
	static TCp2Panel createChildAuto(ICp2Panel panel, ICp2Pattern pattern) {
		TCp2PanelAutoGuidelines autoGuidelines = TCp2PanelAutoGuidelines.createCopy(panel.getAutoGuidelines());
		autoGuidelines.setAutoPattern(pattern);

		return new TCp2Panel(false,
				"auto",
				new Dimension(panel.getGridSizeGr()),
				new Point(panel.getGridOffsetPx()),
				panel.getSquareSizePx(),				
				panel.getImageFile(),
				panel.getImageAutoSize(),
				AutoType.Auto,
				autoGuidelines,				
				new ICp2Button[]{},
				panel.getEditorType(),
				panel.getManualWorkspaceSize(),
				panel.getPanelVisibleSize(),
				panel.isGridSizeAuto()
				);
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}
	
	void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	@Override
	public String getName() {		
		return name;
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	@Override
	public AutoType getAutoType() {
		return autoType;
	}
	
	void setAutotype(AutoType autoType) {
		this.autoType = autoType;
	}

	@Override
	public ICp2PanelAutoGuidelines getAutoGuidelines() {
		return autoGuidelines;
	}
	
	/**
	 * Same adopt-or-copy rule as the constructor.
	 */
	void setAutoGuidelines(ICp2PanelAutoGuidelines guidelines) {
		if (guidelines instanceof TCp2PanelAutoGuidelines) {
			autoGuidelines = (TCp2PanelAutoGuidelines)guidelines;
		} else {
			autoGuidelines = TCp2PanelAutoGuidelines.createCopy(guidelines);
		}
	}
	
	@Override
	public ICp2Button[] getButtons() {
		return buttons.toArray(new ICp2Button[buttons.size()]);
	}	

	/**
	 * Duplicates are not checked, so the same concrete button can be added twice.
	 */
	void addButton(ICp2Button button) {		
		if (button instanceof TCp2Button) {
			buttons.add((TCp2Button)button);
		} else {
			buttons.add(TCp2Button.createCopy(button));
		}
	}
	
	void removeAllButtons() {
		buttons.clear();
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first element matched by equals; an absent button
	 * leaves the list unchanged.
	 */
	void removeButton(TCp2Button button) {		
		buttons.remove(button);
	}

	@Override
	public Dimension getGridSizeGr() {
		return gridSizeGr;
	}
	
	void setGridSizeGr(Dimension gridSizeGr) {
		this.gridSizeGr = gridSizeGr;
	}

	@Override
	public int getSquareSizePx() {
		return squareSizePx;
	}

	void setSquareSizePx(int squareSizePx) {
		this.squareSizePx = squareSizePx;
	}

	@Override
	public boolean getImageAutoSize() {
		return imageAutoSize;
	}
	
	void setImageAutoSize(boolean imageAutoSize) {
		this.imageAutoSize = imageAutoSize;
	}
	
	void setManualWorkspaceSize(boolean manualWorkspaceSize) {
		this.manualWorkspaceSize = manualWorkspaceSize;
	}
	
	@Override
	public String getImageFile() {
		return imageFile;
	}

	void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	@Override
	public Point getGridOffsetPx() {
		return gridOffsetPx;
	}

	void setGridOffsetPx(Point gridOffsetPx) {
		this.gridOffsetPx = gridOffsetPx;
	}
	
	@Override
	public String toString() {
		String s = null;
		
		// The unit word comes from Messages by editor type; CardPanels and Canteen use the same
		// key.
		switch (editorType) {
		case CardPanels:  s = Messages.getInstance().getString("TCp2Panel.klaw"); break;
		case GastroRoom:  s = Messages.getInstance().getString("TCp2Panel.stol"); break;
		case Canteen: s = Messages.getInstance().getString("TCp2Panel.klaw"); break;
		}
		
		// Auto panels show only the name; others add the button count, e.g. name "Bar" with 4
		// buttons and unit word U gives "Bar (4 U.)".
		if (autoType == AutoType.Auto){
			return String.format("%s", name);
		} else {
			return String.format("%s (%d "+s+".)", name, buttons.size());
		}
	}
	
	void setTreePanelNotUsed(boolean treeNotUsed) {
		this.treeNotUsed = treeNotUsed;
	}
	
	boolean getTreePanelNotUsed(){
		return treeNotUsed;
	}
	
	/**
	 * Appends a SubPanelManual button whose action and description are set to panel's name.
	 */
	void addButtonAsReferenceToPanel(TCp2Panel panel) {
		TCp2Button button = null;
		TCp2Button founded_button = null;
		
		// Only decides whether any SubPanelManual button exists; the loop keeps the last such one,
		// but the next step replaces it.
		for (TCp2Button tCp2Button : buttons) {
			if(tCp2Button.getButtonType()== ICp2Button.ButtonTypeDef.SubPanelManual){
				button = tCp2Button;
			}
		}
		
		// once a sub-panel button exists, the new button is based on the last button in the list
		if (button != null) {
			for (Iterator iterator = buttons.iterator(); iterator.hasNext();) {
				button = (TCp2Button) iterator.next();
			}
		}
		
		// The template is copied and its grid position shifted by +1 on both axes, e.g. (2,3)
		// becomes (3,4), so the new button is offset from the one it copies. With no sub-panel
		// button yet, a default CardPanels button using the guidelines' look-and-feel colours is
		// used instead.
		if (button != null) {
			founded_button = TCp2Button.createCopy(button);			
			Point posGr = founded_button.getPosGr();
			posGr.translate(1, 1);
			
			founded_button.setPosGr(posGr);
		} else {
			founded_button = TCp2Button.createDefault(TFactoryCardPanels2.EditorType.CardPanels, autoGuidelines.getLafColors());
		}		
		
		
		// Type, action and description are set last so they override whatever the copied template
		// carried.
		founded_button.setButtonType(ICp2Button.ButtonTypeDef.SubPanelManual);
		founded_button.setAction(panel.getName());
		founded_button.setDescription(panel.getName());
		
		addButton(founded_button);	
	}
	
	/**
	 * One flavor shared by all panels; DataFlavor(Class, String) gives it TCp2Panel as
	 * representation class and "Card panel" as its human-readable name.
	 */
	static DataFlavor dragDropDataFlavor = new DataFlavor(TCp2Panel.class, "Card panel");
	private TDragDropTransferrable transferrable = null;
	
	private class TDragDropTransferrable implements Transferable {
		private final TCp2Panel panel;
		
		private TDragDropTransferrable(TCp2Panel panel) {
			this.panel = panel;
		}
		
		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[]{dragDropDataFlavor};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Accepts any flavor whose representation class is TCp2Panel, not only
			// dragDropDataFlavor itself.
			if (flavor.getRepresentationClass() == TCp2Panel.class) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			// Hands over the live panel object, not a copy, so a drop target works on this panel
			// directly.
			if (flavor.getRepresentationClass() == TCp2Panel.class) {
				return panel;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}
		
	}

	/**
	 * Created on first use and cached, so every drag of this panel reuses the same Transferable.
	 */
	TDragDropTransferrable getTransferable() {
		if (transferrable == null) {
			transferrable = new TDragDropTransferrable(this);
		}
		
		return transferrable;
	}

	@Override
	public TFactoryCardPanels2.EditorType getEditorType() {
		return editorType;
	}

	@Override
	public Dimension getPanelVisibleSize() {
		// A null size yields a new 0x0 Dimension on each call; a stored size is returned by
		// reference.
		return panelVisibleSize == null ? new Dimension(0, 0) : panelVisibleSize;
	}

	@Override
	public void setPanelVisibleSize(Dimension panelVisibleSize) {
		this.panelVisibleSize = panelVisibleSize;
	}
	
	@Override
	public boolean getManualWorkspaceSize(){
		return manualWorkspaceSize;
	}

	@Override
	public boolean isGridSizeAuto() {
		return gridSizeAuto;
	}
	
	public void setGridSizeAuto(boolean gridSizeAuto) {
		this.gridSizeAuto = gridSizeAuto;
	}
}
