package pl.com.galnolix.utilities.swing.fields;

/**
 * Lays out children in a grid sized from the first child's preferred size, with locGap around and
 * between cells.
 */
public class TMatrixLayout implements java.awt.LayoutManager {
		
	private int locGap;
	private int locCurrentColumnCount = 1;
	private int locPreferredColumnCount = 1;
	private int minWidth = 0;
	private int minHeight = 0;
	private int preferredWidth = 0;
	private int preferredHeight = 0;
	private boolean sizeUnknown = true;
	private boolean locForceOneColumnRow = false;
	private MatrixDirection locDirection = MatrixDirection.Horizontal;
	private java.awt.Component locLastFocusedComponent = null;
	private IMatrixLayoutLastFocusedComponentListener locCompListener = null;
	private IMatrixLayoutCurrentColumnCountListener locColCountListener = null;

	public TMatrixLayout(int gap, int columns, MatrixDirection direction, boolean forceOneColumnRow, IMatrixLayoutLastFocusedComponentListener lastFocusedComponentSetter, IMatrixLayoutCurrentColumnCountListener currentColumnCountSetter) {
		locGap = gap;
		locPreferredColumnCount = columns;
		locDirection = direction;
		locForceOneColumnRow = forceOneColumnRow;
		locCompListener = lastFocusedComponentSetter;
		locColCountListener = currentColumnCountSetter;
	}

	@Override
	public void addLayoutComponent(String s, java.awt.Component c) {
		//Nothing to do
	}

	@Override
	public void removeLayoutComponent(java.awt.Component c) {
		//Nothing to do
	}

	/**
	 * Computes the sizes from component 0 only, so children of differing size get a wrong total.
	 * With no children every size stays 0.
	 */
	private void setSizes(java.awt.Container parent) {
		int componentsCount = parent.getComponentCount(); //liczba komponentów
		
		java.awt.Component c;

		preferredWidth = 0;
		preferredHeight = 0;
		minWidth = 0;
		minHeight = 0;

		if (componentsCount>0) {
			// Uses whichever is larger, the column count found by the last layout or the requested
			// one.
			int columns = locCurrentColumnCount;
			if (columns<locPreferredColumnCount) {
				columns = locPreferredColumnCount;
			}
			if (locForceOneColumnRow || componentsCount<=columns) {
				c = parent.getComponent(0);
				switch (locDirection) {
				case Horizontal:
					preferredWidth = componentsCount*(c.getPreferredSize().width+locGap)+locGap;
					preferredHeight = c.getPreferredSize().height+locGap+locGap;
					break;
				case Vertical:
					preferredWidth = c.getPreferredSize().width+locGap+locGap;
					preferredHeight = componentsCount*(c.getPreferredSize().height+locGap)+locGap;
					break;
				}
			}
			else {
				c = parent.getComponent(0);
				switch (locDirection) {
				case Horizontal:
					preferredWidth = c.getPreferredSize().width+locGap+locGap;
					// Horizontal rows are ceiling(count / columns): 7 components in 3 columns
					// gives 3 rows. The width covers only one column, leaving the container free
					// to be narrower.
					preferredHeight = ((componentsCount+columns-1)/columns)*(c.getPreferredSize().height+locGap)+locGap;
					break;
				case Vertical:
					// Vertical mode uses the requested column count, not the current one.
					preferredWidth = locPreferredColumnCount*(c.getPreferredSize().width+locGap)+locGap;
					preferredHeight = ((componentsCount+locPreferredColumnCount-1)/locPreferredColumnCount)*(c.getPreferredSize().height+locGap)+locGap;
					break;
				}
			}
		}

		minWidth = preferredWidth;
		minHeight = preferredHeight;

	}

	@Override
	public java.awt.Dimension preferredLayoutSize(java.awt.Container parent) {

		java.awt.Dimension dim = new java.awt.Dimension(0, 0);

		setSizes(parent);

		java.awt.Insets insets = parent.getInsets();
		dim.width = preferredWidth+insets.left+insets.right;
		dim.height = preferredHeight+insets.top+insets.bottom;

		// Once any size query has run, layout stops recomputing the sizes itself.
		sizeUnknown = false;

		return dim;
	}

	@Override
	public java.awt.Dimension minimumLayoutSize(java.awt.Container parent) {

		java.awt.Dimension dim = new java.awt.Dimension(0, 0);
		
		java.awt.Insets insets = parent.getInsets();
		// Returns the values cached by the last setSizes call, which stay 0 until
		// preferredLayoutSize has run.
		dim.width = minWidth+insets.left+insets.right;
		dim.height = minHeight+insets.top+insets.bottom;

		sizeUnknown = false;

		return dim;
	}

	@Override
	public void layoutContainer(java.awt.Container parent) {
		switch (locDirection) {
		case Horizontal:
			layoutContainerHorizontal(parent);
			break;
		case Vertical:
			layoutContainerVertical(parent);
			break;
		}
	}

	private void layoutContainerHorizontal(java.awt.Container parent) {

		//pobranie wymiarów i wsp.startowych obszaru kontenera
		java.awt.Insets insets = parent.getInsets();
		int maxWidth = parent.getWidth() - (insets.left + insets.right);

		int componentsCount = parent.getComponentCount(); //liczba komponentów

		//punkt startowy wygenerowania komponentu
		int x = 0;
		int y = insets.top;

		// ustalenie rozmiarów jeśli nie były specjalnie ustawione
		// To może być potrzebnę jeśli poprawne wymiary nie zostaną ustawione przez preferredLayoutSize()
		// wcześniej - z jakiś powodów, np metoda getPreferredSize() komponentu potomnego nie zwraca
		// ppoprawnych wartości w czasie uzyskiwania ich w metodzie preferredLayoutSize().
		// Będzie to oczywiście skutkować niepoprawnym ustawieniem wielkości komponentów w panelu

		if (sizeUnknown) setSizes(parent);

		x += locGap;
		y += locGap;

		// true - do początku obszaru, false - do początku jednostki layoutu
		boolean isStartRow = true;

		// ustawianie kolumn
		setCurrentColumnCount(0);

		// zawartość kontenera
		for (int i=0; i<componentsCount; i++) {
			java.awt.Component c = parent.getComponent(i);
			if (c.isVisible()) {
				
				// Only component 0 becomes the default focus target; if it is hidden, nothing is
				// chosen.
				if (i==0 && locLastFocusedComponent==null) {
					setLastFocusedComponent(c);
				}
				
				if (isStartRow) setCurrentColumnCount(locCurrentColumnCount+1);
				java.awt.Dimension d = c.getPreferredSize();
				c.setBounds(x, y, d.width, d.height);
				// nowe współrzędne startowe na następny wygenerowany komponent
				x += d.width+locGap;
				// czy kolejny komponent znalazłby się poza obszarem?
				if (!locForceOneColumnRow && x+d.width > maxWidth) {
					isStartRow = false;
					// ustawienie x na początek wiersza
					x = locGap;
					// przejście y do następnego wiersza
					y += d.height+locGap;
				}
			}
		}
	}

	private void layoutContainerVertical(java.awt.Container parent) {

		//pobranie wymiarów i wsp.startowych obszaru kontenera
		java.awt.Insets insets = parent.getInsets();
		int maxHeight = parent.getHeight() - (insets.top + insets.bottom);

		int componentsCount = parent.getComponentCount(); //liczba komponentów

		//punkt startowy wygenerowania komponentu
		int x = insets.left;
		int y = 0;

		// ustalenie rozmiarów jeśli nie były specjalnie ustawione
		// To może być potrzebnę jeśli poprawne wymiary nie zostaną ustawione przez preferredLayoutSize()
		// wcześniej - z jakiś powodów, np metoda getPreferredSize() komponentu potomnego nie zwraca
		// ppoprawnych wartości w czasie uzyskiwania ich w metodzie preferredLayoutSize().
		// Będzie to oczywiście skutkować niepoprawnym ustawieniem wielkości komponentów w panelu

		if (sizeUnknown) setSizes(parent);

		x += locGap;
		y += locGap;

		// ustawianie kolumn
		setCurrentColumnCount(1);

		// zawartość kontenera
		for (int i=0; i<componentsCount; i++) {
			java.awt.Component c = parent.getComponent(i);
			if (c.isVisible()) {
				
				if (i==0 && locLastFocusedComponent==null) {
					setLastFocusedComponent(c);
				}
				
				java.awt.Dimension d = c.getPreferredSize();
				c.setBounds(x, y, d.width, d.height);
				// nowe współrzędne startowe na następny wygenerowany komponent
				y += d.height+locGap;
				// czy kolejny komponent znalazłby się poza obszarem?
				if (!locForceOneColumnRow && y+d.height > maxHeight) {
					// przejście x do następnej kolumny
					x += d.width+locGap;
					// ustawienie y na początek kolumny
					y = locGap;					
					setCurrentColumnCount(locCurrentColumnCount+1);
				}
			}
		}
	}
	

	@Override
	public String toString() {
		return getClass().getName() + " [gap=" + locGap + ", preferredColumnCount=" + locPreferredColumnCount + "]";
	}

	public enum MatrixDirection {
		Vertical, Horizontal
	}

	/**
	 * Stores the count and reports every change to the listener, including the interim ones during
	 * layout.
	 */
	private void setCurrentColumnCount(int currentColumnCount) {
		locCurrentColumnCount = currentColumnCount;
		if (locColCountListener!=null) {
			locColCountListener.setCurrentColumnCount(currentColumnCount);
		}
	}

	public interface IMatrixLayoutCurrentColumnCountListener {
		public void setCurrentColumnCount(int currentColumnCount);
	}

	private void setLastFocusedComponent(java.awt.Component lastFocusedComponent) {
		locLastFocusedComponent = lastFocusedComponent;
		if (locCompListener!=null) {
			locCompListener.setComponent(lastFocusedComponent);
		}
	}

	public interface IMatrixLayoutLastFocusedComponentListener {
		public void setComponent(java.awt.Component lastFocusedComponent);
	}
}
