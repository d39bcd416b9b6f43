package pl.com.galnolix.remoteresources.transmtypes;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.UdrChannelException;

/**
 *
 * Interfejs konieczny do obs³ugi pobierania iteratorów.
 * Klasy implementuj¹ce ten interfejs wskazuj¹ sposób pobierania kolejnych
 * struktur z tablicy.
 *
 *
 */
public interface IGetNextPacket {

	/**
	 * Metoda ma implementacjê sposobu pobrania kolejnych struktur tablicy
	 * zwi¹zanej z iteratorem.
	 *
	 * @param itID Id iteratora wysy³ane do implementacji metody. Na podstawie tego ID
	 *          nastêpuje pobranie kolejnej struktury tablicy z zast¹pionego ju¿
	 *          iteratora.
	 * @param packetId Dodatkowy {@link String} s³u¿¹cy do identyfikacji akcji.
	 * @return Obiekt klasy UdrStruct zawieraj¹cy kolejne struktury tablicy przeznaczonej pod iteratorem.
	 * @throws ERemoteConnectionException wyj¹tek zg³aszany przez zasób w sytuacjach,
	 *                                    kiedy wystêpuj¹ problemy z po³¹czeniem z
	 *                                    serwerem zdalnego dostêpu.
	 * @throws UdrChannelException
	 */
	UdrStruct getNext(Long itID, String packetId)
		throws ERemoteConnectionException, UdrChannelException;
}
