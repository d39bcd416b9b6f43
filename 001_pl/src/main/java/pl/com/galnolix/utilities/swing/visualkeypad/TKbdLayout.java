/*
 * Places keypad buttons on a grid of cells half a button in size: each child's cell position and
 * width come from its TKbdConstraints, and every button is two cells tall. Preferred, minimum and
 * maximum sizes are all the same bounding box of the registered constraints, and buttons get fixed
 * pixel bounds whatever the container's actual size.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Klasa definiujÄ…ca uklad przyciskow ekranowej klawiatury kodowej.
 */
class TKbdLayout implements LayoutManager2 {
	private Dimension _square; // "Polowa''standardowej wysokosci przycisku => Rzeczywiste szer. i wys. Jpanelu => w
								// pikselach
	private Hashtable<Component, TKbdConstraints> _compTable = new Hashtable<Component, TKbdConstraints>(); // Tablica
																											// ograniczen
																											// komo na
																											// Jpanelu

	// KONSTRUKTOR
	TKbdLayout(Dimension _square) {
		this._square = _square;
	}

	/**
	 * Every child must be added with TKbdConstraints, because layoutContainer looks up each
	 * child's entry in this table.
	 */
	public void addLayoutComponent(Component _comp, Object _constraints) {
		if (!(_constraints instanceof TKbdConstraints)) {
			throw new ClassCastException("_constraints must be instance of TKbdConstraints");
		}

		_compTable.put(_comp, (TKbdConstraints) _constraints);
	}

	public Dimension maximumLayoutSize(Container _target) {
		return calculateSize(_target);
	}

	public void removeLayoutComponent(Component _comp) {
		_compTable.remove(_comp);
	}

	public float getLayoutAlignmentX(Container _target) {
		return 0.0f;
	}

	public float getLayoutAlignmentY(Container _target) {
		return 0.0f;
	}

	public void invalidateLayout(Container _target) {
	}

	public Dimension preferredLayoutSize(Container _target) {
		return calculateSize(_target);
	}

	public Dimension minimumLayoutSize(Container _target) {
		return calculateSize(_target);
	}

	public void layoutContainer(Container _target) {
		int numOfElements = _target.getComponentCount(); // No. of komo in Jpanelu
		Component _comp;
		TKbdConstraints _c;
		for (int i = 0; i < numOfElements; i++) {
			_comp = _target.getComponent(i);

			_c = _compTable.get(_comp);
			// Example: with 34x34 cells and constraints (2, 2) at the default width of 2, the
			// button gets x=68, y=68 and a 68x68 size.
			if (_comp.isVisible()) {
				_comp.setBounds(_c.getPosX() * _square.width, _c.getPosY() * _square.height, _c.getSizeX()
						* _square.height, _square.height * 2);
			}
		}
	}

	public void addLayoutComponent(String _name, Component _comp) {
// Empty
	}

	/**
	 * Finds the farthest right edge (posX + sizeX) and bottom edge (posY + 2) in cells, then
	 * converts to pixels. Example: the four-arrow cursor layout reaches 6 cells across and 4 down,
	 * so 34px cells give 204x136. Invisible children still count.
	 */
	private Dimension calculateSize(Container _target) {
		int maxPosX = 0, maxPosY = 0;
		int mpx, mpy;
		TKbdConstraints _c;
		Enumeration _e = _compTable.elements();
		while (_e.hasMoreElements()) {
			_c = (TKbdConstraints) _e.nextElement();
			mpx = _c.getPosX() + _c.getSizeX();
			mpy = _c.getPosY() + 2;
			if (mpx > maxPosX) {
				maxPosX = mpx;
			}

			if (mpy > maxPosY) {
				maxPosY = mpy;
			}
		}
		return new Dimension(maxPosX * _square.width, maxPosY * _square.height);
	}
}
