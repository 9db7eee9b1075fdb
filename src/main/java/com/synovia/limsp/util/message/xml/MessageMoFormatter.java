/*
 * Reads and writes the fields of one message kind built on MessageFormatterImp. These are the
 * head/type attributes and text, info fields such as gsmOrg and idOpRecv, info/times stamps kept
 * as epoch milliseconds, collector entries under info keyed by ref, an address-list, and the
 * body's contentIn text. Setters create head, info, times and body on demand through the private
 * get-or-create helpers, while getters return null when a path is missing. getInfoElement
 * reassigns the inherited info field, so the values it writes and the inherited getInfoElem read
 * from the same element.
 */
package com.synovia.limsp.util.message.xml;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.w3c.dom.Document;


public class MessageMoFormatter extends MessageFormatterImp
{
  /**
   * Paths are relative to the root, except addressListXPath, which is absolute and so matches only
   * when the root element is named message.
   */
  private static final XPath messageInfoPath = new XPath("head/info");
  private static final XPath messageTimesPath = new XPath("head/info/times");
  private static final XPath messageBodyPath = new XPath("body");
  private static final XPath messageRefTypePath = new XPath("head/type/@ref");
  private static final XPath messageTypeFormatPath = new XPath("head/type/format");
  private static final XPath messageIdTypeFormatPath = new XPath("head/type/format/@id");
  private static final XPath messageTypeMRoutePath = new XPath("head/type/mroute");
  private static XPath addressListXPath = new XPath("/message/head/address-list/address");



  protected MessageMoFormatter(Document document)
  {
    super(document);
  }

  protected MessageMoFormatter(String xmlMessage)
  {
    super(xmlMessage);
  }

  public String getType()
  {
    return messageDoc.getRoot().getAttributeValue(messageRefTypePath);
  }

  public String getTypeFormat()
  {
    return messageDoc.getRoot().getTextString(messageTypeFormatPath);
  }

  public String getTypeMRoute()
  {
    return messageDoc.getRoot().getTextString(messageTypeMRoutePath);
  }

  /**
   * Returns the text of the named body child, or null when there is no body.
   */
  private String getBodyElementText(String elem)
  {
    Element bodyElem = messageDoc.getRoot().getElement(messageBodyPath);
    if (bodyElem != null)
    {
      return bodyElem.getTextString(elem);
    }
    return null;
  }

  /**
   * The body is created even when create is false; create only controls the named child, which is
   * appended at the end of body when it is missing.
   */
  private Element getBodyElement(String elementName, boolean create)
  {
      Element body = messageDoc.getRoot().getElement(messageBodyPath);
      if (body == null)
       {
           body = messageDoc.getRoot().addElement("body");
       }
       Element bodyElement = body.getElement(elementName);
      if (bodyElement == null && create)
      {
        bodyElement = body.addElement(elementName);
      }
      return bodyElement;
  }

  /**
   * Get-or-create followed by setText, so repeated calls overwrite one element instead of adding
   * another.
   */
  private void setBodyElement(String elementName, String elementValue)
  {
    getBodyElement(elementName, true).setText(elementValue);
  }

  /**
   * Re-reads head/info on each call and stores it in the inherited info field, so getInfoElem sees
   * an info element created here; setHeaderElement supplies head and info when they are missing.
   */
  private Element getInfoElement(String elementName, boolean create)
  {
    info = messageDoc.getRoot().getElement(messageInfoPath);
    if (info == null)
    {
      info = setHeaderElement("info");
    }
    Element infoElement = info.getElement(elementName);
    if (infoElement == null && create)
    {
      infoElement = info.addElement(elementName);
    }
    return infoElement;
  }

  private void setInfoElement(String elementName, String elementValue)
  {
    getInfoElement(elementName, true).setText(elementValue);
  }

  /**
   * Get-or-create for a direct child of head, creating head first when the root has none.
   */
  private Element setHeaderElement(String element)
  {
     Element root = messageDoc.getRoot();
     Element header = root.getElement("head");
     if (header == null)
     {
        header = root.addElement("head");
     }
     Element headerElement = header.getElement(element);
     if (headerElement == null)
     {
        headerElement = header.addElement(element);
     }
     return headerElement;
  }


  public void setGsmOrg(String gsmOrg)
  {
    setInfoElement("gsmOrg", gsmOrg);
  }

  public void setIdOpRecv(int idOp)
  {
    setIdOpRecv(Integer.toString(idOp));
  }

  /**
   * One value fills both idOpRecv and idOpOrg, e.g. setIdOpRecv(7) writes "7" to each.
   */
  public void setIdOpRecv(String idOp)
  {
    setInfoElement("idOpRecv", idOp);
    setInfoElement("idOpOrg", idOp);
  }

  public void setRefChannelRecv(String refChannel)
  {
    setInfoElement("refChannelRecv", refChannel);
  }

  public void setTSRecv(Date tsRecv)
  {
    // The Date is stored as its epoch milliseconds under info/times/tsRecv, e.g. new Date(1500)
    // becomes "1500"; getTSRecv parses it back.
    getInfoElement("times", true).setText("tsRecv", Long.toString(tsRecv.getTime()));
  }

  public void setTSSendOrg(Date tsSendOrg)
  {
    getInfoElement("times", true).setText("tsSendOrg", Long.toString(tsSendOrg.getTime()));
  }


  public void setMessageIn(String messageIn)
  {
    setBodyElement("contentIn", messageIn);
  }


  public String getIdCountry()
  {
    return getInfoElem("idCountry");
  }
  
  public void setIdCountry( String idCountry )
  {
    // Goes through the inherited setInfoElem, which uses the cached info element and creates
    // head/info only when that cache is null.
    setInfoElem("idCountry", idCountry );
  }

  public String getIdMsgLabel()
  {
    return getInfoElem("idMsgLabel");
  }

  public String getRefMsgLabel()
  {
    return getInfoElem("refMsgLabel");
  }

  public String getGsmOrg()
  {
    return getInfoElem("gsmOrg");
  }

  public String getIdOpRecv()
  {
    return getInfoElem("idOpRecv");
  }

  public String getIdOpOrg()
  {
    return getInfoElem("idOpOrg");
  }

  public String getRefChannelRecv()
  {
    return getInfoElem("refChannelRecv");
  }

  public String getSubject()
  {
    return getInfoElem("subject");
  }

   public String getIdFormatContent()
   {
      return messageDoc.getRoot().getAttributeValue(messageIdTypeFormatPath);
   }

  public Date getTSRecv()
  {
    // Returns null when times or tsRecv is absent; present text that is not a decimal long makes
    // parseLong throw.
    Element timesElem = messageDoc.getRoot().getElement(messageTimesPath);
    if (timesElem != null)
    {
      String tsRecv = timesElem.getTextString("tsRecv");
      if( tsRecv != null)
      {
        return new Date( Long.parseLong(tsRecv) );
      }
    }
	return null;
  }

  public Date getTSSendOrg()
  {
    Element timesElem = messageDoc.getRoot().getElement(messageTimesPath);
    if (timesElem != null)
    {
      String tsSendOrg = timesElem.getTextString("tsSendOrg");
      if( tsSendOrg != null)
      {
        return new Date( Long.parseLong(tsSendOrg) );
      }
    }
    return null;

  }

  public String getMessageIn()
  {
    return getBodyElementText("contentIn");
  }

  public void addInfoCollector(String refCollector, String elemName, String elemValue)
  {
    // A null or empty ref or name makes this call do nothing.
    if (refCollector == null || elemName == null || refCollector.length() == 0 ||
        elemName.length() == 0)
    {
      return;
    }
    Element elemColl;
    Elements listElemsColl = null;
    Element elemCollector = null;
    // Collectors live under head/info, and the first one whose ref matches is used. A new one is
    // appended only when info already exists, so a message without info gets nothing written.
    Element elemInfo = messageDoc.getRoot().getElement(messageInfoPath);
    if (elemInfo != null)
    {
      listElemsColl = elemInfo.getElements("collector");
    }
    if (listElemsColl != null)
    {
      String refElemColl;
      while (elemCollector == null && listElemsColl.hasMoreElements())
      {
        elemColl = listElemsColl.next();
        refElemColl = elemColl.getAttribute("ref");
        if (refElemColl != null && refElemColl.equals(refCollector))
        {
          elemCollector = elemColl;
        }
      }
    }
    if (elemCollector == null && elemInfo != null)
    {
      elemCollector = new Element("collector");
      elemCollector.setAttribute("ref", refCollector);
      elemInfo.addElement(elemCollector);
    }
    if (elemCollector != null)
    {
      // Writes elemValue under a child named elemName of the chosen collector.
      elemCollector.setText(elemName, elemValue);
    }
  }

  /**
   * Mirrors the lookup in addInfoCollector without creating anything; the result is null for empty
   * keys, missing info or no matching collector.
   */
  public String getInfoCollector(String refCollector, String elemName)
  {
    if (refCollector == null || elemName == null || refCollector.length() == 0 ||
        elemName.length() == 0)
    {
      return null;
    }
    Element elemColl;
    Elements listElemsColl = null;
    Element elemCollector = null;
    Element elemInfo = messageDoc.getRoot().getElement(messageInfoPath);
    if (elemInfo != null)
    {
      listElemsColl = elemInfo.getElements("collector");
    }
    if (listElemsColl != null)
    {
      String refElemColl;
      while (elemCollector == null && listElemsColl.hasMoreElements())
      {
        elemColl = listElemsColl.next();
        refElemColl = elemColl.getAttribute("ref");
        if (refElemColl != null && refElemColl.equals(refCollector))
        {
          elemCollector = elemColl;
        }
      }
    }
    if (elemCollector != null)
    {
      return elemCollector.getString(elemName);
    }
    return null;
  }

   
  /**
   * Same as the five-argument form, but with no idCountry attribute.
   */
  public AddressFormatter addAddress(String id, String type , String address, String idClause )
  {
    return addAddress( id, type, address, idClause, null );
  }


  public AddressFormatter addAddress( String id, String type, String address, String idClause, String idCountry)
  {
    // head is read, not created, here, while address-list is created under it on first use. id and
    // type are always set, idClause and idCountry only when non-null, and the address becomes the
    // element text.
    Element headElement = messageDoc.getRoot().getElement("head");
    Element addressElement;

    Element addressList = headElement.getElement("address-list");
    if (addressList == null)
    {
      addressList = headElement.addElement("address-list");
    }
    addressElement = addressList.addElement("address");
	 addressElement.setAttribute("id", id);
	 addressElement.setAttribute("type", type);
	 if( idClause!= null )
	 {
	    addressElement.setAttribute("idClause", idClause);
    }
	 if( idCountry != null )
	 {
      addressElement.setAttribute("idCountry", idCountry);
    }
    addressElement.setText(address);

    return new AddressFormatter(addressElement);
  }

  /**
   * Holds a snapshot of the matched address elements, each wrapped in an AddressFormatter at
   * construction; remove is not supported.
   */
  class AddressIterator implements Iterator
  {
    private Vector addressList = new Vector();
    private int i = 0;

    public AddressIterator(Elements elements)
    {
      if (elements != null)
      {
        while (elements.hasMoreElements())
        {
          addressList.add(new AddressFormatter(elements.next()));
        }
      }
    }

    public boolean hasNext()
    {
      return (i < addressList.size());
    }

    public Object next()
    {
      if (i < addressList.size())
      {
        return addressList.elementAt(i++);
      }
      throw new NoSuchElementException();
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  public Iterator getAddressList()
  {
    return new AddressIterator(messageDoc.getRoot().getElements(addressListXPath));
  }
}
