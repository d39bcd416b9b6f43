package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.progress.ProgressListener;

/**
 * Interfejs definiuje dostawca decyzji o wykonywaniu określonego rodzaju
 * importu danych z POS'a
 * 
 * 
 */
public interface IPosDataExchangeDecisionProvider {

	/**
	 * ABORT and STOP both skip the import. ABORT ends that import as aborted, while STOP ends in
	 * normal mode.
	 */
	enum ImportDecisionType {
		ABORT, // nie wykonuj importu danych, zakończ pracę takiego importu
		PROCEED, // wykonaj import danych normalnie
		STOP // nie wykonuj importu danych, zakończ w normalnym trybie
	}

	/**
	 * A decision together with the progress listener to use if the import proceeds.
	 */
	interface ImportDecision {
		ImportDecisionType getType();

		ProgressListener getProgressListener();
	}

	/**
	 * Metoda pytaj o zgode na wykonanie importu danych.
	 * 
	 * @param importType
	 *            - Typ importowanych danych
	 * @return - czy wykonać import w określonym typie lub info, co przekazać jako
	 *         powód
	 */
	ImportDecision getImportDecision(IPosImportData.ImportType importType);
}
