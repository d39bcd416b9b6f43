/*
 * Loads an icon from the classpath resource named base path + icon name + extension, optionally
 * trying a compact variant with "_c" before the extension first. The icon is scaled to a
 * percentage of its width. An empty name or a failed load yields null.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

class  TVirtualIcon implements IVirtualIcon{

	private String locBaseResourcePath="";
	private String locIconResource="";
	/**
	 * Used in getIcon whenever percentSaleFactor is negative.
	 */
	private int locDefaultSaleFactor=100;
	private String locExt=".png";

	TVirtualIcon(String locBaseResourcePath,String locIconResource,int locDefaultSaleFactor){
		this.locBaseResourcePath=locBaseResourcePath;
		this.locIconResource=locIconResource;
		this.locDefaultSaleFactor=locDefaultSaleFactor;
		
	}
	
	TVirtualIcon(String locBaseResourcePath,String locIconResource,int locDefaultSaleFactor,String locExt){
		this.locBaseResourcePath=locBaseResourcePath;
		this.locIconResource=locIconResource;
		this.locDefaultSaleFactor=locDefaultSaleFactor;
		this.locExt=locExt;
		// Adds the leading dot if it is missing, so "png" becomes ".png".
		if(!this.locExt.startsWith(".")){
			this.locExt="."+this.locExt;
		}
		
	}
	

	@Override
	public ImageIcon getIcon(int percentSaleFactor, boolean compact) {
		
		// An empty resource name means there is no icon.
		if(locIconResource.length()==0){
			return(null);
		} 
		if(percentSaleFactor<0){
			percentSaleFactor = locDefaultSaleFactor;
		}
		URL url=null;
		// The compact "_c" file is tried first; if loading or scaling it throws, control falls
		// through to the plain resource.
		if(compact){
			String resName = locBaseResourcePath+locIconResource+"_c"+locExt;  
			try {
				ImageIcon icon = new ImageIcon(TVirtualIcon.class.getResource(resName));
				if(percentSaleFactor == 100){
					return icon;
				} else {
					// Integer scaling of the width, e.g. 48 px gives 72 at 150 and 36 at 75; a
					// height of -1 keeps the aspect ratio.
					int wid=(icon.getIconWidth()*percentSaleFactor)/100;
					Image img = icon.getImage();
			        img = img.getScaledInstance(wid,-1,Image.SCALE_DEFAULT);
			        return(new ImageIcon(img));
				}
			} catch(Exception e){}				
		} 
		try {
			String resName = locBaseResourcePath+locIconResource+locExt;  
			url = TVirtualIcon.class.getResource(resName);
			ImageIcon icon = new ImageIcon(url);
			if(percentSaleFactor == 100){
				return icon;
			} else {
				int wid=(icon.getIconWidth()*percentSaleFactor)/100;
				Image img = icon.getImage();
		        img = img.getScaledInstance(wid,-1,Image.SCALE_DEFAULT);
		        return(new ImageIcon(img));
			}
		} catch(Exception e){
			return null;
		}		
	}	
	
}
