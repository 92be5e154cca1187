package at.jku.fim.welearn.rendering.elements;

/**
 * This interface serves as default interface for all objects contained in
 * rendered HTML pages.<br/>
 * Print method of implementation depends on concrete object.<br/>
 * It serves as an identifier of objects that can be put inside a page and
 * lets them report the imports they require.
 */
public interface OutputElement  extends Renderable
{
    void requiredImports (RequiredImportsList list);
}
