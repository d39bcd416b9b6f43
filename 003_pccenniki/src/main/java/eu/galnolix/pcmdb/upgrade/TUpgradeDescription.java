package eu.galnolix.pcmdb.upgrade;

/**
 * Aktualizacja bazy o numerze: skrypt domyślny (baza centrali) i jego odmiany dla bazy PC Market 7,
 * dla MySQL/MariaDB i dodatkowa (null - bez odmiany).
 */
public class TUpgradeDescription {

	private final short number;
	private final String script;
	private final String scriptPCM7;
	private final String scriptMySQL;
	private final String scriptOther;

	public TUpgradeDescription(short number, String script, String scriptPCM7, String scriptMySQL, String scriptOther) {
		this.number = number;
		this.script = script;
		this.scriptPCM7 = scriptPCM7;
		this.scriptMySQL = scriptMySQL;
		this.scriptOther = scriptOther;
	}

	public short getNumber() {
		return number;
	}

	public String getScript() {
		return script;
	}

	public String getScriptPCM7() {
		return scriptPCM7;
	}

	public String getScriptMySQL() {
		return scriptMySQL;
	}

	public String getScriptOther() {
		return scriptOther;
	}
}
