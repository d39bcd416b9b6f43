/*
 * Parses one fixed code string with TAirlineTicketFactory. It prints getKodLotniskaPoczatkowego,
 * getKodLotniskaDocelowego and getNazwaPasazera, then, for each element of getLotySkladowe, its
 * index in brackets from [0] followed by that leg's two codes and getNumerLotu.
 */
package test;

import pl.com.galnolix.retail.airlineticket.TAirlineTicketFactory;
import pl.com.galnolix.retail.airlineticket.TAirlineTicketFactory.IAirlineTicketDescription;
import pl.com.galnolix.retail.airlineticket.TAirlineTicketFactory.IAirlineTicketDescription.IFlightLeg;

public class TAirlineTicketTest {

  public static void main(String[] args) {
    IAirlineTicketDescription airlineTicketDescription = TAirlineTicketFactory.parseAirlineTicketCode("M1TESTOWY/JAN         EYYFVK  BUDCDGMA 0550 276L007C0012 13B>10B0  8276BMA 2A                  AA  DVB9070             ");
    System.out.println(airlineTicketDescription.getKodLotniskaPoczatkowego());
    System.out.println(airlineTicketDescription.getKodLotniskaDocelowego());
    System.out.println(airlineTicketDescription.getNazwaPasazera());
    int i=0;
    for(IFlightLeg leg : airlineTicketDescription.getLotySkladowe()){
      System.out.println("["+(i++)+"]");
      System.out.println(leg.getKodLotniskaPoczatkowego());
      System.out.println(leg.getKodLotniskaDocelowego());
      System.out.println(leg.getNumerLotu());
    }
  }
}
