/*
 * Stand-in for Apache Commons Resources (no registry serves it), written for
 * the converter's HtmlLinkExtractor: a named set of messages, handing on to
 * java.util.ResourceBundle.
 */
package org.apache.commons.resources;

import java.util.ResourceBundle;

/**
 * The messages of one <code>java.util.ResourceBundle</code>.
 */
public class Resources {

    private String name;

    /**
     * @param name the base name of the bundle, e.g. <code>resources.messages</code>
     */
    public Resources(String name) {
        this.name = name;
        ResourceBundle.getBundle(name);
    }

    /**
     * @param key the message key
     * @return the message for the default locale
     * @throws java.util.MissingResourceException if there is no such message
     */
    public String getString(String key) {
        return ResourceBundle.getBundle(name).getString(key);
    }
}
