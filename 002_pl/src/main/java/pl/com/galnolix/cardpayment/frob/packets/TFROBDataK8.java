/*
 * Holds the seven fields of a K8 packet at fixed positions 2 to 8 and maps them to and from the
 * base field list. The list constructor reads them by position, and buildPacket appends them in
 * the same order after addHeader. The no-argument constructor creates a new K8 packet with a
 * generated token and all fields empty.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataK8 extends AFROBData {

	private String Timeout = "";
	private String CzytnikNFC = "";
	private String CzytnikCCR = "";
	private String CzytnikMCR = "";
	private String Monit = "";
	private String TagEMVNFC = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataK8() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K8);
	}

	/**
	 * The indices here and the addField order in buildPacket must stay aligned. Position 3 is
	 * CzytnikNFC, 4 is CzytnikCCR and 5 is CzytnikMCR, so swapping two lines on one side only
	 * would exchange those values on the wire.
	 */
	public TFROBDataK8(List<String> _data) {
		super(_data);
		this.Timeout = this.getField(2);
		this.CzytnikNFC = this.getField(3);
		this.CzytnikCCR = this.getField(4);
		this.CzytnikMCR = this.getField(5);
		this.Monit = this.getField(6);
		this.TagEMVNFC = this.getField(7);
		this.DodatkoweAtrybuty = this.getField(8);
	}

	@Override
	protected void buildPacket() {
		// Writes the fields after the header in parse order, from Timeout at position 2 through
		// DodatkoweAtrybuty at position 8.
		this.addHeader();
		this.addField(this.Timeout);
		this.addField(this.CzytnikNFC);
		this.addField(this.CzytnikCCR);
		this.addField(this.CzytnikMCR);
		this.addField(this.Monit);
		this.addField(this.TagEMVNFC);
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getTimeout() {
		return Timeout;
	}

	public void setTimeout(String timeout) {
		Timeout = timeout;
	}

	public String getCzytnikNFC() {
		return CzytnikNFC;
	}

	public void setCzytnikNFC(String czytnikNFC) {
		CzytnikNFC = czytnikNFC;
	}

	public String getCzytnikCCR() {
		return CzytnikCCR;
	}

	public void setCzytnikCCR(String czytnikCCR) {
		CzytnikCCR = czytnikCCR;
	}

	public String getCzytnikMCR() {
		return CzytnikMCR;
	}

	public void setCzytnikMCR(String czytnikMCR) {
		CzytnikMCR = czytnikMCR;
	}

	public String getMonit() {
		return Monit;
	}

	public void setMonit(String monit) {
		Monit = monit;
	}

	public String getTagEMVNFC() {
		return TagEMVNFC;
	}

	public void setTagEMVNFC(String tagEMVNFC) {
		TagEMVNFC = tagEMVNFC;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String dodatkoweAtrybuty) {
		DodatkoweAtrybuty = dodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataK8 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getTimeout()=" + getTimeout() + ", getCzytnikNFC()=" + getCzytnikNFC() + ", getCzytnikCCR()=" + getCzytnikCCR()
				+ ", getCzytnikMCR()=" + getCzytnikMCR() + ", getMonit()=" + getMonit() + ", getTagEMVNFC()=" + getTagEMVNFC() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}
