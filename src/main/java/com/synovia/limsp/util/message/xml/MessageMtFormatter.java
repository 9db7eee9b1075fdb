package com.synovia.limsp.util.message.xml;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Message format of MT.
 */
public class MessageMtFormatter extends MessageFormatterImp {

    /**
     * 365 days in milliseconds (365 × 86,400,000 = 31,536,000,000). This caps only the relative
     * setters; the absolute setters store any value.
     */
    private final static long MAX_RELATIVE_TIME = 31536000000L;

    private final static XPath messageContentOutPath = new XPath("body/contentOut");
    private final static XPath messageBodyPath = new XPath("body");
    private final static XPath messageRefTypePath = new XPath("head/type/@ref");
    private final static XPath messageTypeFormatPath = new XPath("head/type/format");
    private final static XPath messageIdTypeFormatPath = new XPath("head/type/format/@id");
    private final static XPath messageTypeMRoutePath = new XPath("head/type/mroute");
    private final static XPath messageRefIdResponseMessage = new XPath("head/info/responseMessage/@refId");
    private static XPath addressListXPath = new XPath("head/address-list/address");
    private SimpleDateFormat dateFormatter = null;

    protected MessageMtFormatter(Document document) {
        super(document);
        // Built from a Document, the end-of-delivery format ends in a literal 'Z'. The zone is
        // GMT, so the literal suffix matches the instant written.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT-00:00"));
    }

    protected MessageMtFormatter(String xmlMessage) {
        super(xmlMessage);
        // Built from a string, the same field ends in a literal '-00:00' instead. The constructor
        // used therefore decides how tfDeliveryEnd is written.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'-00:00'");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT-00:00"));
    }
    /***
     * Flag de deliveryReport.
     *
     * @param deliveryReport le deliveryReport à définir.
     */
    public void setDeliveryReport(boolean deliveryReport) {
        setInfoElem("deliveryReport", deliveryReport ? "TRUE" : "FALSE");
    }

    public String getDeliveryReport() {
        return getInfoElem("deliveryReport");
    }

    public String getGsmDest() {
        return  getInfoElem("gsmDest");
    }

    public String getIdOpDest() {
        return getInfoElem("idOpDest");
    }

    public String getIdOpSend() {
        return getInfoElem("idOpSend");
    }

    /**
     * Retourne l'id du canal d'envoi.
     *
     * @return the id du canal d'envoi.
     */
    public String getRefChannelSend() {
        return getInfoElem("refChannelSend");
    }

    /**
     * Retourne l'id du contrat.
     * 
     * @return the id du contrat.
     */
    public String getIdContract() {
        return getInfoElem("idContract");
    }

    /**
     * Retourne la reference au type de message.
     *
     * @return l'id du type de message.
     */
    public String getType() {
        return messageDoc.getRoot().getAttributeValue(messageRefTypePath);
    }

    public String getTypeFormat() {
        return messageDoc.getRoot().getTextString(messageTypeFormatPath);
    }

    public String getTypeMRoute() {
        return messageDoc.getRoot().getTextString(messageTypeMRoutePath);
    }

    public String getIdFormatContent() {
        return messageDoc.getRoot().getAttributeValue(messageIdTypeFormatPath);
    }

    public String getIdResponseMessage() {
        return messageDoc.getRoot().getAttributeValue(messageRefIdResponseMessage);
    }

    /**
     * Retourne la chaine representant le Message.
     *
     * @return the Message
     */
    public String getMessageOut() {
        return messageDoc.getRoot().getTextString(messageContentOutPath);
    }

    public void setMessageOut(String message) {
        Element bodyElem = messageDoc.getRoot().getElement(messageBodyPath);
        bodyElem.setText("contentOut", message);
    }

    /**
     * Dérigé vers un mobile.
     *
     * @param gsmDest le gsmDest à définir.
     */
    public void setGsmDest(String gsmDest) {
        setInfoElem("gsmDest", gsmDest);
    }

    public void setRefMsgLabel(String refMsgLabel) {
        setInfoElem("refMsgLabel", refMsgLabel);

    }

    public String getRefMsgLabel() {
        return getInfoElem("refMsgLabel");
    }

    /**
     * Timestamp, obligatoirement en miliseconde.
     *
     * @param timestamp le timestampDelivery à définir.
     */
    public void setTimestampDelivery(String timestamp) {
        // Parsing and re-printing rejects non-numeric input with NumberFormatException before
        // anything is stored, and normalises the text (for example "007" is stored as "7").
        setInfoElem("tsDelivery", String.valueOf(Long.parseLong(timestamp)));
    }

    /**
     * Timestamp, obligatoirement en miliseconde.
     *
     * @param timestamp le timestampDelivery à définir.
     */
    public void setTimestampDelivery(long timestamp) {
        setInfoElem("tsDelivery", String.valueOf(timestamp));
    }

    /**
     * Le format "YYYY-MM-DDTHH:MM:SSZ".
     *
     * @param timeformat le timeformatDelivery à définir.
     */
    public void setTimeformatDelivery(String timeformat) {
        setInfoElem("tfDelivery", timeformat);
    }

    /**
     * Le timestamp sous forme relative,
     * c'est-a-dire en miliseconde a partir du timestamp du message (ex: dans une heure --> 3600000),
     * limité à MAX_RELATIVE_TIME.
     *
     * @param timestamp le relativeTimestampDelivery à définir.
     */
    public void setRelativeTimestampDelivery(long timestamp) {
        // The root "ts" attribute must hold a number, or this throws before tsDelivery is touched.
        // The stored value is absolute: ts = 1000 with an offset of 3600000 stores 3601000.
        long ts = Long.parseLong(messageDoc.getRoot().getAttribute("ts"));
        // Only large offsets are clamped, to ts + MAX_RELATIVE_TIME. A negative offset is kept and
        // yields a time before ts.
        if(timestamp > MAX_RELATIVE_TIME)
            timestamp = ts + MAX_RELATIVE_TIME;
        else
            timestamp = ts + timestamp;

        setInfoElem("tsDelivery", String.valueOf(timestamp));
    }

    /**
     * Le timestamp sous forme relative,
     * c'est-a-dire en miliseconde a partir du timestamp du message (ex: dans une heure --> 3600000),
     * limité à MAX_RELATIVE_TIME.
     *
     * @param timestamp le relativeTimestampDelivery à définir.
     */
    public void setRelativeTimestampDelivery(String timestamp) {
        // Same as the long overload, but the offset string is parsed too, so either value being
        // non-numeric throws.
        long ts = Long.parseLong(messageDoc.getRoot().getAttribute("ts"));
        long lTimestamp = Long.parseLong(timestamp);
        if(lTimestamp > MAX_RELATIVE_TIME)
            lTimestamp = ts + MAX_RELATIVE_TIME;
        else
            lTimestamp = ts + lTimestamp;

        setInfoElem("tsDelivery", String.valueOf(lTimestamp));
    }

    /**
     * Retourne le Timestamp d'envoi.
     *
     * @return the timestampDelivery.
     */
    public long getTimestampDeliveryLong() {
        // A missing or unparsable tsDelivery both read as 0, so 0 cannot be told apart from an
        // explicit zero.
        String tsDelivery = getInfoElem("tsDelivery");
        if (tsDelivery == null)
            return 0;

        try {
            return Long.parseLong(tsDelivery);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Retourne le Timestamp d'envoi.
     *
     * @return the timestampDelivery.
     */
    public String getTimestampDeliveryString() {
        return getInfoElem("tsDelivery");
    }

    /**
     * Retourne le Timestamp d'envoi sous forme relative.
     *
     * @return the relativeTimestampDelivery.
     */
    public long getRelativeTimestampDeliveryLong() {
        String tsDelivery = getInfoElem("tsDelivery");
        if (tsDelivery == null)
            return 0;

        // Unlike getTimestampDeliveryLong, an unparsable tsDelivery or root ts throws here. A
        // missing tsDelivery returns 0, the same as a delivery exactly at ts.
        long ts = Long.parseLong(messageDoc.getRoot().getAttribute("ts"));
        return Long.parseLong(tsDelivery) - ts;
    }

    /**
     * Retourne le Timestamp d'envoi sous forme relative.
     *
     * @return the relativeTimestampDelivery.
     */
    public String getRelativeTimestampDeliveryString() {
        String tsDelivery = getInfoElem("tsDelivery");
        // The string variant returns null for a missing value, where the long variant returns 0.
        if (tsDelivery == null)
            return null;

        long ts = Long.parseLong(messageDoc.getRoot().getAttribute("ts"));
        return String.valueOf(Long.parseLong(tsDelivery) - ts);
    }

    /**
     * Timestamp, obligatoirement en miliseconde.
     *
     * @param timestamp le timestampDeliveryEnd à définir.
     */
    public void setTimestampDeliveryEnd(String timestamp) {
        long ts = Long.parseLong(timestamp);

        // tsDeliveryEnd and tfDeliveryEnd are always written together, so the formatted copy
        // matches the stored milliseconds. Millisecond 0 formats as midnight of the epoch day with
        // the constructor's suffix.
        setInfoElem("tsDeliveryEnd", String.valueOf(ts));
        setInfoElem("tfDeliveryEnd", dateFormatter.format(new Date(ts)));
    }

    /**
     * Timestamp, obligatoirement en miliseconde.
     *
     * @param timestamp le timestampDeliveryEnd à définir.
     */
    public void setTimestampDeliveryEnd(long timestamp) {
        setInfoElem("tsDeliveryEnd", String.valueOf(timestamp));
        setInfoElem("tfDeliveryEnd", dateFormatter.format(new Date(timestamp)));
    }

    /**
     * Le format "YYYY-MM-DDTHH:MM:SSZ".
     *
     * @param timeformat le timeformatDeliveryEnd à définir.
     */
    public void setTimeformatDeliveryEnd(String timeformat) throws Exception {
        // The text is read first, so text that getCalendar refuses throws before anything is
        // stored; tfDeliveryEnd keeps the text as given.
        long ts = getCalendar(timeformat).getTimeInMillis();
        setInfoElem("tsDeliveryEnd", String.valueOf(ts));
        setInfoElem("tfDeliveryEnd", timeformat);
    }

    /**
     * Retourne le dernier Timestamp d'envoi.
     *
     * @return the timestampDeliveryEnd.
     */
    public long getTimestampDeliveryEndLong() {
        String tsDeliveryEnd = getInfoElem("tsDeliveryEnd");
        if (tsDeliveryEnd == null)
            return 0;

        try {
            return Long.parseLong(tsDeliveryEnd);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Retourne le dernier Timestamp d'envoi.
     * 
     * @return the timestampDeliveryEnd.
     */
    public String getTimestampDeliveryEndString() {
        return getInfoElem("tsDeliveryEnd");
    }

    /**
     * Retourne le format du dernier Timestamp d'envoi.
     *
     * @return the timeformatDeliveryEnd.
     */
    public String getTimeformatDeliveryEnd() {
        return getInfoElem("tfDeliveryEnd");
    }

    /**
     * Timestamp, obligatoirement en miliseconde.
     *
     * @param timestamp le timestampExpire à définir.
     */
    public void setTimestampExpire(long timestamp) {
        setInfoElem("tsExpire", String.valueOf(timestamp));
    }

    /**
     * Timestamp, obligatoirement en miliseconde.
     *
     * @param timestamp le timestampExpire à définir.
     */
    public void setTimestampExpire(String timestamp) {
        setInfoElem("tsExpire", String.valueOf(Long.parseLong(timestamp)));
    }

    /**
     * Le format "YYYY-MM-DDTHH:MM:SSZ".
     *
     * @param timeformat le timeformatExpire à définir.
     */
    public void setTimeformatExpire(String timeformat) {
        setInfoElem("tfExpire", timeformat);
    }

    /**
     * Le timestamp sous forme relative,
     * c'est-a-dire en miliseconde a partir du timestamp du message (ex: dans une heure --> 3600000),
     * limité à MAX_RELATIVE_TIME.
     *
     * @param timestamp le relativeTimestampExpire à définir.
     */
    public void setRelativeTimestampExpire(long timestamp) {
        // Same clamping as setRelativeTimestampDelivery, applied to tsExpire.
        long ts = Long.parseLong(messageDoc.getRoot().getAttribute("ts"));
        if(timestamp > MAX_RELATIVE_TIME)
            timestamp = ts + MAX_RELATIVE_TIME;
        else
            timestamp = ts + timestamp;
        
        setInfoElem("tsExpire", String.valueOf(timestamp));
    }

    /**
     * Le timestamp sous forme relative,
     * c'est-a-dire en miliseconde a partir du timestamp du message (ex: dans une heure --> 3600000),
     * limité à MAX_RELATIVE_TIME.
     *
     * @param timestamp le relativeTimestampExpire à définir.
     */
    public void setRelativeTimestampExpire(String timestamp) {
        long ts = Long.parseLong(messageDoc.getRoot().getAttribute("ts"));
        long lTimestamp = Long.parseLong(timestamp);
        if(lTimestamp > MAX_RELATIVE_TIME)
            lTimestamp = ts + MAX_RELATIVE_TIME;
        else
            lTimestamp = ts + lTimestamp;

        setInfoElem("tsExpire", String.valueOf(lTimestamp));
    }

    /**
     * Retourne le Timestamp d'expiration.
     *
     * @return the timestampExpire.
     */
    public long getTimestampExpireLong() {
        String tsExpire = getInfoElem("tsExpire");
        if (tsExpire == null)
            return 0;
        // No fallback here: a non-numeric tsExpire throws NumberFormatException, which also
        // reaches isMessageExpired.
        return Long.valueOf(tsExpire);
    }

    /**
     * Retourne le Timestamp d'expiration.
     * 
     * @return the timestampExpire.
     */
    public String getTimestampExpireString() {
        return getInfoElem("tsExpire");
    }

    /**
     * Retourne le Timestamp d'expiration sous forme relative.
     * 
     * @return the relativeTimestampExpire.
     */
    public long getRelativeTimestampExpireLong() {
        String tsExpire = getInfoElem("tsExpire");
        if (tsExpire == null)
            return 0;

        long ts = Long.parseLong(messageDoc.getRoot().getAttribute("ts"));
        // A missing tsExpire returns 0. Otherwise both tsExpire and the root ts must be numeric.
        return Long.valueOf(tsExpire) - ts;
    }

    /**
     * Retourne le Timestamp d'expiration sous forme relative.
     * 
     * @return the relativeTimestampExpire.
     */
    public String getRelativeTimestampExpireString() {
        String tsExpire = getInfoElem("tsExpire");
        if (tsExpire == null)
            return null;

        long ts = Long.parseLong(messageDoc.getRoot().getAttribute("ts"));
        return String.valueOf(Long.valueOf(tsExpire) - ts);
    }

    public boolean isMessageExpired() {
        long expired = getTimestampExpireLong();
        // A value of 0 (absent) means the message never expires. The comparison is strict, so a
        // message is expired only once the clock is past tsExpire.
        return (expired > 0 && expired < System.currentTimeMillis());
    }

    /**
     * Référence au contrat de l'utilisateur.
     *
     * @param idContract l'id du contrat.
     */
    public void setIdContract(String idContract) {
        setInfoElem("idContract", idContract);
    }

    /**
     * Alias alphanumerique.
     *
     * @param refAlias l'alias alphanumerique du contrat.
     */
    public void setRefAlias(String refAlias) {
        setInfoElem("refAlias", refAlias );
    }

    public String getRefAlias() {
        return getInfoElem("refAlias");
    }
    
    /**
     * Référence au contrat de l'utilisateur exprimée dans son langage.
     *
     * @param refContract la référence au contrat de l'utilisateur.
     */
    public void setRefContract(String refContract) {
        setInfoElem("refContract", refContract);
    }

    /**
     * Le login de l'entreprise.
     *
     * @param loginEnterprise le login de l'entreprise.
     */
    public void setLoginEnterprise(String loginEnterprise) {
        setInfoElem("loginEnterprise", loginEnterprise);
    }

    public String getRefContract() {
        return getInfoElem("refContract");
    }

    public String getLoginEnterprise() {
        return getInfoElem("loginEnterprise");
    }

    public void setIdOpDest(String idOpDest) {
        setInfoElem("idOpDest", idOpDest);
    }

    public void setRefOpDest(String refOpDest) {
        setInfoElem("refOpDest",refOpDest);
    }

    public String getIdCountry() {
        return getInfoElem("idCountry");
    }

    public void setIdCountry(String idCountry) {
        setInfoElem("idCountry", idCountry);
    }

    public String getIdMsgLabel() {
        return getInfoElem("idMsgLabel");
    }

    /**
     * Retourne la reference du profile de routage.
     *
     * @return the reference du profile de routage.
     */
    public String getRefProfile() {
        return getInfoElem("refProfile");
    }

    /**
     * Defini le profile de routage.
     *
     * @param refProfile
     */
    public void setRefProfile(String refProfile) {
        setInfoElem("refProfile", refProfile);
    }

    /**
     * the Subject for email.
     * @param subject
     */
    public void setSubject(String subject) {
        setInfoElem("subject", subject);
    }

    public String getSubject() {
        return  getInfoElem("subject");
    }

    /**
     * Defini le canal d'envoi.
     *
     * @param refChannelAlias
     */
    public void setRefChannelAlias(String refChannelAlias) {
        setInfoElem("refChannelAlias", refChannelAlias);
    }

    /**
     * Retourne la reference du canal d'envoi.
     *
     * @return the reference du canal d'envoi.
     */
    public String getRefChannelAlias() {
        return getInfoElem("refChannelAlias");
    }

    public AddressFormatter addAddress(String id, String type, String address, String idClause) {
        return addAddress(id, type, address, idClause, null);
    }

    public AddressFormatter addAddress(String id, String type, String address, String idClause, String idCountry) {
        // The message must already have a head element. Only address-list is created on demand.
        Element headElement = messageDoc.getRoot().getElement("head");
        Element addressList = headElement.getElement("address-list");
        if (addressList == null)
            addressList = headElement.addElement("address-list");

        // Each call appends a new address, even if one with the same id already exists.
        Element addressElement = addressList.addElement("address");
        addressElement.setAttribute("id", id);
        addressElement.setAttribute("type", type);
        // Optional attributes are left out entirely when null, rather than written empty.
        if (idClause != null)
            addressElement.setAttribute("idClause", idClause);
        if (idCountry != null)
            addressElement.setAttribute("idCountry", idCountry);
        addressElement.setText(address);
        return new AddressFormatter(addressElement);
    }

    public Iterator getAddressList() {
        // The iterator takes a snapshot when created, so addresses added later are not seen by it.
        return new AddressIterator(messageDoc.getRoot().getElements(addressListXPath));
    }

    public TemplateParamsFormatter addTemplateParams(String ref) {
        // The lookup comes first so that repeated calls with the same ref return the existing
        // block instead of adding a duplicate.
        TemplateParamsFormatter templateParams = getTemplateParamsByRef(ref);
        if (templateParams == null) {
            // A null ref is stored explicitly as "#default". getTemplateParamsByRef treats it the
            // same as a missing attribute.
            if (ref == null)
                ref = "#default";
            templateParams = new TemplateParamsFormatter(getRootElement("body", true).addElement("templateParams"));
            templateParams.templateParams.setAttribute("ref", ref);
        }
        return templateParams;
    }

    public TemplateParamsFormatter getTemplateParamsByRef(String ref) {
        // "#default" is turned into null so that one lookup finds both spellings of the default
        // block.
        if ("#default".equals(ref))
            ref = null;
        for (Elements templateParamsList = getRootElement("body", true).getElements("templateParams"); templateParamsList
                .hasMoreElements();) {
            Element templateParams = (Element) templateParamsList.nextElement();
            String tmpRef = templateParams.getAttribute("ref");
            // a null ref matches the default params (no ref or "#default")
            if ((ref != null || tmpRef != null && !tmpRef.equals("#default")) && (ref == null || !ref.equals(tmpRef)))
                continue;
            // The first matching block in document order wins; later duplicates are never
            // returned.
            return new TemplateParamsFormatter(templateParams);
        }

        return null;
    }

    public Iterator getTemplateParams() {
        return new TemplateParamsIterator(getRootElement("body", true).getElements("templateParams"));
    }

    class AddressIterator implements Iterator {

        /**
         * Filled completely in the constructor; i is the index of the next element to return.
         */
        private Vector addressList = new Vector();
        private int i = 0;

        public AddressIterator(Elements elements) {
            if (elements != null) {
                while (elements.hasMoreElements()) {
                    addressList.add(new AddressFormatter(elements.next()));
                }
            }
        }

        public boolean hasNext() {
            return i < addressList.size();
        }

        public Object next() {
            if (i < addressList.size()) {
                return addressList.elementAt(i++);
            } else {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    class TemplateParamsIterator implements Iterator {

        private Vector templateParamsList = new Vector();
        private int i = 0;

        public TemplateParamsIterator(Elements elements) {
            if (elements != null) {
                while (elements.hasMoreElements()) {
                    templateParamsList.add(new TemplateParamsFormatter(elements.next()));
                }
            }
        }

        public boolean hasNext() {
            return i < templateParamsList.size();
        }

        public Object next() {
            if (i < templateParamsList.size()) {
                return templateParamsList.elementAt(i++);
            } else {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private Calendar getCalendar(String isodate) throws Exception {
        // Delimiters are returned as tokens (third argument true), so the parser can see which
        // separator follows each number.
        StringTokenizer st = new StringTokenizer(isodate, "-T:.+Z", true);
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, so parts missing from the input fall back to the epoch. A
        // time-only input such as "T10:00" lands on the epoch day.
        calendar.clear();

        try {
            if (!st.hasMoreTokens())
                return calendar;

            boolean isTime = false;
            String firstToken = st.nextToken();
            if (!"T".equals(firstToken)) {
                int year = Integer.parseInt(firstToken);
                calendar.set(Calendar.YEAR, year);
                // check returns false only when input is exhausted, so a bare year or year-month
                // returns early. A different separator throws "Missing [-]".
                if (!check(st, "-") || !st.hasMoreTokens())
                    return calendar;
                // Calendar months are zero-based, so "03" becomes 2.
                int month = Integer.parseInt(st.nextToken()) - 1;
                calendar.set(Calendar.MONTH, month);
                if (!check(st, "-") || !st.hasMoreTokens())
                    return calendar;
                int day = Integer.parseInt(st.nextToken());
                calendar.set(Calendar.DAY_OF_MONTH, day);
            } else {
                isTime = true;
            }
            // A leading "T" means time only. Otherwise a "T" must follow the date; a date with
            // nothing after it gets midnight.
            if (isTime || check(st, "T")) {
                if (!st.hasMoreTokens()) {
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    return calendar;
                }
                int hour = Integer.parseInt(st.nextToken());
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                if (!check(st, ":") || !st.hasMoreTokens()) {
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    return calendar;
                }
                int minutes = Integer.parseInt(st.nextToken());
                calendar.set(Calendar.MINUTE, minutes);
                // With no seconds given, SECOND and MILLISECOND stay at the 0 left by clear().
                if (!st.hasMoreTokens())
                    return calendar;
                String tok = st.nextToken();
                if (tok.equals(":")) {
                    if (!st.hasMoreTokens())
                        throw new Exception("No seconds specified");
                    int secondes = Integer.parseInt(st.nextToken());
                    calendar.set(Calendar.SECOND, secondes);
                    if (!st.hasMoreTokens())
                        return calendar;
                    tok = st.nextToken();
                    if (tok.equals(".")) {
                        // Fractions are padded or cut to three digits: ".5" gives 500 and ".1234"
                        // gives 123. A "." with nothing after it throws NoSuchElementException.
                        StringBuffer nt = new StringBuffer(st.nextToken());
                        while (nt.length() < 3)
                            nt.append('0');
                        int millisec = Integer.parseInt(nt.substring(0, 3));
                        calendar.set(Calendar.MILLISECOND, millisec);
                        if (!st.hasMoreTokens())
                            return calendar;
                        tok = st.nextToken();
                    } else {
                        calendar.set(Calendar.MILLISECOND, 0);
                    }
                } else {
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                }
                // With no "Z", an offset of the form ±hh:mm is required; "+0200" is read as hour
                // 200 and then fails with "Missing minute field".
                if (!tok.equals("Z")) {
                    if (!tok.equals("+") && !tok.equals("-"))
                        throw new Exception("only Z, + or - allowed");
                    boolean plus = tok.equals("+");
                    if (!st.hasMoreTokens())
                        throw new Exception("Missing hour field");
                    int tzhour = Integer.parseInt(st.nextToken());
                    int tzmin = 0;
                    if (!check(st, ":") || !st.hasMoreTokens())
                        throw new Exception("Missing minute field");
                    tzmin = Integer.parseInt(st.nextToken());
                    // The offset is subtracted to reach UTC: "T10:30+02:00" gives 08:30 UTC, and
                    // "-02:00" gives 12:30 UTC.
                    if (plus) {
                        calendar.add(Calendar.HOUR, -tzhour);
                        calendar.add(Calendar.MINUTE, -tzmin);
                    } else {
                        calendar.add(Calendar.HOUR, tzhour);
                        calendar.add(Calendar.MINUTE, tzmin);
                    }
                }
                // forces the UTC time to be computed before switching to the default time zone
                calendar.getTimeInMillis();
                // Changing the zone keeps the instant. The next call recomputes the fields in the
                // default zone.
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.getTimeInMillis();
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
        } catch (NumberFormatException ex) {
            // Any non-numeric field is reported as a plain Exception of the form "[text] is not an
            // integer".
            throw new Exception("[" + ex.getMessage() + "] is not an integer");
        }
        return calendar;
    }

    /**
     * Consumes exactly one token: true if it equals token, false at end of input, and an exception
     * for any other token.
     */
    private boolean check(StringTokenizer st, String token) throws Exception {
        try {
            if (!st.nextToken().equals(token))
                throw new Exception("Missing [" + token + "]");
        } catch (NoSuchElementException ex) {
            return false;
        }
        return true;
    }
}
