/*
 * Stand-in for the electric.xml API (a third-party XML library that no registry here serves):
 * only what the formatters call. Error for text that is not well-formed XML.
 */
package electric.xml;

public class ParseException extends Exception
{
   public ParseException(String message)
   {
      super(message);
   }
}
