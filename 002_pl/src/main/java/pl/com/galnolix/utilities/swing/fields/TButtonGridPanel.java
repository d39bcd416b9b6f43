/*
 * Builds a Swing panel of buttons from a description object, either as a grid placed by
 * TMatrixLayout or as one row split into a left-aligned and a right-aligned group by the inner
 * TwoPanelsLayout. Every button comes from createBtn and forwards clicks through
 * TBtnActionListener to one ButtonGridActionListener, passing the action code and parameters. When
 * the description makes buttons focusable, arrow keys move focus by component index and the
 * current column count. If a sequence map has been built by the two-panel layout, they move by
 * each button's logical sequence instead. The layouts write the current column count and the last
 * focused button back into the panel's fields. The protected no-argument constructor creates no
 * buttons until a setButtonDescription overload is called.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class TButtonGridPanel extends JPanel {

	/**
	 * Replaced by a new instance on every createButtonGrid call; the two-panel path leaves it
	 * untouched.
	 */
	private TMatrixLayout locMatrixLayout = null; 

	private static final long serialVersionUID = 1L;

	private boolean locLayoutVertical = false;

	/**
	 * Read each time a button gains focus, so a listener set after the buttons exist still takes
	 * effect.
	 */
	private FocusListener locExtFocusListener = null;
	protected ButtonGridActionListener locListener = null;
	
	protected MouseListener locRightButtonMouseListener = null;
	protected MouseListener locLeftButtonMouseListener = null;
	
	/**
	 * Null or a zero side means the size comes from the content: standardizeButtonSize then
	 * replaces it with the largest preferred size, and createBtn applies that size to buttons
	 * created later.
	 */
	private Dimension locButtonSize = null;
	
	/**
	 * Set to -1 in the two-panel mode, where the row is not split into columns.
	 */
	private int locPreferredColumnCount = 1;
	/**
	 * Written only by the TMatrixLayout callback and used for up/down navigation and
	 * getRectForButton; it stays 1 until the layout reports a count.
	 */
	private int locCurentColumnCount = 1;

	private Font locBtnFont = null;
	private boolean locIsBtnFocusable = false;
	private boolean locSetBorderOnFocus = true;
	private boolean locIsTextOnButtonAsHtml = false;
	/**
	 * 0 to 3 select the text placement relative to the icon in createBtn.
	 */
	private int locTextPosition = 0;
	private Component locLastFocusedComponent = null;
	
	private MouseListener locMouseListener;
	/**
	 * Maps a button's logical sequence to its component index; set only after a TwoPanelsLayout
	 * pass, and while it is non-null, navigation ignores plain component indices.
	 */
	private HashMap<Integer, Integer> locSequenceMap = null;
	/**
	 * Set to 2 by both build paths; getRectForButton must use the same gap as the layout so its
	 * cell arithmetic matches.
	 */
	private int locGap = 0;
	
	
	/**
	 * Remembered so refreshGrid can rebuild with the same setting.
	 */
	private boolean locForceOneColumnRow = false;
	

	// creates a default buttons grid panel without a mouse listener
	public static TButtonGridPanel create(ButtonGridDescription aDescription, ButtonGridActionListener aListener, 
			int aPreferredColumnCount, 
			Font aBtnFont,
			boolean aLayoutVertical,
			boolean forceOneColumnRow) {
		// Passes a null mouse listener, so createBtn attaches none.
		return new TButtonGridPanel(aDescription, aListener, aPreferredColumnCount, aBtnFont, aLayoutVertical, forceOneColumnRow, null);
	}

	public static TButtonGridPanel createTwoPanelsGrid(ButtonTwoPanelsGridDescription aDescription, ButtonGridActionListener aListener, Font aBtnFont) {
		// The two mouse listener fields stay null on this path, so the buttons get no extra mouse
		// listeners.
		return new TButtonGridPanel(aDescription, aListener, aBtnFont);
	}
	
	protected int getCurrentColumnCount() {
		return locCurentColumnCount;
	}
	
	/**
	 * Fields are assigned before createButtonGrid because createBtn reads the size, font and mouse
	 * listener while it builds each button.
	 */
	protected TButtonGridPanel(ButtonGridDescription aDescription, ButtonGridActionListener aListener, 
			int aPreferredColumnCount, 
			Font aBtnFont,
			boolean aLayoutVertical,
			boolean forceOneColumnRow,
			MouseListener aMouseListener) {
		super();
		
		locListener = aListener;
		
		locButtonSize = aDescription.getButtonSize();		

		locPreferredColumnCount = aPreferredColumnCount;
		locBtnFont = aBtnFont;
		locLayoutVertical = aLayoutVertical;
		locMouseListener = aMouseListener;
		
		createButtonGrid(aDescription, forceOneColumnRow);
		
	}
	
	protected TButtonGridPanel(ButtonTwoPanelsGridDescription aDescription, ButtonGridActionListener aListener,
			Font aBtnFont) {
		super();
		
		locListener = aListener;
		
		locButtonSize = aDescription.getButtonSize();
		locPreferredColumnCount = -1;
		
		locBtnFont = aBtnFont;
		locLayoutVertical = false;
		
		createButtonTwoPanelsGrid(aDescription);
		
	}

	/**
	 * Leaves the panel empty; a subclass must call setButtonDescription before the panel has
	 * buttons or a layout.
	 */
	protected TButtonGridPanel() {
		super();		
	}

	/**
	 * Unlike refreshGrid, this does not call removeAll, so any components already in the panel
	 * stay and the new buttons are appended after them.
	 */
	protected void setButtonDescription(ButtonGridDescription aDescription, ButtonGridActionListener aListener,
			int aPreferredColumnCount,
			Font aBtnFont,
			boolean aLayoutVertical,
			boolean forceOneColumnRow,
			MouseListener aMouseListener) {
		
		
		locButtonSize = aDescription.getButtonSize();		
		
		locListener = aListener;
		
		locPreferredColumnCount = aPreferredColumnCount;
		locBtnFont = aBtnFont;
		locLayoutVertical = aLayoutVertical;
		locMouseListener = aMouseListener;
		
		createButtonGrid(aDescription, forceOneColumnRow);
		
	}

	/**
	 * The mouse listeners are stored before createButtonTwoPanelsGrid because that method reads
	 * them while adding buttons.
	 */
	protected void setButtonDescription(ButtonTwoPanelsGridDescription aDescription, ButtonGridActionListener aListener,
			Font aBtnFont, 
			MouseListener aRightButtonMouseListener,
			MouseListener aLeftButtonMouseListener) {
		
		
		locButtonSize = aDescription.getButtonSize();		
		
		locListener = aListener;

		locPreferredColumnCount = -1; // Panels have only one row
		locBtnFont = aBtnFont;

		locRightButtonMouseListener = aRightButtonMouseListener;
		locLeftButtonMouseListener = aLeftButtonMouseListener;

		
		locLayoutVertical = false;
		
		createButtonTwoPanelsGrid(aDescription);
		
	}
	
	/**
	 * Builds one button from its description and wires it to the panel's action, mouse, focus and
	 * key handling according to the current fields.
	 */
	private JExtButton createBtn(IButtonDescription aDescription, int aTextPosition) {
		
		JExtButton lBtn = null;
		
		ImageIcon lBtnIcon = aDescription.getButtonIcon();

		String lBtnName = aDescription.getButtonName(); 
		
		if (lBtnIcon == null) {
			lBtn = new JExtButton(lBtnName);
		}
		else {
			lBtn = new JExtButton(lBtnName, lBtnIcon);
		}
		
		lBtn.setToolTipText(aDescription.getButtonDescription());
		lBtn.setActionCommand(aDescription.getButtonActionCode());
		
		// The fixed size is applied only when both sides are positive; otherwise the button keeps
		// its natural preferred size for standardizeButtonSize to measure.
		if (locButtonSize != null && locButtonSize.getHeight() > 0.0 && locButtonSize.getWidth() > 0.0) {
			lBtn.setPreferredSize(locButtonSize);
		}
		
		// 0 puts the text below the icon, 1 to its left, 2 above and 3 to its right; any other
		// value keeps JButton's defaults.
		switch (aTextPosition) {
		
		case 0:			
			lBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
			lBtn.setHorizontalTextPosition(SwingConstants.CENTER);
			break;
		case 1:			
			lBtn.setVerticalTextPosition(SwingConstants.CENTER);
			lBtn.setHorizontalTextPosition(SwingConstants.LEFT);
			break;
		case 2:			
			lBtn.setVerticalTextPosition(SwingConstants.TOP);
			lBtn.setHorizontalTextPosition(SwingConstants.CENTER);
			break;
		case 3:			
			lBtn.setVerticalTextPosition(SwingConstants.CENTER);
			lBtn.setHorizontalTextPosition(SwingConstants.RIGHT);
			break;
		default:
			break;
		} // case
		
		lBtn.setMargin(new Insets(1,1,1,1));
		lBtn.setBorderPainted(true);

		lBtn.setPressedIcon(aDescription.getButtonPressedIcon());
		lBtn.setContentAreaFilled(false);
		
		lBtn.setFocusable(locIsBtnFocusable);
		if (locIsBtnFocusable) {
			// Each focusable button gets its own listener, so the saved border belongs to that
			// button and is restored when focus leaves.
			lBtn.addFocusListener(new FocusListener() {				
				Border border;
				public void focusGained(FocusEvent paramFocusEvent) {
					if (locExtFocusListener != null){
						locExtFocusListener.focusGained(paramFocusEvent);	
					}				
					JComponent lComponent = (JComponent)paramFocusEvent.getComponent();
					if (locSetBorderOnFocus) {
						border = lComponent.getBorder();
						// Swaps in a 3-pixel blue line border while the button has focus;
						// revalidate is needed because the border width can change the button's
						// layout.
						lComponent.setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createLineBorder(Color.blue, 3)));
					}					
					lComponent.revalidate();				
				}
				public void focusLost(FocusEvent paramFocusEvent) {					
					JComponent lComponent = (JComponent)paramFocusEvent.getComponent();
					if (locSetBorderOnFocus) {
						lComponent.setBorder(border);
					}
					lComponent.revalidate();				
				}			
			});				
		}
		
		lBtn.setFont(locBtnFont);				
		lBtn.setOpaque(true);

		Color lColor = aDescription.getButtonBackground();
		// Fixed fallback colors are used when the description gives none, with black for the text.
		lBtn.setBackground(lColor == null ? new Color(0xf9fcff) : lColor);
		lColor = aDescription.getButtonForeground();
		lBtn.setForeground(lColor == null ? new Color(0) : lColor);
		
		TBtnActionListener lActionListener = null;
		// getButtonActionParams must not return null, because its length is read here. An empty
		// array takes the one-argument constructor, which supplies its own empty array, so
		// executeAction always receives a non-null array.
		if (aDescription.getButtonActionParams().length == 0) {
			lActionListener = new TBtnActionListener(aDescription.getButtonActionCode());
		}
		else {
			lActionListener = new TBtnActionListener(aDescription.getButtonActionCode(), aDescription.getButtonActionParams());
		}
			
		lBtn.addActionListener(lActionListener);
		// The same listener instance is shared by every button in the grid.
		if (locMouseListener != null) {
			lBtn.addMouseListener(locMouseListener);
		}
		// Arrow and Enter handling exist only for focusable buttons, since unfocusable buttons
		// never receive key events.
		if (locIsBtnFocusable) {			
			lBtn.addKeyListener(new TLocKeyListener(this, lBtn));
		}
		
		return lBtn;
		
		
	}	
	
	/**
	 * Rebuilds every button from a new description while keeping the listener, font, column count,
	 * direction and force flag. locButtonSize is not re-read from the description, so a size
	 * standardized earlier stays in effect.
	 */
	public void refreshGrid(ButtonGridDescription aDescription) {
		removeAll();
	    createButtonGrid(aDescription, locForceOneColumnRow);
	}
	
	protected void createButtonGrid(ButtonGridDescription aDescription, boolean aForceOneColumnRow) {

		setBackground(Color.WHITE);

		locIsBtnFocusable = aDescription.isButtonFocusable(); 
		locTextPosition = aDescription.getTextPosition();
		locIsTextOnButtonAsHtml = aDescription.isTextOnButtonAsHtml();
		locLastFocusedComponent = null;
		locGap = 2;
		
		locForceOneColumnRow = aForceOneColumnRow;
		
		// The two callbacks let the layout write the last focused button and the current column
		// count back into this panel's fields.
		locMatrixLayout =
				new TMatrixLayout(locGap, locPreferredColumnCount, 
						locLayoutVertical ? TMatrixLayout.MatrixDirection.Vertical : TMatrixLayout.MatrixDirection.Horizontal,
						locForceOneColumnRow,
		new TMatrixLayout.IMatrixLayoutLastFocusedComponentListener() {
			
			@Override
			public void setComponent(Component aComponent) {
				locLastFocusedComponent = aComponent;				  				
				
			}
		}
		,
		new TMatrixLayout.IMatrixLayoutCurrentColumnCountListener() {
			
			@Override
			public void setCurrentColumnCount(int aColumnCount) {
				locCurentColumnCount = aColumnCount;
				
			}
		});
		setLayout(locMatrixLayout);
		
		// The first button becomes the initial focus target, so getLastFocusedComponent is
		// non-null whenever the description has at least one button.
		for (int i = 0; i < aDescription.getButtonCount(); i++) {
			 
			// createBtn already adds locMouseListener to each button.
			JExtButton lButton = createBtn(aDescription.getButtonDescription(i), locTextPosition);
			lButton.setTextAsHtml(locIsTextOnButtonAsHtml);
			add(lButton);
			if (i == 0) {
				locLastFocusedComponent = lButton;
			}
		}		

		// Runs after all buttons are added, so the common size covers the largest of them.
		if (locButtonSize == null || locButtonSize.getHeight() == 0.0 || locButtonSize.getWidth() == 0.0) {
			standardizeButtonSize();
		}
	}

	/**
	 * Appends one button at the end of the grid and re-standardizes sizes only while no fixed size
	 * is known.
	 */
	protected JButton addButtonToGrid(IButtonDescription aButtonDescription) {
		
		JExtButton lButton = createBtn(aButtonDescription, locTextPosition);
		
		lButton.setTextAsHtml(locIsTextOnButtonAsHtml);
					
		add(lButton);

		if (locButtonSize == null || locButtonSize.getHeight() == 0.0 || locButtonSize.getWidth() == 0.0) {
			standardizeButtonSize();
		}
		
		return lButton;
		
	}
	
	/**
	 * Sizes are recomputed without the removed button only while no fixed size is known.
	 */
	protected void removeButtonFromGrid(JButton aButton) {
		
		remove(aButton);

		if (locButtonSize == null || locButtonSize.getHeight() == 0.0 || locButtonSize.getWidth() == 0.0) {
			standardizeButtonSize();
		}
				
	}

	/**
	 * Left buttons are tagged 0 and right buttons 1. TwoPanelsLayout uses these tags to place each
	 * group from its own edge.
	 */
	protected void createButtonTwoPanelsGrid(ButtonTwoPanelsGridDescription aDescription) {
		
		setBackground(Color.WHITE);
		
		locIsBtnFocusable = aDescription.isButtonFocusable();

		locTextPosition = aDescription.getTextPosition();		
		locIsTextOnButtonAsHtml = aDescription.isTextOnButtonAsHtml();		
		locLastFocusedComponent = null;
		
		locGap = 2;
		setLayout(new TwoPanelsLayout(locGap));
		
		for (int i = 0; i < aDescription.getLeftButtonCount(); i++) {
			 
			JExtButton lButton = createBtn(aDescription.getLeftButtonDescription(i), locTextPosition);
			lButton.setTag(0);
			lButton.setTextAsHtml(locIsTextOnButtonAsHtml);
			
			if (locRightButtonMouseListener != null) {
				lButton.addMouseListener(locRightButtonMouseListener);
			}
			
			add(lButton);
		}		

		for (int i = 0; i < aDescription.getRightButtonCount(); i++) {
			 
			// Reads the text position and HTML flag straight from the description; these are the
			// same values stored in the fields just above.
			JExtButton lButton = createBtn(aDescription.getRightButtonDescription(i), aDescription.getTextPosition());
			lButton.setTag(1);
			lButton.setTextAsHtml(aDescription.isTextOnButtonAsHtml());

				if (locLeftButtonMouseListener != null) {
					lButton.addMouseListener(locLeftButtonMouseListener);
				}
				
				add(lButton);
		}		
		
		if (locButtonSize == null || locButtonSize.getHeight() == 0.0 || locButtonSize.getWidth() == 0.0) {
			standardizeButtonSize();
		}
		
	}
	
	/**
	 * Gives every button the largest preferred width and height found, with any existing positive
	 * side as a floor. For example, buttons of 80x30 and 120x25 with locButtonSize 100x0 give
	 * 120x30, and all buttons get that preferred size.
	 */
	private void standardizeButtonSize() {
		Component lComponent = null;
		JExtButton lButton = null;
		int lWidth = 0;
		int lHeight = 0;
		
		if (locButtonSize != null) {
			lWidth = (int) locButtonSize.getWidth();
			lHeight = (int) locButtonSize.getHeight();
		}
		int lMaxWidth = 0;
		int lMaxHeight = 0;
		
		for (int i = 0; i < this.getComponentCount(); i++) {
			lComponent = this.getComponent(i);
			if (lComponent instanceof JExtButton) {
				lButton = (JExtButton)lComponent;
				Dimension lSize = lButton.getPreferredSize();
				if (lSize.width > lMaxWidth) {
					lMaxWidth = lSize.width;
				}
				if (lSize.height > lMaxHeight) {
					lMaxHeight = lSize.height;
				}
			}
					
		}
		if (lMaxWidth < lWidth) {
			lMaxWidth = lWidth;
		}
		if (lMaxHeight < lHeight) {
			lMaxHeight = lHeight;
		}
		// set new size for buttons
		locButtonSize = new Dimension(lMaxWidth, lMaxHeight);
		// and set it (again ;))
		for (int i = 0; i < this.getComponentCount(); i++) {
			lComponent = this.getComponent(i);
			if (lComponent instanceof JExtButton) {
				lButton = (JExtButton)lComponent;
				lButton.setPreferredSize(locButtonSize);
			}
					
		}

	}
	
	/**
	 * Handles arrow-key navigation and Enter for one focusable button, working on the panel's
	 * component indices.
	 */
	private class TLocKeyListener implements KeyListener {

		
		private JButton button;
		private JPanel panel;
	
		TLocKeyListener(JPanel aPanel, JButton aButton) {
			button = aButton;
			panel = aPanel;
		}
		

		public void keyPressed(KeyEvent aEvent) {
			// Finds the button by identity; idx stays -1 if the button is no longer in the panel.
			int idx = -1;
			
			int componentCount = panel.getComponentCount();
			for(int i = 0; idx == -1 && i < componentCount; i++){
				if(button == panel.getComponent(i)){
					idx = i;
				}
			}
			// navigate between buttons with the arrow keys
			int  newIdx = -1;
			switch (aEvent.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				newIdx = getNextLeftButton(idx);				
				aEvent.consume();
				break;
			case KeyEvent.VK_UP:
				newIdx = getNextUpButton(idx);				
				aEvent.consume();
				break;
			case KeyEvent.VK_RIGHT:
				newIdx = getNextRightButton(idx);				
				aEvent.consume();
				break;
			case KeyEvent.VK_DOWN:
				newIdx = getNextDownButton(idx);				
				aEvent.consume();
				break;
			default:
				break;
			}
			// -1 means there is no neighbour in that direction, so focus stays put; the arrow key
			// is still consumed.
			if (newIdx != -1) {
				locLastFocusedComponent = panel.getComponent(newIdx);
				locLastFocusedComponent.requestFocus();				
				// Asks an enclosing viewport, if there is one, to scroll the new button's cell
				// into view.
				Rectangle lRect = getRectForButton(newIdx);
				scrollRectToVisible(lRect);
			}
			
		}

		/**
		 * Enter acts on key release through doClick, so the action runs through the normal
		 * TBtnActionListener path.
		 */
		public void keyReleased(KeyEvent aEvent) {
			if (KeyEvent.VK_ENTER == aEvent.getKeyCode()) {
				button.doClick();
			}
		}


		public void keyTyped(KeyEvent aEvent) {
		}
		
	}
	
	/**
	 * In sequence-map mode this looks up the button with the next logical sequence, for example
	 * sequence 2 to the index stored under 3. Otherwise it returns idx + 1 while that is below the
	 * component count, and -1 if there is no such button.
	 */
	private synchronized int getNextRightButton(int aIdx) {
		int lIdx = aIdx;
		
		if (locSequenceMap != null) {
			JExtButton lButton = (JExtButton)super.getComponent(aIdx);
			lIdx = lButton.getLogicalSequence();
			lIdx++;
			Integer lNewIdx = locSequenceMap.get(new Integer(lIdx));
			if (lNewIdx != null) {
				return lNewIdx.intValue();
			}
			return -1;
		}
		
		if (lIdx + 1 < super.getComponentCount()) {
			return lIdx + 1;
		}
		return -1;	
	}
	
	/**
	 * Mirror of getNextRightButton: the previous logical sequence or index, or -1 at the first
	 * button.
	 */
	private synchronized int getNextLeftButton(int aIdx) {
		int lIdx = aIdx;
		if (locSequenceMap != null) {
			// use sequence map
			JExtButton lButton = (JExtButton)super.getComponent(aIdx);
			lIdx = lButton.getLogicalSequence();
			lIdx--;
			Integer lNewIdx = locSequenceMap.get(new Integer(lIdx));
			if (lNewIdx != null) {
				return lNewIdx.intValue();
			}
			return -1;
		}
		if (lIdx - 1 >= 0) {
			return lIdx - 1;
		}
		return -1;
		
	}
	
	/**
	 * Moves one row up by subtracting the current column count. With 4 columns, index 6 gives 2,
	 * while index 2 gives -2 and so returns -1.
	 */
	private synchronized int getNextUpButton(int aIdx) {
		int lIdx = aIdx;
		if (locSequenceMap != null) {
			// use sequence map
			JExtButton lButton = (JExtButton)super.getComponent(aIdx);
			lIdx = lButton.getLogicalSequence();
			lIdx = lIdx - getCurrentColumnCount();
			Integer lNewIdx = locSequenceMap.get(new Integer(lIdx));
			if (lNewIdx != null) {
				return lNewIdx.intValue();
			}
			return -1;
		}
		if (lIdx - getCurrentColumnCount() >= 0) {
			return lIdx - getCurrentColumnCount();
		}
		
		return -1;
	}

	/**
	 * Moves one row down by adding the current column count. With 4 columns and 10 buttons, index
	 * 5 gives 9, while index 6 gives 10, which is not below 10, so it returns -1.
	 */
	private synchronized int getNextDownButton(int aIdx) {
		int lIdx = aIdx;
		
		if (locSequenceMap != null) {
			// use sequence map
			JExtButton lButton = (JExtButton)super.getComponent(aIdx);
			lIdx = lButton.getLogicalSequence();
			lIdx = lIdx + getCurrentColumnCount();
			Integer lNewIdx = locSequenceMap.get(new Integer(lIdx));
			if (lNewIdx != null) {
				return lNewIdx.intValue();
			}
			return -1;
		}
		
		if (lIdx + getCurrentColumnCount() < super.getComponentCount()) {
			return lIdx + getCurrentColumnCount();
		}
		
		return -1;
	}
		
	/**
	 * Computes a button's cell from its index, assuming equal cells of locButtonSize plus locGap.
	 * For example, with 100x40 buttons, a gap of 2 and 3 columns, index 4 is column 1, row 1, so
	 * the cell is at insets plus (102, 42) and measures 102x42.
	 */
	private Rectangle getRectForButton(int aButtonIdx) {
	
		Rectangle lRect = new Rectangle();
		
		int lColumn = aButtonIdx % getCurrentColumnCount();
		int lRow = aButtonIdx / getCurrentColumnCount();
		
		lRect.height = locButtonSize.height + locGap;
		lRect.width = locButtonSize.width + locGap;
				
		lRect.x = super.getInsets().left + lColumn * (locButtonSize.width + locGap); 
		lRect.y = super.getInsets().top + lRow * (locButtonSize.height + locGap);

		return lRect;
	}
	
	/**
	 * Synchronized like the navigation methods, so a lookup sees either the old map or the new
	 * one.
	 */
	private synchronized void setSequenceMap(HashMap<Integer, Integer> aSequenceMap) {
		locSequenceMap = aSequenceMap; 
	}
	
	/**
	 * Places tag-0 buttons left to right from the left edge and tag-1 buttons right to left from
	 * the right edge in a single row, then builds the sequence map used for keyboard navigation.
	 */
	private class TwoPanelsLayout implements LayoutManager {

		/** The horizontal gap between components. */
		private int locGap;

		/** The minimum width according to the components that use the layout */
		private int minWidth = 0;

		/** The minimum height according to the components that use the layout */
		private int minHeight = 0;

		/** The preferred width regarding the components that use the layout */
		private int preferredWidth = 0;

		/** The preferred height regarding the components that use the layout */
		private int preferredHeight = 0;

		/** Are the sizes computed */
		private boolean sizeUnknown = true;

		public TwoPanelsLayout(int aGap) {
			super();

			locGap = aGap;
			// Also marks the outer panel as having no column count.
			locPreferredColumnCount = -1;

		}

		/**
		 * Adds a certain component to the layout.
		 * 
		 * @param name
		 *            the name for the component (is ignored)
		 * @param comp
		 *            the component to be added
		 */
		public void addLayoutComponent(String name, Component comp) {
		}

		/**
		 * Removes a component from the layout.
		 * 
		 * @param comp
		 *            the component to remove
		 */
		public void removeLayoutComponent(Component comp) {
		}

		/**
		 * set the sizes according to a given target container
		 * 
		 * @param target
		 *            the target container
		 */
		private void setSizes(Container target) {

			preferredWidth = 0;
			preferredHeight = 0;
			minWidth = 0;
			minHeight = 0;

			// Uses the first component's preferred size for all of them. For example, 3 buttons of
			// 80x30 with a gap of 2 give a width of 3*(80+2)+2 = 248 and a height of 30+2+2 = 34.
			int lComponentCount = target.getComponentCount();
			
			if (lComponentCount > 0) {
				Component lComponent = target.getComponent(0);

				preferredWidth = lComponentCount * (lComponent.getPreferredSize().width + locGap) + locGap;
				preferredHeight = (lComponent.getPreferredSize().height + locGap) + locGap;
			}
			minWidth = preferredWidth;
			minHeight = preferredHeight;
		}

		/**
		 * Returns the preferred dimension for the given layout container.
		 * 
		 * @param target
		 *            the component which needs to be laid out
		 * 
		 * @return the preferred dimension to lay out the subcomponents of the
		 *         specified container.
		 */
		public Dimension preferredLayoutSize(Container target) {
			Dimension lDimension = new Dimension(0, 0);
			setSizes(target);

			Insets lInsets = target.getInsets();
			lDimension.width = preferredWidth + lInsets.left + lInsets.right;
			lDimension.height = preferredHeight + lInsets.top + lInsets.bottom;
			// Cleared so that layoutContainer does not recompute the sizes.
			sizeUnknown = false;

			return lDimension;
		}

		/**
		 * Returns the minimum dimension for the given layout container.
		 * 
		 * @param target
		 *            the component which needs to be laid out
		 * 
		 * @return the minimum dimension to lay out the subcomponents of the
		 *         specified container.
		 */
		public Dimension minimumLayoutSize(Container target) {
			// Returns the sizes stored by the last setSizes call, which are zero before any
			// preferred-size or layout pass.
			Dimension lDimension = new Dimension(0, 0);

			Insets lInsets = target.getInsets();
			lDimension.width = minWidth + lInsets.left + lInsets.right;
			lDimension.height = minHeight + lInsets.top + lInsets.bottom;
			sizeUnknown = false;
			return lDimension;
		}

		/**
		 * Lays out the components of the specified container horizontally.
		 * 
		 * @param aTargetArea
		 *            the component which needs to be laid out
		 */
		public void layoutContainer(Container aTargetArea) {
				layoutContainerHorizontal(aTargetArea);
		}

		/**
		 * Places the left buttons from the left edge and the right buttons
		 * from the right edge, and assigns their logical sequence.
		 * 
		 * @param aTargetArea
		 *            the component which contains the components
		 */
		private void layoutContainerHorizontal(Container aTargetArea) {

			Insets lInsets = aTargetArea.getInsets();
			
			// The usable width inside the insets; the right group is measured from this edge.
			int lAreaWidth = aTargetArea.getWidth() - (lInsets.left + lInsets.right);

			int nmembers = aTargetArea.getComponentCount();
			int lCurrentColumn = 0; 
			int lCurrentRow = lInsets.top;

			if (sizeUnknown) {
				setSizes(aTargetArea);
			}
			
			lCurrentColumn += locGap;
			lCurrentRow += locGap;
			int lLogicalSequence = 0;
			//Left buttons
			for (int i = 0; i < nmembers; i++) {
				Component m = aTargetArea.getComponent(i);
				if ((m instanceof JExtButton) && (((JExtButton)m).getTag() == 0)) {
					if (m.isVisible()) {
						// The first component becomes the focus target only when nothing has been
						// recorded yet.
						if (i == 0 && locLastFocusedComponent == null) {
							locLastFocusedComponent = m;							
						}						
						// set the component bounds
						
						Dimension lDimension = m.getPreferredSize();
						

						m.setBounds(lCurrentColumn, lCurrentRow, lDimension.width, lDimension.height);

						lCurrentColumn += lDimension.width;
						lCurrentColumn += locGap;
						((JExtButton)m).setLogicalSequence(lLogicalSequence++);
					}
				
				}
				
			}
			
			//Right buttons, placed from the right edge
			lCurrentColumn = lAreaWidth - locGap;
			int lRightButtonCount = 0;
			for (int i = 0; i < nmembers; i++) {
				Component m = aTargetArea.getComponent(i);
				if ((m instanceof JExtButton) && (((JExtButton)m).getTag() == 1)) {
					if (m.isVisible()) {
						lRightButtonCount++;
					}
				
				}
			}
			// With 2 visible left buttons (sequences 0 and 1) and 3 right buttons, the right ones
			// get 4, 3 and 2 in component order, so the sequence runs 0 to 4 from left to right
			// across the row.
			int lTempLogicalSequence = lLogicalSequence;
			int lButtonCounter = 0;
			for (int i = 0; i < nmembers; i++) {
				Component m = aTargetArea.getComponent(i);
				if ((m instanceof JExtButton) && (((JExtButton)m).getTag() == 1)) {
					if (m.isVisible()) {
						if (i == 0 && locLastFocusedComponent == null) {
							locLastFocusedComponent = m;							
						}						
						// set the component bounds

						Dimension lDimension = m.getPreferredSize();


						m.setBounds(lCurrentColumn - lDimension.width, lCurrentRow, lDimension.width, lDimension.height);

						lCurrentColumn -= lDimension.width;
						lCurrentColumn -= locGap;
						((JExtButton)m).setLogicalSequence(lTempLogicalSequence + lRightButtonCount - 1 - lButtonCounter++);

					}
				
				}
				
			}

			
			// build the sequence map after all logical sequences are set
			HashMap<Integer, Integer> lSequenceMap = new HashMap<Integer, Integer>();
			// Every JExtButton is mapped, including invisible ones, which keep their previous
			// sequence or -1; a later button with the same sequence overwrites the earlier entry.
			for (int i = 0; i < nmembers; i++) {
				Component m = aTargetArea.getComponent(i);
				if (m instanceof JExtButton) {
					lLogicalSequence = ((JExtButton)m).getLogicalSequence();
					lSequenceMap.put(new Integer(lLogicalSequence), new Integer(i));
				}
			}
			// From here on, arrow navigation uses logical sequence instead of component index.
			setSequenceMap(lSequenceMap);
			
		}
		
		public String toString() {
			return getClass().getName();
		}

	} // class TwoPanelsLayout

	/**
	 * Carries one button's action code and parameters to the panel's ButtonGridActionListener.
	 */
	private class TBtnActionListener implements ActionListener {

		private String locCode = "";
		private String[] locParams = null;		

		TBtnActionListener(String aCode) {
			// The code must not be null, since the String copy constructor dereferences it.
			locCode = new String(aCode);
			locParams = new String[0];
		}
		
		TBtnActionListener(String aCode, String[] aParams) {
			locCode = new String(aCode);
			locParams = aParams;
		}


		/**
		 * With no listener set, clicks are ignored.
		 */
		public void actionPerformed(ActionEvent aEvent) {
			if (locListener != null){
				locListener.executeAction(locCode, locParams, aEvent);
			}				
		}

	} // TBtnActionListener

	/**
	 * Describes one button: its action code and parameters, label, tooltip, icons and optional
	 * colors, where null colors fall back to the defaults in createBtn.
	 */
	public interface IButtonDescription {
		
		String getButtonActionCode();
		String[] getButtonActionParams();
		String getButtonName();
		String getButtonDescription();
		ImageIcon getButtonIcon();
		ImageIcon getButtonPressedIcon();
		Color getButtonBackground();
		Color getButtonForeground();
	
	}

	/**
	 * Settings shared by both grid kinds; a null or zero-sided button size makes the panel derive
	 * one from the buttons' content.
	 */
	public interface ButtonGridDescriptionBase {		
		boolean isButtonFocusable();
		boolean isTextOnButtonAsHtml();
		int getTextPosition();		
		Dimension getButtonSize();
	}

		
	public interface ButtonGridDescription extends ButtonGridDescriptionBase {
		int getButtonCount();
		IButtonDescription getButtonDescription(int aIdx);		
	}
	
	public interface ButtonTwoPanelsGridDescription extends ButtonGridDescriptionBase {
		int getLeftButtonCount();
		IButtonDescription getLeftButtonDescription(int aIdx);
		int getRightButtonCount();
		IButtonDescription getRightButtonDescription(int aIdx);
	}
	
	/**
	 * Receives every button click with the button's action code, its parameters (never null) and
	 * the Swing event.
	 */
	public interface ButtonGridActionListener {
		
		public void executeAction(String aCode, String[] aParams, ActionEvent event);
	}


	/**
	 * A button that keeps its unwrapped label text, a group tag (0 left, 1 right) and a logical
	 * sequence, which is -1 until TwoPanelsLayout assigns one.
	 */
	private class JExtButton extends JButton {

		private static final long serialVersionUID = 1L;

		private int locTag = 0;
		
		private int locLogicalSequence = -1;
				
		private boolean locIsTextAsHtml = false;
		
		private String locOrgText = "";
		
		public JExtButton(String aOrgText) {
			super(aOrgText);
			locOrgText = aOrgText;
		}

		public JExtButton(String aOrgText, ImageIcon aIcon) {
			super(aOrgText, aIcon);
			locOrgText = aOrgText;			
		}
		
		void setTag(int aTag) {
			locTag = aTag;
		}
		
		int getTag() {
			return locTag;
		}
		
		void setLogicalSequence(int aLogicalSequence) {
			locLogicalSequence = aLogicalSequence;
		}
		
		int getLogicalSequence() {
			return locLogicalSequence;
		}		
		
		/**
		 * Re-applies the stored label so that switching the HTML mode immediately rewrites the
		 * shown text.
		 */
		void setTextAsHtml(boolean isTextAsHtml) {
			locIsTextAsHtml = isTextAsHtml;
			setText(locOrgText);
		}
		
		/**
		 * Stores the plain text and, in HTML mode, wraps it in a centered paragraph with a grey
		 * font chosen by the enabled state at the time of the call. For example, "Save" becomes
		 * the prefix plus "<font color=\"#303030\"> Save"; changing the enabled state later does
		 * not recolor the text until setText runs again.
		 */
		@Override
		public void setText(String text) {
			locOrgText = text;
			if (!locIsTextAsHtml) {
				super.setText(text);
				return;
			}
			String lText = "<HTML><p align=\"center\">";
			String lFontColor = isEnabled()? "<font color=\"#303030\"> " : "<font color=\"#A0A0A0\"> "; 
			super.setText(lText + lFontColor + text);
		}
	}


	/**
	 * Lets subclasses return focus to the button that last had it, or to the first button after a
	 * rebuild.
	 */
	protected Component getLastFocusedComponent() {
		return locLastFocusedComponent;
	}

	protected void setExtFocusListener(FocusListener aExtFocusListener) {
		locExtFocusListener = aExtFocusListener;
	}
	
	protected void setBorderOnFocus(boolean aSetBorderOnFocus) {
		locSetBorderOnFocus = aSetBorderOnFocus;
	}

	/**
	 * Returns the first button whose action command equals the argument, or null if none does.
	 * Both the argument and each button's action command must be non-null for compareTo.
	 */
	public JButton getButtonByActionCommand(String aActionCommand) {
			for (Component component : getComponents()) {
				if ((component instanceof JButton) &&
					(((JButton)component).getActionCommand().compareTo(aActionCommand)) == 0) {
					return (JButton)component;
				}
			}
		return null;
	}
}
