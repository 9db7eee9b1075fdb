/*
 * Builds an MO with a sender number and text, then builds an MT that answers it by passing the
 * MO's ID. It parses each one's XML text back through the factory and prints the values it read.
 * The factory picks the formatter class from the text, and the casts below depend on that choice.
 */
import com.synovia.limsp.util.message.xml.MessageFormatterFactory;
import com.synovia.limsp.util.message.xml.MessageMoFormatter;
import com.synovia.limsp.util.message.xml.MessageMtFormatter;

/**
 * Builds an MO, answers it with an MT, reads both back from their text and prints what it read.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		MessageMoFormatter mo = MessageFormatterFactory.createMessageMo("mo-1", "sms", null);
		mo.setGsmOrg("5551234");
		mo.setMessageIn("HOLA");

		// The MO's ID becomes the MT's response reference, which getIdResponseMessage returns
		// after the reparse.
		MessageMtFormatter mt = MessageFormatterFactory.createResponseMessage(mo.getID(), "mt-1", "sms", null);
		mt.setGsmDest(mo.getGsmOrg());
		mt.setMessageOut("Gracias por su mensaje");

		MessageMoFormatter moRead = (MessageMoFormatter) MessageFormatterFactory.createMessageFormatter(mo.toString());
		MessageMtFormatter mtRead = (MessageMtFormatter) MessageFormatterFactory.createMessageFormatter(mt.toString());
		System.out.println("MO " + moRead.getID() + " from " + moRead.getGsmOrg() + ": " + moRead.getMessageIn());
		System.out.println("MT " + mtRead.getID() + " answers " + mtRead.getIdResponseMessage()
				+ ", to " + mtRead.getGsmDest() + ": " + mtRead.getMessageOut());
	}
}
