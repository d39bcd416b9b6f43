package pl.com.galnolix.remoteresources.transmtypes;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udrchannel.UdrChannelException;

/**
 * Interfejs iteratora wykorzystywany przy pobieraniu paczek danych z tablic.
 * Umożliwia on przygotowanie danych do dalszego przetwarzania.
 *
 *
 */
class TTransmUdrClosableIterator implements UdrClosableIterator {

	private UdrStruct locIteratorData = null;
	private String locPacketId = null;
	private IGetNextPacket locConn = null;
	private Long locId = null;
	/**
	 * index starts at -1 so that the first next() moves to element 0.
	 */
	private int index = -1;


        /**
         * Konstruktor obiektu typu UdrClosableIterator przedstawiającego
         * w postaci zamkniętego iteratora paczkę danych.
	 * @param itData paczka struktur {@link UdrStruct}.
	 * @param locPacketId Id wskazujący typ przetwarzania.
	 * @param conn Referencja interfejsu {@link IGetNextPacket}.
         */
        TTransmUdrClosableIterator (UdrStruct itData, String locPacketId, IGetNextPacket conn){

		locIteratorData = itData;
		this.locPacketId = locPacketId;
		locConn = conn;

		}

        /**
         * Zamknięcie paczki danych przeznaczonych do przetwarzania.
         */
                @Override
        public void close (){

		// After close, locIteratorData is null, and any later next() or getCurrentValue() fails
		// when it reads the packet.
		locIteratorData = null;

		}



        /**
         * Pobieranie bieżącej paczki danych.
         *
         * @return Tabela z aktualną struktura danych.
         */
                @Override
        public UdrStruct getCurrentValue () throws UdrException {

		UdrTable T = TResourceTransmTypes.packetResultGetData(locIteratorData);

		// This is only valid after next() returned true; before that, index is -1.
		return (UdrStruct)T.getValue(index);

		}


        /**
         * Pobieranie kolejnej paczki danych i zwracanie wyniku operacji.
         *
         * @return TRUE, jeśli udało się pobrać następną strukturę, lub wartość FALSE.
         */
                @Override
        public boolean next () throws UdrException {

		index += 1;

		// czy w obecnym iteratorze jest aktualnie index

		UdrTable T = TResourceTransmTypes.packetResultGetData(locIteratorData);

		if (T.getCount() > index) return true; // nie za dlugi jeszcze

		// czy to mogl byc ostatni element danych



		int maxCount = TResourceTransmTypes.packetResultMaxCount(locIteratorData);

		// A batch shorter than MaxCount is final. A full batch means the server may hold more, so
		// another request is made even if that next batch turns out empty.
		if (T.getCount() != maxCount) return false; // koniec - to juz byl
							    // ostatni element


		// trzeba pobrac kolejny iterator

		locId = TResourceTransmTypes.packetResultGetIteratorId(locIteratorData);

		try {
			// The new packet replaces the old one, so elements of the previous batch can no longer
			// be reached.
			locIteratorData = locConn.getNext(locId, locPacketId);
			} catch (ERemoteConnectionException e){

				throw new UdrException("Wystąpił błąd przy pobieraniu" +
						" następnej paczki", e);

				}

                catch (UdrChannelException uc) {

                        throw new UdrException("Wystapil błąd przy pobieraniu nastepnej paczki",uc);

                        }


		locId = TResourceTransmTypes.packetResultGetIteratorId(locIteratorData);

		// czy nie bylo bledu???

		if (!TResourceTransmTypes.packetResultIsSuccess(locIteratorData)){

			// This throws when the packet has a Message. If it has none, it returns and iteration
			// continues over the packet's Data.
			TResourceTransmTypes.generateUdrExceptionFromPacket(locIteratorData);// zgloca ja sam

			}

		// czy cos z tego jeszcze jest na wyjsciu???

		index = 0;

		T = TResourceTransmTypes.packetResultGetData(locIteratorData);

                // An empty follow-up batch ends the iteration. The case where the last full batch
                // had exactly MaxCount elements costs one extra round trip.
                return T.getCount() > index; // jesli nie ma pustej paczki to ok, jesli pusta to koniec


		}


                @Override
            public String getSql() {
                // There is no SQL on the client side, so the server-side error logging gets an
                // empty string.
                return "";
                }


}
