/*
 * Stand-in for Apache Commons Resources (no registry serves it), written for
 * the converter's HtmlLinkExtractor: creates Resources on
 * java.util.ResourceBundle.
 */
package org.apache.commons.resources.impl;

import org.apache.commons.resources.Resources;

/**
 * Creates {@link Resources} backed by <code>java.util.ResourceBundle</code>.
 */
public class ResourceBundleResourcesFactory {

    /**
     * @param name the base name of the bundle
     * @return the resources of that bundle
     * @throws java.util.MissingResourceException if there is no such bundle
     */
    public Resources getResources(String name) {
        return new Resources(name);
    }
}
