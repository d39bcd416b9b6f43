/*
 * Represents a loyalty customer in two directions. The public constructor takes an email and phone
 * for outgoing requests, which toXml serialises as a customer element. createFromXmlCardInfo
 * builds a customer from a card-info reply, with email, default discount, account list and two
 * flags showing whether the email or the phone identified the customer. Each path fills different
 * fields: a parsed customer has no phone number, and a request customer has no discount or
 * accounts and both flags false.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLCustomer {
	private String email = null;
	private String phoneNumber = null;
	private boolean isFindByEmail;
	private boolean isFindByPhone;
	private INumber discount = null;
	/**
	 * Starts empty so a customer built for a request has a non-null account list; the parsing
	 * constructor replaces it.
	 */
	private ArrayList<TRPCLCustomerAccount> customerAccountList = new ArrayList<TRPCLCustomerAccount>();
	
	
	public TRPCLCustomer(String aEmail, String aPhoneNumber){
		email = aEmail;
		phoneNumber = aPhoneNumber;
	}

	private TRPCLCustomer(String aEmail, INumber aDiscount,
			ArrayList<TRPCLCustomerAccount> aCustomerAccountList, boolean aIsFindByEmail, boolean aIsFindByPhone) {
		email = aEmail;
		discount = aDiscount;
		customerAccountList = aCustomerAccountList;
		isFindByEmail = aIsFindByEmail;
		isFindByPhone = aIsFindByPhone;
	}

	public TXMLElement toXml() {
		TXMLElement xml = new TXMLElement("customer", "");
		xml.addSubElement("email", email);
		xml.addSubElement("phone", phoneNumber);

		return xml;
	}
	
	public static TRPCLCustomer createFromXmlCardInfo(IXMLElement xml)
			throws NoSuchFieldException {
		boolean lIsFindByEmail = false;
		boolean lIsFindByPhone = false;
		String idUsedEmail = xml.getAttributes().getValue("idUsedEmail");
		// Only the exact attribute value "1" sets the flag. A missing attribute, "0" or "true" all
		// leave it false.
		if (idUsedEmail != null && idUsedEmail.equals("1")){
			lIsFindByEmail = true;
		}
		String idUsedPhone = xml.getAttributes().getValue("idUsedPhone");
		if (idUsedPhone != null && idUsedPhone.equals("1")){
			lIsFindByPhone = true;
		}
		String email = TPCLoyaltyXMLParser.getStringValue(xml, "email");
		INumber discount = TPCLoyaltyXMLParser.getINumberValue(xml, "dflDiscount");
		ArrayList <TRPCLCustomerAccount> customerAccountList = new ArrayList<TRPCLCustomerAccount>();
		if (xml.hasSubelement("accountItems")){			
			IXMLElement lXmlAccountItems = xml.getSubelement("accountItems");
			IXMLElement[] lElements = lXmlAccountItems.getSubelements();
			for (IXMLElement lXMLAccount : lElements) {
				TRPCLCustomerAccount lCustomerAccount = null;
				lCustomerAccount = TRPCLCustomerAccount.createFromXmlCardInfo(lXMLAccount);
				customerAccountList.add(lCustomerAccount);
			}
		}
		return new TRPCLCustomer(email, discount, customerAccountList, lIsFindByEmail, lIsFindByPhone);
	}

	public ArrayList<TRPCLCustomerAccount> getCustomerAccountList() {
		return customerAccountList;
	}
	
	public boolean isFindByEmail(){
		return isFindByEmail;
	}
	
	public boolean isFindByPhone(){
		return isFindByPhone;
	}
}
