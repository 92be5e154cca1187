/*
 * A multi-line text input element holding a field name, an initial value, a size in rows and
 * columns, a read-only flag, an onChange string and a CSS class. The object is plain state; accept
 * hands it to the renderer's TextArea overload.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class TextArea extends AbstractOutputElement {

    /**
     * Name, value and onChange start as null and stay unset until a constructor or setter fills
     * them.
     */
    private String name = null;
    private String value = null;
    /**
     * The defaults of 10 rows by 50 columns apply to the no-argument and name-only constructors.
     */
    private int rows = 10;
    private int cols = 50;
    private boolean readonly = false;
    private String onChange = null;
    private String cssClass;

    public TextArea() {
    }

    public TextArea(String name) {
        this.name = name;
    }

    /**
     * Columns come before rows in the parameters; for example, new TextArea("text", 80, 5) gives 5
     * rows of 80 columns.
     */
    public TextArea(String name, int cols, int rows) {
        this.name = name;
        this.rows = rows;
        this.cols = cols;
    }

    /**
     * Uses the same column-then-row order as the three-argument form, plus the read-only flag.
     */
    public TextArea(String name, int cols, int rows, boolean readonly) {
        this.name = name;
        this.rows = rows;
        this.cols = cols;
        this.readonly = readonly;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getRows() {
        return rows;
    }

    /**
     * There is no range check, so zero or negative values are stored exactly as given, and the
     * same holds for setCols.
     */
    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void accept(Renderer renderer, PrintWriter out) {
        renderer.render(this, out);
    }

    public String getOnChange() {
        return onChange;
    }

    public void setOnChange(String onChange) {
        this.onChange = onChange;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public String getCssClass() {
        return cssClass;
    }
}
