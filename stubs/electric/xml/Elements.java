/*
 * Stand-in for the electric.xml API (a third-party XML library that no registry here serves):
 * only what the formatters call. A snapshot of elements, read once in document order.
 */
package electric.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Elements
{
   private final List<Element> elements = new ArrayList<Element>();
   private int next = 0;

   /**
    * Keeps the electric.xml elements of the list, those of that name when name is not null;
    * later moves or removals do not change it.
    */
   Elements(NodeList nodes, String name)
   {
      for (int i = 0; i < nodes.getLength(); i++)
      {
         Node node = nodes.item(i);
         if (node instanceof Element && (name == null || name.equals(node.getNodeName())))
         {
            elements.add((Element) node);
         }
      }
   }

   public boolean hasMoreElements()
   {
      return next < elements.size();
   }

   public Object nextElement()
   {
      return next();
   }

   public Element next()
   {
      return elements.get(next++);
   }

   public int size()
   {
      return elements.size();
   }
}
