package eu.galnolix.pcmdb.upgrade;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Zestaw aktualizacji bazy aplikacji: skrypty SQL z katalogu skryptów. */
public abstract class TAbstractUpgrade {

	private final String rootFolder;

	protected TAbstractUpgrade(String rootFolder) {
		this.rootFolder = rootFolder;
	}

	/** Aktualizacje w kolejności rosnących numerów. */
	public abstract TUpgradeDescription[] getDefinedUpgrades();

	/** Katalog skryptów (z separatorem na końcu). */
	protected String getRealPathToScripts() {
		return rootFolder.endsWith(File.separator) || rootFolder.endsWith("/") ? rootFolder : rootFolder + File.separator;
	}

	/**
	 * Treść plików skryptów, kolejno, rozdzielona pustym wierszem; null, gdy brak któregoś pliku
	 * (aktualizacji bez skryptu nie można wykonać).
	 */
	protected String getScriptFromFiles(String[] paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths) {
			File f = new File(path);
			if (!f.isFile()) {
				return null;
			}
			try {
				sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).append("\n");
			} catch (IOException e) {
				throw new IllegalStateException("Błąd odczytu skryptu aktualizacji " + path, e);
			}
		}
		return sb.toString();
	}
}
