/*
 * Asks a remote server to shut itself down. The constructor stores the host, port, optional event
 * journal and compression flag. stopServer then opens a socket and wraps its streams in an
 * asynchronous channel, compressed or plain according to the flag. It sends one stop-server packet
 * with a time-based id and closes the socket. Any failure is logged when a journal is set and
 * rethrown as EClientException.
 */
package pl.com.galnolix.remoteresources.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
import pl.com.galnolix.udrchannel.IAsynchUdrChannel;
import pl.com.galnolix.udrchannel.UdrChannelException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

// Definiuje zestaw funkcji niezbêdnych do zatrzymania serwera.
class TRemoteServerStop 
implements IRemoteServerStop 
{
   // Adres hosta.
   private String locHostAddress = "";
   
   // Numer portu, na którym na zdalnym hoœcie stowarzyszony jest serwer.
   private int locHostPort = 0;
   
   // Dziennik zdarzeñ.
   private IEventJournal locEventJournal = null;

   // Flaga mówi¹ca, czy po³¹czenie z serwerem bêdzie kompresowane.
   private boolean locIsCompressed = false;
   
   /**
    * Parameter names match the fields, so the body must use this. to assign them.
    */
   TRemoteServerStop( String hostAddress, 
                      int    locHostPort,
                      IEventJournal locEventJournal,
                      boolean locIsCompressed ) 
   throws EClientException 
   {
      super();
      
      // The String copy constructor throws NullPointerException on a null address, so a missing
      // host fails here rather than in stopServer.
      this.locHostAddress = new String( hostAddress );
      this.locHostPort = locHostPort;
      this.locEventJournal = locEventJournal;
      this.locIsCompressed = locIsCompressed;
   }

   private String generatePacketId() {
      // The id is the current time in milliseconds as decimal text, so 123456 ms gives "123456".
      // Two calls within the same millisecond produce the same id.
      return ( new Long( System.currentTimeMillis() ) ).toString();
   }
   
   // Zatrzymuje zdalnie serwer.
   @Override
   public void stopServer() 
   throws EClientException 
   {
      try {
         // Ustal po³¹czenie.
         Socket socket = new Socket( locHostAddress, locHostPort );
      
         OutputStream outputStream = socket.getOutputStream();
         InputStream inputStream = socket.getInputStream();      

         // Ustal kana³ komunikacji.
         IAsynchUdrChannel locUdrChannel = null;
         
         // Both factory variants are built over the same socket streams, and only the flag decides
         // which one is used.
         if ( locIsCompressed ) locUdrChannel = UdrChannelFactory.createAsynchUdrChannelCompressed( inputStream, outputStream );
         else                   locUdrChannel = UdrChannelFactory.createAsynchUdrChannel( inputStream, outputStream );

         // Wyœlij pakiet do wysy³ki.
         locUdrChannel.send( TResourceTransmTypes.createPacketStopServer(),
                             TResourceTransmTypes.typeToString( TResourceTransmTypes.PacketType.StopServer ),
                             generatePacketId(),
                             10000L );
      
         
         // Zakoñcz po³¹czenie.
         socket.close();
      } catch ( IOException locE ) {
         // B³¹d podczas odbierania danych.
         if ( locEventJournal != null ) locEventJournal.logEvent( Level.SEVERE, "B\u0142\u0105d podczas zatrzymywania serwera", locE ); 
         throw new EClientException( "B\u0142\u0105d podczas zatrzymywania serwera", locE );
      } catch ( UdrChannelException locE ) {
         // B³¹d podczas wysy³ki danych.
         if ( locEventJournal != null ) locEventJournal.logEvent( Level.SEVERE, "B\u0142\u0105d podczas zatrzymywania serwera", locE ); 
         throw new EClientException( "B\u0142\u0105d podczas zatrzymywania serwera", locE );
      } catch ( Exception locE ) {
         // B³¹d systemowy.
         if ( locEventJournal != null ) locEventJournal.logEvent( Level.SEVERE, "B\u0142\u0105d podczas zatrzymywania serwera", locE ); 
         // This general handler must stay last because Java rejects a catch of a subclass placed
         // after its superclass. It also wraps unchecked exceptions.
         throw new EClientException( "B\u0142\u0105d podczas zatrzymywania serwera", locE );
      }

   }


}
