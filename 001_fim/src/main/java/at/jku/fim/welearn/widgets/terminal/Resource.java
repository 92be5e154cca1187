package at.jku.fim.welearn.widgets.terminal;

/**
 * A resource that a component shows or links to, such as an icon, a file or an external page.
 * <p>
 * The renderers turn a resource into a reference through {@code RenderingUtils.getReferenceForResource}.
 */
public interface Resource {

}
