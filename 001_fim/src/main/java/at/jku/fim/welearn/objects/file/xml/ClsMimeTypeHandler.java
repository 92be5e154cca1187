/*
 * Parses a mimeType element by handing its children to nested handlers: a subType goes to
 * ClsSubTypeHandler and a majorType goes to ClsMajorTypeHandler. state remembers which kind was
 * started. processResultNode uses it to cast the finished child bean and attach it to the
 * ClsMimeType created in newResultNode.
 */
package at.jku.fim.welearn.objects.file.xml;

import de.ispsoft.jaxme.JMAnyElement;
import de.ispsoft.jaxme.JMContentHandler;
import de.ispsoft.jaxme.ObservedHandler;
import de.ispsoft.jaxme.ValidationException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class ClsMimeTypeHandler extends JMContentHandler {
     /**
      * 1 for subType, 2 for majorType, 0 for anything else; it is set when each child starts and
      * read when that child ends.
      */
     protected int state;
     private ClsMimeType myelem;
     protected JMAnyElement newResultNode(String pNamespaceURI, String pLocalName) throws ValidationException{
          if ((pNamespaceURI == null  ||  pNamespaceURI.length() == 0)  &&  "mimeType".equals(pLocalName)) {
               myelem = new ClsMimeType();
               return myelem;
          }
          throw new ValidationException("Cannot parse namespace = " + pNamespaceURI
                                         + ", local name = " + pLocalName);
     }
     protected ObservedHandler newContentHandler(String pNamespaceURI, String pLocalName) throws SAXException{
          if (pNamespaceURI == null  ||  pNamespaceURI.length() == 0) {
               if ("subType".equals(pLocalName)) {
                    state = 1;
                    return new ClsSubTypeHandler();
               }
               if ("majorType".equals(pLocalName)) {
                    state = 2;
                    return new ClsMajorTypeHandler();
               }
          }
          // Any other child, or one with a non-empty namespace, is left to the superclass with
          // state 0.
          state = 0;
          return super.newContentHandler(pNamespaceURI, pLocalName);
     }
     protected void processResultNode(ObservedHandler pHandler) throws SAXException{

          switch (state) {
               case 0:
                    super.processResultNode(pHandler);
                    break;
               case 1:
                    // Subtypes accumulate in document order, and the list is created only when the
                    // first one arrives.
                    if (myelem.eSubType == null) {
                         myelem.eSubType = new ArrayList();
                    }
                    myelem.eSubType.add((ClsSubType)pHandler.getResultNode());
                    break;
               case 2:
                    // A second majorType fails here instead of replacing the first.
                    if (myelem.eMajorType != null) {
                         throw new ValidationException("Multiple occurrencies of " + getContext("majorType"));
                    }
                    myelem.eMajorType = (ClsMajorType)pHandler.getResultNode();
                    break;
               default:
                    throw new ValidationException("Invalid state: " + state);
          }
     }
}
