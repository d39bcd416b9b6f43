package pl.com.galnolix.posncr;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class TPickListTools {
	
	TPickListTools() {
	}
	
	/**
	 * Writes a PNG only when the parsed name is non-empty, icon is not null and the file does not
	 * exist yet. Existing files are never overwritten. picturesDir is joined without a separator,
	 * so it must end with one. The ".png" name is returned even if the write failed.
	 */
	public static String savePicture(final String iconFile, final ImageIcon icon, final String picturesDir) {
		String iconFileName = parseIconName(iconFile);
		if(iconFileName.length()>0) {
			if(icon!=null) {
				if(!new File(picturesDir + iconFileName + ".png").isFile()) {
					try {
						Image image = icon.getImage();
						if (image != null) {
							// The image is copied into an ARGB BufferedImage because ImageIO.write
							// needs a RenderedImage. A negative width or height makes this
							// constructor throw, and the catch below absorbs it, so no file is
							// written.
							BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
							Graphics2D bGr = bi.createGraphics();
							bGr.drawImage(image, 0, 0, null);
							bGr.dispose();
							ImageIO.write(bi, "png", new File(picturesDir + iconFileName + ".png"));
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return iconFileName.length()>0 ? iconFileName+".png" : "";
	}

	/**
	 * A "[dbase]" name has the marker removed and is cut at its first dot, so "[dbase]milk.jpg"
	 * gives "milk". A path keeps the part between the last "/" and the first dot, so
	 * "img/milk.png" gives "milk"; without a dot after the last "/" the whole file name is kept.
	 * A "[dbase]" name must contain a dot, or substring throws. Any other name is returned
	 * unchanged, and "<void>" becomes "".
	 */
	public static String parseIconName(final String name) {
		String iconName = name;
		if (iconName.contains("[dbase]")) {
			iconName = iconName.replace("[dbase]", "");
			iconName = iconName.substring(0, iconName.indexOf("."));
		} else if (iconName.contains("/")) {
			int slash = iconName.lastIndexOf("/") + 1;
			int dot = iconName.indexOf(".", slash);
			iconName = iconName.substring(slash, dot >= 0 ? dot : iconName.length());
		}

		if (iconName.equals("<void>")) {
			iconName = "";
		}
		return iconName;
	}
	
	public static String parseName(final String descr) {
		// Line breaks in either letter case become spaces before all other tags are removed
		// non-greedily, so "Milk<br>2%<b>!</b>" gives "Milk 2%!". "<Br>" is dropped without a
		// space.
		return descr.replaceAll("<br>", " ").replaceAll("<BR>", " ").replaceAll("\\<.*?>", "");
	}

}
