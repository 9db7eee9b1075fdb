/*
 * Checks the message list: parsing a message-list root into formatters, finding them by type and
 * ID, adding more, and writing the list as text that parses back. Other roots, unknown children
 * and broken XML are rejected.
 */
package com.synovia.limsp.util.message.xml;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

public class MessageFormatterListTest {

	@Test
	public void listReadsAndWritesMessagesByKindAndId() throws Exception {
		MessageFormatterList list = MessageFormatterList.createMessageFormatterList("<message-list>"
				+ MessageFormatterFactoryTest.MO_TEXT + "<event id=\"e1\"/></message-list>");
		assertEquals("m1", list.getMessageMoFormatter("m1").getID());
		assertNotNull(list.getMessageStatusFormatter("e1"));
		// Lookups filter by type as well as ID: m1 is an MO, so the MT lookup gives null until an
		// MT with that ID is added.
		assertNull(list.getMessageMtFormatter("m1"));
		list.addMessageFormatter(MessageFormatterFactory.createMessageMt("m1", "sms", null));
		list.addMessageFormatter(MessageTransactionFormatterBuilder.createFormatter("t1", "1"));

		MessageFormatterList read = MessageFormatterList.createMessageFormatterList(list.toString());
		assertEquals(4, read.collection().size());
		Iterator it = read.collection().iterator();
		// The order follows type, MO then MT then status, not the order of parsing and adding; the
		// fourth item is the transaction.
		assertTrue(((MessageFormatter) it.next()).isMessageMo());
		assertTrue(((MessageFormatter) it.next()).isMessageMt());
		assertTrue(((MessageFormatter) it.next()).isMessageStatus());
		assertEquals("t1", read.getMessageTransactionFormatter("t1").getID());
		assertEquals("m1", read.getMessageMtFormatter("m1").getID());
		assertNull(MessageFormatterList.createMessageFormatterList((String) null));
	}

	@Test
	public void readsDocumentOfAnotherDomImplementation() throws Exception {
		MessageFormatterList list = MessageFormatterList.createMessageFormatterList(
				MessageFormatterFactoryTest.jdkDocument("<message-list>" + MessageFormatterFactoryTest.MO_TEXT + "</message-list>"));
		assertEquals("m1", list.getMessageMoFormatter("m1").getID());
	}

	@Test
	public void otherRootsAndUnparsableTextFail() throws Exception {
		try {
			// A bare MO root and an unknown child raise a RuntimeException, while unclosed markup
			// raises a MessageFormatterException.
			MessageFormatterList.createMessageFormatterList(MessageFormatterFactoryTest.MO_TEXT);
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			MessageFormatterList.createMessageFormatterList("<message-list><other/></message-list>");
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			MessageFormatterList.createMessageFormatterList("<message-list>");
			fail();
		} catch (MessageFormatterException expected) {
		}
	}
}
