package com.synovia.limsp.util.message.xml;

import electric.xml.Element;

import java.io.UnsupportedEncodingException;

/**
 * AddressFormatter es una clase que se usa para hacer formato, utilizando XML,
 * a las direcciones de los mensajes.
 * AddressFormatter utiliza el parámetro address definido en el API LIMSP,
 * para el envío de mensajes.
 */
public class AddressFormatter {

	/**
	 * Crea un formateador para el parámetro address definido en el API LIMSP,
	 * para el envío de mensajes.
	 * @param address de LIMSP.
	 */
	public AddressFormatter(Element address) {
		// The element is held by reference, not copied, so every getter reads the element as it is
		// at call time and sees changes made elsewhere.
		this.address = address;
	}

	/**
	 * Obtiene el atributo id.
	 * @return el valor del atributo id.
	 */
	public String getId() {
		return address.getAttributeValue("id");
	}

	/**
	 * Obtiene el atributo type.
	 * @return el valor del atributo type.
	 */
	public String getType() {
		return address.getAttributeValue("type");
	}

	/**
	 * Obtiene el atributo idCountry.
	 * @return el valor del atributo idCountry.
	 */
	public String getIdCountry() {
		return address.getAttribute("idCountry");
	}

	/**
	 * Obtiene el atributo class.
	 * @return el valor del atributo class.
	 */
	public String getClassName() {
		return address.getAttributeValue("class");
	}

	/**
	 * Obtiene el atributo ref.
	 * @return el valor del atributo ref.
	 */
	public String getRef() {
		return address.getAttributeValue("ref");
	}

	/**
	 * Determina si el elemento address tiene hijo alias.
	 * @return true si la dirección tiene alias.
	 */
	public boolean haveAlias() {
		// Check this before getAlias when the alias child may be missing.
		return address.hasElement("alias");
	}

	/**
	 * Obtiene el elemento alias asociado al elemento address.
	 * @return el valor del elemento alias.
	 */
	public String getAlias() {
		return address.getTextString("alias");
	}

	/**
	 * Obtiene la dirección completa en formato String.
	 * @return la dirección completa en formato String.
	 */
	public String toString() {
		return address.toString();
	}

	/**
	 * Obtiene los bytes que componen la dirección.
	 * @return un arreglo con los bytes que componen la dirección.
	 */
	public byte[] getBytes()  {
		try {
			// Every Java platform must support UTF-8, so the null return below is not expected in
			// practice. Callers that cannot take null should still check for it.
			return address.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private Element address = null;
}
