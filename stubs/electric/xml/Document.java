/*
 * Stand-in for the electric.xml API (a third-party XML library that no registry here serves):
 * only what the formatters call. A real W3C DOM document on Xerces' DOM, whose elements are
 * electric.xml Elements; parsing, XPath and serialising are the JDK's javax.xml.
 */
package electric.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Document extends DocumentImpl
{
   private static final DocumentBuilderFactory parsers = DocumentBuilderFactory.newDefaultInstance();
   private static final TransformerFactory writers = TransformerFactory.newDefaultInstance();

   public Document()
   {
   }

   /**
    * Reads the XML text; the root element and its subtree become this document's.
    */
   public Document(String xml) throws ParseException
   {
      try
      {
         DocumentBuilder parser = parsers.newDocumentBuilder();
         // Errors are thrown, not printed.
         parser.setErrorHandler(new DefaultHandler());
         org.w3c.dom.Document parsed = parser.parse(new InputSource(new StringReader(xml)));
         appendChild(importNode(parsed.getDocumentElement(), true));
      }
      catch (ParserConfigurationException | SAXException | IOException e)
      {
         throw new ParseException(e.getMessage());
      }
   }

   /**
    * The element itself becomes the root, moved out of where it was.
    */
   public Document(Element root)
   {
      appendChild(adoptNode(root));
   }

   public org.w3c.dom.Element createElement(String name)
   {
      return new Element(this, name);
   }

   public org.w3c.dom.Element createElementNS(String namespaceURI, String qualifiedName)
   {
      return new Element(this, namespaceURI, qualifiedName);
   }

   /**
    * A new root element, in place of the one there was.
    */
   public Element setRoot(String name)
   {
      if (getRoot() != null)
      {
         removeChild(getRoot());
      }
      return addElement(name);
   }

   public Element getRoot()
   {
      return (Element) getDocumentElement();
   }

   /**
    * Appends a new element; on an empty document it is the root.
    */
   public Element addElement(String name)
   {
      return (Element) appendChild(createElement(name));
   }

   public Element getElement(XPath path)
   {
      return path.selectElement(this);
   }

   public String toString()
   {
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + write(this);
   }

   /**
    * The node's XML text, with no XML declaration.
    */
   static String write(Node node)
   {
      try
      {
         Transformer writer = writers.newTransformer();
         writer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         StringWriter text = new StringWriter();
         writer.transform(new DOMSource(node), new StreamResult(text));
         return text.toString();
      }
      catch (TransformerException e)
      {
         throw new IllegalStateException(e);
      }
   }
}
