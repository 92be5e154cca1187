/*
 * Parses the root mimeTypes element. newResultNode creates the ClsMimeTypes bean, and each
 * mimeType child is handed to a new ClsMimeTypeHandler. processResultNode then appends the
 * finished ClsMimeType to the bean's list in document order.
 */
package at.jku.fim.welearn.objects.file.xml;

import de.ispsoft.jaxme.JMAnyElement;
import de.ispsoft.jaxme.JMContentHandler;
import de.ispsoft.jaxme.ObservedHandler;
import de.ispsoft.jaxme.ValidationException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class ClsMimeTypesHandler extends JMContentHandler {
     protected int state;
     private ClsMimeTypes myelem;
     protected JMAnyElement newResultNode(String pNamespaceURI, String pLocalName) throws ValidationException{
          // Only mimeTypes with a null or empty namespace is accepted as the root; anything else
          // throws before a bean is made.
          if ((pNamespaceURI == null  ||  pNamespaceURI.length() == 0)  &&  "mimeTypes".equals(pLocalName)) {
               myelem = new ClsMimeTypes();
               return myelem;
          }
          throw new ValidationException("Cannot parse namespace = " + pNamespaceURI
                                         + ", local name = " + pLocalName);
     }
     protected ObservedHandler newContentHandler(String pNamespaceURI, String pLocalName) throws SAXException{
          if (pNamespaceURI == null  ||  pNamespaceURI.length() == 0) {
               if ("mimeType".equals(pLocalName)) {
                    state = 1;
                    return new ClsMimeTypeHandler();
               }
          }
          // Unknown children reset state to 0, so the superclass handles them and they are not
          // added as mime types.
          state = 0;
          return super.newContentHandler(pNamespaceURI, pLocalName);
     }
     protected void processResultNode(ObservedHandler pHandler) throws SAXException{

          switch (state) {
               case 0:
                    super.processResultNode(pHandler);
                    break;
               case 1:
                    // The list is created lazily, so a document with no mimeType children leaves
                    // it null.
                    if (myelem.eMimeType == null) {
                         myelem.eMimeType = new ArrayList();
                    }
                    myelem.eMimeType.add((ClsMimeType)pHandler.getResultNode());
                    break;
               default:
                    throw new ValidationException("Invalid state: " + state);
          }
     }
}
