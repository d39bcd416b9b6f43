package pl.com.galnolix.retail.virtualinventory;

/**
 * Odbiorca informacji o postępie eksportu danych.
 */
public interface IInventoryProgressListener {
	/**
	 * Notify progres.
	 * @param progres the progres
	 * @param max the max
	 */
	void updateProgress(int progres, int max);
}
