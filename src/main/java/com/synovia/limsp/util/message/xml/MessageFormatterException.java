package com.synovia.limsp.util.message.xml;

/**
 * MessageFormatterException reporta errores asociados al uso de formateadores de
 * mensajes.
 */
public class MessageFormatterException extends Exception {

	/**
	 * Crea una excepción sin mensaje asociado.
	 */
	public MessageFormatterException() {
		super();
	}

	/**
	 * Crea una excepción con el mensaje asociado.
	 * @param message texto descriptivo del error.
	 */
	public MessageFormatterException(String message) {
		super(message);
	}

	/**
	 * Crea una excepción con el mensaje asociado y la excepción causal.
	 * @param message el mensaje asociado a la excepción.
	 * @param cause la excepción causal.
	 */
	public MessageFormatterException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Crea una excepción a partir de una causa.
	 * @param cause la excepción causal.
	 */
	public MessageFormatterException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Crea una excepción con el mensaje asociado y código.
	 * @param message texto descriptivo del error.
	 * @param code código del error.
	 */
	public MessageFormatterException(String message, int code) {
		// The code is the only state added over Exception; the message and the cause are handled
		// as usual.
		super(message);
		this.code = code;
	}
	
	/**
	 * Crea una excepción con el mensaje asociado, código y la excepción causal.
	 * @param message texto descriptivo del error.
	 * @param code código del error.
	 * @param cause excepción causal.
	 */
	public MessageFormatterException(String message, int code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}
	
	/**
	 * Obtiene el código definido asociado al error.
	 * @return el código del error.
	 */
	public int getErrorCode() {
		return this.code;
	}

	/**
	 * Stays 0 unless a constructor taking a code is used, so getErrorCode cannot tell "no code"
	 * from an explicit code of 0.
	 */
	protected int code = 0;

}
