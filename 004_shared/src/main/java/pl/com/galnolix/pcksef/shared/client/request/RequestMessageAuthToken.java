/*
 * Carries the parameters of an auth token request, filled either by type and id or by user,
 * workstation, shop and a shop-only flag, with every other field left null. Plain getters and
 * setters expose each field without checks. The token string and the certificate are kept beside
 * these fields but marked transient. toString builds a log-friendly summary from the non-null
 * fields only.
 */
package pl.com.galnolix.pcksef.shared.client.request;

import unnamed.KsefCertificate;

public class RequestMessageAuthToken {

	private EKsefAuthTokenType type;
	private String id;
	private String userId;
	private String workstationId;
	private String shopId;
	private Boolean forShopOnly;

	// == Pola nieserializowane ==========================================================================

	private transient String tokenKSeF;

	/**
	 * Like tokenKSeF, this is transient, so serializers that honour that keyword skip it and it is
	 * not carried when the message is serialized.
	 */
	private transient KsefCertificate certificate;

	public RequestMessageAuthToken() {
	}

	public RequestMessageAuthToken(EKsefAuthTokenType type, String id) {
		this.type = type;
		this.id = id;
	}

	/**
	 * Leaves type and id null, so toString prints only the parts given here.
	 */
	public RequestMessageAuthToken(String userId, String workstationId, String shopId, Boolean forShopOnly) {
		this.userId = userId;
		this.workstationId = workstationId;
		this.shopId = shopId;
		this.forShopOnly = forShopOnly;
	}

	public EKsefAuthTokenType getType() {
		return type;
	}

	public void setType(EKsefAuthTokenType type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWorkstationId() {
		return workstationId;
	}

	public void setWorkstationId(String workstationId) {
		this.workstationId = workstationId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public Boolean getForShopOnly() {
		return forShopOnly;
	}

	public void setForShopOnly(Boolean forShopOnly) {
		this.forShopOnly = forShopOnly;
	}

	public String getTokenKSeF() {
		return tokenKSeF;
	}

	public void setTokenKSeF(String tokenKSeF) {
		this.tokenKSeF = tokenKSeF;
	}

	public KsefCertificate getCertificate() {
		return certificate;
	}

	public void setCertificate(KsefCertificate certificate) {
		this.certificate = certificate;
	}

	@Override
	public String toString() {

		StringBuilder result = new StringBuilder();

		// Each part is appended only when its field is non-null, in fixed order; with only id "5"
		// set the result is "[id:5]", and with nothing set it is an empty string.
		if (type != null) {
			result.append("[type:").append(type.getKod()).append("]");
		}
		if (id != null) {
			result.append("[id:").append(id).append("]");
		}
		if(userId != null) {
			result.append("[userId:").append(userId).append("]");
		}
		if(workstationId != null) {
			result.append("[workstationId:").append(workstationId).append("]");
		}
		if(shopId != null) {
			result.append("[shopId:").append(shopId).append("]");
		}
		if(forShopOnly != null) {
			result.append("[forShopOnly:").append(forShopOnly).append("]");
		}

		return result.toString();
	}

}
