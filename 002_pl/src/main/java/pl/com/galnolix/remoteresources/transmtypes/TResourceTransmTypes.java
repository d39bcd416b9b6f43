package pl.com.galnolix.remoteresources.transmtypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Klasa opakowująca typy pakietów wymienianych pomiędzy klientem a serwerem
 * zdalnego dostępu.
 *
 *
 */
public class TResourceTransmTypes {

        /**
         * Enumeracja typów pakietów.
         *
         *
         */
	public enum PacketType {

		None,
		RegisterResource,
		PingRequest,
		PingResponse,
		LockResource,
		ReleaseResource,
		UdrData,
		CloseConnection,
                Result,
                Response,
                Message,
                IteratorData,
                NextIteratorData,
                IteratorResponse,
                StopServer

		}

        /**
         * Id iteratora.
         */
        private static Long locIteratorId = new Long (0);


	/**
	 * Interfejs konieczny do obsługi iteratorów zwracanych w tablicach UdrStruct
	 * Interfejs wskazuje id iteratora czymś co wykonuje odpowiednie czynności
	 * kiedy będzie potrzeba pobrać kolejne struktury tablicy.
         *
         * 
	 */
	public  interface IStructIterator {

		Long getIteratorId();
		UdrClosableIterator getIterator();

                }


	private static class TLocStructIterator implements IStructIterator {

		private UdrClosableIterator locIterator;
		private Long locId;

		TLocStructIterator (UdrClosableIterator it, Long ID){

			locIterator = it;
			locId = ID;

			}


                    @Override
		public UdrClosableIterator getIterator (){

			return locIterator;

			}


                    @Override
		public Long getIteratorId (){

			return locId;

			}

		}



        /**
         * Konwersja z HEX-a.
         *
         * @param A Wartoœæ wejœciowa.
         * @return Wartoœæ po konwersji.
         */
	public static byte fromHex(byte A){
	///asci dla 0-9 , a-f i A-F
		if ((A >= 0x30) && (A <= 0x39)) A -= 0x30;
		else if ((A >= 0x41) && (A <= 0x46)) A -= 0x41 - 10;
		else if ((A >= 0x61) && (A <= 0x66)) A -= 0x61 - 10;

		return A;
		}

       /**
        * Konwersja na postać HEX.
        *
        * @param A Wartość wejściowa.
        * @return Wartość po konwersji.
        */
	public static byte toHex(byte A){
	///asci dla 0-9 , a-f i A-F
		if ((A >= 0) && (A <= 9)) A += 0x30;
		else if ((A >= 0x0a) && (A <= 0x0f)) A += 0x41 - 10;


		return A;
		}


        /**
         * Konwersja opisu typu pakietu na jego reprezentację typu String.
         *
         * @param type Opis typu pakietu określony jako wartość typu enumeracji
         * {@link PacketType}.
         * @return Opis typu pakietu w postaci {@link String}.
         */
	public static String typeToString (PacketType type){


		switch (type){

			case RegisterResource:

				return "RegisterResource";

			case PingRequest:

				return "PingRequest";

			case PingResponse:

				return "PingResponse";


			case LockResource:
                            return "LockResource";

			case ReleaseResource:
                            // This lower-case spelling is what goes on the wire; typeFromString
                            // still matches it because it compares ignoring case.
                            return "releaseResource";


			case UdrData:

				return "UdrData";


			case CloseConnection:

				return "CloseConnection";


			case StopServer:

				return "StopServer";

			}


		// Types without a case above use the enum constant name, so None, Result, Response,
		// Message and the iterator types map to their own names.
		return type.toString();

		}



        /**
         * Konwersja opisu typu pakietu wyrażonego postacią String na wartość typu enumeracji.
         * @param type Opis typu pakietu wyrażony String.
         * @return Wartość typu enumeracji {@link PacketType} określająca typ pakietu.
         * @throws Exception Zgłaszany, gdy nie udało się rozpoznać opisu typu pakietu.
         */
	public static PacketType typeFromString (String type)
		throws Exception {


		// Matching goes through typeToString and ignores case, so "pingrequest" gives PingRequest.
		// A null type throws NullPointerException, not the checked Exception below.
		for (int i = 0; i < PacketType.values().length; i ++){

			if (type.equalsIgnoreCase(typeToString(PacketType.values()[i]))) return PacketType.values()[i];

			}


		throw new Exception("Nierozpoznany typ danych: " + type);

		}





        /**
         * Tworzenie pakietu typu {@link PacketType#StopServer}.
         * @return Pakiet tego typu skonwertowany na struktury typu {@link UdrStruct}
         */
	public static UdrStruct createPacketStopServer (){

		TBasicUdrStruct U = new TBasicUdrStruct();

		// Both fields hold the literal "StopServer", so the packet reads like a registration of a
		// resource named StopServer.
		U.addStringValue("ResourceName", "StopServer");
		U.addStringValue("ResourceType", "StopServer");

		return U;

		}



        /**
         * Tworzenie pakietu typu {@link PacketType#RegisterResource}.
         * @param resType Typ zasobu.
         * @param resName Nazwa zasobu.
         * @param timeout Czas oczekiwania na obsługę.
         * @param appVersion Wersja aplikacji klienta.
         * @param description Opis/Numer seryjny komputera klienta.
         * @return Pakiet tego typu skonwertowany na struktury typu {@link UdrStruct}
         */
	public static UdrStruct createPacketRegisterResource (String resType, String resName,
			int timeout, IAppVersion appVersion, String description){

		TBasicUdrStruct U = new TBasicUdrStruct();

		U.addStringValue("ResourceName", resName);
		U.addStringValue("ResourceType", resType);
		U.addIntegerValue("ResourceTimeout", timeout);
		U.addStringValue("ResourceDescription", description);
		// AppVersion is left out when null, and packetRegisterResourceGetAppVersion then returns
		// null.
		if (appVersion != null) {
			U.addStructValue("AppVersion", appVersion.asUdr());
		}
		return U;

		}

        /**
         * Pobranie typu zasobu z pakietu typu {@link PacketType#RegisterResource}.
         * @param U Struktura będąca pakietem.
         * @return Nazwa zasobu w postaci {@link String}.
         * @throws UdrException Zgłaszany, gdy wystąpił błąd przy odczycie nazwy zasobu.
         */
	public static String packetRegisterResourceGetType (UdrStruct U)
		throws UdrException {


		return U.getFieldStringValue("ResourceType");

		}



        /**
         * Pobranie nazwy zasobu z pakietu typu {@link PacketType#RegisterResource}.
         * @param U Struktura będąca pakietem.
         * @return Nazwa zasobu w postaci {@link String}.
         * @throws UdrException Zgłaszany, gdy wystąpił błąd przy odczycie nazwy zasobu.
         */
	public static String packetRegisterResourceGetName (UdrStruct U)
		throws UdrException {


		return U.getFieldStringValue("ResourceName");

		}


        /**
         * Pobranie opisu zasobu z pakietu typu {@link PacketType#RegisterResource}.
         * @param U Struktura będąca pakietem.
         * @return Opis zasobu w postaci {@link String}.
         * @throws UdrException Zgłaszany, gdy wystąpił błąd przy odczycie opisu zasobu.
         */
	public static String packetRegisterResourceGetDescription (UdrStruct U)
		throws UdrException {

		// Packets sent without a description read as an empty string, not as an error.
		if (U.hasField("ResourceDescription")) {
			return U.getFieldStringValue("ResourceDescription");
		} else {
			return "";
		}

		}

        /**
         * Pobranie wersji klienta z pakietu typu {@link PacketType#RegisterResource}.
         * @param U Struktura będąca pakietem.
         * @return Wersja klienta w postaci {@link IAppVersion}.
         */
	public static IAppVersion packetRegisterResourceGetAppVersion (UdrStruct U) {


                if (U.hasField("AppVersion")) {
                        IAppVersion appVersion = null;
                        // Any failure while rebuilding the version is swallowed, so a malformed
                        // AppVersion gives null, the same as a missing one.
                        try {
                                appVersion = TAppVersionFactory.createAppVersion(U.getFieldStructValue("AppVersion"));
                        } catch (Throwable e) {
                        }
                        return appVersion;
                } else {
			return null;
		}

		}


        /**
         * Pobranie czasu oczekiwania na obsługę z pakietu typu {@link PacketType#RegisterResource}.
         * @param U Struktura będąca pakietem.
         * @return Czas oczekiawnia w ms typu {@link Integer}.
         * @throws UdrException Zgłaszany, gdy wystąpił błąd przy odczycie czasu oczekiwania.
         */
	public static int packetRegisterResourceGetTimeout (UdrStruct U)
		throws UdrException {

                        // The default is 60000 ms. It is used when the field is missing, null, or
                        // not parsed by TTools.parseInt; for example "abc" gives 60000.
                        int temp = 60000;


		if (U.hasField("ResourceTimeout")){

                                        Object o = U.getFieldObjectValue("ResourceTimeout");
                                        if (o != null) temp = TTools.parseInt(o.toString(), temp);


			}
                return temp;

		}



        /**
         * Tworzenie pakietu wynikowego o zadanym wyniku i treści komunikatu.
         * @param isSuccess Komunikat o sukcesie lub porażce operacji.
         * @param message Komunikat w postaci {@link String}.
         * @return Pakiet wynikowy w postaci {@link UdrStruct}.
         */
        public static UdrStruct createPacketResult (boolean isSuccess,String message){

            TBasicUdrStruct U=new TBasicUdrStruct();

            U.addBooleanValue("IsSuccess",new Boolean(isSuccess));
            U.addStringValue("Message", message);

            return U;

            }



        /**
         * Tworzenie pakietu poinformowującego o wysłaniu komunikatu "Ping".
         * @return Pakiet programowy.
         */
	public static UdrStruct createPacketPingRequest (){

		TBasicUdrStruct U = new TBasicUdrStruct();

		// The current time in milliseconds, as text, is the ping id that the response sends back
		// in OrgId.
		U.addStringValue("Id", Long.toString(System.currentTimeMillis()));

		return U;

		}



        /**
         * Tworzenie pakietu poinformowującego o odebraniu komunikatu "Ping".
         * @param orgId Id komunikatu "Ping".
         * @return Pakiet programowy.
         */
	public static UdrStruct createPacketPingResponse (String orgId){

		TBasicUdrStruct U = new TBasicUdrStruct();

		U.addStringValue("OrgId", new String(orgId));

		return U;

		}


        /**
         * Tworzenie pakietu z komunikatem.
         * @param mess Komunikat w postaci {@link String}.
         * @param needResp Potrzeba odpowiedzi określona przez {@link Boolean}.
         * @return Pakiet programowy.
         */
	public static UdrStruct createPacketMessage (String mess, boolean needResp){

		TBasicUdrStruct U = new TBasicUdrStruct();

		U.addStringValue("Message", new String(mess));
		U.addBooleanValue("NeedAnswer", new Boolean(needResp));

		return U;

		}



        /**
         * Pobranie komunikatu z pakietu.
         * @param U Pakiet programowy.
         * @return Komunikat w postaci {@link String}
         * @throws UdrException Zgłaszany, gdy nie udało się pobrać treści komunikatu z pakietu.
         */
	public static String packetMessageGetMessage (UdrStruct U)
		throws UdrException {

		return U.getFieldStringValue("Message");

		}



        /**
         * Odczytanie z pakietu, czy oczekiwana jest odpowiedź.
         * @param U Pakiet programowy.
         * @return Obiekt typu {@link Boolean} określający, czy oczekiwana jest odpowiedź.
         * @throws UdrException Zgłaszany, gdy nie udało się pobrać informacji o oczekiwaniu na odpowiedź.
         */
	public static Boolean packetMessageIsAswerNeeded (UdrStruct U)
		throws UdrException {

                return U.getFieldBooleanValue("NeedAnswer");

		}


        /**
         * Odczytanie, czy pakiet przekazuje komunikat o powodzeniu.
         * @param U Pakiet programowy.
         * @return {@link Boolean} określający, czy przekazywanym komunikatem jest sukces.
         * @throws UdrException Zgłaszany, gdy nie udało się odczytać wiadomości wynikajacej z pakietu.
         */
        public static Boolean packetResultIsSuccess (UdrStruct U)
            throws UdrException {

                return U.getFieldBooleanValue("IsSuccess");

                }



        /**
         * Odczytanie komunikatu, przekazywanego przez pakiet.
         * @param U Pakiet programowy.
         * @return Komunikat w postaci {@link String}.
         * @throws UdrException Zgłaszany, gdy nie udało się odczytać komunikatu z pakietu.
         */
        public static String packetResultGetMessage (UdrStruct U)
            throws UdrException {

                return U.getFieldStringValue("Message");

                }



        /**
         * Tworzenie pakietu instruującego zamknięcie połączenia.
         * @return Pakiet programowy.
         */
	public static UdrStruct createPacketCloseConnection (){

		return new TBasicUdrStruct();

		}




        /**
         * Tworzenie pakietu żądającego zablokawania zasobu wskazanego przez połączenie.
         * @return Pakiet programowy.
         */
	public static UdrStruct createPacketLockResource (){

		return new TBasicUdrStruct();

		}



        /**
         * Tworzenie pakietu zawierającego iterator z bazy danych.
         * @param ID Id iteratora.
         * @param maxCount Maksymalna liczba pobieranych pakietów z bazy danych.
         * @param table Tablica wynikowa.
         * @return Pakiet programowy.
         */
        public static UdrStruct createPacketForIterator (Long ID,Integer maxCount,UdrTable table) {

                TBasicUdrStruct U=new TBasicUdrStruct();

                // The id is sent as BigDecimal, and packetResultGetIteratorId turns it back into a
                // long.
                U.addBigDecimalValue("IteratorId",new BigDecimal(ID.longValue()));
                // The receiving iterator treats a Data table whose size equals MaxCount as a full
                // batch with more to fetch, so MaxCount must be the batch limit that was used.
                U.addIntegerValue("MaxCount",new Integer(maxCount.intValue()));
                U.addTableValue("Data",table);
                // IsSuccess is always true here, so the receiver reads this as a normal data
                // batch.
                U.addBooleanValue("IsSuccess",new Boolean(true));

                return U;

                }



        /**
         * Tworzenie pakietu zawierającego żądanie przygotowania kolejnego iteratora z bazy danych.
         * @param ID Id iteratora.
         * @return Pakiet programowy.
         */
        public static UdrStruct createPacketForNextIterator (Long ID) {

                TBasicUdrStruct U=new TBasicUdrStruct();

                U.addBigDecimalValue("IteratorId",new BigDecimal(ID.longValue()));

                return U;

                }


        /**
         * Metoda zwracająca maksymalną liczbę pobieranych pakietów z bazy danych.
         * @param U Pakiet programowy.
         * @return Wartosć typu {@link Integer} będąca wartością szukaną.
         * @throws UdrException Zgłaszany, gdy wystąpił błąd przy odczycie z pakietu wartosci wartości maksymalnej.
         */
        public static Integer packetResultMaxCount (UdrStruct U)
            throws UdrException {

                return U.getFieldIntegerValue("MaxCount");

                }



        /**
         * Metoda zwracająca Id iteratora z pakietu.
         * @param U Pakiet programowy.
         * @return Wartosć typu {@link Long} będąca wartością szukaną.
         * @throws UdrException Zgłaszany, gdy wystąpił błąd przy odczycie z pakietu wartosci Id iteratora.
         */
        public static Long packetResultGetIteratorId (UdrStruct U)
            throws UdrException {

                return U.getFieldBigDecimalValue("IteratorId").longValue();

                }



        /**
         * Zwraca tablicę danych z pakietu.
         * @param U Pakiet programowy.
         * @return Tablica danych obiektów {@link UdrTable}.
         * @throws UdrException Zgłaszany, gdy wystąpił błąd przy odczycie z pakietu tablicy danych.
         */
        public static UdrTable packetResultGetData (UdrStruct U)
            throws UdrException {

                return U.getFieldTableValue("Data");

                }



        /**
         * Tworzenie pakietu przekazującego klientowi informację o szczegółach błędu, który wystąpił
         * po stronie serwera w trakcie wykonywania operacji na bazie danych.
         * @param ID Id iteratora.
         * @param exc Wyjątek, który wystąpił.
         * @return Pakiet programowy.
         */
        public static UdrStruct createPacketUdrException(Long ID,UdrException exc) {

                TBasicUdrStruct U1=new TBasicUdrStruct();

                String fullMessage=null,tmpStr="";
                U1.addStringValue("Message",exc.getMessage());
                Throwable t1=exc.getCause();
                while (t1 != null) {
                    // Messages along the whole cause chain are joined here, but only the first
                    // cause's message is sent as CauseMessage; tmpStr only decides whether that
                    // field is added.
                    tmpStr+=t1.getMessage();
                    tmpStr+=System.getProperty("line.separator");
                    t1=t1.getCause();
                    }
                if (tmpStr.length()> 0) {
                    U1.addStringValue("CauseMessage",exc.getCause().getMessage());
                    }


                TBasicUdrStruct U=new TBasicUdrStruct();
                U.addBigDecimalValue("IteratorId",new BigDecimal(ID.longValue()));
                // MaxCount 0 with no Data field; the receiver learns of the error only through the
                // Exception struct.
                U.addIntegerValue("MaxCount",new Integer(0));
                U.addStructValue("Exception",U1);
                // IsSuccess is false for an error packet. The iterator on the other side calls
                // generateUdrExceptionFromPacket when it reads false, so this exception is
                // raised by that path.
                U.addBooleanValue("IsSuccess",new Boolean(false));

                return U;

                }



        /**
         * Metoda umożliwiająca przesłanie przez serwer informacji o szczegółach błędu, jaki wystąpił
         * na serwerze.
         * @param U Pakiet programowy.
         * @throws UdrException Zgłaszany, gdy wystąpił błąd przy odczycie z pakietu danych o błędzie.
         */
        public static void generateUdrExceptionFromPacket (UdrStruct U)
            throws UdrException {

                UdrException exc=null;
                String mess=null,causeMess=null;

                // An Exception struct must be present, otherwise getFieldStructValue fails first.
                UdrStruct U1=U.getFieldStructValue("Exception");

                if (U1.hasField("Message")) {
                    mess=U1.getFieldStringValue("Message");
                    }

                if (U1.hasField("CauseMessage")) {
                    causeMess=U1.getFieldStringValue("CauseMessage");
                    }

                // Only a present Message leads to a throw. Without it the method returns normally,
                // and the caller carries on as if there were no error.
                if (mess != null ) {
                    // The cause is rebuilt as a plain Throwable from text only; the original
                    // exception type and stack are not sent.
                    if (causeMess != null) exc=new UdrException(mess, new Throwable(causeMess));
                    else exc=new UdrException(mess);
                    throw exc;
                    }

                }


        /**
         * Tworzenie pakietu żądającego zatwierdzenia i odblokowania zasobu wskazanego przez połączenie.
         * @return Pakiet programowy.
         */
	public static UdrStruct createPacketReleaseResource (){

		return new TBasicUdrStruct();

		}




         /**
          * Metoda tworząca iterator po obiektach typu {@link UdrStruct}, który przekazywany jest przez
          * żądania pobierania danych zwracanych z bazy danych i wykorzystywany do ich przygotowania do
          * wykonywania na nich operacji programowych.
          * @param iteratorData Paczka danych pochodząca z żądania.
          * @param locPacketId Id iteratora.
          * @param locConn Żądanie połączenia typu {@link IGetNextPacket}.
          * @return Obiekt  {@link UdrClosableIterator} będący przygotowanym iteratorem.
          */
        public static UdrClosableIterator createTransmUdrClosableIterator(UdrStruct iteratorData, String locPacketId, IGetNextPacket locConn) {

                return new TTransmUdrClosableIterator(iteratorData, locPacketId, locConn);

                }





        /**
         * Dodanie iteratora do listy iteratorów.
         * @param list Lista do której ma byc dodany iterator.
         * @param it Iterator, który ma być dodany.
         * @return Id dodawanego iteratora.
         */
        public static Long addUdrIteratorToList (ArrayList<IStructIterator> list, UdrClosableIterator it){



                    // The id is new for every call and starts at 1, so ids stay unique while the
                    // process runs.
                    long ID = generateIteratorId();

                    list.add(new TLocStructIterator(it, new Long(ID)));


                // The long is auto-boxed back to Long. It is the same number stored in the list
                // entry and used later for lookups.
                return ID;

                }




        /**
         * Pobranie tablicy iteratorów na podstawie id i maksymalnej liczby pobieranych portii danych.
         * @param list Lista Iteratorów, z której ma być pobrana tablica.
         * @param id Id iteratora, na którego podstawie ma być pobrana tablica.
         * @param maxCount Maksymalna liczba pobieranych porcji danych.
         * @param journal Dziennik zdarzeń.
         * @return Tablica iteratorów - obiekt typu {@link UdrTable}.
         */
        public static UdrTable getUdrTableFormStructIteratorListById (ArrayList<IStructIterator> list, Long id, int maxCount,IEventJournal journal)
            throws UdrException{

		// getUdrTableFormStructIteratorListById: fills a STRUCT table with up to maxCount elements
		// from the iterator with the given id. The iterator is closed and removed from the list
		// once it runs dry or fails.
		UdrClosableIterator it = null;
                TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                int tmpIter=0;

		for (int i = 0; i < list.size(); i ++){

			IStructIterator s = list.get(i);

			// Ids are compared by value, not by reference. If an id appears twice, the last match
			// wins.
			if (s.getIteratorId().compareTo(id) == 0){

				it = s.getIterator();
                                tmpIter=i;

				}

			}

                int cnt=0;

		if (it != null){

                        try {
			while (it.next()){

                                result.addElement(it.getCurrentValue());
                                cnt +=1;

                                // With maxCount <= 0, one element is still taken before this check
                                // stops the loop.
                                if (cnt >= maxCount) break;
			}

		// Fewer than maxCount elements means the source ran out, so the client must not ask again.
		// A batch of exactly maxCount keeps the iterator in the list, even if it is now empty.
		if (cnt < maxCount) {

			it.close();
			list.remove(tmpIter);

			}

		return result;
                        }
                        catch (Throwable t) {

                            journal.logEvent(Level.SEVERE,"Wystąpił błąd przy pobieraniu danych z "
                                    + " iteratora [Id = " + id + "], Błędny iterator został usunięty z listy");
                            journal.logEvent(Level.SEVERE,"sql=" + it.getSql());
                            journal.logEvent(Level.SEVERE,t.getMessage(),t);
                            // The iterator is removed before rethrowing, so a later request with
                            // the same id gets the "no iterator" exception below.
                            it.close();
                            list.remove(tmpIter);
                            throw new UdrException(t.getMessage(),t);
                            }
		}

		// Reached only when no list entry has the given id.
		throw new UdrException("Nie można przygotować tablicy structur" +
				" - brak iteratora w liście.");

		}




        /**
         * W celu uzyskania oddzielnego ciągu informacji zwrotnej generowane
         * są oddzielne tokeny.
         * @return Nowy token.
         */
        private static Long generateIteratorId (){

            // The static counter is not synchronized; concurrent calls can give the same id.
            locIteratorId = new Long(locIteratorId + 1);

            return locIteratorId;


            }



}
