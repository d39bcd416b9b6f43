package pl.com.galnolix.documentprinting.interfaces;

/**
 * Interfejs odczytanych sekcji (...) dokumentu z formatu 
 */


public interface IDocumentFormatSection
{
	/**
	 * Typy sekcji
	 */
	public enum ESectionType
	{
		/**
		 * A section's role in pagination, read from the "type" attribute by exact enum name.
		 */
		Basic,
		/**
		 * Printed in place of the first header on pages after the first.
		 */
		NotFirstPageHeader,
		TableHeader,
		TableLine,
		TableFooter,
		PageFooter
	}

	/**
	 * Nazwa sekcji
	 */
	public String getName();

	/**
	 * Wysokosc sekcji
	 */
	public int getHeight();

	/**
	 * Wszystkie pola jakie posiada opisywana sekcja (oczywiscie
	 * ich indeksy to pozycje w tej tablicy).
	 */
	public IDocumentFormatFieldBase[] getFields();

	/**
	 * Wszystkie subsekcje jakie posiada opisywana sekcja (o ile sa)
	 */
	public IDocumentFormatSection[] getSubsections();

	/**
	 * True oznacza ze body tej sekcji nalezy drukowac na wszystkich pozostalych [nie pierwszych] stronach dokumentu.
	 */
	public boolean printSectionBodyOnSubpages();

	/**
	 * Szerokosc sekcji
	 */
	public int getWidth();

	/**
	 * True jezeli ta sekcja wyznacza "wysokosc" strony (mamy tu na mysli strone NA KTOREJ MA BYC UMIESZCZONY WYDRUK
	 * A NIE OBSZAR W KTORYM WYDRUK POWINIEN SIE ZMIESCIC)
	 */
	public boolean isPageLeadSection();

	/**
	 * Rodzaj sekcji
	 */
	public ESectionType getSectionType();

}
