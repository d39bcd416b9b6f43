/*
 * Exercises StAX writing and reading of XML files at fixed Windows paths. doEksport writes a few
 * empty elements with attributes, while doImport reads a different file and prints each start
 * element's local name and attributes. main runs export then import on fresh instances, and the
 * SAX overrides print element names when the class is used as a DefaultHandler.
 */
package test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TTestXML extends DefaultHandler{

    TTestXML() {
    }

    private void doEksport(){
       try{
          // Writes test.xml, while doImport reads test1.xml, so import does not read this output.
          File of = new File("d:\\Projects\\test.xml"); 
          FileOutputStream fo = new FileOutputStream(of);
          XMLStreamWriter x = XMLOutputFactory.newInstance()
            .createXMLStreamWriter(fo, "UTF-8");
          x.writeStartDocument();
          
          // An element written with writeEmptyElement is closed by the next write call. Its
          // attributes must therefore follow it directly, before another element starts.
          x.writeEmptyElement("", "section", "");
          x.writeAttribute("qName1", "value1");
          x.writeAttribute("qName2", "value2");
          x.writeEmptyElement("", "field", "");
          x.writeAttribute("qName3", "value3");
          x.writeAttribute("qName4", "value4");
          
          x.writeEmptyElement("empty");
          x.writeAttribute("atryb3name", "atryb3value");
          x.writeAttribute("atryb4name", "atryb4value");
          
          // writeEndDocument closes any start tags still open.
          x.writeEndDocument();
          x.flush();
          // The writer is closed before the stream, because closing an XMLStreamWriter leaves the
          // underlying output stream open.
          x.close();
          fo.flush();
          fo.close();

        }catch(Throwable t){
          // Catching Throwable means file or XML errors are printed instead of propagating to
          // main.
          t.printStackTrace();
        }
    }
    
    private void doImport(){
       try{
          File inputFile = new File("D:\\Projects\\test1.xml"); 
          FileInputStream inputStream = new FileInputStream(inputFile);
          XMLInputFactory inputFactory = XMLInputFactory.newInstance();
          // do not resolve external entities from the parsed file
          inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
          XMLStreamReader x  = inputFactory
            .createXMLStreamReader(inputStream, "UTF-8");

          // The current event is checked before next is called, so the reader's initial event is
          // examined first. Attribute accessors are used only on start elements, where they are
          // valid.
          while(x.hasNext()) {
            
            if (x.isStartElement()){
                System.out.println(x.getLocalName());
                int count = x.getAttributeCount();
                for (int i = 0; i < count; i++){
                    String atrName = x.getAttributeLocalName(i);
                    String atrVal = x.getAttributeValue(i);
                    System.out.println("  " + atrName + "=" + atrVal);
                }
            }
            x.next();
          }
          x.close( );

        }catch(Throwable t){
          t.printStackTrace();
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
        Attributes attrs) throws SAXException {
        System.out.println("Start element: " + qName);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        System.out.println("End element: " + qName);
    }
    
    public static void main(String[] args) {
        // Each method gets its own instance; the constructor does nothing.
        new TTestXML().doEksport();
        new TTestXML().doImport();
    }
    
    
}
