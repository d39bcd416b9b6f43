/*
 * Image helpers: backgroundFiles lists images in a directory by file suffix, and getScaledImage
 * redraws an image into a new ARGB buffer of the requested size using bilinear interpolation.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;

public class TReceiptViewerTools {
		
	 // returns the jpg, jpeg and png files in the given directory
	 public static File[] backgroundFiles(String filepath)
	 {
		File listOfPictures = new File(filepath);
	        
		if(listOfPictures.exists() == false) {
			return new File[0];
		}
	        
		 return listOfPictures.listFiles(new FilenameFilter() {		     
			    @Override
			    public boolean accept(File directory, String fileName) {
			          // The suffix check is case-sensitive, so photo.JPG is not listed.
			          return (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png"));
			    }
			});

	 }
	 
	 public static Image getScaledImage(Image srcImg, int w, int h){
		    // w and h must be positive; BufferedImage throws IllegalArgumentException for zero or
		    // negative sizes.
		    BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		    Graphics2D g2 = resizedImg.createGraphics();

		    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
		    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		    g2.drawImage(srcImg, 0, 0, w, h, null);
		    g2.dispose();

		    return resizedImg;
		}  
	 
}
