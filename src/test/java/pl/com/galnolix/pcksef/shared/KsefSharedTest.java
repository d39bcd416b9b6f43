package pl.com.galnolix.pcksef.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcksef.shared.appinfo.AppInfo;
import pl.com.galnolix.pcksef.shared.client.request.EKsefAuthTokenType;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageAuthToken;

class KsefSharedTest {

  @Test
  void authTokenRequestShowsOnlySetFieldsAndNeverTheSecrets() {
    RequestMessageAuthToken byId = new RequestMessageAuthToken(EKsefAuthTokenType.CERTYFIKAT, "42");
    byId.setTokenKSeF("secret-token");
    byId.setCertificate(new unnamed.KsefCertificate());
    assertEquals("[type:C][id:42]", byId.toString());

    assertEquals("[userId:u1][shopId:s1][forShopOnly:false]",
        new RequestMessageAuthToken("u1", null, "s1", Boolean.FALSE).toString());
    assertEquals("", new RequestMessageAuthToken().toString());
  }

  @Test
  void buildInfoGivesVersionAndBuildDate() {
    assertEquals("7.9.132.0", AppInfo.getBuildInfo().toString());
    assertEquals("2026-11-01", AppInfo.loadBuildInfo().toString());
  }
}
