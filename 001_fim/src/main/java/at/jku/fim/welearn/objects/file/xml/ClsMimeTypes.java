/*
 * Holds the root mimeTypes element as a list of ClsMimeType entries. ClsMimeTypesHandler appends
 * entries while parsing. validate walks each entry, childsToSAX writes them back in list order,
 * and clone gives the copy its own cloned entries.
 */
package at.jku.fim.welearn.objects.file.xml;

import de.ispsoft.jaxme.JMAnyElement;
import de.ispsoft.jaxme.NamespaceSupport;
import de.ispsoft.jaxme.ValidationException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ClsMimeTypes extends JMAnyElement {
     public static final String NAMESPACE_URI = "";
     public static final String LOCAL_NAME = "mimeTypes";
     public static final String[] PREFIX_LIST = new String[]{
     "", "",
     };
     public ClsMimeTypes(){
          super(NAMESPACE_URI, LOCAL_NAME);
     }
     /**
      * Null when no mimeType element was read; this class adds no check that requires at least
      * one.
      */
     public List eMimeType;
     public Object getElement(String pNamespaceURI, String pLocalName){
          if (NAMESPACE_URI.equals(pNamespaceURI)) {
               if ("mimeType".equals(pLocalName)) {
                    return eMimeType;
               }
          }
          return super.getElement(pNamespaceURI, pLocalName);
     }
     /**
      * Checks this element through the superclass, then each entry with context mimeTypes, so
      * errors from deeper levels carry the path from the root.
      */
     public void validate(String pParentContext) throws ValidationException{
          super.validate(pParentContext);
          String _ctx = getContext(pParentContext, "mimeTypes");
          if (eMimeType != null) {
               for (int i = 0; i < eMimeType.size(); i++) {
                    ((JMAnyElement) eMimeType.get(i)).validate(_ctx);
               }
          }
     }
     protected void childsToSAX(ContentHandler pHandler, NamespaceSupport pNamespaces) throws SAXException{
          if (eMimeType != null) {
               for (int i = 0; i < eMimeType.size(); i++) {
                    ClsMimeType _value = (ClsMimeType) eMimeType.get(i);
                    if (_value != null) {
                         _value.toSAX(pHandler, pNamespaces, true);
                    }
               }
          }
          super.childsToSAX(pHandler, pNamespaces);
     }
     /**
      * Each entry is cloned, so the copy and the original share no ClsMimeType objects.
      */
     public Object clone(){
          ClsMimeTypes bean = (ClsMimeTypes) super.clone();
          if (eMimeType != null) {
               List l = new ArrayList();
               bean.eMimeType = l;
               for (int i = 0;  i < eMimeType.size();  i++) {
                    l.add(((ClsMimeType) eMimeType.get(i)).clone());
               }
          }
          return bean;
     }
     /**
      * Returns the shared static array, not a copy.
      */
     public String[] getPrefixList(){
          return PREFIX_LIST;
     }
}
