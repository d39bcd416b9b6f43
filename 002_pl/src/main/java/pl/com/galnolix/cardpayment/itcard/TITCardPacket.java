/*
 * Turns a raw terminal reply into a message type and an ordered set of tags, and turns numeric
 * result and status codes into Polish text. The constructor reads a 16-bit type from bytes 4 and
 * 5, then walks the bytes after the header with TTag.createReceived, moving forward by each tag's
 * encoded length until the slice is used up. findTag then searches those tags by field number. The
 * two static lookups need no packet instance, and each one returns a hex fallback string for a
 * code it does not know.
 */
package pl.com.galnolix.cardpayment.itcard;

import java.util.ArrayList;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Odpowiedź otrzymana z terminala VeriFone.
 */
class TITCardPacket
{
	// Typ wiadomości
	final int messageType;
	
	/**
	 * Tags in the order they appear in the frame, fixed once the constructor finishes.
	 */
	final TTag[] tTags;

	TITCardPacket(byte[] recivedBytes) throws ECardPaymentException
	{
		ArrayList<TTag> tagsList = new ArrayList<TTag>();
		
		// Big-endian: byte 4 is the high byte. For example, bytes 0x01 and 0x23 give 0x01*256 +
		// 0x23 = 0x0123. The 0xFF masks stop sign extension, so a byte 0x90 counts as 144, not
		// -112. A frame shorter than six bytes throws ArrayIndexOutOfBoundsException here.
		this.messageType = ( recivedBytes[5] & 0x00FF )+ ( recivedBytes[4] & 0x00FF )*256;

		// Tag parsing starts at offset 6, just after the header. The slice taken by subTable
		// leaves out the frame's trailing bytes, so those are never read as tags.
		final byte[] tagsBytes = TTools.subTable(recivedBytes, 6, recivedBytes.length-8);
		int tagPos = 0;
		// The loop ends only if every parsed tag reports an encoded length of at least one byte,
		// so tagPos keeps moving forward.
		while (tagPos < tagsBytes.length)
		{
			// Reads one tag starting at tagPos. Any ECardPaymentException it throws leaves the
			// constructor, so no packet is built from a malformed tag area.
			TTag newTag = TTag.createReceived(tagsBytes, tagPos);
			
			tagsList.add(newTag);
			// Steps past the whole encoded tag just read, so the next read starts on the following
			// tag.
			tagPos += newTag.getBytes().length;
		}

		tTags = tagsList.toArray( new TTag[ tagsList.size() ] );
	}
	
	/**
	 * Linear search in frame order. If two tags share a field number, only the first is ever
	 * returned. When nothing matches it throws instead of returning null, so callers can use the
	 * result without a check.
	 */
	TTag findTag(int tag) throws ECardPaymentException
	{
		for (TTag tTag : tTags)
		{
			if (tTag.getField() == tag)
			{
					return tTag;
			}
		};
		
		throw new ECardPaymentException("Nie znaleziono pola (TAG-u) w otrzymanej odpowiedzi terminala.");
		
	}
	
	/**
	 * Opis kodu odpowiedzi terminala (starszy bajt - grupa, młodszy bajt - kod w grupie).
	 */
	public static String getResponseExplanation(int response)
	{
		String responseDescription = "";
		
		// The high byte is masked but not shifted, which is why the outer cases are 0x100, 0x200
		// and so on. For example, 0x1055 gives firstByte 0x1000 and secondByte 0x55, so the result
		// is "Nieprawidłowy PIN.". Bits above 16 are dropped, but the fallback still prints the
		// full value.
		final int firstByte = (response & 0x0000FF00);
		final int secondByte = (response & 0x000000FF);
		
		// A group with no case, or a low byte missing from its group, leaves the description
		// unset, and the code drops to the fallback below.
		switch (firstByte)
		{
			case 0x0000:
			{
				switch (secondByte)
				{
					case 0:
					{
						responseDescription = "Transakcja wykonana poprawnie";
						break;
					}
					case 1:
					{
						responseDescription = "Błąd ogólny";
						break;
					}
					case 2:
					{
						responseDescription = "Jeden z modułów mPOS nieosiągalny";
						break;
					}
					case 3:
					{
						responseDescription = "Moduł zajęty, operacja niemożliwa";
						break;
					}
					case 4:
					{
						responseDescription = "Aplikacja lub urządzenie w trakcie inicjalizacji";
						break;
					}
					case 0x10:
					{
						responseDescription = "Operacja anulowana po stronie POS";
						break;
					}
					// Low byte 0xFF marks a timeout in groups 0x000, 0x200, 0x300, 0x400, 0x500
					// and 0x1000, so the high byte tells which part timed out.
					case 0xFF:
					{
						responseDescription = "Timeout";
						break;
					}
				}
				
				break;
			}
			case 0x100:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Błąd parsowania wiadomości mPOS";
						break;
					}
					case 2:
					{
						responseDescription = "Błędny/nie wspierwany typ wiadomości";
						break;
					}
					case 3:
					{
						responseDescription = "Brak danych (pusta wiadomość)";
						break;
					}
					case 4:
					{
						responseDescription = "Brak wymaganych danych protokołu";
						break;
					}
				}
				break;
			}
			case 0x200:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Błąd otwarcia portu PIN pada";
						break;
					}
					case 0x10:
					{
						responseDescription = "Błąd wysyłania danych do PIN pada";
						break;
					}
					case 0x11:
					{
						responseDescription = "Błąd odbioru danych z PIN pada";
						break;
					}
					case 0x12:
					{
						responseDescription = "Błąd komunikacji z PIN padem";
						break;
					}
					case 0x41:
					{
						responseDescription = "Usterka PIN pada";
						break;
					}
					case 0x42:
					{
						responseDescription = "Usterka czytnika kart PED";
						break;
					}
					case 0x51:
					{
						responseDescription = "Anulowanie przez klienta (np. \"cancel\" podczas wprowadzania PINu)";
						break;
					}
					case 0x52:
					{
						responseDescription = "PIN za krótki";
						break;
					}
					case 0x53:
					{
						responseDescription = "Brak załadowanych kluczy do PIN pada";
						break;
					}
					case 0x54:
					{
						responseDescription = "Zły KCV dla wybranego indeksu klucza";
						break;
					}
					case 0x55:
					{
						responseDescription = "Karta usunięta podczas operacji";
						break;
					}
					case 0x56:
					{
						responseDescription = "Zły MAC";
						break;
					}
					case 0x57:
					{
						responseDescription = "Niedopasowany SN, wykryto inny PED";
						break;
					}
					case 0xFF:
					{
						responseDescription = "Timeout podczas komunikacji z PIN padem";
						break;
					}
				}
				break;
			}
			case 0x300:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Niemożliwe zbudowanie wiadomości";
						break;
					}
					case 2:
					{
						responseDescription = "Niemożliwe odczytanie wiadomości";
						break;
					}
					case 0x51:
					{
						responseDescription = "Anulowanie przez użytkownika";
						break;
					}
					case 0xFF:
					{
						responseDescription = "Timeout interfejsu użytkownika";
						break;
					}
				}
				break;
			}
			case 0x400:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Błąd danych wysłanych do drukarki";
						break;
					}
					case 2:
					{
						responseDescription = "Brak papieru w drukarce";
						break;
					}
					case 3:
					{
						responseDescription = "Brak wymaganych pól (dla wydruku)";
						break;
					}
					case 0xFF:
					{
						responseDescription = "Timeout wydruku";
						break;
					}
				}
				break;
			}
			case 0x500:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Błąd połączenia z hostem";
						break;
					}
					case 2:
					{
						responseDescription = "Błąd ustawiana socketu";
						break;
					}
					case 0x10:
					{
						responseDescription = "Błąd wysyłania danych";
						break;
					}
					case 0x11:
					{
						responseDescription = "Błąd odbierania danych";
						break;
					}
					case 0x12:
					{
						responseDescription = "Host zakończył połączenia (DLE EOT)";
						break;
					}
					case 0x13:
					{
						responseDescription = "Błąd SSL hosta";
						break;
					}
					case 0xFF:
					{
						responseDescription = "Timeou komunikacji z hostem";
						break;
					}
				}
				break;
			}
			// This is the largest group. A new code here needs only a case inside the inner
			// switch. The outer case stays as it is.
			case 0x1000:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Odpowiedź serwera: \"referral\"";
						break;
					}
					case 2:
					{
						responseDescription = "Odpowiedź serwera: \"referral\"";
						break;
					}
					case 0x43:
					{
						responseDescription = "Karta zatrzymana";
						break;
					}
					case 0x51:
					{
						responseDescription = "Odpowiedź serwera: \"odmowa\"";
						break;
					}
					case 0x54:
					{
						responseDescription = "Karta przeterminowana";
						break;
					}
					case 0x55:
					{
						responseDescription = "Nieprawidłowy PIN";
						break;
					}
					case 0x58:
					{
						responseDescription = "Transakcja niedozwolona";
						break;
					}
					case 0x61:
					{
						responseDescription = "Zły kod kuponu";
						break;
					}
					case 0x62:
					{
						responseDescription = "Kupon anulowany";
						break;
					}
					case 0x63:
					{
						responseDescription = "Złe hasło kuponu";
						break;
					}
					case 0x64:
					{
						responseDescription = "Kupony nie obsługiwane";
						break;
					}
					case 0x65:
					{
						responseDescription = "Kupon nie może być anulowany";
						break;
					}
					case 0x95:
					{
						responseDescription = "Odpowiedź hosta (uzgadnianie): Host niezgodny z wymaganiami";
						break;
					}
					case 0xA0:
					{
						responseDescription = "Brak danych karty";
						break;
					}
					case 0xA1:
					{
						responseDescription = "Brak danych karty";
						break;
					}
					case 0xA2:
					{
						responseDescription = "Nieprawidłowe dane karty";
						break;
					}
					case 0xA3:
					{
						responseDescription = "Karta nieobsługiwana";
						break;
					}
					case 0xA4:
					{
						responseDescription = "Błąd odczytu karty";
						break;
					}
					case 0xA5:
					{
						responseDescription = "Karta nieważna";
						break;
					}
					case 0xA6:
					{
						responseDescription = "Karta ICC - proszę włożyć";
						break;
					}
					case 0xA7:
					{
						responseDescription = "Awaria Contactless";
						break;
					}
					case 0xA8:
					{
						responseDescription = "Karta czasowo zablokowane z powodu konfiguracji limitów";
						break;
					}
					case 0xAF:
					{
						responseDescription = "Timeout odczytu karty";
						break;
					}
					case 0xB0:
					{
						responseDescription = "Główna operacja musi być wykonana przed transakcją";
						break;
					}
					case 0xB1:
					{
						responseDescription = "Główna operacja musi być wykonana przed transakcją";
						break;
					}
					case 0xC0:
					{
						responseDescription = "Zła wartość";
						break;
					}
					case 0xC1:
					{
						responseDescription = "Kwota napiwku za mała";
						break;
					}
					case 0xC2:
					{
						responseDescription = "Kwota napiwku za duża";
						break;
					}
					case 0xC3:
					{
						responseDescription = "Zły kod autoryzacji";
						break;
					}
					case 0xC4:
					{
						responseDescription = "Próba ponownego anulowania transakcji";
						break;
					}
					case 0xF0:
					{
						responseDescription = "Transakcja nieobsługiwana";
						break;
					}
					case 0xF1:
					{
						responseDescription = "Kod karty nie może być wpisany ręcznie";
						break;
					}
					case 0xF2:
					{
						responseDescription = "Zbyt mała kwota";
						break;
					}
					case 0xF3:
					{
						responseDescription = "Zbyt duża kwota";
						break;
					}
					case 0xF4:
					{
						responseDescription = "Zbyt mała kwota cashback";
						break;
					}
					case 0xF5:
					{
						responseDescription = "Zbyt duża kwota cashback";
						break;
					}
					case 0xF6:
					{
						responseDescription = "Transakcja anulowana";
						break;
					}
					case 0xF7:
					{
						responseDescription = "Błąd biblioteki EMV";
						break;
					}
					case 0xF8:
					{
						responseDescription = "Błąd komunikacji EMV";
						break;
					}
					case 0xF9:
					{
						responseDescription = "Nieudane potwierdzenie kwoty";
						break;
					}
					case 0xFA:
					{
						responseDescription = "Nieobsługiwana aplikacja na karcie";
						break;
					}
					case 0xFB:
					{
						responseDescription = "Błąd karty ICC";
						break;
					}
					case 0xFC:
					{
						responseDescription = "Karta ICC zablokowana";
						break;
					}
					case 0xFD:
					{
						responseDescription = "Zły podpis";
						break;
					}
					case 0xFE:
					{
						responseDescription = "Złe ID";
						break;
					}
					case 0xFF:
					{
						responseDescription = "Upłynął czas oczekiwania";
						break;
					}
				}
				break;
			}
			// Groups between 0x1000 and 0x1500 are not listed, so any code in them always takes
			// the fallback.
			case 0x1500:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Błąd konfiguracji terminala";
						break;
					}
					case 2:
					{
						responseDescription = "Konflikt wymagań PIN";
						break;
					}
					case 0x10:
					{
						responseDescription = "Nieznany błąd podczas sprawdzania kodu aktywacyjnego";
						break;
					}
					case 0x11:
					{
						responseDescription = "Brak kodu aktywacyjnego";
						break;
					}
					case 0x12:
					{
						responseDescription = "Kod aktywacyjny wygasł";
						break;
					}
					case 0x13:
					{
						responseDescription = "Niewłaściwy kod aktywacyjny";
						break;
					}
					case 0x80:
					{
						responseDescription = "Brak konfiguracji EMV";
						break;
					}
					case 0x81:
					{
						responseDescription = "Typ biblioteki EMV nie jest ustawiony";
						break;
					}
				}
				break;
			}
			case 0x1600:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Nie można odczytać danych z dziennika";
						break;
					}
					case 2:
					{
						responseDescription = "Nie można zapisać danych w dzienniku";
						break;
					}
				}
				break;
			}
			case 0x1900:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Nieokreślony błąd SAM";
						break;
					}
					case 2:
					{
						responseDescription = "Czytnik kart SAM nie wykryty";
						break;
					}
					case 3:
					{
						responseDescription = "Brak karty SAM w czytniku";
						break;
					}
					case 4:
					{
						responseDescription = "Nieobsługiwany SAM";
						break;
					}
					case 5:
					{
						responseDescription = "Brak aplikacji SAM";
						break;
					}
					case 6:
					{
						responseDescription = "PIN reciphering failed";
						break;
					}
					case 7:
					{
						responseDescription = "Nie można pobrać TID z SAM";
						break;
					}
				}
				break;
			}
			case 0x2000:
			{
				switch (secondByte)
				{
					case 1:
					{
						responseDescription = "Błąd systemu";
						break;
					}
					case 2:
					{
						responseDescription = "Konsola zawiodła";
						break;
					}
				}
				break;
			}
		}
		
		
		// If no case set a description, the full code is printed as at least four hex digits. For
		// example, 0x0305 gives "Nieznany kod błędu: 0x0305". A known description gets a period
		// added at the end.
		if (responseDescription.length() == 0)
		{
			return String.format("Nieznany kod błędu: 0x%04X", response);
		}
		else
		{
			return String.format("%s.", responseDescription);
		}
	
	}

	/**
	 * Opis stanu aplikacji terminala dla otrzymanego kodu statusu.
	 */
	public static String getApplicationState(int status)
	{
		String statusMessage = "";
		
		// Unlike getResponseExplanation, the whole value is compared with no byte split. The known
		// statuses are the multiples of 0x10 from 0x0000 to 0x00D0, so 0x0015 is treated as
		// unknown.
		switch (status)
		{
			case 0x0000:
			{
				statusMessage = "stan bezczynności...";
				break;
			}
			case 0x0010:
			{
				statusMessage = "Oczekiwanie na potwierdzenie kwoty...";
				break;
			}
			case 0x0020:
			{
				statusMessage = "Oczekiwanie na odczyt karty...";
				break;
			}
			case 0x0030:
			{
				statusMessage = "Oczekiwanie na PIN...";
				break;
			}
			case 0x0040:
			{
				statusMessage = "Łączenie...";
				break;
			}
			case 0x0050:
			{
				statusMessage = "Wysyłanie danych...";
				break;
			}
			case 0x0060:
			{
				statusMessage = "Odbiór danych...";
				break;
			}
			case 0x0070:
			{
				statusMessage = "Rozłączanie...";
				break;
			}
			case 0x0080:
			{
				statusMessage = "Oczekiwanie na reakcję klienta...";
				break;
			}
			case 0x0090:
			{
				statusMessage = "Przetwarzanie...";
				break;
			}
			case 0x00A0:
			{
				statusMessage = "Oczekiwanie na usnięcie karty...";
				break;
			}
			case 0x00B0:
			{
				statusMessage = "Drukowanie potwierdzenia (oryginał)...";
				break;
			}
			case 0x00C0:
			{
				statusMessage = "Drukowanie potwierdzenia (kopia)...";
				break;
			}
			case 0x00D0:
			{
				statusMessage = "Odpowiedź z hosta autoryzacji...";
				break;
			}
		};

		// An unmatched status gets the same style of hex fallback. Known messages are returned
		// unchanged, with no period added, because they already end in an ellipsis.
		if (statusMessage.length() == 0)
		{
			return String.format("Nieznany kod statusu: 0x%04X", status);
		}
		else
		{
			return statusMessage;
		}

	}

}
