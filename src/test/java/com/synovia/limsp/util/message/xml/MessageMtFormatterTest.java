/*
 * Checks the MT: head fields, delivery and expiry times in absolute and relative form, ISO 8601
 * delivery-end text, and template parameter blocks. Most checks use an MT whose ts is fixed at
 * 1000 ms, so relative times give exact numbers.
 */
package com.synovia.limsp.util.message.xml;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

public class MessageMtFormatterTest {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000.
	 */
	static final long DAY = 86400000L;

	static MessageMtFormatter mt() throws Exception {
		MessageMtFormatter mt = MessageFormatterFactory.createMessageMt("mt1", "sms", null);
		mt.setTS(1000L);
		return mt;
	}

	static MessageMtFormatter reread(MessageMtFormatter mt) throws Exception {
		return (MessageMtFormatter) MessageFormatterFactory.createMessageFormatter(mt.toString());
	}

	@Test
	public void mtFieldsAndTimesReadBack() throws Exception {
		MessageMtFormatter mt = mt();
		mt.setGsmDest("5551234");
		mt.setIdContract("k1");
		mt.setRefAlias("alias");
		mt.setDeliveryReport(true);
		mt.setMessageOut("Hola");
		// A relative delivery time is added to ts, so 3600000 + 1000 = 3601000, and the relative
		// value itself is kept as given.
		mt.setRelativeTimestampDelivery(3600000L);
		mt.setTimestampDeliveryEnd(0L);
		// Expiry at 5000 ms is 4000 ms after ts and long past, so the message counts as expired.
		mt.setTimestampExpire("5000");
		mt.addAddress("a1", "gsm", "5551", null);
		mt = reread(mt);
		assertEquals("5551234", mt.getGsmDest());
		assertEquals("k1", mt.getIdContract());
		assertEquals("alias", mt.getRefAlias());
		assertEquals("TRUE", mt.getDeliveryReport());
		assertEquals("Hola", mt.getMessageOut());
		assertEquals(3601000L, mt.getTimestampDeliveryLong());
		assertEquals("3600000", mt.getRelativeTimestampDeliveryString());
		assertEquals("1970-01-01T00:00:00Z", mt.getTimeformatDeliveryEnd());
		assertEquals(5000L, mt.getTimestampExpireLong());
		assertEquals(4000L, mt.getRelativeTimestampExpireLong());
		assertTrue(mt.isMessageExpired());
		assertEquals("a1", ((AddressFormatter) mt.getAddressList().next()).getId());
	}

	@Test
	public void relativeTimesAreCappedAt365Days() throws Exception {
		MessageMtFormatter mt = mt();
		// Relative times are capped at 365 days, so 366 days reads back as 31536000000 ms.
		mt.setRelativeTimestampDelivery(366 * DAY);
		assertEquals(365 * DAY, mt.getRelativeTimestampDeliveryLong());
		mt.setRelativeTimestampDelivery(String.valueOf(365 * DAY));
		assertEquals(1000L + 365 * DAY, mt.getTimestampDeliveryLong());
		// The cap also applies to text input, and a negative relative expiry lies before ts: 1000
		// − 500 = 500.
		mt.setRelativeTimestampExpire("999999999999");
		assertEquals(String.valueOf(365 * DAY), mt.getRelativeTimestampExpireString());
		mt.setRelativeTimestampExpire(-500L);
		assertEquals(500L, mt.getTimestampExpireLong());
	}

	@Test
	public void expiryNeedsATimeInThePast() throws Exception {
		MessageMtFormatter mt = mt();
		assertFalse(mt.isMessageExpired());
		mt.setTimestampExpire(System.currentTimeMillis() + DAY);
		assertFalse(mt.isMessageExpired());
		mt.setTimestampExpire(0L);
		// An expiry of zero counts as not expired, as do no expiry and a future one.
		assertFalse(mt.isMessageExpired());
	}

	@Test
	public void unparsableDeliveryTimesReadAsZeroOrThrow() throws Exception {
		MessageMtFormatter mt = mt();
		assertEquals(0L, mt.getTimestampDeliveryLong());
		assertNull(mt.getRelativeTimestampDeliveryString());
		// The value is stored as a parsed number, so 007 becomes 7; with nothing set, the delivery
		// time reads as 0.
		mt.setTimestampDelivery("007");
		assertEquals("7", mt.getTimestampDeliveryString());
		// A non-numeric value written straight into the info element reads as 0, whereas the
		// setter parses its input and throws.
		mt.setInfoElem("tsDelivery", "x");
		assertEquals(0L, mt.getTimestampDeliveryLong());
		try {
			mt.setTimestampDelivery("x");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void deliveryEndFormatDependsOnHowTheMtWasBuilt() throws Exception {
		MessageMtFormatter fromText = MessageFormatterFactory.createResponseMessage("mo1", "mt1", "sms", null);
		// The end is given as epoch milliseconds; its ISO form shows this UTC instant with a
		// -00:00 offset, and the millisecond text stays as given.
		fromText.setTimestampDeliveryEnd("1797503400000");
		assertEquals("2026-12-17T10:30:00-00:00", fromText.getTimeformatDeliveryEnd());
		assertEquals("1797503400000", fromText.getTimestampDeliveryEndString());
	}

	@Test
	public void deliveryEndFromIsoText() throws Exception {
		MessageMtFormatter mt = mt();
		// ISO text becomes epoch milliseconds by applying its offset: +02:00 subtracts 7200000,
		// and -01:30 with .5 seconds adds 5400000 + 500.
		mt.setTimeformatDeliveryEnd("2026-12-17T10:30:00Z");
		assertEquals(1797503400000L, mt.getTimestampDeliveryEndLong());
		assertEquals("2026-12-17T10:30:00Z", mt.getTimeformatDeliveryEnd());
		mt.setTimeformatDeliveryEnd("2026-12-17T10:30:00+02:00");
		assertEquals(1797503400000L - 7200000L, mt.getTimestampDeliveryEndLong());
		mt.setTimeformatDeliveryEnd("2026-12-17T10:30:00.5-01:30");
		assertEquals(1797503400000L + 5400500L, mt.getTimestampDeliveryEndLong());
		try {
			// An offset without a colon is rejected and leaves the stored end unchanged; slashes,
			// a trailing space and non-digits also fail.
			mt.setTimeformatDeliveryEnd("2026-12-17T10:30:00+0200");
			fail();
		} catch (Exception expected) {
		}
		assertEquals(1797503400000L + 5400500L, mt.getTimestampDeliveryEndLong());
		assertEquals("2026-12-17T10:30:00.5-01:30", mt.getTimeformatDeliveryEnd());
		for (String bad : new String[] { "2026/12/17", "2026-12-17T10:30:00 ", "2026-xx-17" }) {
			try {
				mt.setTimeformatDeliveryEnd(bad);
				fail(bad);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void templateParamsByRefWithOneDefaultBlock() throws Exception {
		MessageMtFormatter mt = mt();
		// A null ref and #default reach the same default block, so both calls return formatters
		// over one element.
		TemplateParamsFormatter def = mt.addTemplateParams(null);
		def.setParamValue("name", "Ana");
		def.setParamValue("name", "Eva");
		// Setting a name again replaces its value, and values read back trimmed.
		def.setParamValue("city", " Lima ");
		assertSame(def.templateParams, mt.addTemplateParams("#default").templateParams);
		mt.addTemplateParams("promo").setParamValue("code", "X1");
		mt = reread(mt);

		TemplateParamsFormatter read = mt.getTemplateParamsByRef(null);
		assertEquals("#default", read.getRef());
		assertEquals(2, read.getParamCount());
		assertEquals("Eva", read.getParamValue("name"));
		assertEquals("Lima", read.getParamValue("city"));
		Iterator names = read.getParamNames();
		assertEquals("name", names.next());
		assertEquals("city", names.next());
		read.removeParam("name");
		assertNull(read.getParamValue("name"));
		assertEquals(1, read.getParamCount());
		assertEquals("X1", mt.getTemplateParamsByRef("promo").getParamValue("code"));
		assertNull(mt.getTemplateParamsByRef("other"));
		Iterator all = mt.getTemplateParams();
		all.next();
		assertEquals("promo", ((TemplateParamsFormatter) all.next()).getRef());
		assertFalse(all.hasNext());
	}

	@Test
	public void blockWithoutRefIsTheDefault() throws Exception {
		// A block without a ref attribute answers the #default lookup but returns null from
		// getRef; the block with ref a does not match.
		MessageMtFormatter mt = (MessageMtFormatter) MessageFormatterFactory.createMessageFormatter(
				"<message id=\"m\" ts=\"1\"><head><type ref=\"sms\"><mroute>MT</mroute></type></head><body>"
				+ "<templateParams ref=\"a\"/><templateParams><param name=\"p\">v</param></templateParams></body></message>");
		assertEquals("v", mt.getTemplateParamsByRef("#default").getParamValue("p"));
		assertNull(mt.getTemplateParamsByRef("#default").getRef());
	}
}
