/*
 * Each test builds rendering elements and turns them into HTML with html, which hands a
 * StandardDesign to the element's accept method. The resulting text is then compared with the
 * expected markup. The tests cover text and images, paragraphs, a form with each kind of input, a
 * frameset built from MultiOutput parts, pop-up and refresh scripts, and the task bar.
 */
package at.jku.fim.welearn.rendering.engine.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.rendering.elements.Renderable;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.PopUp;
import at.jku.fim.welearn.rendering.elements.advanced.Refresher;
import at.jku.fim.welearn.rendering.elements.advanced.Task;
import at.jku.fim.welearn.rendering.elements.advanced.TaskBar;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Heading;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.InputFile;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.InputImage;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Reset;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.SimpleButton;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;

import org.junit.Test;

/**
 * Renders the output elements through the production engine and checks the HTML.
 */
public class StandardDesignElementsTest {

	/**
	 * Renders into a string and flushes the writer before reading it. Platform line separators
	 * become \n, so the expected strings hold on any system.
	 */
	private static String html(Renderable element) {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		element.accept(new StandardDesign(), writer);
		writer.flush();
		return out.toString().replace(System.getProperty("line.separator"), "\n");
	}

	@Test
	public void textHeadingAndImage() {
		// Angle brackets in text become numeric character references. Empty text renders nothing,
		// not even a line break.
		assertEquals("a&#60;b&#62;\n", html(new Text("a<b>")));
		assertEquals("", html(new Text("")));
		assertEquals("<span style=\"color:#FF0000\">red</span>\n", html(new Text("red", new Font(Color.RED))));
		// With a CSS class set, the span carries only the class and not the font's inline color.
		Text classed = new Text("x", new Font(Color.RED));
		classed.setCssClass("c");
		assertEquals("<span class=\"c\">x</span>\n", html(classed));
		assertEquals("<h2>Title</h2>\n", html(new Heading(2, "Title")));
		// a quoted attribute value ends at its own quote, so the tag does not swallow the text after it
		assertTrue(html(new HtmlText("<font color=\"#880000\">Select \"one\"</font>")).contains(
				"<font color=\"#880000\">Select \"one\"</font>"));

		// The quote in the alternative text is escaped as &quot;, and the text is written as both
		// alt and title. The width is an int and the height a string, so a percentage can be
		// given. The map name gets a leading #.
		Image image = new Image("i.gif", "a\"b");
		image.setWidth(10);
		image.setHeight("50%");
		image.setMapName("m");
		assertEquals("<img border=\"0\" src=\"i.gif\" width=\"10\" height=\"50%\" alt=\"a&quot;b\" title=\"a&quot;b\""
				+ " usemap=\"#m\">\n", html(image));
	}

	@Test
	public void paragraphWithFontAndTextWithLineBreak() {
		Paragraph paragraph = new Paragraph(new Text("p"));
		paragraph.setFont(new Font(Color.RED));
		// The paragraph's font becomes the inline style of the p tag.
		assertTrue(html(paragraph).startsWith("<p style=\"color:#FF0000\">"));
		// a line break is not an open tag, so no closing tag is added for it
		assertEquals("a<br>b<b>c<br></b>\n", html(new HtmlText("a<br>b<b>c<br>")));
	}

	@Test
	public void formWithItsInputs() {
		Form form = new Form("f", "act");
		// The -1 leaves out the size attribute, 8 becomes maxlength and true makes the field
		// disabled.
		InputText password = new InputText("p", -1, 8, true);
		password.setPassword(true);
		form.addElement(password);
		// The ampersand in the hidden value is escaped as &amp;.
		form.addElement(new InputHidden("h", "a&b"));
		Select select = new Select("s", 3, true);
		select.addOption(new Option("One", "1"));
		// The third argument true marks this option as selected.
		select.addOption(new Option("Two", "2", true));
		form.addElement(select);
		CheckBox box = new CheckBox();
		box.setName("c");
		box.setValue("1");
		box.setLabel("Box");
		box.setChecked(true);
		form.addElement(box);
		RadioButton radio = new RadioButton();
		radio.setName("r");
		radio.setValue("2");
		radio.setLabel("Radio");
		form.addElement(radio);
		InputFile file = new InputFile();
		file.setName("u");
		file.setSize(20);
		form.addElement(file);
		InputImage go = new InputImage();
		go.setName("go");
		go.setSource("go.gif");
		form.addElement(go);
		SimpleButton button = new SimpleButton("Go", "b", true);
		button.setOnClick("run()");
		form.addElement(button);
		form.addElement(new Submit("OK"));
		Reset reset = new Reset();
		reset.setValue("Undo");
		form.addElement(reset);

		// POST is the default method. The checkbox label stays on its line, while the radio label
		// is indented on a line of its own. An unchecked radio has no checked attribute.
		assertEquals("<form action=\"act\" method=\"POST\" name=\"f\">\n"
				+ "  <input type=\"password\" name=\"p\" maxlength=\"8\" disabled>\n"
				+ "  <input type=\"hidden\" name=\"h\" value=\"a&amp;b\">\n"
				+ "  <select name=\"s\" size=\"3\" multiple>\n"
				+ "    <option value=\"1\">One</option>\n"
				+ "    <option value=\"2\" selected>Two</option>\n"
				+ "  </select>\n"
				+ "  <input type=\"checkbox\" name=\"c\" value=\"1\" checked>Box</input>\n"
				+ "  <input type=\"radio\" name=\"r\" value=\"2\">\n"
				+ "    Radio\n"
				+ "  </input>\n"
				+ "  <input type=\"file\" name=\"u\" size=\"20\">\n"
				+ "  <input type=\"image\" border=\"0\" name=\"go\" src=\"go.gif\">\n"
				+ "  <input type=\"button\" value=\"Go\" name=\"b\" disabled>\n"
				+ "  <input type=\"submit\" value=\"OK\">\n"
				+ "  <input type=\"reset\" value=\"Undo\">\n"
				+ "</form>\n", html(form));
		// With GET chosen, the method attribute is left out.
		form.setUseMethodGet(true);
		assertTrue(html(form).startsWith("<form action=\"act\" name=\"f\">\n"));
	}

	@Test
	public void multiOutputBecomesFrameset() {
		// The part sizes, in order, make up the rows attribute 73,*. The top part has no reference
		// and gets about:blank, and turning off resizing and scrolling gives noresize and
		// scrolling="no".
		MultiOutput output = new MultiOutput(null);
		MultiOutputPart top = new MultiOutputPart();
		top.setName("top");
		top.setSize("73");
		top.setResizable(false);
		top.setScrollable(false);
		output.addPart(top);
		MultiOutputPart main = new MultiOutputPart();
		main.setName("main");
		main.setSize("*");
		// The main frame's src is the URI of its external reference.
		main.setInetReference(new InetReferenceFactory(URI.create("http://localhost/welearn"), new ObjectIdentifier(), 0)
				.newExternalReference(URI.create("http://localhost/page")));
		output.addPart(main);

		assertTrue(html(output).contains("<frameset rows=\"73,*\">\n"
				+ "  <frame src=\"about:blank\" name=\"top\" noresize scrolling=\"no\">\n"
				+ "  <frame src=\"http://localhost/page\" name=\"main\">\n"
				+ "</frameset>\n"));
	}

	@Test
	public void popUpAndRefreshers() {
		PopUp popUp = new PopUp();
		popUp.setTarget("pop.html");
		popUp.setName("w");
		popUp.setWidth(300);
		popUp.setScrollbarsEnabled(true);
		// Only the features that were set, width and scrollbars, appear in the window.open feature
		// string. The script is wrapped in an HTML comment.
		assertEquals("<script type=\"text/javascript\">\n<!--\n"
				+ "  window.open(\"pop.html\",\"w\",\"width=300,scrollbars=yes\");\n"
				+ "//-->\n</script>\n", html(popUp));

		// A Refresher for _top with a path sets top.location to that path; one with only a frame
		// name reloads that frame.
		assertEquals("<script language=\"JavaScript\">\n  top.location='/welearn';\n</script>\n",
				html(new Refresher("_top", "/welearn")));
		String frame = html(new Refresher("main"));
		assertTrue(frame.contains("current.frames['main']"));
		assertTrue(frame.contains("frame.location.reload();"));
	}

	@Test
	public void taskBarLinksAllButTheActiveTask() {
		TaskBar bar = new TaskBar();
		bar.setResourcePath("res/");
		Task active = task("One");
		bar.addTask(active);
		bar.addTask(task("Two"));
		bar.setActiveTask(active);

		// The active task is bold, unlinked text, while the other task links to its reference. The
		// active task's closer is still linked, with its icon found under the resource path.
		String html = html(bar);
		assertFalse(html.contains("href=\"switchOne\""));
		assertTrue(html.contains("<span style=\"font-weight:bold;color:#A7B2D8\">One</span>"));
		assertTrue(html.contains("href=\"switchTwo\""));
		assertTrue(html.contains("href=\"stopOne\""));
		assertTrue(html.contains("src=\"res/standard/close_xp_blue_19x19.gif\""));
	}

	/**
	 * Builds a task whose reference is switch plus the label and whose closer points to stop plus
	 * the label, which the hrefs above are matched against.
	 */
	private static Task task(String label) {
		Task task = new Task();
		task.setLabel(label);
		task.setReference("switch" + label);
		task.setCloser(new MenuItem("close", "stop" + label));
		return task;
	}
}
