/*
 * Container whose overridden accept routes rendering to the right-aligned overload.
 */
package at.jku.fim.welearn.rendering.elements;

import java.io.PrintWriter;

public class RightAlignedContainer
    extends Container
{
    public void accept (Renderer renderer, PrintWriter pw)
    {
        renderer.render(this, pw);
    }
}
