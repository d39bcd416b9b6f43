/*
 * Shows one layer of a multi-level button menu at a time, inside the grid panel it extends.
 * ButtonsDescriptions keeps every layer as a named list of button descriptions and tells the grid
 * which list is current, and showLayer rebuilds the grid from that list. A pressed button goes
 * through ButtonGridActionListenerWithLayer. An action code equal to a layer name opens that layer
 * and pushes it onto the history list, and the code "powrot" goes back to the previous layer.
 * Every code is then passed on to the action container. addButton, removeButtonOrLayer and
 * removeEmptyLayerButton edit the layers and redraw the shown one when needed.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.appbasegui.IVirtualIcon;

/**
 * Panel zawierajacy przyciski, symulujacy menu/ikonki programu
 */
public class TButtonMenuPanel extends TButtonGridPanel implements IFocusLoopController.IFocusable{
	private static final long serialVersionUID = 1L;
	private ButtonsDescriptions buttonsDescriptions;
	/**
	 * Stack of opened layer names: the last entry is the layer opened most recently, and the entry
	 * before it is where "powrot" goes back to.
	 */
	private LinkedList<String> prevousLayerName = new LinkedList<String>();
	private String mainLayerName;
	/**
	 * Actions keyed by action code; addButtonAction registers into it and removeEmptyLayerButton
	 * checks against it.
	 */
	private TButtonMenuActionContainer actionListenerConteiner;

	/**
	 * Tworzy nową instancję klasy, na podstawie podanych danych<br>
	 *
	 *
	 * @return Nowy obiekt klasy
	 */
	public static TButtonMenuPanel create(TButtonMenuActionContainer buttonMenuActionContainer, 
			int iconsXLimit, 
			Dimension buttonSize, 
			Font buttonFont, 
			String mainLayerName, 
			IVirtualIcon backIcon, 
			boolean isTabTraversalButtonLoop,
			boolean isButtonFocusable,
			String returnButtonDescription) {

		// The main layer is made current, and created empty, before the constructor runs, so
		// hasLayer(mainLayerName) is already true when the constructor pushes it as the first
		// history entry.
		ButtonsDescriptions buttonsDescriptions = new ButtonsDescriptions(mainLayerName, backIcon, buttonSize, isButtonFocusable, returnButtonDescription);
		buttonsDescriptions.setLayer(mainLayerName);
		return new TButtonMenuPanel(buttonsDescriptions, buttonMenuActionContainer, iconsXLimit, buttonFont, mainLayerName, backIcon, isTabTraversalButtonLoop);
	}

	/**
	 * Tworzy nową instancję klasy, na podstawie podanych danych<br>
	 *
	 *
	 * @return Nowy obiekt klasy
	 */
	public static TButtonMenuPanel create(TButtonMenuActionContainer buttonMenuActionContainer, 
			int iconsXLimit, 
			Dimension buttonSize, 
			Font buttonFont, 
			String mainLayerName, 
			IVirtualIcon backIcon, 
			boolean isTabTraversalButtonLoop,
			boolean isButtonFocusable,
			String[] layersWithoutReturnButtons) {

		// Unlike the other factory, return buttons here get an empty text and are left out of the
		// layers named in layersWithoutReturnButtons.
		ButtonsDescriptions buttonsDescriptions = new ButtonsDescriptions(mainLayerName, backIcon, buttonSize, isButtonFocusable, layersWithoutReturnButtons);
		buttonsDescriptions.setLayer(mainLayerName);
		return new TButtonMenuPanel(buttonsDescriptions, buttonMenuActionContainer, iconsXLimit, buttonFont, mainLayerName, backIcon, isTabTraversalButtonLoop);
	}

	private TButtonMenuPanel(ButtonsDescriptions buttonsDescriptions, 
			TButtonMenuActionContainer buttonMenuActionContainer, 
			int iconsXLimit, 
			Font buttonFont, 
			String mainLayerName, 
			IVirtualIcon backIcon, 
			boolean isTabTraversalButtonLoop) {

		super(buttonsDescriptions, buttonMenuActionContainer, iconsXLimit, buttonFont, isTabTraversalButtonLoop, false, null);

		// Replaces the inherited locListener with a wrapper that first handles layer navigation
		// and then passes every action on to the container.
		this.locListener = new ButtonGridActionListenerWithLayer(buttonMenuActionContainer);
		this.buttonsDescriptions = buttonsDescriptions;
		this.actionListenerConteiner = buttonMenuActionContainer;
		prevousLayerName = new LinkedList<String>();

		this.mainLayerName = mainLayerName;

		// Starts the history with only the main layer and shows it.
		showLayerWithReturn(mainLayerName);
		showLayer(mainLayerName);
	}

	/**
	 * Zwraca rozmiar przycisków
	 *
	 * @return rozmiar przycisków
	 */
	public Dimension getButtonSize(){
		return this.buttonsDescriptions.getButtonSize();
	}

	/**
	 * Pokazuje nową warstwę i jednocześnie zapamiętuje przejście do niej
	 *
	 * @param layerName nazwa warstwy do pokazania
	 */
	private void showLayerWithReturn(String layerName) {
		// Names that are not layers, such as ordinary action codes or "powrot", leave the history
		// unchanged; showLayer then ignores them too.
		if (this.buttonsDescriptions.hasLayer(layerName)) {
			if (layerName.equals(this.mainLayerName)) {
				// Opening the main layer drops all history, so going back never passes it; e.g.
				// history [Main, A, B] becomes [Main] when Main is opened.
				this.prevousLayerName = new LinkedList<String>();
			}
			this.prevousLayerName.add(layerName);
		}
		showLayer(layerName);
	}

	/**
	 * 	Pokazuje nową warstwę
	 *
	 * @param layerName nazwa warstwy do pokazania
	 */
	private void showLayer(String layerName) {
		if (this.buttonsDescriptions.hasLayer(layerName)) {
			// The grid is rebuilt from scratch: old buttons are removed, the descriptions are
			// switched to the new layer, and the grid is built from that layer's list.
			this.removeAll();
			this.buttonsDescriptions.setLayer(layerName);
			super.createButtonGrid(this.buttonsDescriptions, false);
			this.revalidate();
			this.repaint();
			// Focus is requested after the rebuild; takeFocus defers it to the event queue.
			takeFocus();
		}
	}

	/**
	 * Dodaje przycisk do podanej warstwy, jeśli warstwa nie istnieje, jest ona tworzona<br>
	 * dodatkowo jest także tworzony powrót do poprzedniej warstwy
	 *
	 * @param text opis przycisku
	 * @param icon ikona przycisku
	 * @param actionCode kod akcji przycisku
	 * @param description rozwinięcie opisu
	 * @param layerName nazwa warstwy
	 */
	public void addButton(String text,
			IVirtualIcon icon,
			String actionCode,
			String description,
			String layerName) {

		addButton(text, icon, actionCode, description, layerName, null);
	}

	/**
	 * Dodaje przycisk do podanej warstwy, jeśli warstwa nie istnieje, jest ona tworzona<br>
	 * dodatkowo jest także tworzony powrót do poprzedniej warstwy
	 *
	 * @param text opis przycisku
	 * @param icon ikona przycisku
	 * @param actionCode kod akcji przycisku
	 * @param description rozwinięcie opisu
	 * @param layerName nazwa warstwy
	 * @param color kolor przycisku
	 */
	public void addButton(String text,
			IVirtualIcon icon,
			String actionCode,
			String description,
			String layerName,
			Color color) {

		// Text is wrapped in centred HTML. The call returns true when layerName was not yet a
		// layer; that new layer then already holds a return button ahead of this one, unless it is
		// the main layer or excluded.
		boolean isNewLayer = this.buttonsDescriptions.addButton("<HTML> <CENTER> " + text + "</CENTER> </HTML>", icon, actionCode, description, layerName, color);
		// Rebuilds only when the button went into the layer on screen or a new layer was made; in
		// both cases it is the current layer that is redrawn, not the new one.
		if (layerName.equals(this.buttonsDescriptions.getActualLayerName()) || isNewLayer) {
			showLayer(this.buttonsDescriptions.getActualLayerName());
		}
	}

	/**
	 * Dodaje akcję do panelu
	 *
	 * @param btnActionCode Kod akcji
	 * @param mbl Listener przycisku
	 */
	public void addButtonAction(String btnActionCode, TButtonMenuActionContainer.MenuButtonListener mbl) {
		this.actionListenerConteiner.addAction(mbl, btnActionCode);
	}

	/**
	 * Usuwanie przycisku lub całego layera
	 *
	 * @param buttonActionCode kod akcji przycisku lub nazwa warstwy do usunięcia
	 * @param layerName nazwa warstwy przycisku
	 */
	public boolean removeButtonOrLayer(String buttonActionCode, String layerName) {
		boolean isDeleted = false;
		// The first call removes the first button in layerName with that action code. Only if none
		// matches is the same string taken as a layer name and that whole layer removed; e.g.
		// ("Reports", "Main") drops a "Reports" button from Main, or else drops the Reports layer.
		if (this.buttonsDescriptions.removeButton(buttonActionCode, layerName) || this.buttonsDescriptions.removeLayer(buttonActionCode)) {
			isDeleted = true;
		}

		// Redraws only when layerName is the shown layer; removing some other layer by name leaves
		// the screen as it was.
		if (isDeleted && layerName.equals(this.buttonsDescriptions.getActualLayerName())) {
			showLayer(this.buttonsDescriptions.getActualLayerName());
		}

		return isDeleted;
	}
	
   @Override
	public void setFocusListener(FocusListener fl){
	   super.setExtFocusListener(fl);
	}
	
	@Override
	public void takeFocus(){
		// Deferred with invokeLater so the request runs after events already queued, such as those
		// following a grid rebuild; nothing happens when getLastFocusedComponent returns null.
		EventQueue.invokeLater(new Runnable(){
			@Override
			public void run() {
				Component c = TButtonMenuPanel.super.getLastFocusedComponent();
				if (c != null){
					c.requestFocusInWindow();
				}
			}
		});
	}
	   
	/**
	 * Zwraca informację, czy może obsłużyć focus po focus traversal
	 */
	@Override
	public boolean canTakeFocus(){
		// An empty layer leaves the panel with no components, so focus traversal is told it cannot
		// take focus.
		if (super.getComponentCount() == 0){
			return false;
		}
		return true;
	}
	
	public void removeEmptyLayerButton() {
		// Prunes buttons in every layer, then rebuilds the shown layer so the removals appear.
		this.buttonsDescriptions.removeEmptyLayerButton(this.actionListenerConteiner);
		showLayer(this.buttonsDescriptions.getActualLayerName());
	}

	public void setMainLayer() {
		// Resets the history to just the main layer, as opening it through a button would, then
		// shows it.
		prevousLayerName.removeAll(prevousLayerName);
		prevousLayerName.add(mainLayerName);
		showLayer(mainLayerName);
	}

	private class ButtonGridActionListenerWithLayer implements ButtonGridActionListener {
		private ButtonGridActionListener insideListener;

		ButtonGridActionListenerWithLayer(ButtonGridActionListener listener) {
			this.insideListener = listener;
		}

		@Override
		public void executeAction(String btnActionCode, String[] params, ActionEvent e) {
			// Tried first for every code: if the code names a layer, that layer is shown and
			// pushed onto the history.
			showLayerWithReturn(btnActionCode);

			// Back action, matched case-insensitively: drops the current layer from the history
			// and shows the one now on top. With [Main, A] it leaves [Main] and shows Main; with
			// [Main] the history empties and nothing is redrawn.
			if (btnActionCode.equalsIgnoreCase("powrot")) {
				if (TButtonMenuPanel.this.prevousLayerName.size() > 0) {
					TButtonMenuPanel.this.prevousLayerName.removeLast();
				}
				if (TButtonMenuPanel.this.prevousLayerName.size() > 0) {
					String layer = TButtonMenuPanel.this.prevousLayerName.getLast();
					showLayer(layer);
				}
			}

			// The container is called for every code after navigation, including layer names and
			// "powrot".
			this.insideListener.executeAction(btnActionCode, params, e);
		}
	}

   private static class ButtonsDescriptions implements ButtonGridDescription {
      String mainLayerName;
      String actualLayerName;
      /**
       * Maps each layer name to its buttons in display order. actualLayer is the same list object
       * as the entry for actualLayerName, so edits to that entry show through getButtonCount and
       * getButtonDescription.
       */
      HashMap<String, ArrayList<TButtonDescription>> lista = new HashMap<String, ArrayList<TButtonDescription>>();
      ArrayList<TButtonDescription> actualLayer;
      private boolean isButtonFocusable = true;
      private IVirtualIcon locReturnIcon = null;
      /**
       * Text and description of generated return buttons; stays empty when the array constructor
       * is used.
       */
      private String returnButtonDescription = "";
      private Dimension locBtnSize = null;
      /**
       * Names of layers, compared case-insensitively, that get no return button. It is null with
       * the String constructor, so there every new non-main layer gets one.
       */
      private String[] layersWithoutReturnButtons = null;

      ButtonsDescriptions(String mainLayerName, IVirtualIcon returnIcon, Dimension buttonSize, boolean isButtonFocusable, String returnButtonDescription){
    	 this.locBtnSize = buttonSize;
         this.mainLayerName = mainLayerName;
         this.isButtonFocusable = isButtonFocusable;
         this.returnButtonDescription = returnButtonDescription;
         this.actualLayerName = mainLayerName;
         this.locReturnIcon = returnIcon;
      }
      
      ButtonsDescriptions(String mainLayerName, IVirtualIcon returnIcon, Dimension buttonSize, boolean isButtonFocusable, String[] layersWithoutReturnButtons){
    	 this.locBtnSize = buttonSize;
         this.mainLayerName = mainLayerName;
         this.isButtonFocusable = isButtonFocusable;
         this.layersWithoutReturnButtons = layersWithoutReturnButtons;
         this.actualLayerName = mainLayerName;
         this.locReturnIcon = returnIcon;
      }
      
      public boolean hasLayer(String theLayerName) {
         return this.lista.containsKey(theLayerName);
      }
      
      public int getButtonCount() {
         // Requires setLayer to have run at least once, since actualLayer starts as null.
         return this.actualLayer.size();
      }

      public IButtonDescription getButtonDescription(int index) {
         return this.actualLayer.get(index);
      }
      
      public boolean isButtonFocusable(){
    	  return this.isButtonFocusable;
      }

      public String getActualLayerName() {
         return this.actualLayerName;
      }

      public void setLayer(String layerName) {
         // Switching to an unknown layer creates it empty.
         if (!this.lista.containsKey(layerName)) {
            this.lista.put(layerName, new ArrayList<TButtonDescription>());
         }
         this.actualLayerName = layerName;

         this.actualLayer = this.lista.get(layerName);
      }

      public boolean addButton(String buttonText, IVirtualIcon buttonIcon, String btnActionCode, String description, String layerName) {
         return addButton(buttonText, buttonIcon, btnActionCode, description, layerName, null);
      }

      public boolean addButton(String buttonText, IVirtualIcon buttonIcon, String btnActionCode, String description, String layerName, Color color) {
    	  boolean isNewLayer = false;
          TButtonDescription button = new TButtonDescription(buttonText, buttonIcon, btnActionCode, description, color);
          // A new layer is created here. If it is not the main layer (case-insensitive) and not
          // excluded, a return button with action code "powrot" goes first; e.g. with main "Main",
          // adding b1 to absent "Tools" gives [return, b1] and returns true, then b2 gives
          // [return, b1, b2] and false.
          if (!this.lista.containsKey(layerName)) {
              this.lista.put(layerName, new ArrayList<TButtonDescription>());
                  
              if (!layerName.equalsIgnoreCase(this.mainLayerName)){
                  boolean togAddReturnButton = true;
            	  if (this.layersWithoutReturnButtons != null){
            		  // Stops at the first case-insensitive match.
            		  for(int i=0;i<this.layersWithoutReturnButtons.length && togAddReturnButton == true;i++){
            			  if(layerName.equalsIgnoreCase(this.layersWithoutReturnButtons[i])){
            				  togAddReturnButton = false;
            			  }
            		  }
            	  }
            	  
            	  if(togAddReturnButton){
            		  //Dodanie przycisku powrotu
            		  TButtonDescription buttonReturn = new TButtonDescription(this.returnButtonDescription, locReturnIcon, "powrot", this.returnButtonDescription, null);
            		  this.lista.get(layerName).add(buttonReturn);
            	  }
              }
              isNewLayer = true;
          }

          this.lista.get(layerName).add(button);
          return isNewLayer;
      }
      
      public boolean removeButton(String buttonActionCode, String layerName) {
    	  
    	  // Only the first button with a matching action code is removed, and the comparison is
    	  // case-sensitive.
    	  if (!this.lista.containsKey(layerName)) {
    		  return false;
    	  }
    	  
    	  ArrayList<TButtonDescription> layer = this.lista.get(layerName);
          for(int i=0;i<layer.size();i++){
        	  TButtonDescription description = layer.get(i);
        	  if (description.getButtonActionCode().equals(buttonActionCode)){
        		  layer.remove(i);
        		  return true;
        	  }
          }
    	  return false;
      }
      
      public boolean removeLayer(String layerName) {
    	  if (!this.lista.containsKey(layerName)) {
    		  return false;
    	  }
    	  
    	  this.lista.remove(layerName);

    	  return true;
      }

      public boolean isTextOnButtonAsHtml() {
         return false;
      }
      
      public int getTextPosition() {
    	 return 0;
      }

      public Dimension getButtonSize(){
    	  return this.locBtnSize;
      }

      public void removeEmptyLayerButton(TButtonMenuActionContainer actionListenerConteiner) {
         // Keeps making full passes over all layers until a pass removes nothing.
         boolean remove = true;

         while(remove) {
            remove = false;
            Iterator<String> it = this.lista.keySet().iterator();

            while(it.hasNext()) {
               String layerName = it.next();
               ArrayList<TButtonDescription> actualLayer = this.lista.get(layerName);

               for(int i = 0; i < actualLayer.size(); ++i) {
                  TButtonDescription button = actualLayer.get(i);
                  // A button is dropped when its action code has no registered action, is not a
                  // layer name and is not "powrot"; return buttons and buttons leading to layers
                  // are kept.
                  if (!actionListenerConteiner.isContainAction(button.getButtonActionCode()) && !this.lista.containsKey(button.getButtonActionCode()) && button.getButtonActionCode().compareToIgnoreCase("powrot") != 0) {
                     actualLayer.remove(i);
                     // Steps back so the element that slid into index i is checked too.
                     --i;
                     remove = true;
                  }
               }
            }
         }

      }
   }
}
