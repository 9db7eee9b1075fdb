package com.synovia.limsp.j2ee.common;

import java.util.UUID;

/**
 * IdGenerator obtiene identificadores únicos globales (GUID) a partir del
 * identificador global virtual del LIMSP.
 */
public class IdGenerator {

	/**
	 * Obtiene un identificador único global, distinto en cada llamada: el texto del
	 * generador seguido de un UUID aleatorio.
	 * @param generator el generador de ID globales virtuales del LIMSP.
	 * @return el ID único.
	 * @throws Exception si no se indica el generador.
	 */
	public String getGUID(Object generator) throws Exception {
		if (generator == null)
			throw new Exception("IdGenerator: no se indicó el generador de ID globales virtuales.");
		return generator + "-" + UUID.randomUUID();
	}
}
