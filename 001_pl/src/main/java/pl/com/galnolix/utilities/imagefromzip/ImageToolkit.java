/*
 * Scales images for Swing: getScaledInstance redraws a BufferedImage into new BufferedImages until
 * both sides reach the target, the _Best and _Fast overloads fix its interpolation hint and pass
 * mode, and toBufferedImage converts any AWT Image so the ImageIcon overloads can scale an icon's
 * image and wrap the result in a new ImageIcon.
 */
package pl.com.galnolix.utilities.imagefromzip;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

//TODO dostosowaæ dla zrêcznego u¿ywania getScaledInstance_Fast i getScaledInstance_Best
public class ImageToolkit {

	/**
	 * The loop body runs at least once, so the result is always a new image, even when the size is
	 * unchanged; a target side below 1 makes the BufferedImage constructor throw
	 * IllegalArgumentException.
	 */
	public static BufferedImage getScaledInstance(BufferedImage img,
			int targetWidth,
			int targetHeight,
			Object hint,
			boolean higherQuality) 
	{
		// Opaque sources go to RGB; anything with transparency keeps its alpha as ARGB.
		int type = (img.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage ret = img;
		int w, h;
		
		if (higherQuality) 
		{
			// Use multi-step technique: start with original size, then
			// scale down in multiple passes with drawImage()
			// until the target size is reached
			w = Math.max(img.getWidth(), targetWidth);
			h = Math.max(img.getHeight(), targetHeight);
		} 
		else 
		{
			// Use one-step technique: scale directly from original
			// size to target size with a single drawImage() call
			w = targetWidth;
			h = targetHeight;
		}

		do 
		{
			// When higherQuality is set and the target is larger than the source, the size starts
			// at the target size, so that dimension is enlarged in the first pass.
			if (higherQuality && w > targetWidth) 
			{
				// Each side halves per pass but is clamped at its target: a width of 800 going to
				// 150 is drawn at 400, then 200, then 150 rather than 100.
				w /= 2;
				if (w < targetWidth) 
				{
					w = targetWidth;
				}
			}

			if (higherQuality && h > targetHeight) 
			{
				h /= 2;
				if (h < targetHeight) 
				{
					h = targetHeight;
				}
			}

			BufferedImage tmp = new BufferedImage(w, h, type);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();

			ret = tmp;
		} 
		while (w != targetWidth || h != targetHeight);

		return ret;
	}

	public static BufferedImage getScaledInstance_Best(BufferedImage img, int width,
			int height)
	{
		// Bilinear interpolation with the halving passes; the _Fast variants use nearest neighbour
		// in a single pass.
		return getScaledInstance(img, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
	}

	public static ImageIcon getScaledInstance_Best(ImageIcon imgIcon, int width, int height)
	{
		// getScaledInstance needs a BufferedImage, so the icon's image is converted first.
		BufferedImage buffImg = toBufferedImage(imgIcon.getImage());
		Image scaledBuffImg = getScaledInstance(buffImg, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
		return new ImageIcon(scaledBuffImg);
	}

	public static BufferedImage getScaledInstance_Fast(BufferedImage img, int width,
			int height)
	{
		return getScaledInstance(img, width, height, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, false);
	}

	public static ImageIcon getScaledInstance_Fast(ImageIcon imgIcon, int width, int height)
	{
		BufferedImage buffImg = toBufferedImage(imgIcon.getImage());
		Image scaledBuffImg = getScaledInstance(buffImg, width, height, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, false);
		return new ImageIcon(scaledBuffImg);
	}

	public static BufferedImage toBufferedImage(Image image)
	{
		if (image instanceof BufferedImage)
		{
			// Returned as the same instance, not redrawn.
			return (BufferedImage)image;
		}

		// An ImageIcon loads the image fully, so getWidth(null) and getHeight(null) below give its
		// real size instead of -1 while it is still loading.
		image = new ImageIcon(image).getImage();

		// hasAlpha is fixed at true, so the screen-compatible image gets BITMASK transparency and
		// the fallback gets ARGB.
		boolean hasAlpha = true;
		BufferedImage bimage = null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try 
		{
			int transparency = Transparency.OPAQUE;
			if (hasAlpha) 
			{
				transparency = Transparency.BITMASK;
			}

			// Without a display, getDefaultScreenDevice throws HeadlessException; it is swallowed
			// so that the plain BufferedImage below is used.
			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
		} 
		catch (HeadlessException e) 
		{}


		if (bimage == null) 
		{
			int type = BufferedImage.TYPE_INT_RGB;
			if (hasAlpha) 
			{
				type = BufferedImage.TYPE_INT_ARGB;
			}
			bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		}

		Graphics g = bimage.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();

		return bimage;
	}


}
