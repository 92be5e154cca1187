/*
 * Declares how a SystemObjectOutput is rendered into an HTTP response, and fixes WYSIWYG_ENABLED
 * to true.
 */
package at.jku.fim.welearn.rendering.engine;

import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public interface RenderEngine {
    public final static boolean WYSIWYG_ENABLED = true;
    public void render(SystemObjectOutput output, HttpServletResponse response) throws IOException;
}
