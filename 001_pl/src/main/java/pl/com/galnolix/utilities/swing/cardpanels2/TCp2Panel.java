/*
 * Holds one card panel's layout settings (grid size and offset, square size in pixels, background
 * image, auto mode, auto guidelines and a list of buttons) and offers factories for a blank
 * default, a copy, and an auto child taken from a parent. Data enters through the private
 * constructor, which keeps incoming objects of this package's own classes as they are and copies
 * any other implementations, so the stored guidelines and buttons are always of the concrete
 * package types. Changes go through package-private setters, while the interface getters are
 * public. A panel can also hand out a cached Transferable that carries the panel itself for drag
 * and drop.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

class TCp2Panel implements ICp2Panel {

	private boolean isDefault;
	private String name;
	private Dimension gridSizeGr;
	private Point gridOffsetPx;
	private int squareSizePx;
	private String imageFile;
	private boolean imageAutoSize;
	private AutoType autoType;
	private TCp2PanelAutoGuidelines autoGuidelines;
	/**
	 * Kept as concrete buttons so addButtonAsReferenceToPanel can read and clone them; outside
	 * callers see them only through the fresh array from getButtons.
	 */
	private ArrayList<TCp2Button> buttons;

	/**
	 * Has no use in this class beyond its getter and setter; it starts false for every panel and
	 * createCopy does not carry it over.
	 */
	private boolean treeNotUsed = false;
	
	private TCp2Panel(boolean isDefault, String name, Dimension gridSizeGr,
			Point gridOffsetPx, int squareSizePx, String imageFile,
			boolean imageAutoSize, AutoType autoType, ICp2PanelAutoGuidelines autoGuidelines,
			ICp2Button[] buttons) {
		this.isDefault = isDefault;
		this.name = name;
		this.gridSizeGr = gridSizeGr;
		this.gridOffsetPx = gridOffsetPx;
		this.squareSizePx = squareSizePx;
		this.autoType = autoType;
		this.imageFile = imageFile;
		this.imageAutoSize = imageAutoSize;
		// Guidelines and buttons already of this package's classes are stored by reference, so the
		// caller and this panel then share them; any other implementation goes through createCopy.
		if(autoGuidelines instanceof TCp2PanelAutoGuidelines) {
			this.autoGuidelines = (TCp2PanelAutoGuidelines)autoGuidelines;
		}
		else {
			this.autoGuidelines = TCp2PanelAutoGuidelines.createCopy(autoGuidelines);
		}
		// The buttons array must not be null, since its length is read before anything else.
		this.buttons = new ArrayList<TCp2Button>(buttons.length);
		for (int j = 0; j < buttons.length; j++) {
			if (buttons[j] instanceof TCp2Button) {
				this.buttons.add((TCp2Button) buttons[j]);
			}
			else {
				this.buttons.add(TCp2Button.createCopy(buttons[j]));
			}
		}
	}

	/**
	 * Gives a manual, non-default, unnamed panel of 9 by 12 grid squares of 50 px each at offset
	 * 0,0, with the given image path, image auto size on, no buttons, and the guidelines from
	 * TCp2PanelAutoGuidelines.createDefault.
	 */
	static TCp2Panel createDefault() {
		TCp2PanelAutoGuidelines autoGuidelines = TCp2PanelAutoGuidelines.createDefault();
		TCp2Panel ret = new TCp2Panel(false, "",
				new Dimension(9, 12), new Point(0, 0), 50, "/pl/com/galnolix/utilities/swing/cardpanels2/samplebackground.png", true,
				AutoType.Manual, autoGuidelines, new ICp2Button[0]);
		return ret;
	}
	
	static TCp2Panel create(boolean isDefault, String name, Dimension gridSizeGr,
			Point gridOffsetPx, int squareSizePx, String imageFile,
			boolean imageAutoSize, AutoType autoType, ICp2PanelAutoGuidelines autoGuidelines,
			ICp2Button[] buttons) {
		return new TCp2Panel(isDefault, name, gridSizeGr,
				gridOffsetPx, squareSizePx, imageFile, imageAutoSize, autoType, 
				autoGuidelines, buttons);
	}

	/**
	 * Each button goes through TCp2Button.createCopy, grid size and offset are wrapped in new
	 * Dimension and Point objects, and the guidelines are copied; the strings are shared.
	 */
	static TCp2Panel createCopy(ICp2Panel panel) {
		ICp2Button[] buttons = new ICp2Button[panel.getButtons().length];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = TCp2Button.createCopy(panel.getButtons()[i]);
		}
		TCp2Panel ret = new TCp2Panel(panel.isDefault(), panel.getName(),
				new Dimension(panel.getGridSizeGr()), new Point(panel.getGridOffsetPx()),
				panel.getSquareSizePx(), panel.getImageFile(), 
				panel.getImageAutoSize(), 
				panel.getAutoType(),
				TCp2PanelAutoGuidelines.createCopy(panel.getAutoGuidelines()),
				buttons);
		return ret;
	}

	/**
	 * Wytworzenie dziecka z rodzica - wytyczne są kopiowane z rodzica, a wzorzec auto jest podawany osobno.
	 */
	static TCp2Panel createChildAuto(ICp2Panel panel, ICp2Pattern pattern) {
		// Working on a copy lets the child's pattern be replaced without touching the parent's
		// guidelines.
		TCp2PanelAutoGuidelines autoGuidelines = TCp2PanelAutoGuidelines.createCopy(panel.getAutoGuidelines());
		autoGuidelines.setAutoPattern(pattern);
		// The child always gets the name auto, type Auto, isDefault false and no buttons; only
		// grid, square size and image settings come from the parent.
		TCp2Panel ret = new TCp2Panel(false, "auto",
				new Dimension(panel.getGridSizeGr()), new Point(panel.getGridOffsetPx()),
				panel.getSquareSizePx(), panel.getImageFile(), 
				panel.getImageAutoSize(), 
				AutoType.Auto,
				autoGuidelines,
				new ICp2Button[0]);
		return ret;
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
	void setAutotype(AutoType autotype) {
		this.autoType = autotype;
	}

	@Override
	public ICp2PanelAutoGuidelines getAutoGuidelines() {
		return autoGuidelines;
	}
	/**
	 * Same rule as the constructor: a TCp2PanelAutoGuidelines is shared as passed, while any other
	 * implementation is copied.
	 */
	void setAutoGuidelines(ICp2PanelAutoGuidelines autoGuidelines) {
		if(autoGuidelines instanceof TCp2PanelAutoGuidelines) {
			this.autoGuidelines = (TCp2PanelAutoGuidelines)autoGuidelines;
		}
		else {
			this.autoGuidelines = TCp2PanelAutoGuidelines.createCopy(autoGuidelines);
		}
	}
	
	@Override
	public ICp2Button[] getButtons() {
		// Builds a new array on each call, so changing the array leaves the list alone, though its
		// elements are the panel's own button objects.
		return buttons.toArray(new ICp2Button[buttons.size()]);
	}
	void addButton(ICp2Button button) {
		if(button instanceof TCp2Button) {
			buttons.add((TCp2Button)button);
		}
		else {
			buttons.add(TCp2Button.createCopy(button));
		}
	}
	void removeAllButtons() {
		buttons.clear();
	}
	/**
	 * ArrayList.remove drops only the first element equal to the argument and does nothing if none
	 * matches.
	 */
	void removeButton(TCp2Button button) {
		buttons.remove(button);
	}
	
	@Override
	public Dimension getGridSizeGr() {
		// Returns the stored Dimension itself, so a caller changing it changes this panel;
		// getGridOffsetPx hands out its Point the same way.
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
	
	/**
	 * An Auto panel shows only its name; any other shows name and button count, so a panel named
	 * Main with 3 buttons gives Main (3 klaw.).
	 */
	@Override
	public String toString() {
		if(autoType == AutoType.Auto) {
			return String.format("%s", name);
		}
		return String.format("%s (%d klaw.)", name, buttons.size());
	}

	void setTreePanelNotUsed(boolean notUsed) {
		this.treeNotUsed = notUsed;
	}
	boolean getTreePanelNotUsed() {
		return this.treeNotUsed;
	}
	
	/**
	 * Appends a SubPanelManual button whose action and description are the child's name. If the
	 * panel already holds a SubPanelManual button, the new one is a copy of the last button in the
	 * list, moved one grid square right and down; otherwise it starts from
	 * TCp2Button.createDefault.
	 */
	void addButtonAsReferenceToPanel(TCp2Panel childPanel) {
		TCp2Button buttonNeighbour = null;
		
		//Spróbuj znaleźć najdalej wysunięty po prostej ostatni przycisk odwołania jako wzorzec do dodawanego guzika
		for(TCp2Button button : buttons) {
			// After this loop buttonNeighbour is the last SubPanelManual button, or null when
			// there is none.
			if(button.getButtonType() == ICp2Button.ButtonTypeDef.SubPanelManual) {
				buttonNeighbour = button;
			}
		}
		
		if(buttonNeighbour != null) {
			//Mamy wzorzec - sklonuj następny i przesuń
			for(TCp2Button button : buttons) {
				buttonNeighbour = button;
			}
		}
		
		TCp2Button newButton = null;
		if(buttonNeighbour != null) {
			newButton = TCp2Button.createCopy(buttonNeighbour);
			Point pos = newButton.getPosGr();
			// A source button at grid 3,4 gives a new button at 4,5; setPosGr writes the moved
			// point back to the copy.
			pos.translate(1, 1);
			newButton.setPosGr(pos);
		}
		else {
			newButton = TCp2Button.createDefault();
		}
		
		// Type, action and description are set after copying, so they override whatever the cloned
		// neighbour carried.
		newButton.setButtonType(ICp2Button.ButtonTypeDef.SubPanelManual);
		newButton.setAction(childPanel.getName());
		newButton.setDescription(childPanel.getName());
		addButton(newButton);
	}
	
	/**
	 * Carries this panel by reference, so a drop target receives the live panel rather than a
	 * copy.
	 */
	private class TDragDropTransferrable implements Transferable {

		private final TCp2Panel panel;
		
		private TDragDropTransferrable(TCp2Panel panel) {
			this.panel = panel;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {TCp2Panel.dragDropDataFlavor};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Only the flavor's representation class is compared, so any DataFlavor built on
			// TCp2Panel is accepted, not just dragDropDataFlavor.
			if(flavor.getRepresentationClass() == TCp2Panel.class) {
				return true;
			}
			return false;
		}

		@Override
		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			if(flavor.getRepresentationClass() == TCp2Panel.class) {
				return panel;
			}
			throw new UnsupportedFlavorException(flavor);
		}
		
	}
	
	/**
	 * The single flavor listed by every panel's Transferable; its representation class is
	 * TCp2Panel, which is what both checks compare.
	 */
	static DataFlavor dragDropDataFlavor = new DataFlavor(TCp2Panel.class, "Card panel");
	private TDragDropTransferrable transferrable = null;
			
	/**
	 * Created on the first call and cached, so each panel hands out the same Transferable every
	 * time.
	 */
	TDragDropTransferrable getTransferable() {
		if(transferrable == null) {
			transferrable = new TDragDropTransferrable(this);
		}
		return transferrable;
	}
}
