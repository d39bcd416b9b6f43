/*
 * Panel that draws one image, either at the image's own size or scaled to fit a fixed box with its
 * aspect ratio kept. Its preferred size is always the drawn size.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class TImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Drawn size; getPreferredSize reports it, so a layout sizes the panel to the image.
	 */
	Image locImg = null;
	int locWidth=0;
	int locHeight=0;
	/**
	 * Box given to create, used as the fit target when scaling.
	 */
	private int locOrgWidth=0;
	private int locOrgHeight=0;

    public static TImagePanel create(int pOrgWidth, int pOrgHeight) {
        return new TImagePanel(pOrgWidth, pOrgHeight);
    }

	
    private TImagePanel(int pOrgWidth, int pOrgHeight) {
        this.locImg    = null;
        this.locWidth  = pOrgWidth;
        this.locHeight = pOrgHeight;
        
        locOrgWidth = pOrgWidth;
        locOrgHeight = pOrgHeight;
    }
	  
    public Dimension getPreferredSize() {
        return new Dimension(locWidth,locHeight );
    }	
    
	/**
	 * Example: box 100x50 and image 400x100 give ratios 4 and 2, so the height becomes 100/4 = 25
	 * and the width is set to the box width (100). Both sides are set on every call.
	 * Nothing is revalidated or repainted here.
	 */
	public void setImage( final Image pImage, final boolean pIsUseImageSize){
		this.locImg = pImage;
		if ( this.locImg != null ) {
			if ( pIsUseImageSize ) {
				// Image.getWidth(null) and getHeight(null) return -1 while the size is not yet
				// known, and that value is then stored.
				locWidth  =  this.locImg.getWidth(null);			
				locHeight =  this.locImg.getHeight(null);			
			} else {
				double ratioWidth = (double )locImg.getWidth(null)/ (double)locOrgWidth;
				double ratioHeight = (double )locImg.getHeight(null)/ (double)locOrgHeight;
				
				// The side with the larger ratio overflows the box more, so it is pinned to the
				// box and the other side is divided by that same ratio.
				if ( ratioWidth > ratioHeight) {
				  locWidth = locOrgWidth;
				  locHeight = (int) (locImg.getHeight(null) / ratioWidth);			
				} else {
				  locHeight = locOrgHeight;
				  locWidth = (int)(locImg.getWidth(null) / ratioHeight);			
				}
			}
		} 
	}
	
	@Override
	public void paintComponent( final Graphics pGfx ) {
		super.paintComponent(pGfx);
		if ( this.locImg != null ) {
			final Dimension currentSize = this.getPreferredSize();
			// currentSize equals locWidth x locHeight, so both offsets are zero and the image is
			// drawn at the top-left at the computed size.
			pGfx.drawImage(this.locImg, (int)((currentSize.getWidth()-(double)locWidth)/2), (int)((currentSize.getHeight()-(double)locHeight)/2), this.locWidth, this.locHeight, this );
		}
	}
}
