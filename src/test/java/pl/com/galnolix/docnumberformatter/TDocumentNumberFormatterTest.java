package pl.com.galnolix.docnumberformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class TDocumentNumberFormatterTest {

  @Test
  void countersAreZeroPaddedToTheirWidthAndCommentIsInserted() {
    TNumberFormatData data = (TNumberFormatData) TDocumentNumberFormatter.createDocumentFormatData();
    data.setDocumentCounter(12);
    data.setShopNumber(3);
    data.setComment("X");
    assertEquals("FV/0012/03/X", TDocumentNumberFormatter.createDocumentNumber("FV/\\4N/\\2S/\\B", data));
  }

  @Test
  void monthlyCounterFallsBackToDocumentCounter() {
    TNumberFormatData data = (TNumberFormatData) TDocumentNumberFormatter.createDocumentFormatData();
    data.setDocumentCounter(7);
    assertEquals("M-007", TDocumentNumberFormatter.createDocumentNumber("M-\\3C", data));
  }

  @Test
  void onlyLowerCaseKMarksThePosNumber() {
    assertTrue(TDocumentNumberFormatter.containsPosNumber("A\\k"));
    assertFalse(TDocumentNumberFormatter.containsPosNumber("A\\K"));
  }

  @Test
  void zeroPaddedPosAndShopTokensAreFound() {
    assertTrue(TDocumentNumberFormatter.containsPosNumber("FV/\\N/\\3k"));
    assertTrue(TDocumentNumberFormatter.containsShopNumber("FV/\\N/\\2S"));
  }
}
