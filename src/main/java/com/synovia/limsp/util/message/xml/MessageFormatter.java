package com.synovia.limsp.util.message.xml;

import java.util.Iterator;

/**
 * MessageFormatter es una interfaz que describe los métodos comunes que
 * debe implementar un formateador de mensaje.
 * <p>
 * Los formateadores de mensajes son clases derivadas de un formato XML, que
 * simplifican el manejo de los contenidos relacionados con el mensaje.
 * <p>
 * Esta interfaz precisa la estructura XML para cada tipo de mensaje
 * definido por un atributo suyo.
 */
public interface MessageFormatter {

	/**
	 * Obtiene el identificador único asociado al mensaje.
	 * @return el identificador del mensaje.
	 */
	public String getID();

	/**
	 * Devuelve un iterador de contenidos (todos) incluidos en el mensaje.
	 * El iterador devuelve contenidos en tipo {@link ContentFormatter}.
	 * @return un iterador.
	 */
	public Iterator getContents();

	/**
	 * Devuelve verdadero si este mensaje es un mensaje de transación.
	 * @return un verdadero o falso.
	 */
	public boolean isMessageTransaction();

	/**
	 * Devuelve verdadero si este mensaje es un mensaje MO (Mobile Originated).
	 * @return un verdadero o falso.
	 */
	public boolean isMessageMo();

	/**
	 * Devuelve verdadero si este mensaje es un mensaje MT (Mobile Terminated).
	 * @return un verdadero o falso.
	 */
	public boolean isMessageMt();

	/**
	 * Devuelve verdadero si este mensaje es un mensaje de status (evento).
	 * @return un verdadero o falso.
	 */
	public boolean isMessageStatus();
}
