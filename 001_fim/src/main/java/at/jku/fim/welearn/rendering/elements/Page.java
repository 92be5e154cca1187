package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;

/**
 * This interface is implemented by classes that can be used to create
 * fullpages containing OutputElements. It extends <code>Renderable</code>.<br/>
 * It declares methods to get a page's <code>title</code> and its
 * <code>JavaScript</code>.
 * @see Renderable
 */
public interface Page
    extends Renderable
{
    /* methods */
    String getTitle ();
    JavaScript getJavaScript();
}
