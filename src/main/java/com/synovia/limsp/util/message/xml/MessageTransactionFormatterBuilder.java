/*
 * Creates a new, empty transaction document and fills its head/info fields. createFormatter builds
 * a transaction root with id and ts attributes, a head holding path, types and info, and an empty
 * body, then wraps it in a builder. Each setter stores one named value through the inherited
 * setInfoElem. The types and body elements created here are the ones addMessage in the parent
 * class writes into.
 */
package com.synovia.limsp.util.message.xml;

import electric.xml.Element;

import org.w3c.dom.Document;

public class MessageTransactionFormatterBuilder extends MessageTransactionFormatter {

  protected MessageTransactionFormatterBuilder(Document document) {
    super(document);
  }

  protected MessageTransactionFormatterBuilder(String xmlTransaction) {
    super(xmlTransaction);
  }

  // Método estático para crear el API.
  public static MessageTransactionFormatterBuilder createFormatter(String id, String ts) throws MessageFormatterException {
    // Any failure while building the document is rethrown as a MessageFormatterException, the only
    // checked exception callers see.
    try {
      electric.xml.Document document = new electric.xml.Document();
      // setRoot makes transaction the document element; id and ts are stored as given, with no
      // format check.
      Element root = document.setRoot("transaction");
      root.setAttribute("id", id);
      root.setAttribute("ts", ts);

      // No head/status is created here, so getSent and getState on a fresh transaction return
      // null, and getSentInt and getStateInt return 0.
      Element head = root.addElement("head");
      head.addElement("path");

      head.addElement("types");

      head.addElement("info");

      root.addElement("body");

      return new MessageTransactionFormatterBuilder(document);
    } catch (Exception ex) {
      throw new MessageFormatterException("MessageTransactionFormatterBuilder: no se pudo construir la transacción.", ex);
    }
  }

  public void setIdEnterprise(String idEnterprise) {
    setInfoElem("idEnterprise", idEnterprise);
  }

  public void setIdContract(String idContract) {
    setInfoElem("idContract", idContract);
  }

  /**
   * Setting idClause makes isAnalyzed in the parent return true.
   */
  public void setIdClause(String idClause) {
    setInfoElem("idClause", idClause);
  }

  public void setIdAlias(String idAlias) {
    setInfoElem("idAlias", idAlias);
  }

  public void setIdFormatContent(String idFormatContent) {
    setInfoElem("idFormatContent", idFormatContent);
  }

  public void setIdLineRecv(String idLineRecv) {
    setInfoElem("idLineRecv", idLineRecv);
  }

  public void setIdOpRecv(String idOpRecv) {
    setInfoElem("idOpRecv", idOpRecv);
  }

  public void setIdChannelRecv(String idChannelRecv) {
    setInfoElem("idChannelRecv", idChannelRecv);
  }

  public void setIdLineSend(String idLineSend) {
    setInfoElem("idLineSend", idLineSend);
  }

  public void setRefChannelRecv(String refChannelRecv) {
    setInfoElem("refChannelRecv", refChannelRecv);
  }

  public void setIdOpSend(String idOpSend) {
    setInfoElem("idOpSend", idOpSend);
  }

  public void setIdChannelSend(String idChannelSend) {
    setInfoElem("idChannelSend", idChannelSend);
  }

  public void setRefChannelSend(String refChannelSend) {
    setInfoElem("refChannelSend", refChannelSend);
  }

  public void setIdProduct(String idProduct) {
    setInfoElem("idProduct", idProduct);
  }

  public void setRefProduct(String refProduct) {
    setInfoElem("refProduct", refProduct);
  }

  public void setRefCredit(String refCredit) {
    setInfoElem("refCredit", refCredit);
  }

}
