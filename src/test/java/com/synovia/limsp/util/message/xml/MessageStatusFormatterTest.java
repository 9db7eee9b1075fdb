/*
 * Checks the status event: sent and state codes, send and receive times, delivery times, message
 * reference, product, address, clause and external status, all read back after a reparse. It also
 * covers an event without a head.
 */
package com.synovia.limsp.util.message.xml;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class MessageStatusFormatterTest {

	@Test
	public void statusEventValuesReadBack() throws Exception {
		MessageStatusFormatter st = MessageFormatterFactory.createMessageStatus("e1");
		// Before setStatus there is no sent value, and getSent returns 0.
		assertFalse(st.existSent());
		assertEquals(0, st.getSent());
		st.setStatus(1, 3);
		st.setTSSend(new Date(1500L));
		st.setTSRecvDest(new Date(2500L));
		st.setTsDelivery("3000");
		st.setTsDeliveryEnd("4000");
		st.setMessageId("mt0");
		// A second setMessageId replaces the first, so the text keeps one messageRef.
		st.setMessageId("mt1");
		st.setRefProduct("rp");
		st.setIdProduct("ip");
		st.setAddress("5551234", "a1");
		st.setIdClause("cl");
		st.setExternStatusCode("200");
		st.setExternStatusDesc("OK");
		st.setDeliveryReport(false);
		st = (MessageStatusFormatter) MessageFormatterFactory.createMessageFormatter(st.toString());

		assertTrue(st.existSent() && st.existState() && st.existTsDelivery() && st.existTsDeliveryEnd());
		assertEquals(1, st.getSent());
		assertEquals(3, st.getState());
		assertEquals(new Date(1500L), st.getTSSend());
		assertEquals(new Date(2500L), st.getTSRecvDest());
		assertEquals("3000", st.getTsDelivery());
		assertEquals("4000", st.getTsDeliveryEnd());
		assertEquals("mt1", st.getMessageId());
		assertEquals(1, st.toString().split("<messageRef").length - 1);
		assertEquals("rp", st.getRefProduct());
		assertEquals("ip", st.getIdProduct());
		assertEquals("5551234", st.getAddress());
		assertEquals("a1", st.getIdAddress());
		assertEquals("cl", st.getIdClause());
		assertEquals("200", st.getExternStatusCode());
		assertEquals("OK", st.getExternStatusDesc());
		assertEquals("FALSE", st.getDeliveryReport());
	}

	@Test
	public void statusAsTextAndMissingParts() throws Exception {
		MessageStatusFormatter st = MessageFormatterFactory.createMessageStatus("e1");
		// Codes may be given as text; a non-numeric state is stored, but getState throws
		// NumberFormatException when it parses it.
		st.setStatus("2", "x");
		assertEquals(2, st.getSent());
		try {
			st.getState();
			fail();
		} catch (NumberFormatException expected) {
		}
		assertNull(st.getTSSend());
		assertNull(st.getExternStatusCode());

		// On an event without a head, the head setters have no effect and the getters give null,
		// but setMessageId still works.
		MessageStatusFormatter bare = (MessageStatusFormatter) MessageFormatterFactory.createMessageFormatter("<event id=\"e2\"/>");
		bare.setRefProduct("rp");
		bare.setTSSend(new Date());
		bare.setExternStatusCode("1");
		assertNull(bare.getRefProduct());
		assertNull(bare.getTSSend());
		assertNull(bare.getExternStatusCode());
		assertNull(bare.getMessageId());
		bare.setMessageId("mt1");
		assertEquals("mt1", bare.getMessageId());
	}
}
