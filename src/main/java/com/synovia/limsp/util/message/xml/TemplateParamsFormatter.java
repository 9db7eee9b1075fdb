package com.synovia.limsp.util.message.xml;

import electric.xml.Element;
import electric.xml.Elements;

import java.util.Iterator;
import java.util.Vector;

/**
 * Clase utilitaria para el manejo de los parámetros asociados a una transacción, en 
 * un mensaje XML.
 */
public class TemplateParamsFormatter {

  /**
   * Representación en memoria del elemento "params" del mensaje XML.
   */
  protected Element templateParams = null;

  /**
   * Constructor.
   * @param templateParams elemento "params"
   */  
  protected TemplateParamsFormatter(Element templateParams) {
    // The element is kept by reference, so setParamValue and removeParam change the enclosing
    // message document.
    this.templateParams = templateParams;
  }

  /**
   * Obtiene el atributo "ref".
   * @return el valor del atributo.
   */  
  public String getRef() {
    return templateParams.getAttributeValue("ref");
  }

  /**
   * Obtiene el número de elementos "param".
   * @return Número de elementos.
   */  
  public int getParamCount() {
    // Counts every param element, including any that repeat a name.
    Elements params = templateParams.getElements("param");
    return params.size();
  }

  /**
   * Obtiene una colección con el nombre de cada uno de los parámetros.
   * @return colección de nombres.
   */  
  public Iterator getParamNames() {
    // The names are copied into a Vector, so later changes to the XML do not affect the returned
    // iterator.
    Vector paramNames = new Vector();
    Elements params = templateParams.getElements("param");
    while (params.hasMoreElements()) {
      Element param = (Element) params.nextElement();
      paramNames.add(param.getAttributeValue("name"));
    }
    return paramNames.iterator();
  }

  /**
   * Obtiene información sobre un parámetro especifico.
   * 
   * @param paramName El nombre del parametro
   * @return el valor del parámetro o null si no se encontró.
   */  
  public String getParamValue(String paramName) {
    // Buscar el parametro.
    if (paramName != null) {
      Elements params = templateParams.getElements("param");
      while (params.hasMoreElements()) {
        Element param = (Element) params.nextElement();
        if (paramName.equals(param.getAttributeValue("name"))) {
          // The first param with a matching name wins, and its text is returned trimmed.
          return param.getTrimTextString();
        }
      }
    }
    return null;
  }


  /**
   * Asigna el valor de un parámetro.
   * @param paramName nombre del parámetro.
   * @param paramValue valor del parámetro.
   */
  public void setParamValue(String paramName, String paramValue) {
    // A null name is ignored. Only the first matching param is updated; if none matches, a new
    // param is appended.
    if (paramName != null) {
      Elements params = templateParams.getElements("param");
      boolean found = false;
      while (params.hasMoreElements()) {
        Element param = (Element) params.nextElement();
        if (paramName.equals(param.getAttributeValue("name"))) {
          param.setText(paramValue);
          found = true;
          break;
        }
      }
      if (!found) {
        templateParams.addElement("param").setText(paramValue).setAttribute("name",paramName);
      }
    }
  }
  
  /**
   * Remueve un parámetro.
   * @param paramName nombre del parámetro.
   */
  public void removeParam(String paramName) {
    // Removes only the first param with this name, so any later duplicates stay.
    if (paramName != null) {
      Elements params = templateParams.getElements("param");
      while (params.hasMoreElements()) {
        Element param = (Element) params.nextElement();
        if (paramName.equals(param.getAttributeValue("name"))) {
          param.remove();
          break;
        }
      }
    }
  }

  /**
   * Obtiene una representación XML del elemento.
   * @return XML.
   */  
  public String toString() {
    return templateParams.toString();
  }
}
