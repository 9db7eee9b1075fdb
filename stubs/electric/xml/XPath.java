/*
 * Stand-in for the electric.xml API (a third-party XML library that no registry here serves):
 * only what the formatters call. Evaluation is the JDK's javax.xml.xpath.
 */
package electric.xml;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPath
{
   private final XPathExpression expression;

   public XPath(String expression)
   {
      try
      {
         this.expression = XPathFactory.newDefaultInstance().newXPath().compile(expression);
      }
      catch (XPathExpressionException e)
      {
         throw new IllegalArgumentException("Invalid XPath: " + expression, e);
      }
   }

   /**
    * The nodes selected from the context node, in document order. The formatters keep their
    * paths in static fields, and a compiled expression is not thread-safe, so one evaluation
    * runs at a time.
    */
   synchronized NodeList select(Node context)
   {
      try
      {
         return (NodeList) expression.evaluate(context, XPathConstants.NODESET);
      }
      catch (XPathExpressionException e)
      {
         throw new IllegalStateException(e);
      }
   }

   /**
    * The first element selected from the context node, or null when none.
    */
   Element selectElement(Node context)
   {
      Elements elements = new Elements(select(context), null);
      return elements.hasMoreElements() ? elements.next() : null;
   }
}
