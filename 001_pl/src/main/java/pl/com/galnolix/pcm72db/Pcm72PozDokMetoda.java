/*
 * Names the methods a document line can use, each paired with a fixed integer code from 0 to 10
 * that asInt returns.
 */
package pl.com.galnolix.pcm72db;

public enum Pcm72PozDokMetoda
{
	metJakObrot (0),
	metJakPZ (1),
	metJakPZPrzezWartosc (2),
	metJakFaktura (3),
	metJakFakturaPrzezWartosc (4),
	metJakImportSprzedazy (5),
	metJakPrzecena (6),
	metJakRemanent (7),
	metJakPZPrzezCeneZgrzewki (8),
	metJakParagon (9),
	metJakPotwZamOdb (10);

	private int int_value;
	
	private Pcm72PozDokMetoda(int value)
	{
		int_value = value;
	}
	
	public int asInt()
	{
		return int_value;
	}
	
}
