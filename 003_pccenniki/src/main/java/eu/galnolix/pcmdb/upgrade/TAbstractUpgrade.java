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

	/** Treść plików skryptów, kolejno, rozdzielona pustym wierszem. */
	protected String getScriptFromFiles(String[] paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths) {
			try {
				sb.append(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).append("\n");
			} catch (IOException e) {
				throw new IllegalStateException("Brak skryptu aktualizacji " + path, e);
			}
		}
		return sb.toString();
	}
}
