/*
 * Holds the parsed content of a majorType element: a required name, optional friendlyName,
 * description, icon and handlerClass strings, and a list of fileExtension strings.
 * ClsMajorTypeHandler fills the public fields while parsing. getElement looks a child up by its
 * element name, and validateMe checks that name is set. childsToSAX writes the fields back out as
 * child elements, and clone copies the bean with its own extension list.
 */
package at.jku.fim.welearn.objects.file.xml;

import de.ispsoft.jaxme.JMAnyElement;
import de.ispsoft.jaxme.NamespaceSupport;
import de.ispsoft.jaxme.ValidationException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ClsMajorType extends JMAnyElement {
     public static final String NAMESPACE_URI = "";
     public static final String LOCAL_NAME = "majorType";
     public static final String[] PREFIX_LIST = new String[]{
     "", "",
     };
     public ClsMajorType(){
          super(NAMESPACE_URI, LOCAL_NAME);
     }
     public String eName;
     public String eFriendlyName;
     public String eDescription;
     /**
      * Holds String values in the order their fileExtension elements were read; it stays null
      * until the first one arrives, so readers must check for null and not only for an empty list.
      */
     public List eFileExtension;
     public String eIcon;
     public String eHandlerClass;
     public Object getElement(String pNamespaceURI, String pLocalName){
          // The match calls equals on the empty constant, so a null namespace falls through to
          // super.getElement and never reaches these fields, while the handler accepts both null
          // and empty.
          if (NAMESPACE_URI.equals(pNamespaceURI)) {
               if ("handlerClass".equals(pLocalName)) {
                    return eHandlerClass;
               }
               if ("description".equals(pLocalName)) {
                    return eDescription;
               }
               if ("name".equals(pLocalName)) {
                    return eName;
               }
               if ("icon".equals(pLocalName)) {
                    return eIcon;
               }
               if ("friendlyName".equals(pLocalName)) {
                    return eFriendlyName;
               }
               if ("fileExtension".equals(pLocalName)) {
                    return eFileExtension;
               }
          }
          return super.getElement(pNamespaceURI, pLocalName);
     }
     protected void validateMe(String pParentContext, Locator pLocator) throws ValidationException{
          // Only name is required, so an element carrying just the other children still fails
          // here; the message places the missing child under the parent's context.
          if (eName == null) {
               throw new ValidationException("Missing element: " + getContext(pParentContext, "name"), pLocator);
          }
     }
     /**
      * Children are written in a fixed order (name, friendlyName, description, each fileExtension,
      * icon, handlerClass), whatever order they were read in, and null fields or null list entries
      * produce no element.
      */
     protected void childsToSAX(ContentHandler pHandler, NamespaceSupport pNamespaces) throws SAXException{
          if (eName != null) {
               childToSAX(NAMESPACE_URI, "name", eName, pHandler, pNamespaces);
          }
          if (eFriendlyName != null) {
               childToSAX(NAMESPACE_URI, "friendlyName", eFriendlyName, pHandler, pNamespaces);
          }
          if (eDescription != null) {
               childToSAX(NAMESPACE_URI, "description", eDescription, pHandler, pNamespaces);
          }
          if (eFileExtension != null) {
               for (int i = 0; i < eFileExtension.size(); i++) {
                    String _value = (String) eFileExtension.get(i);
                    if (_value != null) {
                         childToSAX(NAMESPACE_URI, "fileExtension", _value, pHandler, pNamespaces);
                    }
               }
          }
          if (eIcon != null) {
               childToSAX(NAMESPACE_URI, "icon", eIcon, pHandler, pNamespaces);
          }
          if (eHandlerClass != null) {
               childToSAX(NAMESPACE_URI, "handlerClass", eHandlerClass, pHandler, pNamespaces);
          }
          super.childsToSAX(pHandler, pNamespaces);
     }
     public Object clone(){
          ClsMajorType bean = (ClsMajorType) super.clone();
          // The clone gets a new list holding the same strings, so adding or removing extensions
          // on one copy leaves the other's list unchanged.
          if (eFileExtension != null) {
               List l = new ArrayList();
               bean.eFileExtension = l;
               for (int i = 0;  i < eFileExtension.size();  i++) {
                    l.add(eFileExtension.get(i));
               }
          }
          return bean;
     }
     /**
      * Returns the shared static array itself, so a caller that writes into it changes it for
      * every instance.
      */
     public String[] getPrefixList(){
          return PREFIX_LIST;
     }
}
