/*
 * Checks that contents and properties added to a message survive writing and reparsing. It covers
 * content attributes, Base64 for binary data, MIME types taken from file names, and lookup order
 * for repeated properties.
 */
package com.synovia.limsp.util.message.xml;

import static org.junit.Assert.*;

import java.util.Base64;
import java.util.Iterator;

import org.junit.Test;

public class ContentAndPropertyTest {

	@Test
	public void contentsKeepTheirAttributes() throws Exception {
		MessageMtFormatter mt = MessageFormatterFactory.createMessageMt("mt1", "mms", null);
		// Size and encoding are kept as the strings passed in.
		mt.addContent("c1", "a.txt", "text/plain", "4", "utf-8").setHRef("http://h/a.txt");
		// Binary contents take their size from the byte count and get the base64 encoding, so the
		// three bytes 1, 2, 3 become AQID.
		mt.addBinaryContent("c2", "b.bin", "application/octet-stream", new byte[] { 1, 2, 3 });
		// The overload without an ID takes an empty array: the size is 0, but the encoding stays
		// unset and the text is empty.
		mt.addBinaryContent("empty.bin", null, new byte[0]);
		mt.setMessageOut("out");
		mt = MessageMtFormatterTest.reread(mt);

		Iterator it = mt.getContents();
		ContentFormatter text = (ContentFormatter) it.next();
		assertEquals("c1", text.getId());
		assertEquals("a.txt", text.getName());
		assertEquals("text/plain", text.getType());
		assertEquals("4", text.getSize());
		assertEquals("utf-8", text.getEncoding());
		assertEquals("http://h/a.txt", text.getHRef());
		ContentFormatter binary = (ContentFormatter) it.next();
		assertEquals("3", binary.getSize());
		assertEquals("base64", binary.getEncoding());
		assertEquals("AQID", binary.getContentText());
		ContentFormatter empty = (ContentFormatter) it.next();
		assertEquals("0", empty.getSize());
		assertNull(empty.getEncoding());
		assertEquals("", empty.getContentText());
		assertFalse(it.hasNext());

		// getAllContents yields the body text set by setMessageOut ahead of the added contents,
		// while getContents yields only the added contents.
		Iterator all = mt.getAllContents();
		assertEquals("out", ((ContentFormatter) all.next()).getContentText());
		assertEquals("c1", ((ContentFormatter) all.next()).getId());
	}

	@Test
	public void longBinaryContentIsWrappedAt76Characters() throws Exception {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		MessageMtFormatter mt = MessageFormatterFactory.createMessageMt("mt1", "mms", null);
		mt.addBinaryContent("b.bin", "application/octet-stream", data);
		String text = ((ContentFormatter) MessageMtFormatterTest.reread(mt).getContents().next()).getContentText();
		// The 100 bytes make 34 four-character groups, 136 characters in all, written as one line
		// of 76 and one of 60; the MIME decoder skips the line break.
		String[] lines = text.split("\n");
		assertEquals(2, lines.length);
		assertEquals(76, lines[0].length());
		assertArrayEquals(data, Base64.getMimeDecoder().decode(text));
	}

	@Test
	public void mimeTypeOfFileName() {
		// The name is trimmed, the text after the last dot is used, case is ignored and a bare
		// extension is accepted; a trailing dot, an unknown extension or null give null.
		assertEquals("text/plain", ContentFormatter.translateToMimeType(" a.txt "));
		assertEquals("image/gif", ContentFormatter.translateToMimeType("photo.tar.GIF"));
		assertEquals("application/pdf", ContentFormatter.translateToMimeType("pdf"));
		assertEquals("image/jpeg", ContentFormatter.translateToMimeType("x.jpeg"));
		assertEquals("application/zip", ContentFormatter.translateToMimeType("a.zip"));
		assertNull(ContentFormatter.translateToMimeType("report."));
		assertNull(ContentFormatter.translateToMimeType("a.unknown"));
		assertNull(ContentFormatter.translateToMimeType(null));
	}

	@Test
	public void propertiesFirstMatchWins() throws Exception {
		MessageMtFormatter mt = MessageFormatterFactory.createMessageMt("mt1", "sms", null);
		assertNull(mt.getPropertyValue("a"));
		assertFalse(mt.getPropertyNames().hasNext());
		// Properties form a list rather than a map: the lookup returns the first value for a name,
		// and the name iterator repeats duplicates in insertion order.
		mt.addProperty("a", "1");
		mt.addProperty("b", "2");
		mt.addProperty("a", "3");
		mt = MessageMtFormatterTest.reread(mt);
		assertEquals("1", mt.getPropertyValue("a"));
		assertEquals("2", mt.getPropertyValue("b"));
		assertNull(mt.getPropertyValue("c"));
		Iterator names = mt.getPropertyNames();
		assertEquals("a", names.next());
		assertEquals("b", names.next());
		assertEquals("a", names.next());
		assertFalse(names.hasNext());
	}

	@Test
	public void propertyOnMessageWithoutHeadCreatesIt() throws Exception {
		// This event has no head, and adding a property creates one, so the value survives the
		// reparse.
		MessageStatusFormatter status = (MessageStatusFormatter) MessageFormatterFactory
				.createMessageFormatter("<event id=\"e1\" ts=\"1\"><body/></event>");
		status.addProperty("a", "1");
		status = (MessageStatusFormatter) MessageFormatterFactory.createMessageFormatter(status.toString());
		assertEquals("1", status.getPropertyValue("a"));
		assertEquals("a", status.getPropertyNames().next());
	}
}
