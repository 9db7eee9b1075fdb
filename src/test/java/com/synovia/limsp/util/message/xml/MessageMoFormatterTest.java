/*
 * Checks MO setters against the values parsed back from the MO's text. It covers head info fields
 * and times, an info block created when needed, collector values grouped by ref, and the address
 * list.
 */
package com.synovia.limsp.util.message.xml;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Iterator;

import org.junit.Test;

public class MessageMoFormatterTest {

	static MessageMoFormatter reread(MessageMoFormatter mo) throws Exception {
		return (MessageMoFormatter) MessageFormatterFactory.createMessageFormatter(mo.toString());
	}

	@Test
	public void moFieldsReadBack() throws Exception {
		MessageMoFormatter mo = MessageFormatterFactory.createMessageMo("mo1", "sms", null);
		mo.setGsmOrg("5551234");
		// setIdOpRecv takes an int; after the reparse, the value reads back as both the receiving
		// and the originating operator.
		mo.setIdOpRecv(7);
		mo.setRefChannelRecv("ch1");
		// Dates keep their exact millisecond value.
		mo.setTSRecv(new Date(1000L));
		mo.setTSSendOrg(new Date(2000L));
		mo.setMessageIn("HOLA");
		mo.setIdCountry("56");
		mo = reread(mo);
		assertEquals("5551234", mo.getGsmOrg());
		assertEquals("7", mo.getIdOpRecv());
		assertEquals("7", mo.getIdOpOrg());
		assertEquals("ch1", mo.getRefChannelRecv());
		assertEquals(new Date(1000L), mo.getTSRecv());
		assertEquals(new Date(2000L), mo.getTSSendOrg());
		assertEquals("HOLA", mo.getMessageIn());
		assertEquals("56", mo.getIdCountry());
	}

	@Test
	public void missingInfoIsCreatedUnderHead() throws Exception {
		// With no info element under head, the getters give null, and the first setter creates
		// info so later values are stored there.
		MessageMoFormatter mo = (MessageMoFormatter) MessageFormatterFactory.createMessageFormatter(
				"<message id=\"m2\" ts=\"1000\"><head><type ref=\"sms\"><mroute>MO</mroute></type></head><body/></message>");
		assertNull(mo.getTSRecv());
		mo.setGsmOrg("5551234");
		mo.setIdCountry("56");
		assertEquals("5551234", mo.getGsmOrg());
		mo = reread(mo);
		assertEquals("5551234", mo.getGsmOrg());
		assertEquals("56", mo.getIdCountry());
	}

	@Test
	public void infoCollectorsKeepOneCollectorPerRef() throws Exception {
		MessageMoFormatter mo = MessageFormatterFactory.createMessageMo("mo1", "sms", null);
		// Values with the same ref share one collector element, while an empty ref adds nothing,
		// so the text holds two collectors; a null or unknown ref gives null.
		mo.addInfoCollector("c1", "a", "1");
		mo.addInfoCollector("c1", "b", "2");
		mo.addInfoCollector("c2", "a", "3");
		mo.addInfoCollector("", "a", "4");
		mo = reread(mo);
		assertEquals("1", mo.getInfoCollector("c1", "a"));
		assertEquals("2", mo.getInfoCollector("c1", "b"));
		assertEquals("3", mo.getInfoCollector("c2", "a"));
		assertNull(mo.getInfoCollector("c3", "a"));
		assertNull(mo.getInfoCollector(null, "a"));
		assertEquals(2, mo.toString().split("<collector").length - 1);
	}

	@Test
	public void addressesAreListedInOrder() throws Exception {
		MessageMoFormatter mo = MessageFormatterFactory.createMessageMo("mo1", "sms", null);
		// The four-argument form leaves the country unset and the fifth argument sets it; the
		// address value is the element's text.
		mo.addAddress("a1", "gsm", "5551", "k1");
		mo.addAddress("a2", "mail", "x@y", null, "56");
		Iterator it = reread(mo).getAddressList();
		AddressFormatter first = (AddressFormatter) it.next();
		assertEquals("a1", first.getId());
		assertEquals("gsm", first.getType());
		assertNull(first.getIdCountry());
		assertFalse(first.haveAlias());
		assertTrue(first.toString().contains(">5551<"));
		AddressFormatter second = (AddressFormatter) it.next();
		assertEquals("56", second.getIdCountry());
		assertFalse(it.hasNext());
	}
}
