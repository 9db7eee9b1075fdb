/*
 * Wraps a transaction document whose body holds whole messages and whose head carries status, info
 * fields and a types list of message references. getMessageMO and getMessageMT pick a message by
 * the text of its head/type/mroute and return a copy as its own document. createResponseMessage
 * takes the ID of the MO copy and builds a reply through MessageFormatterFactory. addMessage
 * appends a message to body and records its type and id under head/types. Status values are read
 * from head/status, and info fields go through the inherited getInfoElem.
 */
package com.synovia.limsp.util.message.xml;

import electric.xml.Element;
import electric.xml.XPath;

import org.w3c.dom.Document;

public class MessageTransactionFormatter extends MessageFormatterImp {

  /**
   * Selects mroute elements whose text is MO; each .. then climbs one level, to type, then head,
   * then the enclosing message element.
   */
  protected static final XPath messageMOPath = new XPath("body/message/head/type/mroute[text()='MO']/../../..");
  protected static final XPath messageMTPath = new XPath("body/message/head/type/mroute[text()='MT']/../../..");
  protected static final XPath bodyPath = new XPath("body");
  protected static final XPath statusPath = new XPath("head/status");

  protected MessageTransactionFormatter(Document document) {
    super(document);
  }

  protected MessageTransactionFormatter(String xmlTransaction) {
    super(xmlTransaction);
  }

  public Document getMessageMO() {
    Element elemMo = messageDoc.getRoot().getElement(messageMOPath);
    if (elemMo != null) {
      // Returns a clone as the root of a new document rather than the live element inside the
      // transaction.
      return new electric.xml.Document((Element) (elemMo.clone()));
    }
    else {
    	return null;
    }
  }

  public Document getMessageMT() {
    Element elemMt = messageDoc.getRoot().getElement(messageMTPath);
    if (elemMt != null) {
    	return new electric.xml.Document((Element) (elemMt.clone()));
    }
    else {
    	return null;
    }
  }
  
  /**
   * The MO message supplies the original ID for the reply. Any failure other than a
   * MessageFormatterException is wrapped in a new one, such as a ClassCastException when the
   * factory returns a different formatter type.
   */
  public MessageMtFormatter createResponseMessage(String id, String type, String format) throws MessageFormatterException {
    try {
    	// Obtener el ID del mensaje MO.
      MessageMoFormatter moFormatter = (MessageMoFormatter) MessageFormatterFactory.createMessageFormatter(this.getMessageMO());
      String idOrg = moFormatter.getID();
      
      // Reutilizar el método para crear el MT.
      return MessageFormatterFactory.createResponseMessage(idOrg, id, type, format);
    } catch (MessageFormatterException ex) {
    	// Rethrown unchanged so factory errors are not wrapped a second time.
    	throw ex;
    } catch (Exception ex) {
    	throw new MessageFormatterException("MessageMtFormatter response: no se pudo construir el mensaje de respuesta; el MessageMo no es valido.", ex);
    }
  }
  
  /**
   * Reads refId and the ref attribute of the message's head/type before inserting. It then appends
   * the message root to body and a messageRef to head/types. The message must have head/type, and
   * the transaction must already have body and head/types, as the builder's createFormatter
   * provides.
   */
  protected void addMessage(MessageFormatterImp messageFormatter) {
    String refId = messageFormatter.getID();

    electric.xml.Document msgDoc = (electric.xml.Document) messageFormatter.getDocument();

    String refType = msgDoc.getRoot().getElement("head").getElement("type").getAttribute("ref");
    Element bodyElem = messageDoc.getRoot().getElement(bodyPath);

    // Agrega el mensaje a la transacción.
    bodyElem.addElement((Element) messageFormatter.getDocument().getDocumentElement());

    // Agrega la referencia a la transacción.
    Element messageRef = messageDoc.getRoot().getElement("head").getElement("types").addElement("messageRef");
    messageRef.setAttribute("refType", refType);
    messageRef.setAttribute("refId", refId);
  }
	
	/**
	 * Agrega un mensaje MT asociado a la transacción.
	 * @param mtFormatter
	 */
	public void addMtMessage(MessageMtFormatter mtFormatter) {
		this.addMessage(mtFormatter);
	}

  public String getIdEnterprise() {
    return getInfoElem("idEnterprise");
  }

  public String getRefProduct() {
    return getInfoElem("refProduct");
  }

  public String getIdProduct() {
    return getInfoElem("idProduct");
  }

  public String getIdContract() {
    return getInfoElem("idContract");
  }

  public String getIdCompany() {
    return getInfoElem("idCompany");
  }

  public String getIdService() {
    return getInfoElem("idService");
  }

  public String getIdClause() {
    return getInfoElem("idClause");
  }

  public String getAlias() {
    return getInfoElem("refAlias");
  }

  public String getIdFormatContent() {
    return getInfoElem("idFormatContent");
  }

  public String getPriority() {
    return getInfoElem("priority");
  }

  /**
   * Null when the transaction has no head/status, which the builder's skeleton does not create.
   */
  public String getSent() {
	Element elemStatus = messageDoc.getRoot().getElement(statusPath);
	if (elemStatus != null) {
	  return elemStatus.getTextString("sent");
	}
	else {
		return null;
	}
  }

  public String getState() {
	Element elemStatus = messageDoc.getRoot().getElement(statusPath);
	if (elemStatus != null) {
	  return elemStatus.getTextString("state");
	}
	else {
		return null;
	}
  }

  /**
   * Parses sent as an int, e.g. "4" gives 4; an absent value gives 0, and non-numeric text throws
   * NumberFormatException.
   */
  public int getSentInt() {
  	 String sent = getSent();
  	 if (sent != null) {
  	   return Integer.parseInt(sent);
  	 }
  	 else {
  	 	return 0;
  	 }
  }

  public int getStateInt() {
  	 String state = getState();
  	 if (state != null) {
  	   return Integer.parseInt(state);
  	 }
  	 else {
  	 	return 0;
  	 }
  }
  
  public String getRefClauseType() {
    return getInfoElem("refClauseType");
  }

  public String getIdClauseType() {
    return getInfoElem("idClauseType");
  }

  /**
   * Determina si la transacción ya fue analizada según las cláusulas de la configuración del sistema.
   * @return <b>true</b> si la transacción fue analizada; <b>false</b> de otro modo.
   */  
  public boolean isAnalyzed() {
    // A present idClause in info is what marks the transaction as analyzed; the builder's
    // setIdClause writes it.
    return (getIdClause() != null);
  }
}
