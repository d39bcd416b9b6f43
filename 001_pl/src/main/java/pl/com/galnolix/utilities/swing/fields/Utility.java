package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.border.TitledBorder;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IVisualEditor;

public class Utility {

	/**
	 * Metoda tworząca obramowanie z tytułem
	 * 
	 * @param title
	 * @param font
	 * @return
	 */
	static public TitledBorder createTitledBorder(String title, Font font) {
		TitledBorder titledBorder = new TitledBorder(title);
		titledBorder.setTitleFont(font);
		return titledBorder;
	}
	
	/**
	 * Metoda ustawiająca komponent pod drugim komponentem, po jego środku.
	 * 
	 * @param ownerComponent
	 * @param childComponent
	 */
	public static void reLocator(Component ownerComponent, Component childComponent) {
		// The anchor is the horizontal centre of the child's screen position; the child must be
		// showing, or getLocationOnScreen throws.
		Point pointPoint = childComponent.getLocationOnScreen();
		pointPoint.x += childComponent.getWidth() / 2;
		ownerComponent.setLocation(											
			Utility.getOptimalLocation(
				pointPoint,
				ownerComponent.getWidth(),
				ownerComponent.getHeight(),
				1,
				childComponent.getHeight()
			)
		);
	}
	
	/**
	 * Metoda wysztkująca optymalne położanie obiektu
	 * 
	 * @param editor
	 * @return
	 */
	public static Point getOptimalLocationForMouse(IVisualEditor editor) {
		// Returns null if the editor cannot report its hint size.
		Point location = MouseInfo.getPointerInfo().getLocation();
		try {
			return getOptimalLocation(
				location, 
				editor.getHintSize().width, 
				editor.getHintSize().height,
				25,
				15
			);
		}
		catch (EVisualEditingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Metoda wyszukuje optymalną po przekazanych parametrach
	 * 
	 * @param point
	 * @param width
	 * @param height
	 * @param topOffset
	 * @param bottomOffset
	 * @return
	 */
	public static Point getOptimalLocation(Point point, int width, int height, int topOffset, int bottomOffset) {
		Point location;
		// Example: point (500,300), size 200x100, offsets 25/15 gives (400,315); with point y 700
		// on a 768-high screen, 700+100+15 > 768 so y = 700-100-25 = 575.
		int x = (int)point.getX() - width / 2;
		int y = (int)point.getY() + bottomOffset;
		
		// Negative coordinates are moved to 10, not 0, leaving a small margin from the screen
		// edge.
		if (x < 0)
			x = 10;
		if (y < 0)
			y = 10;
		if (Toolkit.getDefaultToolkit().getScreenSize().height < point.getY() + height + bottomOffset) {
			y = (int)point.getY() - height - topOffset;
		}
		// The right-edge test uses point.x + width, not the shifted x, so it can move the box even
		// when the centred box would fit.
		if (Toolkit.getDefaultToolkit().getScreenSize().width < point.getX() + width) {
			x = Toolkit.getDefaultToolkit().getScreenSize().width - 10 - width;
		}
		
		location = new Point(x, y);
		
		return location;
	}
	
	
	/**
	 * Metoda uruchamiająca wskazany obiekt z interfejsu Runnable najszybciej jak się da,
	 * ale w wątku interfejsu użytkownika.
	 * 
	 * @param r
	 */
	public static void invokeLater(Runnable r) {
		// On the event dispatch thread the runnable runs at once, before this method returns; from
		// other threads it is queued.
		if (EventQueue.isDispatchThread())
			r.run();
		else
			EventQueue.invokeLater(r);
			
	}


}
