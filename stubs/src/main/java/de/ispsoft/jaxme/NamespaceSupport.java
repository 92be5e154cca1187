/*
 * Stand-in for the de.ispsoft.jaxme runtime (JaxMe 1), which no registry serves: only the members
 * that the platform's generated beans in at.jku.fim.welearn.objects.file.xml call.
 */
package de.ispsoft.jaxme;

/**
 * The namespace prefixes in scope while beans are written as SAX events.
 */
public class NamespaceSupport extends org.xml.sax.helpers.NamespaceSupport {
}
