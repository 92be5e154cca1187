/*
 * Declares the callback side of rendering: each element's accept method calls render with itself,
 * so Java picks the overload from the static type of this inside that accept. An implementation
 * supplies one output routine per element class. Text, page, frame, form and container elements
 * are written to a PrintWriter. Only RawOutput is written to an OutputStream and may throw
 * IOException, which RawOutput's own accept catches and drops. A subclass reaches its own overload
 * only if it overrides accept, as FrameSet does over Frame and RightAlignedContainer over
 * Container.
 */
package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InputCalendar;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.advanced.PopUp;
import at.jku.fim.welearn.rendering.elements.advanced.Refresher;
import at.jku.fim.welearn.rendering.elements.advanced.SimpleMenu;
import at.jku.fim.welearn.rendering.elements.advanced.TaskBar;
import at.jku.fim.welearn.rendering.elements.advanced.Toolbar;
import at.jku.fim.welearn.rendering.elements.advanced.TopBar;
import at.jku.fim.welearn.rendering.elements.advanced.TreeviewMenu;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.EmbeddedObject;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Heading;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalRule;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.ImageMap;
import at.jku.fim.welearn.rendering.elements.basic.InputFile;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.InputImage;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Preformated;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.RawHtml;
import at.jku.fim.welearn.rendering.elements.basic.Reset;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.SimpleButton;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.TextArea;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * This interface defines a call back interface for the rendering of an
 * OutputElement.
 */
public interface Renderer
{
    /* methods */
    void render (Text element, PrintWriter pw);
    void render (HtmlText element, PrintWriter pw);
    void render (Heading element, PrintWriter pw);
    void render (Image element, PrintWriter pw);
    void render (ImageMap element, PrintWriter pw);
    void render (Table element, PrintWriter pw);
    void render (Paragraph element, PrintWriter pw);
    /**
     * Reached from Container.accept; the children come from element.iterator() in the order
     * addElement was called, and null elements are never stored because addElement skips them.
     */
    void render (Container element, PrintWriter pw);
    /**
     * Picked only because RightAlignedContainer overrides accept; it holds the same kind of
     * element list as Container and iterates it the same way.
     */
    void render (RightAlignedContainer element, PrintWriter pw);
    void render (Break element, PrintWriter pw);
    void render (HorizontalRule element, PrintWriter pw);
    void render (TopBar element, PrintWriter pw);
    void render (Option element, PrintWriter pw);
    void render (Select element, PrintWriter pw);
    void render (SimpleMenu element, PrintWriter pw);
    void render (TreeviewMenu element, PrintWriter pw);
    void render (InputCalendar element, PrintWriter pw);
    void render (Div element, PrintWriter pw);
    void render (Span element, PrintWriter pw);
    void render (EmbeddedObject element, PrintWriter pw);
    void render (InputImage element, PrintWriter pw);
    
    /* pages */
    void render (SinglePage element, PrintWriter pw);
    /**
     * A FramePage carries a title, a FrameSet and a JavaScript that may be null; the FrameSet has
     * its own overload, reached through its accept.
     */
    void render (FramePage element, PrintWriter pw);
    
    /* complex rendering */
    void render (Link element, PrintWriter pw);
    void render (SpecialCharacter element, PrintWriter pw);
    /**
     * The parts come from element.iterator() in addPart order, and a part may itself be a
     * MultiOutput, since MultiOutput extends MultiOutputPart.
     */
    void render (MultiOutput element, PrintWriter pw);
    /**
     * SingleOutput keeps its elements in an inner Container, yet this overload is picked because
     * SingleOutput overrides accept; getTitle falls back to the source's name, then its oid, and
     * returns null when there is no source.
     */
    void render (SingleOutput element, PrintWriter pw);
    
    /* binary */
    void render (RawOutput element, OutputStream stream)
        throws IOException;
    
    /* frames */
    void render (FrameSet element, PrintWriter pw);
    /**
     * FrameSet extends Frame but overrides accept, so a FrameSet reaches render(FrameSet), not
     * this one; frames yielded by FrameSet.iterator may be of either class.
     */
    void render (Frame element, PrintWriter pw);
    
    /* forms */
    void render (Form element, PrintWriter pw);
    
    void render(ListTable element, PrintWriter pw);
    void render(Reset element, PrintWriter pw);
    void render(RadioButton element, PrintWriter pw);
    void render(CheckBox element, PrintWriter pw);
    void render(Preformated element, PrintWriter pw);
    void render(PopUp element, PrintWriter pw);
    void render(InputText element, PrintWriter pw);
    void render(InputFile element, PrintWriter pw);
    void render(InputHidden element, PrintWriter pw);
    void render(TextArea element, PrintWriter pw);
    void render(SimpleButton element, PrintWriter pw);
    void render(Submit element, PrintWriter pw);
    void render(InfoBox element, PrintWriter pw);
    void render(EmbeddedInfoBox element, PrintWriter pw);
    void render(Box element, PrintWriter pw);
    void render(Toolbar element, PrintWriter pw);
    /**
     * JavaScript objects also reach renderers through getJavaScript on pages and outputs, and
     * through SCRIPT_INLINE RequiredImports.
     */
    void render(JavaScript element, PrintWriter pw);
    void render (Refresher element, PrintWriter pw);
    
    void render(TaskBar element, PrintWriter pw);
    void render(RawHtml element, PrintWriter pw);

}
