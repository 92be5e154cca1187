/*
 * Holds one mimeType element: a required ClsMajorType child and a list of ClsSubType children.
 * ClsMimeTypeHandler fills the fields during parsing. validate checks this element and then each
 * nested one. childsToSAX writes the major type before all subtypes, and clone copies the nested
 * beans instead of sharing them.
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

public class ClsMimeType extends JMAnyElement {
     public static final String NAMESPACE_URI = "";
     public static final String LOCAL_NAME = "mimeType";
     public static final String[] PREFIX_LIST = new String[]{
     "", "",
     };
     public ClsMimeType(){
          super(NAMESPACE_URI, LOCAL_NAME);
     }
     public ClsMajorType eMajorType;
     /**
      * Holds ClsSubType objects in read order; it is null until a subType element is parsed.
      */
     public List eSubType;
     public Object getElement(String pNamespaceURI, String pLocalName){
          if (NAMESPACE_URI.equals(pNamespaceURI)) {
               if ("subType".equals(pLocalName)) {
                    return eSubType;
               }
               if ("majorType".equals(pLocalName)) {
                    return eMajorType;
               }
          }
          return super.getElement(pNamespaceURI, pLocalName);
     }
     /**
      * Runs the inherited check first, then validates the major type and each subtype with a
      * context ending in mimeType, so an error deep inside reports its path; the cast expects
      * every list entry to be a JMAnyElement.
      */
     public void validate(String pParentContext) throws ValidationException{
          super.validate(pParentContext);
          String _ctx = getContext(pParentContext, "mimeType");
          if (eMajorType != null) {
               eMajorType.validate(_ctx);
          }
          if (eSubType != null) {
               for (int i = 0; i < eSubType.size(); i++) {
                    ((JMAnyElement) eSubType.get(i)).validate(_ctx);
               }
          }
     }
     protected void validateMe(String pParentContext, Locator pLocator) throws ValidationException{
          // majorType is required; the subtypes may be absent.
          if (eMajorType == null) {
               throw new ValidationException("Missing element: " + getContext(pParentContext, "majorType"), pLocator);
          }
     }
     protected void childsToSAX(ContentHandler pHandler, NamespaceSupport pNamespaces) throws SAXException{
          if (eMajorType != null) {
               eMajorType.toSAX(pHandler, pNamespaces, true);
          }
          if (eSubType != null) {
               for (int i = 0; i < eSubType.size(); i++) {
                    ClsSubType _value = (ClsSubType) eSubType.get(i);
                    if (_value != null) {
                         _value.toSAX(pHandler, pNamespaces, true);
                    }
               }
          }
          super.childsToSAX(pHandler, pNamespaces);
     }
     /**
      * Unlike the string lists in the leaf types, the major type and each subtype are cloned as
      * well, so editing a nested bean on the copy leaves the original tree unchanged.
      */
     public Object clone(){
          ClsMimeType bean = (ClsMimeType) super.clone();
          if (eMajorType != null) {
               bean.eMajorType = (ClsMajorType) eMajorType.clone();
          }
          if (eSubType != null) {
               List l = new ArrayList();
               bean.eSubType = l;
               for (int i = 0;  i < eSubType.size();  i++) {
                    l.add(((ClsSubType) eSubType.get(i)).clone());
               }
          }
          return bean;
     }
     public String[] getPrefixList(){
          return PREFIX_LIST;
     }
}
