/*
 * Checks transactions in two forms. One is built from an ID and ts, given head values and an added
 * MT. The other is parsed from text with a status block and an embedded MO, and it is answered
 * with a response to that MO.
 */
package com.synovia.limsp.util.message.xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageTransactionFormatterTest {

	/**
	 * Sent 1, state 4 and an embedded MO; isAnalyzed returns true for this state.
	 */
	static final String TRANSACTION = "<transaction id=\"t1\" ts=\"1\"><head><status><sent>1</sent><state>4</state></status>"
			+ "<info><idClause>cl</idClause></info></head><body>" + MessageFormatterFactoryTest.MO_TEXT + "</body></transaction>";

	@Test
	public void builtTransactionHoldsValuesAndMessages() throws Exception {
		MessageTransactionFormatterBuilder tr = MessageTransactionFormatterBuilder.createFormatter("t1", "1000");
		tr.setIdEnterprise("e1");
		tr.setIdContract("k1");
		tr.setIdProduct("p1");
		tr.setRefProduct("rp");
		tr.setIdFormatContent("f1");
		MessageMtFormatter mt = MessageFormatterFactory.createMessageMt("mt1", "sms", null);
		mt.setGsmDest("5551234");
		// Adding an MT also writes a messageRef with the MT's ID and type.
		tr.addMtMessage(mt);
		MessageTransactionFormatter read = (MessageTransactionFormatter) MessageFormatterFactory.createMessageFormatter(tr.toString());

		assertEquals("t1", read.getID());
		assertEquals("e1", read.getIdEnterprise());
		assertEquals("k1", read.getIdContract());
		assertEquals("p1", read.getIdProduct());
		assertEquals("rp", read.getRefProduct());
		assertEquals("f1", read.getIdFormatContent());
		// With no status block, sent is null, the state reads as 0 and the transaction is not
		// analyzed.
		assertFalse(read.isAnalyzed());
		assertNull(read.getSent());
		assertEquals(0, read.getStateInt());
		assertTrue(read.toString().contains("<messageRef refId=\"mt1\" refType=\"sms\"/>"));
		assertNull(read.getMessageMO());
		// The factory accepts what getMessageMT returns and builds a separate MT formatter from
		// it.
		MessageMtFormatter copy = (MessageMtFormatter) MessageFormatterFactory.createMessageFormatter(read.getMessageMT());
		assertEquals("5551234", copy.getGsmDest());
		// The copy is apart from the transaction.
		copy.setGsmDest("0");
		assertTrue(read.toString().contains("5551234"));
	}

	@Test
	public void transactionStatusAndAnswerToItsMo() throws Exception {
		MessageTransactionFormatter tr = (MessageTransactionFormatter) MessageFormatterFactory.createMessageFormatter(TRANSACTION);
		assertEquals("1", tr.getSent());
		assertEquals(1, tr.getSentInt());
		assertEquals(4, tr.getStateInt());
		assertTrue(tr.isAnalyzed());
		assertEquals("m1", MessageFormatterFactory.createMessageFormatter(tr.getMessageMO()).getID());
		// The answer takes the embedded MO's ID as its response reference.
		MessageMtFormatter answer = tr.createResponseMessage("mt1", "sms", null);
		assertEquals("mt1", answer.getID());
		assertEquals("m1", answer.getIdResponseMessage());
		// The MO stays in the transaction.
		assertNotNull(tr.getMessageMO());
	}

	@Test
	public void answerWithoutMoFails() throws Exception {
		try {
			// A transaction without an MO cannot be answered.
			MessageTransactionFormatterBuilder.createFormatter("t1", "1").createResponseMessage("mt1", "sms", null);
			fail();
		} catch (MessageFormatterException expected) {
		}
	}
}
