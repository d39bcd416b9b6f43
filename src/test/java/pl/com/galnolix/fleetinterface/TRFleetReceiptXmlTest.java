package pl.com.galnolix.fleetinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRFleetReceiptXmlTest {

  private static INumber n(String s) throws Exception {
    return TNumbersFactory.createNumber(s);
  }

  @Test
  void itemLineDiscountSurvivesXmlRoundTrip() throws Exception {
    TRFleetReceiptItem item = new TRFleetReceiptItem("1", "CKU1", "590", "A", "Olej napedowy", "ON", n("23"),
        IFleetReceiptItem.EPriceModifier.Closed, IFleetReceiptItem.EProductType.Fuel, "G1", "1", "Paliwa", "l", 2,
        n("4"), n("5"), n("5"), n("5"), n("5"), n("1.50"), n("5"), n("10"), n("48.50"), n("39.43"), n("9.07"),
        "S1", TDateTimeFactory.createDateTime(), n("4"), n("1"));

    TRFleetReceiptItem read = TRFleetReceiptItem.createFromXML(item.toXML());

    assertEquals("1.50", read.getLineValueDiscountBrt().toStringFormatted("0.00"));
  }

  @Test
  void receiptCustomerIdAndCkuSurviveXmlRoundTrip() throws Exception {
    TRFleetReceiptInfo info = new TRFleetReceiptInfo("R1", TDateTimeFactory.createDateTime(),
        IFleetReceiptInfo.ServiceType.Service, "CARD", "", "", "", "C1", "K1", "WX123", "Jan", 1000,
        n("10"), n("2.30"), n("12.30"), n("0"), new TRFleetReceiptItem[0], "AUTH",
        IFleetReceiptInfo.EAuthorisationType.online, "D1", "PLN", n("1"));

    TRFleetReceiptInfo read = TRFleetReceiptInfo.createFromXML(info.toXML());

    assertEquals("C1", read.getCustomerID());
    assertEquals("K1", read.getCustomerCKU());
  }
}
