/*
 * Turns the SAX events of one subType element into a ClsSubType. Starting the element calls
 * newResultNode, which makes the bean. Starting each child calls newContentHandler, which returns
 * a text handler and stores a code in state. Ending that child calls processResultNode, which
 * reads state back to decide which field receives the text.
 */
package at.jku.fim.welearn.objects.file.xml;

import de.ispsoft.jaxme.JMAnyElement;
import de.ispsoft.jaxme.JMAtomicContentHandler;
import de.ispsoft.jaxme.JMContentHandler;
import de.ispsoft.jaxme.ObservedHandler;
import de.ispsoft.jaxme.ValidationException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class ClsSubTypeHandler extends JMContentHandler {
     /**
      * 1 handlerClass, 2 description, 3 name, 4 icon, 5 friendlyName, 6 fileExtension, 0 unknown
      * child.
      */
     protected int state;
     private ClsSubType myelem;
     protected JMAnyElement newResultNode(String pNamespaceURI, String pLocalName) throws ValidationException{
          // The root must be subType with a null or empty namespace; the bean is kept in myelem
          // for the later child callbacks.
          if ((pNamespaceURI == null  ||  pNamespaceURI.length() == 0)  &&  "subType".equals(pLocalName)) {
               myelem = new ClsSubType();
               return myelem;
          }
          throw new ValidationException("Cannot parse namespace = " + pNamespaceURI
                                         + ", local name = " + pLocalName);
     }
     protected ObservedHandler newContentHandler(String pNamespaceURI, String pLocalName) throws SAXException{
          if (pNamespaceURI == null  ||  pNamespaceURI.length() == 0) {
               if ("handlerClass".equals(pLocalName)) {
                    state = 1;
                    return new JMAtomicContentHandler();
               }
               if ("description".equals(pLocalName)) {
                    state = 2;
                    return new JMAtomicContentHandler();
               }
               if ("name".equals(pLocalName)) {
                    state = 3;
                    return new JMAtomicContentHandler();
               }
               if ("icon".equals(pLocalName)) {
                    state = 4;
                    return new JMAtomicContentHandler();
               }
               if ("friendlyName".equals(pLocalName)) {
                    state = 5;
                    return new JMAtomicContentHandler();
               }
               if ("fileExtension".equals(pLocalName)) {
                    state = 6;
                    return new JMAtomicContentHandler();
               }
          }
          // Any unmatched name, or any child in a non-empty namespace, is routed to the
          // superclass, and state 0 makes processResultNode do the same.
          state = 0;
          return super.newContentHandler(pNamespaceURI, pLocalName);
     }
     protected void processResultNode(ObservedHandler pHandler) throws SAXException{

          switch (state) {
               case 0:
                    super.processResultNode(pHandler);
                    break;
               case 1:
                    // Each scalar field accepts one element: if eHandlerClass is already set, a
                    // repeated handlerClass stops with a ValidationException that names it in
                    // context.
                    if (myelem.eHandlerClass != null) {
                         throw new ValidationException("Multiple occurrencies of " + getContext("handlerClass"));
                    }
                    myelem.eHandlerClass = pHandler.getResultNode().toString();
                    break;
               case 2:
                    if (myelem.eDescription != null) {
                         throw new ValidationException("Multiple occurrencies of " + getContext("description"));
                    }
                    myelem.eDescription = pHandler.getResultNode().toString();
                    break;
               case 3:
                    // A duplicate name fails the same way, so the value validateMe later checks is
                    // never overwritten by a later one.
                    if (myelem.eName != null) {
                         throw new ValidationException("Multiple occurrencies of " + getContext("name"));
                    }
                    myelem.eName = pHandler.getResultNode().toString();
                    break;
               case 4:
                    if (myelem.eIcon != null) {
                         throw new ValidationException("Multiple occurrencies of " + getContext("icon"));
                    }
                    myelem.eIcon = pHandler.getResultNode().toString();
                    break;
               case 5:
                    if (myelem.eFriendlyName != null) {
                         throw new ValidationException("Multiple occurrencies of " + getContext("friendlyName"));
                    }
                    myelem.eFriendlyName = pHandler.getResultNode().toString();
                    break;
               case 6:
                    // Repeated extensions are collected rather than rejected: three fileExtension
                    // children yield a list of three strings in document order.
                    if (myelem.eFileExtension == null) {
                         myelem.eFileExtension = new ArrayList();
                    }
                    myelem.eFileExtension.add(pHandler.getResultNode().toString());
                    break;
               // Any state other than 0 to 6 is reported as invalid.
               default:
                    throw new ValidationException("Invalid state: " + state);
          }
     }
}
