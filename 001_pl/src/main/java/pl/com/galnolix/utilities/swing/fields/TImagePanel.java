/*
 * A panel that paints a single image and reports the image's drawn size as its preferred size.
 * setImage either takes the image's own dimensions or fits the image inside the width and height
 * given at creation, keeping its aspect ratio. paintComponent then draws the image scaled to that
 * size.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class TImagePanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	BufferedImage locImg = null;
	int locWidth = 0;
	int locHeight = 0;
	/**
	 * These hold the bounding box given at creation. Fitting always measures against this box,
	 * even after an earlier call has changed locWidth and locHeight.
	 */
	private int locOrgWidth = 0;
	private int locOrgHeight = 0;
	
	public static TImagePanel create(int width, int height) {
		TImagePanel result = new TImagePanel(width, height);
		return result;
	}
	
	private TImagePanel(int width, int height) {
		super();
		locImg = null;
		locWidth = width;
		locHeight = height;
		locOrgWidth = width;
		locOrgHeight = height;
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(locWidth, locHeight);
	}

	/**
	 * Ustawia obiekt z obrazem do wyświetlenia
	 * @param img Buforowany obraz
	 * @param origin Jeśli true, przyjmuje oryginalny rozmiar obrazu; w przeciwnym razie skaluje go do rozmiaru panelu
	 */
	public void setImage(BufferedImage img, boolean origin) {
		locImg = img;
		if ( locImg != null) {
			if ( origin) {
				locWidth = locImg.getWidth();
				locHeight = locImg.getHeight();
			} else {
				// Take a 200x100 box and a 400x100 image. Then xCollapse is 2 and yCollapse is 1,
				// so the width wins, giving 200 by 100/2, or 200x50.
				double xCollapse = (double)locImg.getWidth() / locOrgWidth;
				double yCollapse = (double)locImg.getHeight() / locOrgHeight;
				if ( xCollapse > yCollapse) {
					// wybieramy szerokość
					locWidth = locOrgWidth;
					locHeight = (int)(locImg.getHeight() / xCollapse);
				} else {
					// wybieramy wysokość
					locHeight = locOrgHeight;
					locWidth = (int)(locImg.getWidth() / yCollapse);
				}
			}
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (locImg != null) {
			// The preferred size is locWidth by locHeight, so both centring offsets work out to
			// zero.
			Dimension size = getPreferredSize();
			g.drawImage(locImg
					, (int)(size.getWidth() - locWidth)/2
					, (int)(size.getHeight() - locHeight)/2
					, locWidth
					, locHeight
					, this);
		}
	};
}
