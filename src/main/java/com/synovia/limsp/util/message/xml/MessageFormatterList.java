/*
 * Groups message formatters of four kinds, each keyed by a kind prefix and its ID. The constructor
 * reads a message-list document, wraps each child of the root in its own Document, and lets
 * MessageFormatterFactory build a formatter from it. toString rebuilds a message-list by parsing
 * each formatter's own string output.
 */
package com.synovia.limsp.util.message.xml;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MessageFormatterList
{
   protected Document messageDoc;

   /**
    * Keys are prefix|ID strings such as Mo|42; because this is a TreeMap, values come out in key
    * order.
    */
   private Map mapFormatters = new TreeMap();

   public MessageFormatterList()
   {
   }

   protected MessageFormatterList(org.w3c.dom.Document document)
   {
      if (document instanceof Document)
      {
         messageDoc = (Document) document;
      }
      else
      {
         messageDoc = (Document) MessageFormatterImp.copyDocument(document, new Document());
      }

      // Any exception in this block, including the root-name check below, is caught and rethrown
      // as one RuntimeException with the parsing-error text.
      try
      {
         Element elemRoot = messageDoc.getRoot();
         if (!elemRoot.getName().equals("message-list"))
         {
             throw new RuntimeException("Document isn\u00b4t MessageFormatterList: " + messageDoc.toString());
         }
         Elements elems = elemRoot.getElements();
         Element elem;
         MessageFormatter form;
         while (elems.hasMoreElements())
         {
            elem = elems.next();
            form = MessageFormatterFactory.createMessageFormatter(new Document(elem));
            addMessageFormatter(form);
         }
      }
      catch (Exception e)
      {
         throw new RuntimeException("Parsing error in document: " + messageDoc.toString());
      }
   }

   public void addMessageFormatter(MessageFormatter form)
   {
      // Kinds are tested in the order Tr, Mo, Mt, St; adding a formatter whose kind and ID match
      // an earlier one replaces it.
      String ref="";

      if (form.isMessageTransaction())
      {
         ref = "Tr|" + form.getID();
      }
      else
      if (form.isMessageMo())
      {
         ref = "Mo|" + form.getID();
      }
      else
      if (form.isMessageMt())
      {
         ref = "Mt|" + form.getID();
      }
      else
      if (form.isMessageStatus())
      {
         ref = "St|" + form.getID();
      }
      mapFormatters.put(ref, form);
   }

   public MessageTransactionFormatter getMessageTransactionFormatter(String id)
   {
      // Returns null when no formatter of this kind has this ID.
      return (MessageTransactionFormatter) mapFormatters.get("Tr|" + id);
   }

   public MessageMoFormatter getMessageMoFormatter(String id)
   {
      return (MessageMoFormatter) mapFormatters.get("Mo|" + id);
   }

   public MessageMtFormatter getMessageMtFormatter(String id)
   {
      return (MessageMtFormatter) mapFormatters.get("Mt|" + id);
   }
   public MessageStatusFormatter getMessageStatusFormatter(String id)
   {
      return (MessageStatusFormatter) mapFormatters.get("St|" + id);
   }

   public Collection collection()
   {
      // Values come in key order, so all Mo formatters come before Mt, St and Tr, and IDs compare
      // as strings, e.g. Mo|10 comes before Mo|9.
      return mapFormatters.values();
   }

   public String toString()
   {
      // This local document shadows the field; each formatter is serialized and parsed again so
      // that its root can be appended under message-list.
      Document messageDoc = new Document();
      Element elem = messageDoc.addElement("message-list");
      MessageFormatter formatter;

      Collection coll = mapFormatters.values();
      Iterator it = coll.iterator();
      while (it.hasNext())
      {
         formatter = (MessageFormatter)it.next();
         try
         {
            elem.addElement(new Document(formatter.toString()).getRoot());
         }
         catch (ParseException e)
         {
            // A formatter whose output fails to parse is left out of the result after its stack
            // trace is printed.
            e.printStackTrace();
         }
      }
      return messageDoc.toString();
   }

  public static MessageFormatterList createMessageFormatterList(String message)
      throws MessageFormatterException
  {
    // A null message gives a null list rather than an exception.
    if (message == null)
    {
      return null;
    }
    try
    {
      return createMessageFormatterList(new Document(message));
    }
    catch (ParseException e)
    {
      throw new MessageFormatterException("Parsing error in XML Document: " + message);
    }
  }

  public static MessageFormatterList createMessageFormatterList(org.w3c.dom.Document document)
  {
    if (document == null)
    {
      return null;
    }

    return new MessageFormatterList( document);
  }

}
