package com.synovia.limsp.util.message.xml;

import com.synovia.limsp.j2ee.common.IdGenerator;

import electric.xml.ParseException;
import electric.xml.XPath;

import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * MessageFormatterFactory es un método fábrica de formateadores de mensajes.
 * Los formateadores de mensajes son clases derivadas de un formato XML, que
 * simplifican el manejo de los contenidos relacionado con el mensaje.
 */
public class MessageFormatterFactory {
	
	/**
	 * Crea un formateador para un mensaje documento XML DOM.
	 * El mensaje puede ser cualquier tipo de mensaje definido para el
	 * envío.
	 * Los principales tipos definidos son: de transacción (transaction),
	 * MO (Mobile Originated), MT (Mobile Terminated), o reporte de estado (event).
	 * Esta clase precisa la estructura XML mínima para cada tipo de mensaje.
	 * @param document el documento XML del mensaje.
	 * @return un formateador de mensaje.
	 * @throws MessageFormatterException si se genera algún error en el formato.
	 */
	public static MessageFormatter createMessageFormatter(Document document)
		throws MessageFormatterException {
		// A null document gives null, not an exception.
		if (document==null) return null;
		electric.xml.Document xmlDoc = null;
		// Documents from another DOM implementation are imported into a new electric.xml Document
		// first, because the XPath lookups below need one. The caller's document is only read.
		// Only the subtree of its document element is imported.
		if (document instanceof electric.xml.Document)
			xmlDoc = (electric.xml.Document) document;
		else
			xmlDoc = (electric.xml.Document) copyDocument(document, new electric.xml.Document());
		// The checks run in this order, and the first match wins: a transaction root, then a
		// message root whose head/type/mroute text is MO, then MT, then an event root. Anything
		// else throws, with the whole document text in the message.
		electric.xml.Element elem = xmlDoc.getElement(messageTransactionPath);
		if (elem != null)
			return new MessageTransactionFormatter(xmlDoc);
		elem = xmlDoc.getElement(messageMOPath);
		if (elem != null)
			return new MessageMoFormatter(xmlDoc);
		elem = xmlDoc.getElement(messageMTPath);
		if (elem != null)
			return new MessageMtFormatter(xmlDoc);
		elem = xmlDoc.getElement(messageStatusPath);
		if (elem != null)
			return new MessageStatusFormatter(xmlDoc);
		throw new MessageFormatterException("Unknown XML Message: " + xmlDoc);
	}

	/**
	 * Crea un formateador para un mensaje en formato XML.
	 * El mensaje puede ser cualquier tipo de mensaje definido para el
	 * envío.
	 * Los principales tipos definidos son: de transacción (transaction),
	 * MO (Mobile Originated), MT (Mobile Terminated), o reporte de estado (event).
	 * Esta clase precisa la estructura XML mínima para cada tipo de mensaje.
	 * @param message el mensaje en XML.
	 * @return un formateador de mensaje.
	 * @throws MessageFormatterException si se genera algún error en el formato.
	 */
	public static MessageFormatter createMessageFormatter(String message)
		throws MessageFormatterException {
		// A null string gives null, not an exception.
		if (message == null) return null;
		try {
			// A parse failure becomes a MessageFormatterException whose message holds the whole
			// input text.
			return createMessageFormatter(new electric.xml.Document(message));
		} catch (ParseException exc) {
			throw new MessageFormatterException("Parsing error in XML Document: " + message);
		}
	}

	/**
	 * Crea un formateador para un mensaje MO.
	 * @param id el identificador del mensaje MO.
	 * @param type el tipo del mensaje MO.
	 * @param format el formato del mensaje MO.
	 * @throws MessageFormatterException en caso de generar un error en el formato.
	 */
	public static MessageMoFormatter createMessageMo(String id, String type, String format)
		throws MessageFormatterException {
		// ts is written as milliseconds since the epoch.
		Date ts = new Date();
		try {
			electric.xml.Document document = new electric.xml.Document();
			// The mroute text "MO" set below is what lets createMessageFormatter recognise the
			// result through messageMOPath.
			electric.xml.Element root = document.setRoot("message");
			root.setAttribute("id", id);
			root.setAttribute("ts", String.valueOf(ts.getTime()));
			electric.xml.Element head = root.addElement("head");
			electric.xml.Element headType = head.addElement("type");
			headType.setAttribute("ref", type);
			// With a null format, the format element is left out entirely.
			if (format != null)
				headType.addElement("format").setText(format);
			headType.addElement("mroute").setText("MO");
			head.addElement("info");
			root.addElement("body");
			return new MessageMoFormatter(document);
		} catch (Exception ex){
			throw new MessageFormatterException("MessageMoFormatter: no se pudo construir el mensaje.", ex);
		}
	}

	/**
	 * Crea un formateador para un mensaje MO, utilizando el identificador global virtual
	 * del LIMSP para generar un ID único.
	 * @param generator el generador de ID globales virtuales del LIMSP.
	 * @param type el tipo del mensaje MO.
	 * @param format el formato del mensaje MO.
	 * @throws MessageFormatterException en caso de generar un error en el formato.
	 */
	public static MessageMoFormatter createMessageMo(Object generator, String type, String format)
		throws MessageFormatterException {
		Date ts = new Date();
		StringBuffer messageBuf = new StringBuffer();
		try {
			// A failure of the ID generator is wrapped into MessageFormatterException, the same as
			// a parse failure.
			String id = new IdGenerator().getGUID(generator);
			messageBuf.append("<?xml version=\"1.0\"?>");
			// id, type and format are inserted into the markup verbatim, so they must not contain
			// characters such as '"', '<' or '&'. If they do, the parse below fails and surfaces
			// as MessageFormatterException. A null id or type is written as the text "null".
			messageBuf.append("<message id=\"").append(id).append("\" ts=\"").
				append(ts.getTime()).append("\">");
				messageBuf.append("<head>");
				messageBuf.append("<type ref=\"").append(type).append("\">");
				if (format != null)
					messageBuf.append("<format>").append(format).append("</format>");
				messageBuf.append("<mroute>MO</mroute>");
				messageBuf.append("</type>");
				messageBuf.append("<info/>");
				messageBuf.append("</head>");
				messageBuf.append("<body></body>");
			messageBuf.append("</message>");

			electric.xml.Document document = new electric.xml.Document(messageBuf.toString());
			return new MessageMoFormatter(document);
		} catch (Exception ex){
			throw new MessageFormatterException("MessageMoFormatter: no se pudo construir el mensaje.", ex);
		}
	}

	/**
	 * Crea un formateador para un mensaje MT.
	 * @param id el identificador del mensaje MT.
	 * @param type el tipo del mensaje MT.
	 * @param format el formato del mensaje MT.
	 * @throws MessageFormatterException en caso de generar un error en el formato.
	 */
	public static MessageMtFormatter createMessageMt(String id, String type, String format)
		throws MessageFormatterException {
		Date ts = new Date();
		StringBuffer messageBuf = new StringBuffer();
		try {
			messageBuf.append("<?xml version=\"1.0\"?>");
			messageBuf.append("<message id=\"").append(id).append("\" ts=\"").
				append(ts.getTime()).append("\">");
				messageBuf.append("<head>");
				messageBuf.append("<type ref=\"").append(type).append("\">");
				if (format != null)
					messageBuf.append("<format>").append(format).append("</format>");
				// The mroute text "MT" matches messageMTPath, so parsing the serialized message
				// again gives an MT formatter.
				messageBuf.append("<mroute>MT</mroute>");
				messageBuf.append("</type>");
				messageBuf.append("<info>");
				messageBuf.append("</info>");
				messageBuf.append("</head>");
				messageBuf.append("<body></body>");
			messageBuf.append("</message>");

			electric.xml.Document document = new electric.xml.Document(messageBuf.toString());
			return new MessageMtFormatter(document);
		} catch (Exception ex){
			throw new MessageFormatterException("MessageMtFormatter: no se pudo construir el mensaje.", ex);
		}
	}

	/**
	 * Crea un formateador para un mensaje MT, utilizando el identificador global virtual
	 * del LIMSP para generar un ID único.
	 * @param generator el generador de ID globales virtuales del LIMSP.
	 * @param type el tipo del mensaje MT.
	 * @param format el formato del mensaje MT.
	 * @throws MessageFormatterException en caso de generar un error en el formato.
	 */
	public static MessageMtFormatter createMessageMt(Object generator, String type, String format)
		throws MessageFormatterException {
		Date ts = new Date();
		StringBuffer messageBuf = new StringBuffer();
		try {
			String id = new IdGenerator().getGUID(generator);
			messageBuf.append("<?xml version=\"1.0\"?>");
			messageBuf.append("<message id=\"").append(id).append("\" ts=\"").
				append(ts.getTime()).append("\">");
				messageBuf.append("<head>");
				messageBuf.append("<type ref=\"").append(type).append("\">");
				if (format != null)
					messageBuf.append("<format>").append(format).append("</format>");
				messageBuf.append("<mroute>MT</mroute>");
				messageBuf.append("</type>");
				messageBuf.append("<info>");
				messageBuf.append("</info>");
				messageBuf.append("</head>");
				messageBuf.append("<body></body>");
			messageBuf.append("</message>");

			return new MessageMtFormatter(messageBuf.toString());
		} catch (Exception ex){
			throw new MessageFormatterException("MessageMtFormatter: no se pudo construir el mensaje.", ex);
		}
	}

	/**
	 * Crea un formateador para un mensaje MT (respuesta a un MO).
	 * En el mensaje se indica explicitamente el ID del mensaje al cual
	 * responde (sea explicito en el uso del tag refId).
	 * @param idOrg el identificador del mensaje MO de referencia.
	 * @param idDest el identificador del mensaje MT de respuesta.
	 * @param type el tipo del mensaje MT.
	 * @param format el formato del mensaje MT.
	 * @throws MessageFormatterException en caso de generar un error en el formato.
	 */
	public static MessageMtFormatter createResponseMessage(String idOrg,
			String idDest, String type, String format)
		throws MessageFormatterException {
		Date ts = new Date();
		StringBuffer messageBuf = new StringBuffer();
		try {
			messageBuf.append("<?xml version=\"1.0\"?>");
			messageBuf.append("<message id=\"").append(idDest).append("\" ts=\"").
				append(ts.getTime()).append("\">");
				messageBuf.append("<head>");
				messageBuf.append("<type ref=\"").append(type).append("\">");
				if (format != null)
					messageBuf.append("<format>").append(format).append("</format>");
				messageBuf.append("<mroute>MT</mroute>");
				messageBuf.append("</type>");
				messageBuf.append("<info>");
				// The id of the message being answered goes into info/responseMessage/@refId.
				// idDest becomes this message's own id.
				messageBuf.append("<responseMessage refId=\"").append(idOrg).append("\"/>");
				messageBuf.append("</info>");
				messageBuf.append("</head>");
				messageBuf.append("<body></body>");
			messageBuf.append("</message>");

			return new MessageMtFormatter(messageBuf.toString());
		} catch (Exception ex){
			throw new MessageFormatterException("MessageMtFormatter response: no se pudo construir el mensaje.", ex);
		}
	}

	/**
	 * Crea un formateador para un mensaje de estado (evento SMS).
	 * @param id el identificador del mensaje MT con estado pendiente.
	 * @throws MessageFormatterException en caso de generar un error en el formato.
	 */
	public static MessageStatusFormatter createMessageStatus(String id)
		throws MessageFormatterException {
		Date ts = new Date();
		StringBuffer messageBuf = new StringBuffer();
		try {
			messageBuf.append("<?xml version=\"1.0\"?>");
			messageBuf.append("<event id=\"").append(id).append("\" ts=\"").
				append(ts.getTime()).append("\">");
				messageBuf.append("<head>");
				// The root is event, which is what messageStatusPath matches. The type ref is
				// fixed to sms-state, and body/status starts empty.
				messageBuf.append("<type ref=\"sms-state\"/><info/>");
				messageBuf.append("</head>");
				messageBuf.append("<body><status></status></body>");
			messageBuf.append("</event>");

			electric.xml.Document document = new electric.xml.Document(messageBuf.toString());
			return new MessageStatusFormatter(document);
		} catch (Exception ex){
			throw new MessageFormatterException("MessageStatusFormatter response: no se pudo construir el evento de estado.", ex);
		}
	}

	public static void main(String[] args) throws MessageFormatterException {
	}

	/**
	 * Obtiene un identificador único Global (GUID) utilizando un identificador
	 * Global Virtual del LIMSP.
	 * @return el ID único.
	 */
	public static String createUniqueID(Object generator) {
		// Unlike the create methods, this one throws any failure unchecked, as a RuntimeException.
		try {
			return new IdGenerator().getGUID(generator);
		} catch (Exception ex) {
			throw new RuntimeException("Global Unique ID: no se pudo construir el ID \u00fanico (GUID).", ex);
		}
	}

	protected static Node importNode(Document document, Node nodo, boolean deep) {
	    Node newnode = null;

	    int type = nodo.getNodeType();

	    switch ( type ) {
		    case Node.ELEMENT_NODE: {
		    	Element newElement;
		    	// DOM Level 2 support is asked of the source document's implementation. The
		    	// namespace URI is carried over only when that support exists and the node has a
		    	// local name, that is, it was created namespace-aware.
		    	boolean domLevel20 = nodo.getOwnerDocument().getImplementation().
		    		hasFeature("XML", "2.0");

		        if (domLevel20 && nodo.getLocalName() != null)
		            newElement = document.
		            	createElementNS(nodo.getNamespaceURI(), nodo.getNodeName());
		        else
		            newElement = document.createElement(nodo.getNodeName());

		        // Copy attributes
		        NamedNodeMap sourceAttrs = nodo.getAttributes();
		        if (sourceAttrs != null) {
			        int length = sourceAttrs.getLength();
			        for (int index = 0; index < length; index++) {
			            Attr attr = (Attr)sourceAttrs.item(index);
			            // Only attributes present in the source are copied. Defaulted ones are
			            // skipped, so the copy does not turn them into explicit attributes.
			            if (attr.getSpecified()) {
				            Attr newAttr = (Attr)importNode(document, attr, deep);
				            if (domLevel20 && attr.getLocalName() != null) {
				                newElement.setAttributeNodeNS(newAttr);
				            } else {
				                newElement.setAttributeNode(newAttr);
				            }
			            }
		        	}
		        }
		        newnode = newElement;
		    	break;
		    }

		    case Node.ATTRIBUTE_NODE: {
		    	if (nodo.getOwnerDocument().getImplementation().
		    			hasFeature("XML", "2.0")) {
		    		if (nodo.getLocalName() == null)
		    			newnode = document.createAttribute(nodo.getNodeName());
		    		else
		    			newnode = document.
		    				createAttributeNS(nodo.getNamespaceURI(), nodo.getNodeName());
		    	} else {
		    		newnode = document.createAttribute(nodo.getNodeName());
		    	}
		    	// The value is set directly, so deep is cleared to avoid appending the attribute's
		    	// text children a second time.
		    	newnode.setNodeValue(nodo.getNodeValue());
		    	deep = false;
		    	break;
		    }

		    case Node.TEXT_NODE: {
		        newnode = document.createTextNode(nodo.getNodeValue());
		        break;
		    }

		    case Node.CDATA_SECTION_NODE: {
		        newnode = document.createCDATASection(nodo.getNodeValue());
		        break;
		    }

		    case Node.ENTITY_REFERENCE_NODE: {
		        newnode = document.createEntityReference(nodo.getNodeName());
		        // Children are not copied for entity references. The target document fills them in
		        // from its own entity declarations, if it has any.
		        deep = false;
		        break;
		    }

		    case Node.PROCESSING_INSTRUCTION_NODE: {
		        newnode = document.createProcessingInstruction(nodo.getNodeName(),
		                                                   nodo.getNodeValue());
		        break;
		    }

		    case Node.COMMENT_NODE: {
		        newnode = document.createComment(nodo.getNodeValue());
		        break;
		    }

		    case Node.DOCUMENT_FRAGMENT_NODE: {
		        newnode = document.createDocumentFragment();
		        break;
		    }
	    }

	    // Are we supposed to copy kids too?
	    if (deep) {
	        // Recursion depth equals the depth of the source tree.
	        for (Node srckid = nodo.getFirstChild();
	          srckid != null;
	          srckid = srckid.getNextSibling()) {
		          	newnode.appendChild(importNode(document, srckid, true));
	        }
	        return newnode;
	    } else { // No deep copies
	        return newnode;
	    }
	}

	/**
	 * Obtiene el documento copia del documento indicado para evitar
	 * los problemas de distintas implementaciones de DOM.
	 * @param docOrg el documento original.
	 * @param docDest el documento copia.
	 * @return el documento destino.
	 */
	public static Document copyDocument(Document docOrg, Document docDest) {
		// The imported root is appended to docDest, which is returned.
		docDest.appendChild(importNode(docDest, docOrg.getDocumentElement(), true));
		return docDest;
	}

	// Tipos de mensajes aceptados, las principales series ...
	private static final XPath messageTransactionPath = new XPath("/transaction");
	/**
	 * The "../../.." step climbs from mroute back to the message root. The lookup therefore
	 * returns the root only when the mroute text is exactly "MO"; surrounding whitespace or any
	 * other value does not match.
	 */
	private static final XPath messageMOPath = new XPath("/message/head/type/mroute[text()='MO']/../../..");
	private static final XPath messageMTPath = new XPath("/message/head/type/mroute[text()='MT']/../../..");
	/**
	 * Any document whose root is named event matches, whatever its content.
	 */
	private static final XPath messageStatusPath = new XPath("/event");
}
