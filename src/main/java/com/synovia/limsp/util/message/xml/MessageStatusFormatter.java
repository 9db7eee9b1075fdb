/*
 * Reads and writes the fields of a status message held in the inherited messageDoc. Delivery
 * results and timestamps live under the body's status element. Product, clause and address data
 * live under head/info, with a message reference under head/info/messageRef and an external code
 * and description under body/extern. Both XPath constants start with *, so they match whatever the
 * root element is called. Many setters skip silently when their target element is missing, while
 * setMessageId and setExternStatusCode create intermediate elements. tsSend and tsRecvDest are
 * kept as epoch-millisecond text, while tsDelivery and tsDeliveryEnd pass through as plain
 * strings.
 */
package com.synovia.limsp.util.message.xml;

import electric.xml.Element;
import electric.xml.XPath;

import java.util.Date;

import org.w3c.dom.Document;

/**
 * Subclase de <code>MessageFormatter</code> para el manejo de los mensajes de tipo status.
 */
public class MessageStatusFormatter extends MessageFormatterImp {
	
  /**
   * Camino del nodo "head/info".
   */
  private static final XPath eventHeadInfoPath = new XPath("*/head/info");
	
  /**
   * Camino del nodo "body/status".
   */
  private static final XPath eventBodyStatusPath = new XPath("*/body/status");
  
  /**
   * Constructor.
   * @param document documento del mensaje.
   */  
  protected MessageStatusFormatter(Document document) {
    super(document);
  }

  /**
   * Constructor.
   * @param xmlMessage representación XML del mensaje.
   */  
  protected MessageStatusFormatter(String xmlMessage) {
    super(xmlMessage);
  }

	/**
	 * True when body/status has a tsDelivery child; getTsDelivery returns that text itself.
	 */
	public boolean existTsDelivery() {
		return (null != messageDoc.getElement(eventBodyStatusPath).getTextString("tsDelivery"));
	}
 
	public boolean existTsDeliveryEnd() {
		return (null != messageDoc.getElement(eventBodyStatusPath).getTextString("tsDeliveryEnd"));
	}
	
  /**
   * Lets callers tell an absent value from a stored 0, since getSent returns 0 in both cases.
   */
  public boolean existSent() {
    Element statusElem = messageDoc.getElement(eventBodyStatusPath);
		String strSent = statusElem.getTextString("sent");
		if (strSent != null) {
		  return true;
		}
		else {
		  return false;
		}
	}

  public boolean existState() {
    Element statusElem = messageDoc.getElement(eventBodyStatusPath);
		String strState = statusElem.getTextString("state");
		if (strState != null) {
		  return true;
		}
		else {
		  return false;
		}
	}

  /**
   * Parses the sent text as a decimal int, e.g. "2" gives 2; a missing element gives 0, and
   * non-numeric text makes Integer.parseInt throw NumberFormatException.
   */
  public int getSent() {
    Element statusElem = messageDoc.getElement(eventBodyStatusPath);
		String strSent = statusElem.getTextString("sent");
		if (strSent != null) {
		  return Integer.parseInt(strSent);
		}
		else {
		  return 0;
		}
	}
	
  /**
   * Same parsing as getSent, applied to the state child, with the same 0 for a missing element.
   */
  public int getState() {
    Element statusElem = messageDoc.getElement(eventBodyStatusPath);
		String strState = statusElem.getTextString("state");
		if (strState != null) {
		  return Integer.parseInt(strState);
		}
		else {
		  return 0;
		}
	}

  /**
   * Reads tsSend as epoch milliseconds, the form setTSSend writes; e.g. "60000" gives a Date one
   * minute after the epoch. Returns null when either the status element or tsSend is missing.
   */
  public Date getTSSend() {
    Element statusElem = messageDoc.getElement(eventBodyStatusPath);
		if (statusElem != null) {
			String tsSend = statusElem.getTextString("tsSend");
			if (tsSend != null) {
			  return new Date(Long.parseLong(tsSend));
			}
		}
		return null;
  }

  /**
   * Same conversion as getTSSend, for the tsRecvDest child written by setTSRecvDest.
   */
  public Date getTSRecvDest() {
    Element statusElem = messageDoc.getElement(eventBodyStatusPath);
		if (statusElem != null) {
			String tsRecvDest = statusElem.getTextString("tsRecvDest");
			if (tsRecvDest != null) {
			  return new Date(Long.parseLong(tsRecvDest));
			}
		}
		return null;
  }

  /**
   * Builds head and info under the root if either is missing, so the reference can be written to a
   * bare document; the id goes in the refId attribute of a messageRef child of info.
   */
  public void setMessageId(String messageId) {
  	Element head = messageDoc.getRoot().getElement("head");
  	if (head == null) {
  		head = messageDoc.getRoot().addElement("head");
  	}
  	
  	Element info = head.getElement("info");
  	if (info == null) {
  		info = head.addElement("info");
  	}
  	Element messageRef = info.setElement("messageRef");
  	messageRef.setAttribute("refId", messageId);
  }
  
  /**
   * Reading also adds empty head and info elements when they are missing, so this getter can
   * change the document; returns null when no messageRef exists.
   */
  public String getMessageId() {
  	Element head = messageDoc.getRoot().getElement("head");
  	if (head == null) {
  		head = messageDoc.getRoot().addElement("head");
  	}
  	
  	Element info = head.getElement("info");
  	if (info == null) {
  		info = head.addElement("info");
  	}
  	Element messageRef = info.getElement("messageRef");
  	if (messageRef != null) {
  		return messageRef.getAttribute("refId");
  	}
  	else {
  		return null;
  	}
  }

	/**
	 * Writes both values as decimal text, e.g. (1, 3) stores "1" and "3", which getSent and
	 * getState parse back; body/status must already exist.
	 */
	public void setStatus(int sent, int state) {
    Element statusElem = messageDoc.getElement(eventBodyStatusPath);
		statusElem.setText("sent",String.valueOf(sent));
		statusElem.setText("state", String.valueOf(state));
	}

	/**
	 * Stores the values as given, so getSent and getState can only parse them if they are decimal
	 * integers.
	 */
	public void setStatus(String sent, String state) {
    Element statusElem = messageDoc.getElement(eventBodyStatusPath);
		statusElem.setText("sent",sent);
		statusElem.setText("state",state);
	}

  /**
   * A null date or a missing status element leaves the document unchanged; otherwise the time is
   * stored as epoch-millisecond text for getTSSend.
   */
  public void setTSSend(Date dt) {
    if (dt != null) {
      Element statusElem = messageDoc.getElement(eventBodyStatusPath);
      if (statusElem != null) {
      	statusElem.setText("tsSend",String.valueOf(dt.getTime()));
      }
    }
  }

  public void setTSRecvDest(Date dt) {
    if (dt != null) {
      Element statusElem = messageDoc.getElement(eventBodyStatusPath);
      if (statusElem != null) {
      	statusElem.setText("tsRecvDest",String.valueOf(dt.getTime()));
      }
    }
  }


  /**
   * Writes refProduct only when head/info already exists; nothing here creates it.
   */
  public void setRefProduct(String refProduct) {
   	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
   	if (infoElem != null) {
    	infoElem.setText("refProduct", refProduct);
   	}
  }
 
  public String getRefProduct() {
  	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
  	if (infoElem != null) {
  		return infoElem.getTextString("refProduct");
  	}
  	else {
  		return null;
  	}
  }

  public void setIdProduct(String idProduct) {
   	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
   	if (infoElem != null) {
    	infoElem.setText("idProduct", idProduct);
   	}
  }
 
  public String getIdProduct() {
  	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
  	if (infoElem != null) {
  		return infoElem.getTextString("idProduct");
  	}
  	else {
  		return null;
  	}
  }

	/**
	 * Each call appends a new address element rather than replacing one, so repeated calls leave
	 * several, and getAddress and getIdAddress read the first one found. The id attribute is
	 * omitted when id is null.
	 */
	public void setAddress(String address, String id) {
   	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
   	if (infoElem != null) {
    	Element addressElement = infoElem.addElement("address");
 	  	addressElement.setText(address);
 	  	if (id != null) {
 	  		addressElement.setAttribute("id", id);
 	  	}
   	}
  }

  public String getAddress() {
  	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
  	if (infoElem != null) {
  		return infoElem.getTextString("address");
  	}
  	else {
  		return null;
  	}
  }

  /**
   * Returns the id attribute of the first address element, or null when info or address is absent.
   */
  public String getIdAddress() {
  	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
  	if (infoElem != null) {
  		Element addressElement = infoElem.getElement("address");
  		if (addressElement != null) {
  			return addressElement.getAttributeValue("id");
  		}
  		else {
  			return null;
  		}
  	}
  	else {
  		return null;
  	}
  }
  
  public void setIdClause(String idClause) {
   	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
   	if (infoElem != null) {
    	infoElem.setText("idClause", idClause);
   	}
  }
 
  public String getIdClause() {
  	Element infoElem = messageDoc.getElement(eventHeadInfoPath);
  	if (infoElem != null) {
  		return infoElem.getTextString("idClause");
  	}
  	else {
  		return null;
  	}
  }

  /**
   * Returns tsDelivery exactly as stored, with no date conversion, unlike getTSSend.
   */
  public String getTsDelivery() {
  	Element statusElem = messageDoc.getElement(eventBodyStatusPath);
  	if (statusElem != null) {
  		return statusElem.getTextString("tsDelivery");
  	}
  	else {
  		return null;
  	}
  }
  
  public String getTsDeliveryEnd() {
  	Element statusElem = messageDoc.getElement(eventBodyStatusPath);
  	if (statusElem != null) {
  		return statusElem.getTextString("tsDeliveryEnd");
  	}
  	else {
  		return null;
  	}
  }
  
  public void setTsDelivery(String tsDelivery) {
  	Element statusElem = messageDoc.getElement(eventBodyStatusPath);
  	if (statusElem != null) {
  		statusElem.setText("tsDelivery", tsDelivery);
  	}
  }
  
  public void setTsDeliveryEnd(String tsDeliveryEnd) {
  	Element statusElem = messageDoc.getElement(eventBodyStatusPath);
  	if (statusElem != null) {
  		statusElem.setText("tsDeliveryEnd", tsDeliveryEnd);
  	}
  }
  
  /**
   * Creates body/extern on first use, so code and desc share one extern element; if the root has
   * no body the call does nothing.
   */
  public void setExternStatusCode(String code) {
  	Element body = messageDoc.getRoot().getElement("body");
  	if (body != null) {
  		Element extern = body.getElement("extern");
  		if (extern == null) {
  			extern = body.addElement("extern");
  		}
  		extern.setText("code", code);
  	}
  }
  
  public void setExternStatusDesc(String desc) {
  	Element body = messageDoc.getRoot().getElement("body");
  	if (body != null) {
  		Element extern = body.getElement("extern");
  		if (extern == null) {
  			extern = body.addElement("extern");
  		}
  		extern.setText("desc", desc);
  	}
  }
 
  /**
   * Null when either body or extern is missing, so reading creates nothing, unlike getMessageId.
   */
  public String getExternStatusCode() {
   	Element body = messageDoc.getRoot().getElement("body");
   	if (body != null) {
   		Element extern = body.getElement("extern");
   		if (extern != null) {
   			return extern.getTextString("code");
   		}
   		else {
   			return null;
   		}
   	}
   	else {
   		return null;
   	}
  }

  public String getExternStatusDesc() {
  	Element body = messageDoc.getRoot().getElement("body");
   	if (body != null) {
   		Element extern = body.getElement("extern");
   		if (extern != null) {
   			return extern.getTextString("desc");
   		}
   		else {
   			return null;
   		}  		
   	}
   	else {
   		return null;
   	}
  }
  
  /**
   * Returns the text stored by setDeliveryReport through the inherited info helper, i.e. "TRUE" or
   * "FALSE", not a boolean.
   */
  public String getDeliveryReport() {
  	return getInfoElem("deliveryReport");
  }
  
  /**
   * Stores the flag as the uppercase string "TRUE" or "FALSE".
   */
  public void setDeliveryReport(boolean deliveryReport) {
  	setInfoElem("deliveryReport", (deliveryReport ? "TRUE" : "FALSE"));
  }
  
}
