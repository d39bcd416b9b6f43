package pl.com.galnolix.appbasegui.loadprogress;

/**
 * Fabryka do tworzenia wskaźników obciążenia.
 */
public class LoadProgressFactory 
{
	/**
	 * Tworzy jasno niebieska wersję wskaźnika obciążenia.
	 * 
	 * @return light blue Obiekt wskaźnika.
	 */
	public static ILoadProgressAnimation createLoadProgresLightBlue()
	{
		// The number picks the image sequence from LoadProgressImages; each factory method passes
		// its own value, 0 through 3.
		return 
			new LoadProgressAnimationImpl(0);
	}

	/**
	 * Tworzy ciemno szarą wersję wskaźnika obciążenia.
	 * 
	 * @return dark grey Obiekt wskaźnika.
	 */
	public static ILoadProgressAnimation createLoadProgresDarkGrey()
	{
		return 
			new LoadProgressAnimationImpl(1);
	}
	
	/**
	 * Tworzy czerwona wersję wskaźnika obciążenia.
	 * 
	 * @return red Obiekt wskaźnika.
	 */
	public static ILoadProgressAnimation createLoadProgresRedColor()
	{
		return 
			new LoadProgressAnimationImpl(2);
	}

	/**
	 * Tworzy czarna wersję wskaźnika obciążenia.
	 * 
	 * @return black Obiekt wskaźnika.
	 */
	public static ILoadProgressAnimation createLoadProgresBlack()
	{
		return 
			new LoadProgressAnimationImpl(3);
	}
}
