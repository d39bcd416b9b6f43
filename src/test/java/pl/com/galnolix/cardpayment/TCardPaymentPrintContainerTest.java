package pl.com.galnolix.cardpayment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.shopinfo.TShopInfoFactory;

/** A receipt kept in the container is replayed on the real printer with its shop data. */
class TCardPaymentPrintContainerTest {

    @Test
    void storedReceiptIsReplayedWithItsShop(@TempDir Path dir) throws Exception {
	List<IEFTPrintableData> printed = new ArrayList<>();
	ICardPaymentPrinter real = (ICardPaymentPrinter) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class<?>[] { ICardPaymentPrinter.class }, (p, m, a) -> {
		    if (m.getName().equals("printRTAP")) {
			printed.add((IEFTPrintableData) a[0]);
		    }
		    return null;
		});
	ICardPaymentPrintContainer container = TCardPaymentFactory.createPrintContainerXml(real, dir.toString());

	TEFTPrintableData data = new TEFTPrintableData();
	IShopInfo shop = TShopInfoFactory.createShopInfo();
	shop.setName("Sklep 1");
	shop.setCity("Kraków");
	shop.setZIPCode("30-001");
	shop.setStreet("Długa 5");
	data.setPOSShopInfo(shop);
	container.printRTAP(data, false);

	assertEquals(1, container.printAllCollectedReceipts(false, null));
	IShopInfo back = printed.get(0).getPOSShopInfo();
	assertEquals("Sklep 1", back.getName());
	assertEquals("Długa 5", back.getUlicaDomLokal());
	assertEquals("30-001 Kraków", back.getMiastoPoczta());
    }
}
