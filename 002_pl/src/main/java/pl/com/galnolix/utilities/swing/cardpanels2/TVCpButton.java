/*
 * Shows one configured button as a custom-painted Swing button on a grid panel. It works in one of
 * two roles. With a runtime manager, clicks and the Enter key report the button's type and action
 * to that manager, and arrow keys move focus between buttons. With an editor manager, it adds a
 * context menu, dragging to move, resizing from the right and bottom edges, and dropping a panel
 * onto the button to turn it into a link to that panel. The drag and resize listeners share
 * dragOffsetPx, which is set on mouse press and read on later drag, release or drop, and they
 * coordinate through the editor's grid panel drop rectangle.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.metal.MetalButtonUI;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ButtonTypeDef;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines;

/**
 * Wyświetla pojedynczy klawisz na kształtownym panelu
 */
class TVCpButton {
	/** Pikseli do rozpoczęcia resize */
	private final static int RESIZE_MARIGIN = 5;
	/** Konfiguracja przycisku */
	private final TCp2Button cfgButton;
    /**
     * The Swing component that is actually displayed; every listener below is attached to it, and
     * getJButton hands it to the layout.
     */
    private final TJButton jButton;
    /**
     * Runtime manager; when non-null it enables click reporting, arrow-key focus moves and the
     * live receipt badge data.
     */
    private final TVCardPanelsManager manager;             
    /**
     * Editor manager; when non-null it enables the tooltip, context menu, drag and drop and
     * resize, and the adapters below rely on it being set.
     */
    private final TCpConfigCardPanelsManager configManager;
    /**
     * Grid position and size in grid cells, copied from cfgButton at construction; a resize writes
     * its result to cfgButton or the auto guidelines and does not update these constraints.
     */
    private final TVCpLayoutConstraints constraints;
    /**
     * Raw image from the icon lookup; null means the button shows text only, and TJButton.paint
     * scales it lazily to the button bounds.
     */
    private Image image = null;
    /** Punkt w którym kliknął użytkownik, licząc względem przycisku */
    private Point dragOffsetPx = new Point(0, 0);
    /** Flaga na potrzeby przeciągnij i upuść */
    private static DataFlavor dragDataFlavor = new DataFlavor(TVCpButton.class, "Card panels button");
    /**
     * Set only in the editor; its popup position is where both properties windows are placed.
     */
    private TPopupListener popupListener = null;
    
    /**
     * Konstruktor. 
     * @param cfgBtn Konfiguracja przycisku
     */
    TVCpButton(TCp2Button cfgBtn, TVCardPanelsManager mngr, TCpConfigCardPanelsManager cfgMngr, boolean focusable) {
    	
    	this.cfgButton = cfgBtn;
        this.manager = mngr;
        this.configManager = cfgMngr;
        // The ints are read from cfgButton once here, so later changes to cfgButton's position or
        // size reach the layout only when a new TVCpButton is built.
        this.constraints = new TVCpLayoutConstraints(
        		cfgButton.getPosGr().x,
        		cfgButton.getPosGr().y,
        		cfgButton.getSizeGr().width,
        		cfgButton.getSizeGr().height);

        // "Wyzeruj" przyciskowi podstawowe właściwości
		jButton = new TJButton(cfgButton.getLafColors().getButtonUI());
		// Non-opaque because TJButton.paint draws its own rounded background, so the parent must
		// show through the rounded corners.
		jButton.setOpaque(false);
		// The focusable flag also decides whether the focus border and keyboard listeners are
		// installed further down.
		jButton.setFocusable(focusable);
		jButton.setFocusPainted(false);
		// Rollover is off so hovering does not change the custom painting.
		jButton.setRolloverEnabled(false);
		
		// Ustaw etykiete
		String label = "";
        // An auto sub-panel label is wrapped in an HTML paragraph so a long description wraps and
        // is centred; for example "Drinks" becomes "<html><p align='center'>Drinks".
        if(cfgButton.getButtonType() ==  ButtonTypeDef.SubPanelAuto) 
        	label = "<html><p align='center'>" + cfgButton.getDescription();
        else label = cfgButton.getDescription();
		jButton.setText(label);
		
		// Ustaw kolory z konfiguracji
		jButton.setBackground(cfgButton.getBackground());
		jButton.setForeground(cfgButton.getForeground());

		// Ustaw fontk z konfiguracji
		jButton.setFont(cfgButton.getFont());

		// getToolTipText returns null without an editor manager, so runtime buttons get no
		// tooltip.
		jButton.setToolTipText(getToolTipText());
		
		jButton.setVerticalAlignment(SwingConstants.CENTER);
		jButton.setHorizontalAlignment(SwingConstants.CENTER);

        // Each press passes the button type and action string to the runtime manager, which
        // decides what the press means.
        if(manager != null) {
        	
        	// Obsługa wybrania klawisza
        	//--------------------------
            jButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					manager.onButtonPressed(
							cfgButton.getButtonType(),
							cfgButton.getAction());
				}
			});
		}
        
        // The menu variant is fixed here from the current panel's auto type at construction time.
        if(configManager != null) {
            
        	// Obsługa menu kontekstowego
        	//---------------------------
        	JPopupMenu popupMenu = null;
        	if(configManager.getCurrentPanel().getAutoType() == ICp2Panel.AutoType.Auto)
        		popupMenu = popupCreatePopupMenuForBtnAuto();
        	else popupMenu = popupCreatePopupMenuForBtnManual();
        	
        	
        	popupMenu.setLightWeightPopupEnabled(true);
        	popupListener = new TPopupListener(popupMenu); 	
        	jButton.addMouseListener(popupListener);
			
            // Obsługa przeciągnij i upuść
        	//----------------------------
            jButton.setTransferHandler(new TDragDropTransferHandlerExport());
            // Both this adapter and the resize adapter react to a left press; calculateResizeType
            // splits them, so a press near the right or bottom edge resizes and a press anywhere
            // else drags.
            jButton.addMouseListener(new TDragDropMouseAdapter()); 

            // Obsługa zmiany rozmiaru
        	//------------------------
            TResizeMouseMotionAdapter resizeMotionAdapter = new TResizeMouseMotionAdapter();
            jButton.addMouseMotionListener(resizeMotionAdapter);
            // Registered twice because it needs motion events (drag preview, cursor) as well as
            // press and release.
            jButton.addMouseListener(resizeMotionAdapter);
        }
		
        if(jButton.isFocusable()) {  
            // Wprowadź obsługę aktywnego klawisza dla klawiatury lokalnej
            //------------------------------------------------------------
    		jButton.addFocusListener(new FocusListener() {
				Border brd;
				
				public void focusLost(FocusEvent e) {
					JComponent c = ((JComponent)e.getComponent());
					c.setBorder(brd);
					c.revalidate();
				}
				
				public void focusGained(FocusEvent e) {
					JComponent c = ((JComponent)e.getComponent());
					brd = c.getBorder();
					c.setBorder(BorderFactory.createCompoundBorder(null, 
							BorderFactory.createLineBorder(Color.BLUE, (manager == null) ? 2 : 2)));
					
					c.revalidate();
				}
			});
			
    		// Arrow keys and Enter handling only matter for focusable buttons, which is why it is
    		// added inside this branch.
    		jButton.addKeyListener(new TLocKeyListener(jButton));
        }

		// Ustaw obrazek jeśli jest dostępny
		//----------------------------------
		switch(cfgButton.getButtonType()) {
            case Item:
            case ItemAndBack:
    		case SubPanelAuto:
    		case SubPanelManual:
            case ItemAndBackToTop:

    			ImageIcon ico = null;
    			if (manager != null) ico = manager.getButtonIcon(
    					cfgButton.getImgSource(), 
    					cfgButton.getAction(),
    					cfgButton.getImgFile());
                
    			else if (configManager != null) ico = configManager.getButtonIcon(
    					cfgButton.getImgSource(), 
    					cfgButton.getAction(),
    					cfgButton.getImgFile());

    			// With an image, the text goes under the icon, centred, separated by the
    			// configured gap.
    			if(ico != null) {
    				image = ico.getImage();
    				jButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    				jButton.setHorizontalTextPosition(SwingConstants.CENTER);
    				jButton.setIconTextGap(cfgButton.getImageGap());
    			}
             	break;
		}
    }
    
    /**
     * Builds the manual-panel menu: a switch-to-panel item for SubPanelManual buttons only, then
     * duplicate, delete and properties. The texts depend on the editor type: GastroRoom uses room
     * and table wording, while CardPanels and Canteen share the panel and button texts.
     */
    private JPopupMenu popupCreatePopupMenuForBtnManual() {    
    	JPopupMenu popupMenu = new JPopupMenu();
    	
    	String text = null, info = null, info_set = null, 
    			info_delete = null, info_modify = null;
    	
    	switch(configManager.getEditorType()) {
    		case CardPanels:
    			text = Messages.getInstance().getString("TVCpButton.Przelacz_na_panel");//$NON-NLS-1$
    			info = Messages.getInstance().getString("TVCpButton.Owiera_panel_ktory_jest_przydzielony_do_tego_klawisza");//$NON-NLS-1$
    			info_set = Messages.getInstance().getString("TVCpButton.Tworzy_na_panelu_nowy_klawisz");//$NON-NLS-1$
    			info_delete = Messages.getInstance().getString("TVCpButton.Usuwa_ten_klawisz_z_panelu");//$NON-NLS-1$
    			info_modify = Messages.getInstance().getString("TVCpButton.wyglad_tego_klawisza_i_zdecydowac");//$NON-NLS-1$
    			break;
    		case GastroRoom:
    			text = Messages.getInstance().getString("TVCpButton.Przelacz_sale");//$NON-NLS-1$
    			info = Messages.getInstance().getString("TVCpButton.Otwiera_sale_ktora_jest_przydzielona_do_tego_klawisza");//$NON-NLS-1$
    			info_set = Messages.getInstance().getString("TVCpButton.Tworzy_na_sali_nowy_stolik");//$NON-NLS-1$
    			info_delete = Messages.getInstance().getString("TVCpButton.Usuwa_ten_stolik_z_sali");//$NON-NLS-1$
    			info_modify = Messages.getInstance().getString("TVCpButton.wyglad_tego_stolika_i_zdecydowac");//$NON-NLS-1$
    			break;
    		case Canteen:
    			text = Messages.getInstance().getString("TVCpButton.Przelacz_na_panel");//$NON-NLS-1$
    			info = Messages.getInstance().getString("TVCpButton.Owiera_panel_ktory_jest_przydzielony_do_tego_klawisza");//$NON-NLS-1$
    			info_set = Messages.getInstance().getString("TVCpButton.Tworzy_na_panelu_nowy_klawisz");//$NON-NLS-1$
    			info_delete = Messages.getInstance().getString("TVCpButton.Usuwa_ten_klawisz_z_panelu");//$NON-NLS-1$
    			info_modify = Messages.getInstance().getString("TVCpButton.wyglad_tego_klawisza_i_zdecydowac");//$NON-NLS-1$
    			break;
    		default: break;
    	}
    	
    	if(this.cfgButton.getButtonType() == ButtonTypeDef.SubPanelManual) {
	    	// The item text names the target panel by this button's action string.
	    	JMenuItem item = new JMenuItem("<HTML>" + text + " \"" + cfgButton.getAction() + "\"");
	    	item.setToolTipText(info);
	    	item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The action string of a manual sub-panel button is the name of the panel it
					// opens.
					configManager.onSelectPanel(cfgButton.getAction());
				}
			});
	    	popupMenu.add(item);
    	}

    	
    	JMenuItem item = new JMenuItem(Messages.getInstance().getString("TVCpButton.Utworz_kopie"));//$NON-NLS-1$
    	item.setToolTipText( "<HTML>" + info_set + Messages.getInstance().getString("TVCpButton.ktory_jest_kopia_tego_nad_ktorym_sie_zastanawiasz"));//$NON-NLS-1$
    	item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popupOnManualDuplicate();
				
			}
		});
    	popupMenu.add(item);
    	
    	
    	JMenuItem itemDelete = new JMenuItem(Messages.getInstance().getString("TVCpButton.Usun"));//$NON-NLS-1$
    	itemDelete.setToolTipText(info_delete);
    	itemDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popupOnManualDelete();
				
			}
		});
    	popupMenu.add(itemDelete);

    	JMenuItem itemProperties = new JMenuItem(Messages.getInstance().getString("TVCpButton.Wlasciwosci"));//$NON-NLS-1$
    	itemProperties.setToolTipText( "<HTML>" + Messages.getInstance().getString("TVCpButton.Otwiera_okno_w_ktorym_mozesz_ustawic") + info_modify + Messages.getInstance().getString("TVCpButton.co_ma_on_wywolywac"));//$NON-NLS-1$
    	itemProperties.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popupOnManualProperties(e);
			}
		});
    	popupMenu.add(itemProperties);
    	
    	return popupMenu;
    }
    
	/**
	 * Removes the configuration first and then refreshes the tree and the panel, so both views
	 * rebuild from the changed model.
	 */
	private void popupOnManualDelete() {
		configManager.removeButton(cfgButton);
		configManager.refreshTreeModel();
		configManager.refreshCurrentPanel();
	}
	
	/**
	 * The copy is moved one cell right and down so it does not sit exactly on the original; for
	 * example (3,4) becomes (4,5). The moved point is written back with setPosGr before the copy
	 * is added to the current panel.
	 */
	private void popupOnManualDuplicate() {		
        TCp2Button copy = TCp2Button.createCopy(cfgButton);
    	
		Point pos = copy.getPosGr();
        pos.translate(1, 1);
        copy.setPosGr(pos);
        
		configManager.getCurrentPanel().addButton(copy);
		configManager.refreshTreeModel();
		configManager.refreshCurrentPanel();
	}
	
	/**
	 * The dialog is modal, so setVisible blocks until it closes and the refreshes after it show
	 * the edits made in the dialog.
	 */
	private void popupOnManualProperties(ActionEvent event) {
		String title = null;
		
    	switch(configManager.getEditorType()) {
    		case CardPanels:
    			title = Messages.getInstance().getString("TVCpButton.Wlasciwosci_klawisza");//$NON-NLS-1$
    			break;
    		case GastroRoom:
    			title = Messages.getInstance().getString("TVCpButton.Wlasciwosci_stolik");//$NON-NLS-1$
    			break;
    		case Canteen:
    			title = Messages.getInstance().getString("TVCpButton.Wlasciwosci_klawisza");//$NON-NLS-1$
    			break;
    		default: break;
    	}
		
		// Owned by the editor's dialog so the modal window stays above the editor.
		JDialog dialog = new JDialog(configManager.getJDialog());
		dialog.setTitle(title);
		dialog.setResizable(false);
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.add(new TCpConfigPanelBtnManual(configManager, this));
		dialog.pack();
		// Opens where the context menu was opened, then the block below pulls it back onto the
		// screen if needed.
		dialog.setLocation(popupListener.getPopupPosition());
	
		// Zatroszcz sie o to aby edytor nie byl wyrzucony poza ekran
		Rectangle screenBounds = dialog.getGraphicsConfiguration().getBounds();
		Rectangle dialogRect = dialog.getBounds();
		int newDialogX = dialogRect.x;
		int newDialogY = dialogRect.y;
		// Only the right and bottom edges are clamped, against the screen's right and bottom; e.g.
		// width 1920 at x 0, dialog 400 wide at x 1700 moves to x 1520.
		if(dialogRect.x + dialogRect.width > screenBounds.x + screenBounds.width)
			newDialogX = screenBounds.x + screenBounds.width - dialogRect.width;
		if(dialogRect.y + dialogRect.height > screenBounds.y + screenBounds.height)
			newDialogY = screenBounds.y + screenBounds.height - dialogRect.height;
		if((newDialogX != dialogRect.x)||(newDialogY != dialogRect.y))
			dialog.setLocation(newDialogX, newDialogY);
		
		dialog.setVisible(true);
		configManager.refreshTreeModel();
		configManager.refreshCurrentPanel();
	}
	
    /**
     * Auto panels get a single item, because their buttons are generated and share one set of
     * properties.
     */
    private JPopupMenu popupCreatePopupMenuForBtnAuto() {    
    	JPopupMenu popupMenu = new JPopupMenu();

    	JMenuItem item = new JMenuItem(Messages.getInstance().getString("TVCpButton.Wlasciwosci_klawiszy_automatycznych"));//$NON-NLS-1$
    	item.setToolTipText( "<HTML>" + Messages.getInstance().getString("TVCpButton.Otwiera_okno_w_ktorym_mozesz_ustawic_wyglad") );//$NON-NLS-1$
    	item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popupOnAutoProperties(e);
			}
		});
    	popupMenu.add(item);
    	
    	return popupMenu;
    }
	
	/**
	 * Passes the menu position so the shared auto-button properties window opens where the user
	 * right-clicked.
	 */
	private void popupOnAutoProperties(ActionEvent event) {
		
		configManager.showAutoButtonProperties(popupListener.getPopupPosition());
	}	

    // GETTERY
    //--------
    TVCpLayoutConstraints getConstraints() {return constraints;}
    JButton getJButton() {return jButton;}
    TCp2Button getTCp2Button() {return cfgButton;}
    Point getDragDropOffsetPx() {return dragOffsetPx;}
    static DataFlavor getDragDropDataFlavor() {return dragDataFlavor;}
    
    // SETTERY
    //---------

    /**
     * Włącza/wyłącza możliwość przeciągnij i upuść
     * @param enable tru->wlącz / false->wyłącz
     */
    void setDragDropTransferHandlerEnable(boolean enable) {

        // Only acts in the editor. Setting null removes both the drag export and the panel-drop
        // import, and enabling installs a fresh handler.
        if(configManager != null) {
            
            if(enable == true) {
                jButton.setTransferHandler(new TDragDropTransferHandlerExport());
            } else {
                jButton.setTransferHandler(null);
            }
        }
    }
    
    /**
     * Picks the icon by scale type. ButtonSize shrinks by 10 px on each axis for the margins
     * (100x60 bounds give 90x50), UserDefined uses the configured pixel size, and None or an
     * unknown type keeps the original.
     */
    private Icon getScaledIcon(Rectangle r) {
    	
    	switch(cfgButton.getImgScaleType()) {
    		case None:
    			return new ImageIcon(image);
                
    		case ButtonSize:
    			// -10 ,bo marginesy
    			return new ImageIcon(image.getScaledInstance(r.width-10, r.height-10, Image.SCALE_DEFAULT));
    			
    		case UserDefined:
    			return new ImageIcon(image.getScaledInstance(cfgButton.getImgSizeX(), cfgButton.getImgSizeY(), Image.SCALE_DEFAULT));

    		case ButtonSizeWithAspect:
    			// Zachowaj skale
    			int imgWidth = image.getWidth(null);
    			int imgHeight = image.getHeight(null);
    			// Aspect is width divided by height, scaled by 1000 to stay in integer arithmetic;
    			// for example a 200x100 image gives 2000.
    			int aspect = (imgWidth*1000)/imgHeight;
    			
    			// skalowanie nie potrzebne
    			if(imgWidth == r.getWidth() && imgHeight == r.getHeight())
    				return new ImageIcon(image);
    			
    			// Określ nowy rozmiar kształtu
    			int height, width = (int)r.getWidth();
    			// Fits to the width first and falls back to the height. A 200x100 image in 80x60
    			// bounds gives 80x40; in 80x30 bounds the height 40 is too tall, so the result is
    			// 30 high and 30*2000/1000 = 60 wide.
    			height = (width * 1000) / aspect;
    			if(height > r.getHeight()) {
    				height = (int)r.getHeight();
    				width = (height * aspect) / 1000;
    			}
    			
    			return new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_DEFAULT));

    		default:
    			return new ImageIcon(image);
    	}
    }

    /**
     * A point counts as being on an edge when it lies within RESIZE_MARIGIN pixels of the right or
     * bottom edge; with width 100, x from 96 up is horizontal. The corner test runs first, so a
     * point near both edges resizes both ways.
     */
    private EResizeType calculateResizeType(MouseEvent e) {
    	
    	if((e.getX() > e.getComponent().getWidth()-RESIZE_MARIGIN)&&(e.getY() > e.getComponent().getHeight()-RESIZE_MARIGIN)) return EResizeType.both;
    	if(e.getX() > e.getComponent().getWidth()-RESIZE_MARIGIN) return EResizeType.horizontal;
    	if(e.getY() > e.getComponent().getHeight()-RESIZE_MARIGIN) return EResizeType.vertical;
    	return EResizeType.none;
    }
    
    /**
     * Returns null outside the editor. On auto panels the text shows the auto pattern, or the
     * "none" text when no pattern is set. Otherwise the wording follows the editor type and the
     * button type, with %s filled by the action and, for item types, the description. The
     * right-click hint is then appended.
     */
    private String getToolTipText() {
    	String str = null;
    	
    	if(configManager != null) {
    		if(configManager.getCurrentPanel().getAutoType() == ICp2Panel.AutoType.Auto) {
    			ICp2PanelAutoGuidelines guiDe = configManager.getCurrentPanel().getAutoGuidelines();
    			String patternString = guiDe.getAutoPattern()==null ? Messages.getInstance().getString("TVCpButton.brak")//$NON-NLS-1$
    					: guiDe.getAutoPattern().toString();
    			
    			str = "<HTML>" + Messages.getInstance().getString("TVCpButton.Klawisz_automatyczny") + Messages.getInstance().getString("TVCpButton.Zostanie_dodany_automatycznie_przez_aplikacje") + Messages.getInstance().getString("TVCpButton.podczas_pracy_programu") + Messages.getInstance().getString("TVCpButton.wedlug_zawartosci_bazy_danych") + "<br>" + Messages.getInstance().getString("TVCpButton.Wzorzec") + " <b>%s</b>";//$NON-NLS-1$
    			str = String.format(str,patternString);    			
    		} else {

            	String info_panel = null, info_fill = null, info_clickUp = null, info_clickTop = null;
            	
            	switch(configManager.getEditorType()) {
            		case CardPanels:
            			info_panel = Messages.getInstance().getString("TVCpButton.Otwiera_panel");//$NON-NLS-1$
            			info_fill = Messages.getInstance().getString("TVCpButton.Wybiera_towar");//$NON-NLS-1$
            			info_clickUp = Messages.getInstance().getString("TVCpButton.Wybiera_towar_i_przechodzi_na_panel_wyzej");//$NON-NLS-1$
            			info_clickTop = Messages.getInstance().getString("TVCpButton.Wybiera_towar_i_przechodzi_na_panel_glowny");//$NON-NLS-1$
            			break;
            		case GastroRoom:
            			info_panel = Messages.getInstance().getString("TVCpButton.Otwiera_sale");//$NON-NLS-1$
            			info_fill = Messages.getInstance().getString("TVCpButton.Wybiera_stolik");//$NON-NLS-1$
            			info_clickUp = Messages.getInstance().getString("TVCpButton.Wybiera_stolik_i_przechodzi_na_sale_wyzej");//$NON-NLS-1$
            			info_clickTop = Messages.getInstance().getString("TVCpButton.Wybiera_stolik_i_przechodzi_na_sale_glowna");//$NON-NLS-1$
            			break;
            		case Canteen:
            			info_panel = Messages.getInstance().getString("TVCpButton.Otwiera_panel");//$NON-NLS-1$
            			info_fill = Messages.getInstance().getString("TVCpButton.Wybiera_towar");//$NON-NLS-1$
            			info_clickUp = Messages.getInstance().getString("TVCpButton.Wybiera_towar_i_przechodzi_na_panel_wyzej");//$NON-NLS-1$
            			info_clickTop = Messages.getInstance().getString("TVCpButton.Wybiera_towar_i_przechodzi_na_panel_glowny");//$NON-NLS-1$
            			break;
            		default: break;
            	}
            	
    			switch(cfgButton.getButtonType()) {
    	            case Item:
    	            	str = "<HTML>" + info_fill + "<br><br>" + Messages.getInstance().getString("TVCpButton.Kod") + " \"<b>%s</b>\"<br>" + Messages.getInstance().getString("TVCpButton.Nazwa") + " \"<b>%s</b>\"";//$NON-NLS-1$
    	            	str = String.format(str, cfgButton.getAction(), cfgButton.getDescription());
    	            	break;
    	            case ItemAndBackToTop:
    	            	str = "<HTML>" + info_clickTop + "<br><br>" + Messages.getInstance().getString("TVCpButton.Kod") + " \"<b>%s</b>\"<br>" + Messages.getInstance().getString("TVCpButton.Nazwa") + " \"<b>%s</b>\"";//$NON-NLS-1$
    	            	str = String.format(str, cfgButton.getAction(), cfgButton.getDescription());
    	            	break;
    	            case ItemAndBack:
    	            	str = "<HTML>" + info_clickUp + "<br><br>" + Messages.getInstance().getString("TVCpButton.Kod") + " \"<b>%s</b>\"<br>" + Messages.getInstance().getString("TVCpButton.Nazwa") + " \"<b>%s</b>\"";//$NON-NLS-1$
    	            	str = String.format(str, cfgButton.getAction(), cfgButton.getDescription());
    	            	break;
    	            case SubPanelAuto:            	
    	            	str = "<HTML>" + Messages.getInstance().getString("TVCpButton.Otwiera_panel_automatyczny_Wzorzec") + " \"%s\"";//$NON-NLS-1$
    	            	str = String.format(str, cfgButton.getAction());
    	            	break;
    	            case SubPanelManual:            	
    	            	str = "<HTML>" + info_panel + " \"<b>%s</b>\"";//$NON-NLS-1$
    	            	str = String.format(str, cfgButton.getAction());
    	            	break;
    	        }
    		}
    		
    		// This hint is appended to every editor tooltip, whichever branch built the text.
    		str += Messages.getInstance().getString("TVCpButton.Kliknij_prawym_klawiszem_myszy_aby_uzyskac_wiecej_opcji");//$NON-NLS-1$
    	}
    	
    	return str;
    }
    
    // KLASY PRYWATNE
    //---------------	
    private class TDragDropTransferrable implements Transferable {
        
    	private final TVCpButton btn;
    	
        private TDragDropTransferrable(TVCpButton btn) {
        	this.btn = btn;
        }
        
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{TVCpButton.getDragDropDataFlavor()};
        }
        
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Matches on the representation class, so any flavor whose class is TVCpButton is
            // accepted, not only the shared dragDataFlavor instance.
            if(flavor.getRepresentationClass() == TVCpButton.class) return true;
            return false;
        }
        
        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if(flavor.getRepresentationClass() == TVCpButton.class) {
            	return btn;
            }
            
            throw new UnsupportedFlavorException(flavor);
        }
    }
    
    // KLASY PRYWATNE
    //---------------	
    private class TDragDropTransferHandlerExport extends TransferHandler {

		private static final long serialVersionUID = 1L;
			
	    /**
	     * Export allows only MOVE, because dragging repositions the button and does not copy it;
	     * import accepts only dropped panels.
	     */
	    @Override
	    public int getSourceActions(JComponent c) {
	        return MOVE;
	    }
	    
	    @Override
	    public Transferable createTransferable(JComponent c) {
	        return new TDragDropTransferrable(TVCpButton.this);
	    }
	    
	    /**
	     * Undoes what the drag press did: shows and refocuses the button, re-enables all buttons,
	     * clears the drop rectangle and refreshes. It runs after every export, whether the drop
	     * succeeded or not.
	     */
	    @Override
	    public void exportDone(JComponent c, Transferable t, int i) {
	    	
	        jButton.setVisible(true);
            jButton.grabFocus();
            
            configManager.setAllButtonsEnabled(true);
            configManager.getGridPanel().setDropRect(null, TVCpGridPanel.EDragMode.none);
            configManager.refreshCurrentPanel();
            
	        super.exportDone(c, t, i);
	    }
	    
		/**
		 * Accepts the drop only if the transferable yields a TCp2Panel under the panel flavor; any
		 * exception while reading it means no import.
		 */
		@Override
		public boolean canImport(TransferHandler.TransferSupport ts) {

			try {
	            Object tr = ts.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor);	          
	            
	        	// Tylko import zakładek
				if(!(tr instanceof TCp2Panel)) return false;
				
				// Wsprawdz czy mamy tą zakładkę
				TCp2Panel panel = getPanel(ts);
				if(panel == null) return false;
				
			} catch (Exception e) {return false;}
			return true;
		}
		
		/**
		 * Turns this button into a manual sub-panel link whose action and description are the
		 * dropped panel's name. The current panel is captured first and selected again after the
		 * tree refresh, so the editor stays on the panel being edited.
		 */
		@Override
		public boolean importData(TransferHandler.TransferSupport ts) {

			try {
	            Object tr = ts.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor);	          
	            
	        	// Tylko import zakładek
				if(!(tr instanceof TCp2Panel)) return false;
				
				// Wsprawdz czy mamy tą zakładkę
				TCp2Panel panel = getPanel(ts);
				TCp2Panel currentPanel = configManager.getCurrentPanel();
				if(panel == null) return false;
				
	            cfgButton.setButtonType(ICp2Button.ButtonTypeDef.SubPanelManual);
	            cfgButton.setAction(panel.getName());
	            cfgButton.setDescription(panel.getName());
	            
	            configManager.refreshTreeModel();
	            configManager.onSelectPanel(currentPanel);
	            configManager.refreshCurrentPanel();
	            
				return true;
				
			} catch (Exception e) {return false;}
		}
		
		/**
		 * Returns the dropped panel, or null when the data is missing, of another type or cannot
		 * be read.
		 */
		private TCp2Panel getPanel(TransferHandler.TransferSupport ts) {
			
			try {
	            Object tr = ts.getTransferable().getTransferData(TCp2Panel.dragDropDataFlavor);	          
				if(tr instanceof TCp2Panel) return (TCp2Panel)tr;
                
			} catch (Exception e) {}

			return null;
		}
    }
    
    // KLASY PRYWATNE
    //---------------	
	private class TDragDropMouseAdapter extends MouseAdapter {
    	/**
    	 * Starts a move only for a left press on a manual panel, away from the resize edges. The
    	 * press point is stored before export so the drop side can read it through
    	 * getDragDropOffsetPx. The drop rectangle is set at the button's current cells in move
    	 * mode, the other buttons are disabled and this one is hidden; exportDone reverses all of
    	 * this.
    	 */
    	@Override
    	public void mousePressed(MouseEvent e) {
    		if(e.getButton() != MouseEvent.BUTTON1) return;
    		
    		if(configManager.getCurrentPanel().getAutoType() == ICp2Panel.AutoType.Auto) return;
    		
    		if(calculateResizeType(e) != EResizeType.none) return;
    		
    	    dragOffsetPx = e.getPoint();
    	    JComponent c = (JComponent)e.getSource();
        	c.getTransferHandler().exportAsDrag(c, e, TransferHandler.MOVE);

    	    TVCpLayout lm = (TVCpLayout)configManager.getGridPanel().getLayout();
    	    configManager.getGridPanel().setDropRect(lm.getRectByButtonPx(
    	    		constraints.getPosXGr(), constraints.getPosYGr(), 
        	    	constraints.getSizeXGr(), constraints.getSizeYGr()), TVCpGridPanel.EDragMode.move);
    	    configManager.setAllButtonsEnabled(false, TVCpButton.this);
	        jButton.setVisible(false);
    	}
    	

    }
    
    // KLASY PRYWATNE
    //---------------
    private class TResizeMouseMotionAdapter extends MouseAdapter {
    	/**
    	 * Non-none from a press on an edge until release; while it is none, drags build no preview
    	 * and release does nothing.
    	 */
    	private EResizeType resizeType = EResizeType.none;

    	@Override
    	public void mousePressed(MouseEvent e) {
    		if(e.getButton() != MouseEvent.BUTTON1) return;
    		
    		
    		// Reuses the edge test, so a press that is not on an edge is left to the drag adapter.
    		EResizeType et = calculateResizeType(e);
    		
    		if(et ==  EResizeType.none) return;
    		resizeType = et;
    		
	        dragOffsetPx = e.getPoint();
	        // The button is hidden so that only the drop rectangle preview is visible while
	        // resizing.
	        jButton.setVisible(false);
    		
    	    TVCpLayout lm = (TVCpLayout)configManager.getGridPanel().getLayout();
    	    configManager.getGridPanel().setDropRect(lm.getRectByButtonPx(
    	    		constraints.getPosXGr(), constraints.getPosYGr(), 
        	    	constraints.getSizeXGr(), constraints.getSizeYGr()), TVCpGridPanel.EDragMode.resize);
    	    configManager.getGridPanel().repaint(); 
    	}
    	
    	/**
    	 * The pixel delta from the press point is divided by the grid square size with integer
    	 * division, which truncates toward zero; with 40 px squares, 95 px right adds 2 cells and
    	 * 30 px left adds none. The preview is kept at least 1x1, and on auto panels no larger
    	 * than the panel grid.
    	 */
    	@Override
    	public void mouseDragged(MouseEvent e) {
    		int delatX = e.getPoint().x - dragOffsetPx.x;
    		int deltaY = e.getPoint().y - dragOffsetPx.y;
    		
    	    TVCpLayout lm = (TVCpLayout)configManager.getGridPanel().getLayout();
    		
    		Dimension size = null; 
    		if(resizeType == EResizeType.horizontal) {
    			size = new Dimension(
    					constraints.getSizeXGr() + delatX/lm.getDefsSquareSizePx(),
    					constraints.getSizeYGr());
    			
    		} else if(resizeType == EResizeType.vertical) {
    			size = new Dimension(
    					constraints.getSizeXGr(),
    					constraints.getSizeYGr() + deltaY/lm.getDefsSquareSizePx());
 
    		} else if(resizeType == EResizeType.both) {
    			size = new Dimension(
    					constraints.getSizeXGr() + delatX/lm.getDefsSquareSizePx(),
    					constraints.getSizeYGr() + deltaY/lm.getDefsSquareSizePx());
    		}

    		if(size != null) {
    			
    			// Na panelu automatycznym klawisz nie może być większy niż siatka panelu
                if(configManager.getCurrentPanel().getAutoType() == ICp2Panel.AutoType.Auto) {
    				Dimension pSize = configManager.getCurrentPanel().getGridSizeGr();
    				if (size.width > pSize.width) size.width = pSize.width;
    				if (size.height > pSize.height) size.height = pSize.height;
                }
    			
    			if (size.width < 1) size.width = 1;
    			if (size.height < 1) size.height = 1;
    		    
        	    configManager.getGridPanel().setDropRectAndRepaint(lm.getRectByButtonPx(
        	    		constraints.getPosXGr(), constraints.getPosYGr(), 
            	    	size.width, size.height), TVCpGridPanel.EDragMode.resize);
    		}
    	}
    	
    	/**
    	 * Shows a resize cursor matching the edge under the pointer, and the default cursor
    	 * elsewhere.
    	 */
    	@Override
    	public void mouseMoved(MouseEvent e) {
    		
    		switch(calculateResizeType(e)) {
    		case both: e.getComponent().setCursor(
    				Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)); break;
    		case horizontal: e.getComponent().setCursor(
    				Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)); break;
    		case vertical: e.getComponent().setCursor(
    				Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR)); break;
    		default: e.getComponent().setCursor(
    				Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); break;
    		}
    	}
    	
    	/**
    	 * Computes the final size with the same arithmetic as the drag preview, starting from the
    	 * auto guidelines size or the constraints. The switch then rebases the changed axes on the
    	 * constraints. On auto panels the size is clamped to the grid and stored in the
    	 * guidelines, so it applies to all auto buttons; otherwise it is stored in cfgButton. The
    	 * preview is then cleared, the state is reset and the button is shown again.
    	 */
    	@Override
    	public void mouseReleased(MouseEvent e) {

    	    if(resizeType != EResizeType.none) {
        		int delatX = e.getPoint().x - dragOffsetPx.x;
        		int deltaY = e.getPoint().y - dragOffsetPx.y;
        		int sizex = 1, sizey = 1;
        		
        		// Oblicz nową wielkość z włyrzystkimi marginesami
        		// o które powiększyliśmy/pomniejszyliśmy przycisk
                if(configManager.getCurrentPanel().getAutoType() == ICp2Panel.AutoType.Auto) {
                	TCp2PanelAutoGuidelines gui = (TCp2PanelAutoGuidelines)configManager.getCurrentPanel().getAutoGuidelines();
                	sizex = gui.getButtonSizeGr().width;
                	sizey = gui.getButtonSizeGr().height;
                } else {
                	sizex = constraints.getSizeXGr();
                	sizey = constraints.getSizeYGr();
                }            

        	    TVCpLayout lm = (TVCpLayout)configManager.getGridPanel().getLayout();
	    		switch(resizeType) {
	    		case both:
	    			sizex = constraints.getSizeXGr() + delatX/lm.getDefsSquareSizePx();
	    			sizey = constraints.getSizeYGr() + deltaY/lm.getDefsSquareSizePx();
	    			break;
	    		case horizontal:
	    			sizex = constraints.getSizeXGr() + delatX/lm.getDefsSquareSizePx();
	    			break;
	    		case vertical:
	    			sizey = constraints.getSizeYGr() + deltaY/lm.getDefsSquareSizePx();
	    			break;
	    		default: break;
	    		}
        		// Clamped to one cell so a drag past the opposite edge cannot make the size zero
        		// or negative.
        		if (sizex < 1) sizex = 1;
        		if (sizey < 1) sizey = 1;
        		
                if(configManager.getCurrentPanel().getAutoType() == ICp2Panel.AutoType.Auto) {
                	TCp2PanelAutoGuidelines gui = (TCp2PanelAutoGuidelines)configManager.getCurrentPanel().getAutoGuidelines();
                	Dimension d = configManager.getCurrentPanel().getGridSizeGr();
                	if (sizex > d.width) sizex = d.width;
                	if (sizey > d.height) sizey = d.height;
                	gui.setButtonSizeGr(new Dimension(sizex, sizey));
                } else {
                	cfgButton.setSizeGr(new Dimension(sizex, sizey));
                }
    		    
    		    configManager.getGridPanel().setDropRect(null, TVCpGridPanel.EDragMode.none);
    		    configManager.refreshCurrentPanel();
    		    
    		    resizeType = EResizeType.none;
    	        jButton.setVisible(true);
    	    }
    	}

    }    
    
    // KLASY WEWNĘTRZNE
    //-----------------
    private static enum EResizeType {horizontal, vertical, both, none};
    /**
     * JButton that paints itself. It draws a rounded background and outline, then the scaled icon,
     * text and border, then the editor outline for sub-panel buttons, and finally the receipt
     * count and value badges on top.
     */
    private class TJButton extends JButton {

		private static final long serialVersionUID = 1L;
		/**
		 * Bounds used for the last icon scaling; a new scaled icon is built only when the bounds
		 * change.
		 */
		private Rectangle lastBounds;
		
		private Font receiptsInfo = new Font("Arial", Font.BOLD, 12);
		/**
		 * Badge colours use alpha 180, so the badges are partly transparent over the button face.
		 */
		private Color receiptsNumBkg = new Color(136, 0, 21, 180);
		private Color receiptsNumTxt = new Color(Color.YELLOW.getRGB());
		private Color receiptsValBkg = new Color(0, 74, 149, 180);
		private Color receiptsValTxt = new Color(Color.YELLOW.getRGB());
		
		private TJButton(BasicButtonUI ui) {
			super();
			
			// While the button is pressed, the content area is filled with a light blue rounded
			// rectangle using the same 20 px arcs as paint.
			super.setUI(new MetalButtonUI() {
				@Override
				protected void paintButtonPressed(Graphics g, AbstractButton b) {
					if (b.isContentAreaFilled()) {
						Dimension size = b.getSize();
						g.setColor(new Color(184, 207, 229));
						g.fillRoundRect(0, 0, size.width, size.height, 20, 20);
					}
				}
			});
		}
		
		@Override
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D)g;

			// Fon
			//----
			Rectangle r = getBounds();
			g2d.setColor(cfgButton.getBackground());
			// The width and height are reduced by 1 so that the outline drawn next fits inside the
			// component.
			g2d.fillRoundRect(0, 0, r.width-1, r.height-1, 20, 20);
			g2d.setColor(new Color(122, 138, 153));
			g2d.drawRoundRect(0, 0, r.width-1, r.height-1, 20, 20);
			
	 		// Grafika
			//--------
		 	if(image != null) {
		        if((lastBounds == null)||(!lastBounds.equals(r))) {
		        	lastBounds = r;
		        	// setIcon is called only on a change of bounds, which avoids rescaling the
		        	// image on every repaint.
		        	this.setIcon(getScaledIcon(r));
		        }
		 	}
			super.paint(g);
			// Clears the border after every paint, except while the button has focus, so the focus
			// border set by the focus listener stays until focus is lost.
			if(!this.hasFocus()) this.setBorder(null);
			
			// W edytorze obrysuj klawisze otwierające panele
			//-----------------------------------------------
			if(configManager != null) {
				// In the editor, buttons that open panels get a 2 px yellow dashed frame, 6 px on
				// and 6 px off, drawn over the normal painting.
				if( (cfgButton.getButtonType() == ButtonTypeDef.SubPanelAuto)||
					(cfgButton.getButtonType() == ButtonTypeDef.SubPanelManual)) {
					
					g2d.setColor(new Color(Color.YELLOW.getRGB()));
					g2d.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{6.0f, 6.0f}, 0.0f ));
					g2d.drawRect(0, 0, r.width, r.height);
				}
			}
			
			// Rysuj ilość potwierdzonych paragonów klawisza/stołka
			//-----------------------------------------------------
			if( cfgButton.getShowReceiptsNumber()) {
				String receiptsVal = "0";
				int iReceStanu = -1;
				if((manager != null)&&(manager.getExtDataProvider() != null)) {
					iReceStanu = manager.getExtDataProvider().getReceiptsNumber(cfgButton.getAction());
					if(iReceStanu > -1)	receiptsVal = String.valueOf(iReceStanu);
				}

				// Rysuj tylko jak znamy ilość
				if ((manager == null)||(iReceStanu > -1)) {
					int textMargin = 2;
					
				    int strWidth = g2d.getFontMetrics(this.receiptsInfo).stringWidth(receiptsVal);
				    int width = strWidth + textMargin*2;
				    int height = 20;
				    int x = 1;
				    int y = r.height - height;
					g2d.setColor(this.receiptsNumBkg);
					g2d.fillRect(x, y, width, height-1);
					
					// drawShadowedText switches to the badge font, so the previous font is
					// restored for any later painting.
					Font actual = g2d.getFont();
					this.drawShadowedText(g2d, receiptsVal, x+textMargin, r.height-6, this.receiptsNumTxt);
					g2d.setFont(actual);
				}
			}
			
			// Rysuj ilość potwierdzonych paragonów (wartość) klawisza/stołka
			//-----------------------------------------------------
			if( cfgButton.getShowReceiptsValue()) {
				String receiptsVal = "0 zł";
				INumber iReceValue = null;
				if((manager != null)&&(manager.getExtDataProvider() != null)) {
					iReceValue = manager.getExtDataProvider().getReceiptsValue(cfgButton.getAction());
					if(iReceValue != null) receiptsVal = String.valueOf(iReceValue.toStringFormatted("0.00")) + " zł";
				}
				
				// Rysuj tylko jak znamy wartość
				if ((manager == null)||(iReceValue != null)) {
					int textMargin = 2;
					
				    int strWidth = g2d.getFontMetrics(this.receiptsInfo).stringWidth(receiptsVal);
				    int width = strWidth + textMargin*2;
				    int height = 20;
				    int x = r.width - width;
				    int y = r.height - height;
					g2d.setColor(this.receiptsValBkg);
					g2d.fillRect(x, y, width-1, height-1);
					
					Font actual = g2d.getFont();
					this.drawShadowedText(g2d, receiptsVal, x+textMargin, r.height-6, this.receiptsValTxt);
					g2d.setFont(actual);
				}
			}
		}
		
		/**
		 * Draws a black copy shifted by 1 px right and down, then the coloured text on top, which
		 * gives a small shadow.
		 */
		private void drawShadowedText(Graphics2D g, String s, int x, int y, Color c) {
			
			// Tekst 2 razy bo będzie trocha cienia rysowane
			g.setFont(receiptsInfo);
			g.setColor(Color.BLACK);
			g.drawString(s, x+1, y+1);
			g.setColor(c);
			g.drawString(s, x, y);
		}
		
		
	    /**
	     * The parent is repainted too, because this non-opaque button needs the area behind its
	     * rounded corners redrawn.
	     */
	    public void repaint() { 
	    	super.repaint();
	    	if(this.getParent() != null) this.getParent().repaint(); 
	    }		
		/**
		 * Any EmptyBorder is replaced with a 1 px line in the outline colour; null and every other
		 * border are passed through unchanged.
		 */
		public void setBorder(Border b) {
			
			if(b instanceof EmptyBorder) {
				super.setBorder(BorderFactory.createLineBorder(new Color(122, 138, 153)));
			} else {
				super.setBorder(b);
			}
	    }
    }
    // KLASY PRYWATNE
    //---------------    
    
    private class TLocKeyListener implements KeyListener {

    	private JButton button;
    	
    	TLocKeyListener(JButton button) {

    		this.button = button;
    	}

		/**
		 * Arrow keys move focus through the runtime manager and do nothing in the editor. Left and
		 * right are consumed, and up and down are not.
		 */
		@Override
		public void keyPressed(KeyEvent e) {

			if(manager == null) return;
			
			switch(e.getKeyCode()) {
			
			case KeyEvent.VK_UP:
				manager.focusUp();
				break;
			case KeyEvent.VK_DOWN:
				manager.focusDown();
				break;
				
			case KeyEvent.VK_LEFT:
				manager.focusLeft();
				e.consume();
				break;
				
			case KeyEvent.VK_RIGHT:
				manager.focusRight();
				e.consume();
				break;
			}
		}


		@Override
		public void keyReleased(KeyEvent e) {

			// Enter acts on release through doClick, which fires the same action listener as a
			// mouse click.
			if(e.getKeyCode() == KeyEvent.VK_ENTER)
				button.doClick();
		}

		@Override
		public void keyTyped(KeyEvent e) {}    	
    }
}
