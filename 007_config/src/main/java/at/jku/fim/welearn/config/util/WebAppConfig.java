package at.jku.fim.welearn.config.util;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The settings of an older installation, read from its <code>web.xml</code>: the servlet and
 * context parameters (<code>UPLOADS_PATH</code>, <code>DISKPM_PATH</code> and the LDAP options
 * <code>LDAP_&lt;name&gt;</code>) and the session timeout of <code>session-config</code>.
 */
public class WebAppConfig {

    public static final String UPLOADS_PATH_PARAM = "UPLOADS_PATH";
    public static final String DISKPM_PATH_PARAM = "DISKPM_PATH";
    public static final String LDAP_PARAM_PREFIX = "LDAP_";

    private Map params = new HashMap();
    private String sessionTimeout;

    /**
     * @throws Exception if the file can't be read or isn't XML
     */
    public WebAppConfig(File webXml) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // The DTD named by an old web.xml is not fetched.
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = builder.parse(webXml);
        readParams(doc, "init-param");
        readParams(doc, "context-param");
        sessionTimeout = text(doc.getDocumentElement(), "session-timeout");
    }

    public String getUploadsPath() {
        return (String) params.get(UPLOADS_PATH_PARAM);
    }

    public String getDiskPMPath() {
        return (String) params.get(DISKPM_PATH_PARAM);
    }

    /**
     * @return the session timeout in minutes, or null if web.xml sets none
     */
    public String getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * @param name the option without its prefix, e.g. "SERVER" for LDAP_SERVER
     * @return the value, or null if web.xml doesn't set it
     */
    public String getLdapSetting(String name) {
        return (String) params.get(LDAP_PARAM_PREFIX + name);
    }

    private void readParams(Document doc, String tag) {
        NodeList list = doc.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element param = (Element) list.item(i);
            String name = text(param, "param-name");
            if (name != null) {
                params.put(name, text(param, "param-value"));
            }
        }
    }

    /**
     * @return the trimmed text of the first such element below parent, or null
     */
    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return null;
        }
        return list.item(0).getTextContent().trim();
    }
}
