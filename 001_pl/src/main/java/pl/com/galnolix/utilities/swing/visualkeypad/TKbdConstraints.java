package pl.com.galnolix.utilities.swing.visualkeypad;

/**
 * Ograniczenia wylorzystywane przy ukladaniu przyciskow ekranowej klawiatury.
 * Ograniczenia okreslaja pozycje i szerokosc przyciskow.
 */
class TKbdConstraints {
	/**
	 * Positions and width are in half-button units, multiplied by the layout's square size.
	 */
	private int posX; // x*( _dim.width/2)
	private int posY; // y*(_dim.height/2)
	private int sizeX; // x*( _dim.width/2)

	/**
	 * Sizy: x i y to "polowki" standardowej (w wiekszosci przypadkow) wysokosci
	 * przycisku i na ich podstawie wyznaczany jest rozmiar przycisku w
	 * pikselach
	 */
	public TKbdConstraints(int _x, int _y, int _sizeX) {
		posX = _x;
		posY = _y;
		sizeX = _sizeX;
	}
	/**
	 * sizeX 2 is two halves, one standard button, e.g. 68 px wide with a 34 px square.
	 */
	public TKbdConstraints(int _x, int _y) {
		posX = _x;
		posY = _y;
		sizeX = 2; // domyslnie rozmiar=1
	}
	public int getPosX() {
		return posX;
	}
	public int getPosY() {
		return posY;
	}
	public int getSizeX() {
		return sizeX;
	}
}
