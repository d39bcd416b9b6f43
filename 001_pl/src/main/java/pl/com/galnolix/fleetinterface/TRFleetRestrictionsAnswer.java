/*
 * Models the answer to a restrictions request as a result plus card formats, restrictions and spot
 * prices, exchanged as a "fleetPacket" element with packetType "restrictionsAnswer". The
 * single-argument constructor builds an error answer with empty arrays. The four-argument
 * constructor converts each element to the concrete classes, so toXML can call their serializers.
 * creatFromXML reads "result" first and parses the three lists only when the code is Ok.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.fleetinterface.IFleetServerListener.EResultCode;
import pl.com.galnolix.fleetinterface.IFleetServerListener.IFleetResult;
import pl.com.galnolix.fleetinterface.IFleetServerListener.IRestrictionsAnswer;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetRestrictionsAnswer implements IRestrictionsAnswer {
	
	private final TRFleetResult result;
	private final String[] cardFormats;
	private final TRFleetRestriction[] restrictions;
	private final TRFleetSpotPrice[] spotPrices;
	
	/**
	 * Meant only for failures: an Ok result throws IllegalArgumentException. The arrays are empty
	 * rather than null, so toXML and the getters can be iterated without checks.
	 */
	public TRFleetRestrictionsAnswer(IFleetResult result) {
		if(IFleetServerListener.EResultCode.Ok == result.getResultCode())
			throw new IllegalArgumentException("Błąd programisty: konstruktor może służyć tylko do zgłaszania błędu");
		this.result = TRFleetResult.createInstance(result);
		this.cardFormats = new String[0];
		this.restrictions = new TRFleetRestriction[0];
		this.spotPrices = new TRFleetSpotPrice[0];
	}
	
	public TRFleetRestrictionsAnswer(IFleetResult result, String[] cardFormats, IFleetRestriction[] restrictions, IFleetSpotPrice[] spotPrices) {
		this.result = TRFleetResult.createInstance(result);
		// The card format array is kept by reference, while restrictions and spot prices are
		// converted into new arrays of concrete objects.
		this.cardFormats = cardFormats;
		this.restrictions = new TRFleetRestriction[restrictions.length];
		for(int i=0; i<this.restrictions.length; i++)
			this.restrictions[i] = TRFleetRestriction.createInstance(restrictions[i]);
		this.spotPrices = new TRFleetSpotPrice[spotPrices.length];
		for(int i=0; i<this.spotPrices.length; i++)
			this.spotPrices[i] = TRFleetSpotPrice.createInstance(spotPrices[i]);
	}
	
	/**
	 * Returns the same object when it is already concrete; otherwise the four-argument constructor
	 * converts the source's result and arrays.
	 */
	static TRFleetRestrictionsAnswer createInstance(IRestrictionsAnswer source) {
		if(source instanceof TRFleetRestrictionsAnswer)
			return (TRFleetRestrictionsAnswer)source;
		return new TRFleetRestrictionsAnswer(source.getResult(), source.getCardFormats(), source.getRestrictions(), source.getSpotPrices()); 
	}

	static TRFleetRestrictionsAnswer creatFromXML(IXMLElement xmlElement) throws NoSuchFieldException {
		TRFleetResult result = TRFleetResult.createFromXML(xmlElement.getSubelement("result"));
		// A non-Ok result skips the lists entirely, so an error packet need not contain
		// "cardFormats", "restrictions" or "spotPrices".
		if(EResultCode.Ok != result.getResultCode())
			return new TRFleetRestrictionsAnswer(result, new String[0], new IFleetRestriction[0], new IFleetSpotPrice[0]);

		IXMLElement[] xmlCardFormats = xmlElement.getSubelement("cardFormats").getSubelements();
		String[] cardFormats = new String[xmlCardFormats.length];
		// Array slots follow child positions, and a child not named "format" leaves its slot null
		// instead of shortening the array. For example, children named format, x, format give an
		// array of length 3 with index 1 null.
		for(int i=0; i<cardFormats.length; i++)
			if(xmlCardFormats[i].getName().equals("format"))
				cardFormats[i] = xmlCardFormats[i].getValue();
		
		IXMLElement[] xmlRestrictions = xmlElement.getSubelement("restrictions").getSubelements();
		IFleetRestriction[] restrictions = new IFleetRestriction[xmlRestrictions.length];
		// The same positional rule applies here: only "restriction" children are parsed, and a
		// failure inside TRFleetRestriction.createFromXML propagates as NoSuchFieldException.
		for(int i=0; i<xmlRestrictions.length; i++)
			if(xmlRestrictions[i].getName().equals("restriction"))
			  restrictions[i] = TRFleetRestriction.createFromXML(xmlRestrictions[i]);
		  
		IXMLElement[] xmlSpotPrices = xmlElement.getSubelement("spotPrices").getSubelements();
		IFleetSpotPrice[] spotPrices = new IFleetSpotPrice[xmlSpotPrices.length];
		// Spot prices follow the same pattern, keyed on the "spotPrice" element name.
		for(int i=0; i<xmlSpotPrices.length; i++)
			if(xmlSpotPrices[i].getName().equals("spotPrice"))
				spotPrices[i] = TRFleetSpotPrice.createFromXML(xmlSpotPrices[i]);
		
		return new TRFleetRestrictionsAnswer(result, cardFormats, restrictions, spotPrices);
	}
	
	/**
	 * Writes packetType, result and then the three lists in a fixed order. Each container is added
	 * even when its list is empty, which matches the elements creatFromXML reads for an Ok answer.
	 */
	TXMLElement toXML() {
		TXMLElement fleetPacket = new TXMLElement("fleetPacket", "");
		fleetPacket.addSubElement("packetType", "restrictionsAnswer");
		fleetPacket.addSubElement(this.result.toXML());
		TXMLElement xmlCardFormats = fleetPacket.addSubElement("cardFormats", "");
		for(String cardFormat : this.cardFormats)
			xmlCardFormats.addSubElement("format", cardFormat);
		TXMLElement xmlRestrictions = fleetPacket.addSubElement("restrictions", "");
		for(TRFleetRestriction restriction : this.restrictions)
			xmlRestrictions.addSubElement(restriction.toXML());
		TXMLElement xmlSpotPrices = fleetPacket.addSubElement("spotPrices", "");
		for(TRFleetSpotPrice spotPrice : this.spotPrices)
			xmlSpotPrices.addSubElement(spotPrice.toXML());
		return fleetPacket;
	}

	@Override
	public String[] getCardFormats() {
		return cardFormats;
	}

	@Override
	public IFleetRestriction[] getRestrictions() {
		return restrictions;
	}

	@Override
	public IFleetSpotPrice[] getSpotPrices() {
		return spotPrices;
	}

	@Override
	public IFleetResult getResult() {
		return result;
	}

}
