/*
 * Builds, sends and checks framed packets exchanged with a scale over a USB HID device. makePacket
 * puts a length byte, a zero address, the send order and the function number in front of the
 * payload, appends a checksum, escapes reserved bytes, then wraps the result in a zero byte, the
 * scale number and start and end markers, padding it to 255 bytes. sendAndReceive writes that
 * packet, reads a 255-byte reply and hands it to ReceivePacket, whose constructor undoes the
 * framing and checks every field, setting ACK only when all checks pass. makePlu turns a product
 * into one or more payloads via createPluRecord. The static logger must be assigned before
 * sendAndReceive runs, because it is dereferenced there.
 */
package pl.com.galnolix.labelscale;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.usb.EUsbException;
import pl.com.galnolix.usb.IUsbHid;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * klasa pomocnicza, umozliwiajaca ułątwienie obsługi wag poprzez wykorzystanie
 * protokołu wag Medesa (MedBus)
 *
 */
class TMedBus
{
	/**
	 * Wraps an int array so it can be held in the ArrayList that makePlu returns.
	 */
	static class IntTab
	{
		int[] tab;

		IntTab(int[] tab)
		{
			super();
			this.tab = tab;
		}
	}

  /**
   * Level attached to every send and receive dump written to the journal.
   */
  private static Level logLevel = Level.ALL;
  /**
   * Separates the position, hex and text rows of the dumps; falls back to CRLF when the property
   * is absent.
   */
  private static String lineSeparator = System.getProperty("line.separator", "\r\n");
  static IEventJournal logger = null;

  /**
   * Widens with sign extension, so bytes from 0x80 upward become negative, e.g. 0xFF becomes -1.
   */
  private static int[] asIntTab(byte... b)
  {
    int[] r = new int[b.length];
    for (int i = 0; i< r.length; i++) r[i] = b[i];
    return r;
  }

  /**
   * Replaces each of 0x7C..0x7F with 0x7E followed by its offset, e.g. 0x7D becomes 0x7E,0x01, so
   * the start and end markers never appear inside the body. The double-size buffer covers the case
   * where every value is escaped, and the result is trimmed to the length actually used.
   */
  private static int[] convertSpecificChars(int[] tab)
  {
    int[] tabTmp = new int[tab.length*2];
    int idx = 0;
    for (int x : tab)
    {
      switch (x)
      {
        case 0x7C:
        case 0x7D:
        case 0x7E:
        case 0x7F:
        {
          tabTmp[idx++] = 0x7E;
          tabTmp[idx++] = x-0x7C;
          break;
        }
        default: tabTmp[idx++] = x;
      }
    }
    return Arrays.copyOf(tabTmp, idx);
  }

  /**
   * Dumps the bytes in groups of up to 255, each group as three rows: index, hex value and
   * character.
   */
  private static String createLogLine(byte[] b, String prefix)
  {
    StringBuilder sb = new StringBuilder();
    if (prefix!=null) sb.append(prefix+lineSeparator);
    for (int i = 0; i< b.length;)
    {
      String pos = "";
      String hex = "";
      String txt = "";
      for (int j = 0; j<255 && i< b.length ; j++, i++)
      {
        pos+= String.format("%-3d |", i);
        hex+= String.format("0x%02X|", b[i]);
        // Bytes below 0x20, and bytes from 0x80 upward (negative in Java), print as a space.
        txt+= String.format("'%1c' |", b[i]>=0x20 ? (char)b[i]:' ');
      }
      sb.append(pos+lineSeparator+hex+lineSeparator+txt+lineSeparator);
    }
    return sb.toString();
  }

  /**
   * Same layout as the byte version without the text row; the cast to byte shows only the low 8
   * bits of each value.
   */
  private static String createLogLine(int[] b, String prefix)
  {
    StringBuilder sb = new StringBuilder();
    if (prefix!=null) sb.append(prefix+lineSeparator);
    for (int i = 0; i< b.length;)
    {
      String pos = "";
      String hex = "";
      for (int j = 0; j<255 && i< b.length ; j++, i++)
      {
        pos+= String.format("%-3d |", i);
        hex+= String.format("0x%02X|", (byte)b[i]);
      }
      sb.append(pos+lineSeparator+hex+lineSeparator);
    }
    return sb.toString();
  }

  /**
   * Record layout: product number as two little-endian bytes, part index, 24-character name,
   * 3-byte BCD price, zero group byte, 3 BCD bytes, trailing zero. For example, userNo 300 gives
   * 44, 1.
   */
  private static IntTab createPluRecord(int userNo, int part, String name, INumber price, int[] bcd)
  {
    // The price is scaled by 100 and rounded before BCD encoding, so 12.345 becomes 1235.
    int[][] tabs = {
            {userNo%256,userNo/256}, //pierwsze dwa bajty identyfikacja produktu
            {part}, //numer kolejny opisu
            getStringAsTab(name, 24, true), //nazwa
            getBCD(price.moveDecimalPoint(2).round(0).asInt(), 3), //cena
            {0}, //grupa
            bcd!=null ? bcd : new int[]{0,0,0}, //bcd
            {0}};
    return new IntTab(splitTables(tabs));
  }

  /**
   * Keeps only the first len bytes when TTools returns a longer BCD array.
   */
  private static int[] getBCD(int x, int len)
  {
    byte[] b = TTools.int2BcdBytes(x, len);
    if (b.length>len)
    {
      byte[] tmpB = new byte[len];
      for (int i = 0; i< len; i++) tmpB[i]=b[i];
      b = tmpB;
    }
    return asIntTab(b);
  }

  /**
   * Returns the value that makes the byte sum of tab plus the result equal 0 modulo 256. For
   * example, a sum of 0x1234 has low byte 0x34, giving 256-52=0xCC, and 0x34+0xCC=0x100. A zero
   * low byte yields 0 rather than 256.
   */
  private static int getCheckSum(int[] tab)
  {
    int sum = 0;
    for(int b : tab) sum+=b;
    int wynik = sum & 0xFF;
    if (wynik !=0) wynik = 256-wynik;
    return wynik;
  }

  /**
   * Converts Polish characters from UTF-8 to the scale's set or to ASCII, cuts the text to
   * maxLength and space-pads it, so the field always has exactly maxLength characters.
   */
  private static int[] getStringAsTab(String s, int maxLength, boolean isPl)
  {
    TTools.PlCharSet fromSet = TTools.PlCharSet.UTF8;
    TTools.PlCharSet toSet = isPl ? TTools.PlCharSet.MEDESA_BLS : TTools.PlCharSet.ASCII;
    s = TTools.strMax(TTools.convertPl(s, fromSet, toSet), maxLength);
    if (s.length()<maxLength) s = String.format("%-"+maxLength+"s", s);
    return asIntTab(TTools.strLSBBytes(s));
  }

  /**
   * generuj pakiet przeznaczony do wyslania do waghi
   *
   * @param function - rodzaj pakietu
   *
   * @param data - wlasciwa zawartość
   *
   * @param scaleNumber - nr. waghi
   *
   * @param tableLength - dlugosc wlasciwego bloku (wysylana jako tableLength+1)
   *
   * @return obieket klasy <code>Packet</code>
   */
  static Packet makePacket(MedBusFunction function, int[] data, int scaleNumber, int tableLength)
  {
    int[] tab;
    // Inner block covered by the checksum: the length byte, then the zero address, the send order
    // and the function number, then the data.
    int[][] tables = new int[][]
    {
      { tableLength+1 }, //dlugosc wlasciwego bloku
      {
        0x00, // pierwszy bajt wyzerowany (wygodniej)
        function.getSendOrder(), //nr. funkcji wysylanej
        function.asInt()}, //nr. funkcji zadanej
      data //wlasciwa zawartosc
    };
    tab = splitTables(tables);
    tables = new int[][]
    {
      tab,
      { getCheckSum(tab) }};
    // Escaping comes after the checksum, so the checksum is over unescaped values and
    // ReceivePacket must unescape before verifying it.
    tab = convertSpecificChars(splitTables(tables)); //konwersja
    // Outer frame fields are not escaped; the 0x7C 0x7C start and the 0x7D end are the only raw
    // reserved bytes.
    tables = new int[][]
    {
      { 0x00}, //pierwszy bajt wyzerowany
      { scaleNumber}, //numer waga
      PACKET_START,
      tab,
      { PACKET_END} //zakonczenie
    };
    tab = splitTables(tables);
    // Shorter packets are zero-padded to 255 bytes; longer ones keep their length and are rejected
    // in sendAndReceive.
    if (tab.length<MEDUSB_RECORD_SIZE)
    {
      tab = Arrays.copyOf(tab, MEDUSB_RECORD_SIZE);
    }
    byte[] buf = new byte[tab.length]; //wysylamy zawsze cale pakiety
    // The narrowing cast keeps the low 8 bits, so a scaleNumber of 300 would go out as 44.
    for (int i = 0; i< tab.length; i++) buf[i] = (byte)tab[i];
    return new Packet(buf, function);
  }

  /**
   * Part 0 carries the name, price and barcode. If description 0 is non-empty, each wrapped line
   * of up to 24 characters adds a record numbered 1 to 8 at most. Only the first description line
   * carries the price and the validity days in its BCD slot; later lines send zeros.
   */
  static ArrayList<IntTab> makePlu(TExpBuf.TPluRec plu)
  {
    int part = 0;
    ArrayList<IntTab> tmpList = new ArrayList<>();
    tmpList.add(createPluRecord(plu.sendPlu, part++, plu.product.getName(), plu.product.getPrice(), getBCD(TTools.parseInt(plu.sendBarcode, 111), 3)));
    if (plu.product.getDescription(0).length()>0)
    {
      String[] p = TTools.wrapWordsToStrings(plu.product.getDescription(0), 24);
      // Stops at the first null line from the wrapper, or once parts 0..8 exist.
      for (int i = 0; i< p.length && p[i]!=null && part<9; i++)
      {
        int[] tmpTab = new int[]{0,0,0};
        INumber _price = TNumbersFactory.createNumber(0);
        if (i==0) //tylko pierwszy string zwiera cene
        {
          tmpTab = getBCD(plu.product.getValidityDays(), 3);
          _price = plu.product.getPrice();
        }
        tmpList.add(createPluRecord(plu.sendPlu, part++, p[i], _price, tmpTab));
      }
    }
    return tmpList;
  }

  // odwraca konwersje znakow specjalnych (0x7E + przesuniecie)
  private static int[] revertSpecificChars(byte[] packet)
  {
    int[] tmpTab = new int[packet.length];
    int i = 0;
    int j = 0;
    // Each 0x7E takes the next byte as an offset from 0x7C, so 0x7E,0x01 returns to 0x7D. An 0x7E
    // as the very last byte makes packet[i++] throw, which the ReceivePacket constructor stores as
    // the packet error.
    while (i< packet.length)
    {
      tmpTab[j] = TTools.cast(packet[i++]);
      if (tmpTab[j++]==0x7E) tmpTab[j-1] = TTools.cast(packet[i++])+0x7C; //LSB
    }
    return Arrays.copyOf(tmpTab, j);
  }

  /**
   * wyslij pakiet do waghi, odczytaj odpowiedz
   * <p/>
   * @param usbDevice - Usb Device
   * @param packet - pakiet do wyslania
   * @return obiekt klasy <code>ReceivePacket</code>
   */
  static ReceivePacket sendAndReceive(IUsbHid usbDevice, Packet packet)
  {
    // Starts from the no-argument Packet, whose error says it was not initialised, so a path that
    // never reads a reply still reports an error.
    Packet receivedPacket = new Packet();
    try
    {
      if (packet.buffer.length<=MEDUSB_RECORD_SIZE)
      {
        //probuj wyslac i otrzymac 3 razy w razie bledu transmisji
        boolean firstIt = true;
        ReceivePacket pckt = null;
        // Up to three attempts, with a 50 ms pause before the second and third.
        for (int i = 3; i>0; i--)
        {
          try
          {
            if (firstIt) //pierwsze wysylanie bez opoznienia
            {
              firstIt = false;
            }
            else
            {
              TTools.sleep(50);
            }
            // After a reply flagged as timed out, adds 4 to byte 1 of the outgoing frame when it
            // is below 4, e.g. 2 becomes 6. This changes the caller's own buffer.
            if (pckt!=null && pckt.timeouted && packet.buffer[1]<4) packet.buffer[1] += 4;
            usbDevice.write(packet.getBuffer(), true); //wysyłanie pakietu do waagi
            logger.logEvent(logLevel, createLogLine(packet.getBuffer(), "S:"));
            receivedPacket = new Packet(usbDevice.read(MEDUSB_RECORD_SIZE), packet.getFunction());
            pckt = new ReceivePacket(receivedPacket);
            // Returns on the first reply that passes every check; a rejected reply stays in pckt
            // and the loop tries again.
            if (pckt.isACK())
            {
              logger.logEvent(logLevel, createLogLine(receivedPacket.buffer, "R:"));
              return pckt; //tutaj wychodzimy
            }
          }
          catch (EUsbException ex)
          {
            // If every attempt throws here, pckt stays null and the method ends by wrapping
            // receivedPacket with this USB error.
            receivedPacket.e = new Exception(Messages.getInstance().getString("TMedBus.Blad_portu_USB"), ex);
          }
        }
        // After three rejected replies, the last one is returned with its validation error.
        if (pckt!=null) // zwroc ostatnia odebrana odpowiedz
        {
          logger.logEvent(logLevel, createLogLine(pckt.buffer, "R:"));
          return pckt;
        }
      }
      else
      {
        receivedPacket.e = new Exception(Messages.getInstance().getString("TMedBus.Wyjsciowy_pakiet_jest_wiekszy_od") + (MEDUSB_RECORD_SIZE) + Messages.getInstance().getString("TMedBus.Znakow_i_nie_moze_zostac_wyslany_rozmiar") + packet.getBuffer().length);
      }
    }
    catch (Throwable ex) //blad niespodziewanego pochodzenia
    {
      receivedPacket.e = new Exception(Messages.getInstance().getString("TMedBus.Blad_nieznanego_pochodzenia"), ex);
    }
    return new ReceivePacket(receivedPacket);
  }

  /**
   * Concatenates the arrays in argument order into one new array.
   */
  private static int[] splitTables(int[]... tabs)
  {
    int sumLength = 0;
    for (int[] tab : tabs) sumLength+= tab.length;
    int[] destTab = new int[sumLength];
    int idx = 0;
    for (int[] tab: tabs)
    {
      for (int x: tab) destTab[idx++] = x;
    }
    return destTab;
  }

  /* ***************************************************************************
   C L A S S E S  D E F I N I T I O N S
   * ****************************************************************************/
  /**
   * klasa określająca rodzaj wysyłanego/odbieranego pakietu
   */
  enum MedBusFunction
  {
    /**
     * Read constants send 0x4B and expect 0xCB back; write constants send 0x4C and expect 0xCC,
     * i.e. the send order plus 0x80. A read and its matching write share a function number.
     */
    BarcodeRead(28, 0x4B, 0xCB),
    BarcodeWrite(28, 0x4C, 0xCC),
    BigBitmapWrite(39, 0x4C, 0xCC),
    Else(-1, 0x00, 0x00),
    KeyShortcutRead(4, 0x4B, 0xCB),
    KeyShortcutWrite(4, 0x4C, 0xCC),
    PrintHeaderRead(0, 0x4B, 0xCB),
    PrintHeaderWrite(0, 0x4C, 0xCC),
    ProductGroupRead(2, 0x4B, 0xCB),
    ProductGroupWrite(2, 0x4C, 0xCC),
    ProductRead(1, 0x4B, 0xCB),
    ProductWrite(1, 0x4C, 0xCC),
    ReceiptsDelete(30, 0x4C, 0xCC),
    ReceiptsOperationRead(31, 0x4B, 0xCB),
    ReceiptsTotalizerRead(30, 0x4B, 0xCB),
    SmallBitmapWrite(38, 0x4C, 0xCC);
    private int fnumber;
    private int sendOrder;
    private int receiveOrder;

    private MedBusFunction(int fnumber, int sendOrder, int receiveOrder)
    {
      this.fnumber = fnumber;
      this.sendOrder = sendOrder;
      this.receiveOrder = receiveOrder;
    }

    int asInt()
    {
      return fnumber;
    }

    /**
     * @return the receiveOrder
     */
    int getReceiveOrder()
    {
      return receiveOrder;
    }

    /**
     * @return the sendOrder
     */
    int getSendOrder()
    {
      return sendOrder;
    }

    /**
     * Matches both the function number and the reply order, since number 30 is used by two
     * constants; returns Else when nothing matches. Being an instance method, it must be called on
     * some constant.
     */
    MedBusFunction parse(int _fnumber, int _receiveOrder)
    {
      for (MedBusFunction f : MedBusFunction.values())
      {
        if (f.fnumber==_fnumber && f.receiveOrder==_receiveOrder) return f;
      }
      return Else;
    }
  }

  /**
   * klasa bazowa dla pakietów wysylanych i odbieranych
   *
   */
  static class Packet
  {
    protected byte[] buffer = null; // bufor pakietu
    protected Exception e = null; // ewentualny blad
    protected MedBusFunction function = null; // nr. wywolanej/wywolywanej funkcji

    protected Packet(byte[] buffer, MedBusFunction function)
    {
      super();
      this.buffer = buffer;
      this.function = function;
    }

    /**
     * Placeholder state: empty buffer, Else function and an error already set, so isError is true
     * until a real packet replaces it.
     */
    private Packet()
    {
      super();
      buffer = new byte[0];
      e = new Exception(Messages.getInstance().getString("TMedBus.Pakiet_nie_zostal_zaincjalizowany"));
      function = MedBusFunction.Else;
    }

    /**
     * @return the buffer
     */
    byte[] getBuffer()
    {
      return buffer;
    }

    /**
     * @return the error
     */
    Exception getError()
    {
      return e;
    }

    /**
     * @return id
     */
    MedBusFunction getFunction()
    {
      return function;
    }

    /**
     * A packet counts as failed whenever an exception is attached, whatever its buffer holds.
     */
    boolean isError()
    {
      return e!=null;
    }

  }

  /**
   * klasa opisująca odebrany pakiet
   *
   */
  static class ReceivePacket extends Packet
  {
    /**
     * Set only after every check in the constructor has passed.
     */
    private boolean ACK = false;
    private int channel;
    /**
     * Payload between the function number and the checksum; stays empty on any failure.
     */
    private int[] receive = new int[0];
    private int scaleNumber;
    private boolean timeouted = false;

    /**
     * Expected reply: 0x00, channel, 0x7C 0x7C, then the escaped body up to the first 0x7D. Once
     * unescaped, the body holds a zero address, the scale number, the reply order, the function
     * number, the data and the checksum. Checks run in that order, and the first failure becomes
     * the packet error.
     */
    ReceivePacket(Packet p)
    {
      super();
      buffer = p.getBuffer();
      e = p.getError();
      function = p.getFunction();
      if (!isError())
      {
        try
        {
          if (buffer.length<8) throw new Exception(Messages.getInstance().getString("TMedBus.Blok_otrzymany_z_urzadzenia_jest_zbyt_krtoki"));
          if (buffer[0]!=0x00) throw new Exception(Messages.getInstance().getString("TMedBus.Niewlasciwy_format_poczatek_bloku_jest_rozny_od_zera"));
          channel = TTools.cast(buffer[1]); //kanal
          // A channel above 3 marks a timeout, which sendAndReceive reads to change byte 1 before
          // retrying.
          timeouted = channel>3; //sprawdz czy wystapil tiomeout
          if (timeouted) throw new Exception(Messages.getInstance().getString("TMedBus.Blad_timeoutu"));
          // The first 0x7D ends the body, since escaping keeps 0x7D out of it.
          int bufferTail = getBlockEndIndex(buffer);
          if (bufferTail==-1) throw new Exception(Messages.getInstance().getString("TMedBus.Brak_znaku_konca_bloku"));
          if (buffer[2]!= PACKET_START[0] || buffer[3]!= PACKET_START[1]) throw new Exception(Messages.getInstance().getString("TMedBus.Nie_wlasciwy_format_zly_poczatek_rekordu"));
          int[] tmpBuf = revertSpecificChars(Arrays.copyOfRange(buffer,4,bufferTail));
          // Recomputed over every value except the last and compared with that last value, which
          // carries the sender's checksum.
          int checkSum = getCheckSum(Arrays.copyOfRange(tmpBuf, 0, tmpBuf.length-1)); // bez ostatniego bajtu
          int received = tmpBuf[tmpBuf.length-1];
          if (tmpBuf[0]!=0x00) throw new Exception(Messages.getInstance().getString("TMedBus.Adres_odbiorcy_jest_rozny_od_zera"));
          if (tmpBuf[2]!=function.getReceiveOrder() || tmpBuf[3]!=function.asInt()) throw new Exception(Messages.getInstance().getString("TMedBus.Funcja_wywolywana_i_otrzymana_sa_rozne"));
          if (tmpBuf[tmpBuf.length-1]!=checkSum) throw new Exception(Messages.getInstance().getString("TMedBus.Sumy_kontrolne_sa_rozne")+checkSum+"] != ["+received+"]");
          scaleNumber = tmpBuf[1]; //scale number
          receive = Arrays.copyOfRange(tmpBuf, 4, tmpBuf.length-1);
          ACK = true; // oki
        }
        catch (Exception ex)
        {
          e = ex;
        }
        catch (Throwable ex)
        {
          e = new Exception(Messages.getInstance().getString("TMedBus.Blad_nieznanego_pochodzenia"), ex);
        }
      }
    }

    private int getBlockEndIndex(byte[] buffer)
    {
      int i = 0;
      for (; i< buffer.length; i++)
      {
        if (buffer[i]==PACKET_END) return i;
      }
      return -1;
    }

    /**
     * @return the ACK
     */
    boolean isACK()
    {
      return ACK;
    }

    /**
     * On error, prints the stack trace followed by a raw buffer dump. Otherwise prints the
     * channel, scale address, function, raw buffer and decoded payload.
     */
    @Override
    public String toString()
    {
      final StringBuffer sb = new StringBuffer();
      if (isError())
      {
        sb.append(Messages.getInstance().getString("TMedBus.Wyjatek"));
        // The anonymous Writer appends each chunk of trace text to sb; flush and close do nothing
        // because nothing is buffered.
        e.printStackTrace(new PrintWriter(new Writer()
                {
                  @Override
                  public void write(char[] cbuf, int off, int len) throws IOException
                  {
                    sb.append(Arrays.copyOfRange(cbuf, off, off+len));
                  }

                  @Override
                  public void flush() throws IOException
                  {
                  }

                  @Override
                  public void close() throws IOException
                  {
                  }
                }));
        sb.append(Messages.getInstance().getString("TMedBus.Otrzymany_bufor"));
        sb.append(createLogLine(buffer, null));
      }
      else
      {
        sb.append(Messages.getInstance().getString("TMedBus.Kanal")+channel+"\n");
        sb.append(Messages.getInstance().getString("TMedBus.Adres_wagi")+scaleNumber+"\n");
        sb.append(Messages.getInstance().getString("TMedBus.Funcja")+function+"\n");
        sb.append(createLogLine(buffer, Messages.getInstance().getString("TMedBus.Bufor")));
        sb.append(createLogLine(receive,Messages.getInstance().getString("TMedBus.Pakiet")));
      }
      return sb.toString();
    }

  }

  /* ***************************************************************************
   C L A S S E S   C O N S T A N T S
   * ****************************************************************************/
  private static final int PACKET_END = 0x7D;
  /**
   * Written raw into each frame after the scale number; ReceivePacket checks bytes 2 and 3 against
   * it.
   */
  private static final int[] PACKET_START =
  {
    0x7C, 0x7C
  };
  /**
   * USB record size: every outgoing packet is padded to it, and every read asks for this many
   * bytes.
   */
  private static final int MEDUSB_RECORD_SIZE = 255;

  private static final int NAME_SIZE = 24;
  static final String USB_DEVICE_NAME = "US-BUS CONTROLLER";
}
