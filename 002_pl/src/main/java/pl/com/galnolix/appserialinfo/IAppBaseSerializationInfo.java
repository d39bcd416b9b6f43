/*
 * Declares the read-only licensing queries, the three serialization modes, the Ograniczenia levels
 * and the per-option view that AAppSerialInfoEncFile fills from an encrypted parameter file.
 */
package pl.com.galnolix.appserialinfo;

import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IAppBaseSerializationInfo {

	public interface IAppSerializationParam {
		public boolean isOptionAvailable();

		public boolean isTemporary();

		public IDateTime getDeadline();

		public boolean isOptionAvailableNow();
	}

	public enum SerializationMode {
		DEMO_SERIALIZED, DEMO_NOT_SERIALIZED, NORMAL_SERIALIZED
	}

	public enum Ograniczenia {
		Brak, Lite
	}

	public Ograniczenia getOgraniczenia();
	public String getSerialNo();
	public String getNIP();
	public SerializationMode getSerializationMode();
	public IDateTime getSerializationDate();
	public IDateTime getDemoDeadline();
	public IDateTime getUpgradeDeadline();

}
