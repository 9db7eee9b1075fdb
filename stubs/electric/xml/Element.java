/*
 * Stand-in for the electric.xml API (a third-party XML library that no registry here serves):
 * only what the formatters call. A real W3C DOM element on Xerces' DOM.
 */
package electric.xml;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Node;

public class Element extends ElementNSImpl
{
   /**
    * An element with no parent yet; addElement(Element) adopts it into another document.
    */
   public Element(String name)
   {
      this(new Document(), name);
   }

   Element(CoreDocumentImpl document, String name)
   {
      super(document, name);
   }

   Element(CoreDocumentImpl document, String namespaceURI, String qualifiedName)
   {
      super(document, namespaceURI, qualifiedName);
   }

   public String getName()
   {
      return getTagName();
   }

   /**
    * The attribute's value, or null when the element has no such attribute.
    */
   public String getAttribute(String name)
   {
      return hasAttribute(name) ? super.getAttribute(name) : null;
   }

   public String getAttributeValue(String name)
   {
      return getAttribute(name);
   }

   /**
    * The value of the first attribute (or node) that the path selects, or null when none.
    */
   public String getAttributeValue(XPath path)
   {
      Node node = path.select(this).item(0);
      return node == null ? null : node.getNodeValue();
   }

   /**
    * The first child element of that name, or null.
    */
   public Element getElement(String name)
   {
      Elements elements = getElements(name);
      return elements.hasMoreElements() ? elements.next() : null;
   }

   public Element getElement(XPath path)
   {
      return path.selectElement(this);
   }

   public Elements getElements()
   {
      return new Elements(getChildNodes(), null);
   }

   public Elements getElements(String name)
   {
      return new Elements(getChildNodes(), name);
   }

   public Elements getElements(XPath path)
   {
      return new Elements(path.select(this), null);
   }

   public boolean hasElement(String name)
   {
      return getElement(name) != null;
   }

   public Element addElement(String name)
   {
      return (Element) appendChild(getOwnerDocument().createElement(name));
   }

   /**
    * Appends the element itself, moved from where it was and adopted when it belongs to another
    * document.
    */
   public Element addElement(Element element)
   {
      if (element.getOwnerDocument() != getOwnerDocument())
      {
         getOwnerDocument().adoptNode(element);
      }
      return (Element) appendChild(element);
   }

   /**
    * The child element of that name, added when missing.
    */
   public Element setElement(String name)
   {
      Element element = getElement(name);
      return element != null ? element : addElement(name);
   }

   /**
    * The text of the element's own text nodes, "" when it has none.
    */
   public String getTextString()
   {
      StringBuilder text = new StringBuilder();
      for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child instanceof org.w3c.dom.Text)
         {
            text.append(child.getNodeValue());
         }
      }
      return text.toString();
   }

   public String getTextString(String name)
   {
      Element element = getElement(name);
      return element == null ? null : element.getTextString();
   }

   public String getTextString(XPath path)
   {
      Element element = getElement(path);
      return element == null ? null : element.getTextString();
   }

   public String getTrimTextString()
   {
      return getTextString().trim();
   }

   public String getString(String name)
   {
      return getTextString(name);
   }

   /**
    * The text becomes the element's only content.
    */
   public Element setText(String text)
   {
      setTextContent(text);
      return this;
   }

   public Element setText(String name, String text)
   {
      return setElement(name).setText(text);
   }

   public Element setString(String text)
   {
      return setText(text);
   }

   public void remove()
   {
      if (getParentNode() != null)
      {
         getParentNode().removeChild(this);
      }
   }

   /**
    * A deep copy with no parent, in the same document.
    */
   public Object clone()
   {
      return getOwnerDocument().importNode(this, true);
   }

   public String toString()
   {
      return Document.write(this);
   }
}
