/*
 * Exercises the factory. It picks a formatter class from XML text or a DOM document and rejects
 * unknown or broken input. It creates MO, MT, status and response messages whose parsed copies
 * keep the same values, and it derives unique IDs from a generator object.
 */
package com.synovia.limsp.util.message.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class MessageFormatterFactoryTest {

	/**
	 * A minimal MO whose mroute text decides its class; other tests reuse it and replace MO with
	 * MT.
	 */
	static final String MO_TEXT = "<message id=\"m1\" ts=\"1000\"><head><type ref=\"sms\"><mroute>MO</mroute></type>"
			+ "<info/></head><body/></message>";

	/**
	 * Parses with the JDK's default DocumentBuilderFactory, so the result is a W3C document the
	 * formatters did not create.
	 */
	static org.w3c.dom.Document jdkDocument(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("utf-8")));
	}

	/**
	 * A failure must be a MessageFormatterException whose message contains the whole input text.
	 */
	static void assertFails(String xml) {
		try {
			MessageFormatterFactory.createMessageFormatter(xml);
			fail("no MessageFormatterException for " + xml);
		} catch (MessageFormatterException expected) {
			assertTrue(expected.getMessage().contains(xml));
		}
	}

	@Test
	public void readsEachKindOfMessageFromText() throws Exception {
		// The class follows the root element and, for message, the mroute text: MO or MT gives the
		// matching message formatter, event gives a status and transaction gives a transaction.
		// Null input of either type returns null, not an exception.
		assertTrue(MessageFormatterFactory.createMessageFormatter(MO_TEXT) instanceof MessageMoFormatter);
		assertTrue(MessageFormatterFactory.createMessageFormatter(MO_TEXT.replace("MO", "MT")) instanceof MessageMtFormatter);
		assertTrue(MessageFormatterFactory.createMessageFormatter("<event id=\"e\"/>") instanceof MessageStatusFormatter);
		MessageFormatter tr = MessageFormatterFactory.createMessageFormatter(
				"<transaction id=\"t1\" ts=\"1\"><head/><body>" + MO_TEXT + "</body></transaction>");
		assertTrue(tr.isMessageTransaction());
		assertEquals("t1", tr.getID());
		assertNull(MessageFormatterFactory.createMessageFormatter((String) null));
		assertNull(MessageFormatterFactory.createMessageFormatter((org.w3c.dom.Document) null));
	}

	@Test
	public void unknownOrUnparsableTextFails() {
		// The mroute text is matched exactly, so a leading space fails, as do an unknown root,
		// unclosed markup and text that is not XML.
		assertFails("<message id=\"m\"><head><type><mroute> MO</mroute></type></head></message>");
		assertFails("<other/>");
		assertFails("<message id=\"m\">");
		assertFails("not xml");
	}

	@Test
	public void readsDocumentOfAnotherDomImplementation() throws Exception {
		org.w3c.dom.Document jdk = jdkDocument(MO_TEXT);
		// Any org.w3c.dom.Document is accepted, not only one the formatters built.
		MessageFormatter mo = MessageFormatterFactory.createMessageFormatter(jdk);
		assertTrue(mo instanceof MessageMoFormatter);
		assertEquals("m1", mo.getID());
		// The caller's document is only read.
		((MessageMoFormatter) mo).setGsmOrg("5551234");
		assertEquals(0, jdk.getElementsByTagName("gsmOrg").getLength());
	}

	@Test
	public void createsMoThatReadsBackAsMo() throws Exception {
		// The creation time falls between the two clock readings, so ts must lie inside that
		// window.
		long before = System.currentTimeMillis();
		MessageMoFormatter mo = MessageFormatterFactory.createMessageMo("mo1", "sms", "text");
		MessageMoFormatter read = (MessageMoFormatter) MessageFormatterFactory.createMessageFormatter(mo.toString());
		assertEquals("mo1", read.getID());
		assertEquals("sms", read.getType());
		assertEquals("text", read.getTypeFormat());
		assertEquals("MO", read.getTypeMRoute());
		assertTrue(read.getTS().getTime() >= before && read.getTS().getTime() <= System.currentTimeMillis());
		// A null format makes getTypeFormat return null.
		assertNull(MessageFormatterFactory.createMessageMo("mo2", "sms", null).getTypeFormat());

		// The Object overload treats its argument as an ID generator: the ID starts with the
		// generator's text and differs on each call.
		MessageMoFormatter generated = MessageFormatterFactory.createMessageMo((Object) "node7", "sms", null);
		assertTrue(generated.getID().startsWith("node7"));
		assertFalse(generated.getID().equals(MessageFormatterFactory.createMessageMo((Object) "node7", "sms", null).getID()));
		assertTrue(MessageFormatterFactory.createMessageFormatter(generated.toString()).isMessageMo());
	}

	@Test
	public void createsMtThatReadsBackAsMt() throws Exception {
		MessageMtFormatter mt = MessageFormatterFactory.createMessageMt("mt1", "sms", "text");
		MessageMtFormatter read = (MessageMtFormatter) MessageFormatterFactory.createMessageFormatter(mt.toString());
		assertEquals("mt1", read.getID());
		assertEquals("sms", read.getType());
		assertEquals("text", read.getTypeFormat());
		assertEquals("MT", read.getTypeMRoute());
		assertNull(read.getIdResponseMessage());

		MessageMtFormatter generated = MessageFormatterFactory.createMessageMt((Object) "node7", "sms", null);
		assertTrue(generated.getID().startsWith("node7"));
		assertNull(generated.getTypeFormat());
		assertTrue(MessageFormatterFactory.createMessageFormatter(generated.toString()).isMessageMt());
	}

	@Test
	public void generatorFailuresAreWrapped() {
		// A null generator fails inside the generator, and the failure becomes the cause: of a
		// MessageFormatterException for the create methods, and of a RuntimeException for
		// createUniqueID.
		try {
			MessageFormatterFactory.createMessageMo((Object) null, "sms", null);
			fail();
		} catch (MessageFormatterException expected) {
			assertNotNull(expected.getCause());
		}
		try {
			MessageFormatterFactory.createMessageMt((Object) null, "sms", null);
			fail();
		} catch (MessageFormatterException expected) {
			assertNotNull(expected.getCause());
		}
		try {
			MessageFormatterFactory.createUniqueID(null);
			fail();
		} catch (RuntimeException expected) {
			assertNotNull(expected.getCause());
		}
		// Markup in an inserted value breaks the message text.
		try {
			MessageFormatterFactory.createMessageMo((Object) "a\"b", "sms", null);
			fail();
		} catch (MessageFormatterException expected) {
		}
	}

	@Test
	public void uniqueIdsDiffer() {
		String id = MessageFormatterFactory.createUniqueID("node7");
		assertTrue(id.startsWith("node7"));
		assertFalse(id.equals(MessageFormatterFactory.createUniqueID("node7")));
	}

	@Test
	public void responseMessageRefersToTheMo() throws Exception {
		// The MO's ID comes first, then the new MT's ID.
		MessageMtFormatter mt = MessageFormatterFactory.createResponseMessage("mo1", "mt1", "sms", null);
		MessageMtFormatter read = (MessageMtFormatter) MessageFormatterFactory.createMessageFormatter(mt.toString());
		assertEquals("mt1", read.getID());
		assertEquals("mo1", read.getIdResponseMessage());
	}

	@Test
	public void anyMessageKeepsItsValuesThroughTextAndBytes() throws Exception {
		MessageStatusFormatter st = MessageFormatterFactory.createMessageStatus("e1");
		// setTS accepts milliseconds as a long or as decimal text.
		st.setTS(1500L);
		assertEquals(1500L, st.getTS().getTime());
		st.setTS("2500");
		// getBytes gives UTF-8, so decoding as UTF-8 restores the text, including the non-ASCII
		// character in the MO ID below.
		MessageFormatter read = MessageFormatterFactory.createMessageFormatter(new String(st.getBytes(), "utf-8"));
		assertEquals("e1", read.getID());
		assertEquals(2500L, ((MessageStatusFormatter) read).getTS().getTime());
		assertTrue(read.isMessageStatus());
		// The type checks exclude each other: a status answers true only to isMessageStatus.
		assertFalse(read.isMessageMo() || read.isMessageMt() || read.isMessageTransaction());
		MessageMoFormatter mo = MessageFormatterFactory.createMessageMo("mo\u00f1", "sms", null);
		assertEquals("mo\u00f1", MessageFormatterFactory.createMessageFormatter(new String(mo.getBytes(), "utf-8")).getID());
	}
}
