package com.synovia.limsp.util.message.xml;

import electric.xml.Element;

import java.io.UnsupportedEncodingException;

/**
 * ContentFormatter es una clase que se usa para hacer formato, utilizando XML,
 * a un contenido de mensajes.
 * ContentFormatter utiliza el parámetro content definido en el API LIMSP,
 * para el envío de mensajes.
 */
public class ContentFormatter {

	/**
	 * Crea un formateador para el parámetro content definido en el API LIMSP,
	 * para el envío de mensajes.
	 * @param content de LIMSP.
	 */
	protected ContentFormatter(Element content) {
		// Protected, so instances are made only in this package or by subclasses. The element is
		// held by reference, so the setters change it in place, and toString and getBytes show the
		// change.
		this.content = content;
	}

	/**
	 * Obtiene el atributo id del contenido del mensaje.
	 * @return el valor del atributo id.
	 */
	public String getId() {
		return content.getAttributeValue("id");
	}

	/**
	 * Obtiene el atributo name del contenido del mensaje.
	 * @return el valor del atributo name.
	 */
	public String getName() {
		return content.getAttributeValue("name");
	}

	/**
	 * Obtiene el atributo size del contenido del mensaje.
	 * @return el valor del atributo size.
	 */
	public String getSize() {
		return content.getAttributeValue("size");
	}

	/**
	 * Obtiene el atributo type del contenido del mensaje.
	 * @return el valor del atributo type.
	 */
	public String getType() {
		return content.getAttributeValue("type");
	}

	/**
	 * Obtiene el atributo encoding del contenido del mensaje.
	 * @return el valor del atributo encoding.
	 */
	public String getEncoding() {
		return content.getAttributeValue("encoding");
	}

	/**
	 * Obtiene el atributo href del contenido del mensaje.
	 * @return el valor del atributo href.
	 */
	public String getHRef() {
		return content.getAttributeValue("href");
	}

	/**
	 * Actualiza el atributo href del contenido del mensaje.
	 * @param hRef valor nuevo del atributo href.
	 */
	public void setHRef(String hRef) {
		// Any other holder of the same element also sees the new href.
		content.setAttribute("href", hRef);
	}

	/**
	 * Obtiene el atributo refTemplate del contenido del mensaje.
	 * @return el valor del atributo refTemplate.
	 */
	public String getRefTemplate() {
		return content.getAttributeValue("refTemplate");
	}

	/**
	 * Obtiene el atributo refTemplateParams del contenido del mensaje.
	 * @return el valor del atributo refTemplateParams.
	 */
	public String getRefTemplateParams() {
		return content.getAttributeValue("refTemplateParams");
	}

	/**
	 * Actualiza el atributo refTemplate del contenido del mensaje.
	 * @param refTemplate el nuevo valor del atributo refTemplate.
	 */
	public void setRefTemplate(String refTemplate) {
		content.setAttribute("refTemplate", refTemplate);
	}

	/**
	 * Actualiza el atributo refTemplateParams del contenido del mensaje.
	 * @param refTemplateParams el nuevo valor del atributo refTemplateParams.
	 */
	public void setRefTemplateParams(String refTemplateParams) {
		content.setAttribute("refTemplateParams", refTemplateParams);
	}

	/**
	 * Obtiene el texto asociado al contenido del mensaje.
	 * @return el texto asociado al contenido del mensaje.
	 */
	public String getContentText() {
		return content.getTextString();
	}

	/**
	 * Obtiene el contenido del mensaje completo en formato String.
	 * @return el contenido del mensaje completo en formato String.
	 */
	public String toString() {
		return content.toString();
	}

	/**
	 * Obtiene los bytes que componente el contenido del mensaje.
	 * @return un arreglo con los bytes que componente el contenido del mensaje.
	 */
	public byte[] getBytes()  {
		try {
			// Every Java platform must support UTF-8, so the null branch below is not expected to
			// run.
			return content.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Similar a {@link java.net.URLConnection#guessContentTypeFromName}.
	 * 
	 * Traduce el nombre de un archivo a su correspondiente tipo MIME (Multi Internet Mail Extensions).
	 * @param name nombre o extensión del archivo.
	 * @return el tipo MIME o null si no lo entiende.
	 */
	public static String translateToMimeType(String name) {
		// A null name gives null rather than an exception.
		if (name == null) return null;
		// Trimming lets padded names such as " a.txt " resolve.
		String ext=name.trim();
		int idx=-1;
		// Only the text after the last dot is used, and it is matched case-insensitively:
		// "photo.tar.GIF" gives "GIF", which maps to image/gif. A name without a dot is taken as a
		// bare extension, so "pdf" gives application/pdf. With a trailing dot, as in "report.",
		// the whole name is kept, nothing matches, and the result is null.
		if ((idx=ext.lastIndexOf('.'))>=0 && idx+1<ext.length())
			ext=ext.substring(idx+1);
		/* Texto */
		if ("txt".equalsIgnoreCase(ext)) return "text/plain";
		// The first matching line wins, so an extension listed twice always takes the earlier
		// type.
		if ("xml".equalsIgnoreCase(ext)) return "text/xml";
		if ("htm".equalsIgnoreCase(ext)) return "text/html";
		if ("html".equalsIgnoreCase(ext)) return "text/html";
		if ("csv".equalsIgnoreCase(ext)) return "text/csv";
		/* Imágenes */
		if ("gif".equalsIgnoreCase(ext)) return "image/gif";
		if ("jpg".equalsIgnoreCase(ext)) return "image/jpeg";
		if ("jpeg".equalsIgnoreCase(ext)) return "image/jpeg";
		/* Audio */
		if ("wav".equalsIgnoreCase(ext)) return "audio/x-wav";
		if ("mp3".equalsIgnoreCase(ext)) return "audio/mpeg";
		if ("mid".equalsIgnoreCase(ext)) return "x-music/x-midi";
		/* Video */
		if ("mpg".equalsIgnoreCase(ext)) return "video/mpeg";
		if ("mpeg".equalsIgnoreCase(ext)) return "video/mpeg";
		if ("avi".equalsIgnoreCase(ext)) return "video/x-msvideo";
		/* Aplicaciones */
		if ("bin".equalsIgnoreCase(ext)) return "application/octet-stream";
		if ("exe".equalsIgnoreCase(ext)) return "application/octet-stream";
		if ("zip".equalsIgnoreCase(ext)) return "application/zip";
		if ("doc".equalsIgnoreCase(ext)) return "application/msword";
		if ("pdf".equalsIgnoreCase(ext)) return "application/pdf";
		/* Compresión */
		if ("zip".equalsIgnoreCase(ext)) return "application/zip";
		/* Default */
		return null;
	}

	private Element content = null;
}
