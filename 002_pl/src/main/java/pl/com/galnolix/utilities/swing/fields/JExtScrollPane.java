package pl.com.galnolix.utilities.swing.fields;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Komponent będący rozszerzonym JScrollPane.
 */
public class JExtScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;
	/**
	 * By default the horizontal mode is active and the preferred width is corrected for the
	 * vertical scrollbar.
	 */
	private boolean locForcedHoriz = true;
	private boolean locForcedVert = false;
	private boolean locSubtractVerticalScrollBar = true;//je¿eli true, odejmuje szerokoœæ pionowego scrollbara przy jego braku

   /**
    * Konstruktor
    * 
    */
   public JExtScrollPane(JPanel panel) {
      super(panel);
      // The flag depends on the runtime version string: it is set only when "1.6" or "1.5" occurs
      // in it, so newer runtimes never subtract the scrollbar.
      String version = System.getProperty("java.version");
      if (version.contains("1.6") || version.contains("1.5")) {
    	  locSubtractVerticalScrollBar = true;
      } else {
    	  locSubtractVerticalScrollBar = false;
      }
   }
   
   /**
    * Wymuszenie, aby scrollpane mia³ szerokoœæ viewporta (horizontal scrollbar i tak bêdzie przy tym aktywny).
    *
    */
   public void forceHorizontalWidth(){
	   locForcedHoriz = true;
	   locForcedVert = false;
   }
   
   /**
    * Wymuszenie, aby scrollpane mia³ wysokoœæ viewporta (vertical scrollbar i tak bêdzie przy tym aktywny). 
    *
    */
   public void forceVerticalHeight(){
	   locForcedHoriz = false;
	   locForcedVert = true;
   }
   
   @Override
   public Dimension getPreferredSize(){
	   Dimension dim = super.getPreferredSize();
	   // Only one axis is ever corrected; the force methods keep the two flags mutually exclusive.
	   if (locForcedHoriz && verticalScrollBar != null){
		   if (verticalScrollBar.isVisible()){
			   // With a visible vertical scrollbar the width grows by its preferred width, so the
			   // viewport keeps its full width next to the bar.
			   dim = new Dimension(dim.width + verticalScrollBar.getPreferredSize().width, dim.height); 
		   } else if (locSubtractVerticalScrollBar) {
			   // The flag is shared by both axes even though its name mentions only the vertical
			   // bar.
			   dim = new Dimension(dim.width - verticalScrollBar.getPreferredSize().width, dim.height); //Jesli pionowy scróbar nie bêdzie potrzebny, w³asny zbêdzie.
		   }
	   } else if (locForcedVert && horizontalScrollBar != null){
		   if (horizontalScrollBar.isVisible()){
			   dim = new Dimension(dim.width, dim.height + horizontalScrollBar.getPreferredSize().height); 
		   } else if (locSubtractVerticalScrollBar) {
			   dim = new Dimension(dim.width, dim.height - horizontalScrollBar.getPreferredSize().height); //Jesli poziomy scróbar nie bêdzie potrzebny, w³asny zbêdzie.
		   }
	   }
	   return dim;
   }
}
