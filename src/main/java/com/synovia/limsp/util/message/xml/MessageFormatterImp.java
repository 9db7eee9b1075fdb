/*
 * Wraps one XML message, an electric.xml Document whose root carries id and ts attributes, a head
 * with info fields and a property-list, and a body of content elements. Each constructor sets
 * messageDoc in one of three ways: it adopts an electric Document as it is, copies any other W3C
 * document into a new one through copyDocument and importNode, or parses a string. The info and
 * property-list elements are cached in fields, which setInfoElem and addProperty fill on first use
 * and subclasses reuse. Content readers wrap body children in ContentFormatter snapshots, and the
 * isMessage checks let callers tell the subclass kinds apart.
 */
package com.synovia.limsp.util.message.xml;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.XPath;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class MessageFormatterImp implements MessageFormatter
{
   /**
    * Paths are relative: the three content paths are evaluated on the body element, while infoPath
    * and propertiesPath are evaluated on the root.
    */
   protected static final XPath xpathMessageBodyContentsIn = new XPath("contentIn");
   protected static final XPath xpathMessageBodyContentsOut = new XPath("contentOut");
   protected static final XPath xpathMessageBodyContents = new XPath("content");
   protected static final XPath infoPath = new XPath("head/info");
   protected static final XPath propertiesPath = new XPath("head/property-list");

   /**
    * Cached head/info and head/property-list elements, null until found or created; the info and
    * property accessors read them directly instead of searching the document again.
    */
   protected Element info = null;
   protected Element properties = null;
   protected Document messageDoc;

   protected MessageFormatterImp()
   {}

   protected MessageFormatterImp(org.w3c.dom.Document document)
   {
      // An electric Document is used as it is, so later changes made here show in the caller's
      // document; any other implementation is copied, and later changes stay in the copy.
      if (document instanceof Document)
      {
         messageDoc = (Document) document;
      }
      else
      {
         messageDoc = (Document) copyDocument(document, new Document());
      }

      // Either cached element is null when its path is missing. The getters then return null (and
      // getPropertyNames an empty iterator), and setInfoElem creates info on first use.
      info = messageDoc.getRoot().getElement(infoPath);
      properties = messageDoc.getRoot().getElement(propertiesPath);
   }

   protected MessageFormatterImp(String xmlMessage)
   {
      // A parse failure becomes an unchecked RuntimeException carrying the whole input text.
      try
      {
         messageDoc = new Document(xmlMessage);
         info = messageDoc.getRoot().getElement(infoPath);
         properties = messageDoc.getRoot().getElement(propertiesPath);
      }
      catch (ParseException e)
      {
         throw new RuntimeException("Parsing error in document: " + xmlMessage);
      }
   }

   /**
    * Returns the root's child with this name, appending a new empty one at the end of the root
    * when it is absent and createElement is true; with false the result can be null.
    */
   protected Element getRootElement(String name, boolean createElement)
   {
      Element elem = getRootElement().getElement(name);
      if (elem == null && createElement)
      {
         elem = getRootElement().addElement(name);
      }
      return elem;
   }

   public Element getRootElement()
   {
      return messageDoc.getRoot();
   }

   // Copies the node into the given document, including its children when deep is set.
   protected static Node importNode(org.w3c.dom.Document document, Node nodo, boolean deep)
   {
      // Works like DOM importNode: each node is rebuilt by the target document's factory methods
      // so it belongs to that document, then its children are imported recursively in source
      // order.
      Node newnode = null;
      int type = nodo.getNodeType();
      switch (type)
      {
         case Node.ATTRIBUTE_NODE:
         {
            // Namespace-aware creation is used only when the source implementation reports XML 2.0
            // and the node has a local name; nodes made by DOM Level 1 methods have none, so they
            // are created by plain name.
            if (nodo.getOwnerDocument().getImplementation().hasFeature("XML", "2.0"))
            {
               if (nodo.getLocalName() == null)
               {
                  newnode = document.createAttribute(nodo.getNodeName());
               }
               else
               {
                  newnode = document.createAttributeNS(nodo.getNamespaceURI(), nodo.getNodeName());
               }
            }
            else
            {
               newnode = document.createAttribute(nodo.getNodeName());
            }
            newnode.setNodeValue(nodo.getNodeValue());
            // The attribute's value is set directly, so its child text nodes are not walked.
            deep = false;
            break;
         }

         case Node.CDATA_SECTION_NODE:
         {
            newnode = document.createCDATASection(nodo.getNodeValue());
            break;
         }

         case Node.COMMENT_NODE:
         {
            newnode = document.createComment(nodo.getNodeValue());
            break;
         }

         case Node.DOCUMENT_FRAGMENT_NODE:
         {
            newnode = document.createDocumentFragment();
            break;
         }

         case Node.ELEMENT_NODE:
         {
            org.w3c.dom.Element newElement;
            boolean domLevel20 = nodo.getOwnerDocument().getImplementation().hasFeature("XML", "2.0");
            
            if (domLevel20 && nodo.getLocalName() != null)
            {
               newElement = document.createElementNS(nodo.getNamespaceURI(), nodo.getNodeName());
            }
            else
            {
               newElement = document.createElement(nodo.getNodeName());
            }
            NamedNodeMap sourceAttrs = nodo.getAttributes();
            if (sourceAttrs != null)
            {
               int length = sourceAttrs.getLength();
               for (int index = 0; index < length; index++)
               {
                  Attr attr = (Attr) sourceAttrs.item(index);
                  // Only attributes written in the source are copied; those with getSpecified
                  // false come from defaults and are left to the target document.
                  if (attr.getSpecified())
                  {
                     Attr newAttr = (Attr) importNode(document, attr, deep);
                     if (domLevel20 && attr.getLocalName() != null)
                     {
                        newElement.setAttributeNodeNS(newAttr);
                     }
                     else
                     {
                        newElement.setAttributeNode(newAttr);
                     }
                  }
               }
            }
            newnode = newElement;
            break;
         }

         case Node.ENTITY_REFERENCE_NODE:
         {
            newnode = document.createEntityReference(nodo.getNodeName());
            // Entity reference content comes from the target's own entity definitions, so children
            // are not copied.
            deep = false;
            break;
         }

         case Node.PROCESSING_INSTRUCTION_NODE:
         {
            newnode = document.createProcessingInstruction(nodo.getNodeName(), nodo.getNodeValue());
            break;
         }

         case Node.TEXT_NODE:
         {
            newnode = document.createTextNode(nodo.getNodeValue());
            break;
         }
      }

      // Deep import appends a copy of each source child in order, e.g. an element holding text "a"
      // and a child b yields a new element with a new text node "a" and a new b.
      if (deep)
      {
         Node srckid = nodo.getFirstChild();
         while (srckid != null)
         {
            newnode.appendChild(importNode(document, srckid, true));
            srckid = srckid.getNextSibling();
         }
      }
      return (newnode);
   }

   public String getInfoElem(String elem)
   {
      // Without a cached info element nothing is read and null is returned.
      if (info != null)
      {
         return info.getTextString(elem);
      }
      return null;
   }
   
   public void setInfoElem(String elem, String value)
   {
      // Creates head when the root has none, then appends info under it and caches it, so later
      // calls reuse that element.
      if (info == null)
      {
         Element head = messageDoc.getRoot().getElement("head");
         if (head == null)
         {
            head = messageDoc.getRoot().addElement("head");
         }
         info = head.addElement("info");
      }
      info.setText(elem, value);
   }

   public void addProperty(String name, String value)
   {
      // Re-reads the path before creating anything, because the property-list may have been added
      // to the document after this object cached null.
      if(properties == null)
      {
         properties = messageDoc.getRoot().getElement(propertiesPath);
      }
      if (properties == null)
      {
         // head is created too when the message has none.
         Element head = getRootElement("head", true);
         properties = head.addElement("property-list");      
      }
         
      // Each call appends a new property, so a repeated name gives two entries; getPropertyValue
      // returns the first in document order, e.g. adding a=1 then a=2 reads back 1.
      Element elemProp = properties.addElement("property");
      elemProp.setAttribute("name", name);
      elemProp.setString(value);
   }

   public String getPropertyValue(String propertyName)
   {
      Element property;
      String name;
      
      if (properties != null)
      {
         // Linear scan over the property children, stopping at the first whose name attribute
         // equals propertyName; the result is null when none matches or there is no property-list.
         Elements propertyList = properties.getElements("property");
         if (propertyList != null)
         {
            while (propertyList.hasMoreElements())
            {
               property = (Element)propertyList.nextElement();
               name = property.getAttribute("name");
               if (name != null && name.equals(propertyName))
               {
                  return property.getTextString();   
               }
            }
         }
      }
      return null;
   }

   public ContentFormatter addContent(String id, String name, String type)
   {
      return addContent(id, name, type, null, null);
   }

   public ContentFormatter addContent(String id, String name, String type, String size)
   {
      return addContent(id, name, type, size, null);
   }

   /**
    * Appends a new content element at the end of body; only non-null arguments become attributes,
    * and the returned ContentFormatter wraps that new element.
    */
   public ContentFormatter addContent(String id, String name, String type, String size,
                                      String encoding)
   {
      // The body element is read from the root as it is; this method does not create it.
      Element bodyElement = messageDoc.getRoot().getElement("body");
      Element contentElement = bodyElement.addElement("content");

      if (id != null)
      {
         contentElement.setAttribute("id", id);
      }

      if (name != null)
      {
         contentElement.setAttribute("name", name);
      }

      if (type != null)
      {
         contentElement.setAttribute("type", type);
      }

      if (size != null)
      {
         contentElement.setAttribute("size", size);
      }

      if (encoding != null)
      {
         contentElement.setAttribute("encoding", encoding);
      }

      return new ContentFormatter(contentElement);
   }

   public ContentFormatter addBinaryContent(String name, String type, byte[] content)
   {
      return addBinaryContent(null, name , type, content);
   }

   /**
    * Works like addContent, but size, encoding and text are derived from the bytes.
    */
   public ContentFormatter addBinaryContent(String id, String name, String type, byte[] content)
   {
      Element bodyElement = messageDoc.getRoot().getElement("body");
      Element contentElement = bodyElement.addElement("content");

      if (id != null)
      {
         contentElement.setAttribute("id", id);
      }

      if (name != null)
      {
         contentElement.setAttribute("name", name);
      }

      if (type != null)
      {
         contentElement.setAttribute("type", type);
      }

      if (content != null)
      {
         // size is the raw byte count, not the encoded length: 5 bytes give size 5 and 8 base64
         // characters. An empty array gets size 0 with no encoding or text, and a null array gets
         // neither.
         contentElement.setAttribute("size", String.valueOf(content.length));
         if (content.length > 0)
         {
            contentElement.setAttribute("encoding", "base64");
            // Lines of 76 characters, as the old encoder wrote them, ended by "\n".
            contentElement.setText(Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(content));
         }
      }      
      return new ContentFormatter(contentElement);
   }

   public static org.w3c.dom.Document copyDocument
      (org.w3c.dom.Document docOrg, org.w3c.dom.Document docDest)
   {
      // docOrg is only read. The nodes are created by docDest, and the root is appended to it.
      docDest.appendChild(importNode(docDest, docOrg.getDocumentElement(), true));
      return docDest;
   }

   public org.w3c.dom.Document getDocument()
   {
      // Returns the live document, not a copy, so edits made through it change this message.
      return messageDoc;
   }

   public String toString()
   {
      return messageDoc.toString();
   }

   public String getID()
   {
      // MessageFormatterList keys formatters by this root id attribute.
      return messageDoc.getRoot().getAttribute("id");
   }
   
   public void setTS(String ts)
   {
      messageDoc.getRoot().setAttribute("ts", ts);
   }

   public void setTS(long ts)
   {
      // The timestamp is stored as decimal milliseconds, which is the form getTS parses.
      messageDoc.getRoot().setAttribute("ts", String.valueOf(ts));
   }

   
   public Date getTS()
   {
      // Parses ts as epoch milliseconds, e.g. "1500" gives a Date 1.5 seconds after the epoch; a
      // value that is not a decimal long makes parseLong throw NumberFormatException.
      return new Date(Long.parseLong(messageDoc.getRoot().getAttribute("ts")));
   }

   public boolean isMessageTransaction()
   {
      // The kind tests check the runtime class, so a subclass of a formatter type also counts as
      // that type.
      return (this instanceof MessageTransactionFormatter);
   }

   public boolean isMessageMo()
   {
      return (this instanceof MessageMoFormatter);
   }

   public boolean isMessageMt()
   {
      return (this instanceof MessageMtFormatter);
   }

   public boolean isMessageStatus()
   {
      return (this instanceof MessageStatusFormatter);
   }

   /**
    * Copies every element into a Vector of ContentFormatter at construction, so the iteration
    * order is fixed then and later document edits do not show in it; remove is not supported.
    */
   class ContentIterator implements Iterator
   {
      private Vector contents = new Vector();
      private int i = 0;

      public ContentIterator(Elements[] contentsList)
      {
         if (contentsList != null)
         {
            Elements currentList;
            // Lists are drained in array order, so all elements of the first list come before
            // those of the second.
            for (int j = 0; j < contentsList.length; j++)
            {
               currentList = contentsList[j];
               while (currentList.hasMoreElements())
               {
                  contents.add(new ContentFormatter(
                     currentList.next()));
               }
            }
         }
      }
      
      public ContentIterator(Elements contentsList)
      {
         if (contentsList != null)
         {
            while (contentsList.hasMoreElements())
            {
               contents.add(new ContentFormatter(
                  contentsList.next()));
            }
         }
      }

      public boolean hasNext()
      {
         return (i < contents.size());
      }

      public Object next()
      {
         if (i < contents.size())
         {
            return contents.elementAt(i++);
         }
         throw new NoSuchElementException();
      }

      public void remove()
      {
         throw new UnsupportedOperationException();
      }
   }

   /**
    * Lists only content elements; body is created when the message has none, so this call can
    * change the document.
    */
   public Iterator getContents()
   {
      return new ContentIterator(
         getRootElement("body", true) .getElements(xpathMessageBodyContents));
   }

   public Iterator getAllContents()
   {
      // The order is fixed: all contentIn elements, then contentOut, then content.
      Elements[] contentsList = new Elements[3];
      contentsList[0] = getRootElement("body", true).getElements(
            xpathMessageBodyContentsIn);
      contentsList[1] = getRootElement("body", true).getElements(
            xpathMessageBodyContentsOut);
      contentsList[2] = getRootElement("body", true).getElements(
            xpathMessageBodyContents);
      return new ContentIterator(contentsList);
   }

   public Iterator getPropertyNames()
   {
      Element property;
      Vector propertyNames = new Vector();
      
      // Without a property-list the iterator is empty.
      if (properties == null)
         return propertyNames.iterator();
      // getElements with no path yields every child of property-list, not only property elements,
      // and each name attribute is added as it is read.
      Elements props = properties.getElements();
      while (props.hasMoreElements())
      {
         property = (Element)props.nextElement();
         propertyNames.add(property.getAttributeValue("name"));
      }
      return propertyNames.iterator();
   }

  public byte[] getBytes()
  {
    try
    {
      // The serialized message is encoded as UTF-8.
      return messageDoc.toString().getBytes("utf-8");
    }
    catch (UnsupportedEncodingException e)
    {
    }
    return null;
  }

}
