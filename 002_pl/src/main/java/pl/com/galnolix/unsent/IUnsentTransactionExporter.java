package pl.com.galnolix.unsent;

/**
 * Interfejs wysyłki pakietów bufora offline
 */
public interface IUnsentTransactionExporter {
	/**
	 * Interfejs wysyłki dokumentu, klasa implementująca powinna próbować wysłać pakiet i w razie niepowodzenia powinna wyrzucić wyjątek
	 * @param unsentTransaction pakiet danych do wysłania
	 * @param poRetransmisji informuje metodę, że to kolejna próba wysłania
	 * @throws EUnsentException
	 */
	public void sendTransaction(IUnsentTransaction unsentTransaction, boolean poRetransmisji) throws EUnsentException;
}
