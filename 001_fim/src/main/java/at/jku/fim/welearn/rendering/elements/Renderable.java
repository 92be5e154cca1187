package at.jku.fim.welearn.rendering.elements;

import java.io.PrintWriter;

/**
 * This interface serves as default interface for all objects contained in rendered HTML pages.<br/>
 * Print method of implementation depends on concrete object.
 */
public interface Renderable
{
    /**
     * Each implementation calls the Renderer overload for its own type. The compiler picks the
     * overload from the static type of this, so subclasses that need their own rendering must
     * override this.
     */
    void accept (Renderer renderer, PrintWriter pw);

}
