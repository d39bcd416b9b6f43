/*
 * Static helpers that let subclasses build IVirtualIcon objects from an SVG path, a directory, a
 * pixel size and an optional custom icon name.
 */
package pl.com.galnolix.appbasegui;

public class TBaseIconResource {

	protected static IVirtualIcon createVirtualIcon(String pSvgPath, String pSvgDirectoryPrefix, int pDimension)
	{
		return new TVirtualIcon(pSvgPath, pSvgDirectoryPrefix, pDimension);
	}

	protected static IVirtualIcon createVirtualIcon(String pSvgPath, String pCustomDirectoryPath, int pDimension, String pCustomIconeName)
	{
		return new TVirtualIcon(pSvgPath, pCustomDirectoryPath, pDimension, pCustomIconeName);
	}

}
