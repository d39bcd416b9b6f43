package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Rozmieszczanie komponentów kontenera z SpringLayout w siatce.
 */
public class TSpringUtilities {

	/**
	 * Układa pierwsze rows*cols komponentów kontenera (wierszami) w siatce, w której każda kolumna
	 * ma szerokość swojego najszerszego komponentu, a każdy wiersz wysokość swojego najwyższego.
	 * Kontener musi używać SpringLayout.
	 *
	 * @param parent kontener z SpringLayout
	 * @param rows liczba wierszy
	 * @param cols liczba kolumn
	 * @param initialX odstęp od lewej krawędzi kontenera
	 * @param initialY odstęp od górnej krawędzi kontenera
	 * @param xPad odstęp między kolumnami (i od prawej krawędzi)
	 * @param yPad odstęp między wierszami (i od dolnej krawędzi)
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
			int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, cell(layout, parent, r, c, cols).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cons = cell(layout, parent, r, c, cols);
				cons.setX(x);
				cons.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, cell(layout, parent, r, c, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cons = cell(layout, parent, r, c, cols);
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints parentCons = layout.getConstraints(parent);
		parentCons.setConstraint(SpringLayout.SOUTH, y);
		parentCons.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints cell(SpringLayout layout, Container parent, int row, int col, int cols) {
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
