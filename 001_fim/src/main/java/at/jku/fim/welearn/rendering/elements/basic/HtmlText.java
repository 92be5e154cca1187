package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class HtmlText extends AbstractOutputElement {

	private String text;
	private Font font;

	private String cssClass;

	/**
	 * Newline conversion is on by default; only the constructors that take the flag can turn it
	 * off.
	 */
	private boolean convertNewlines = true;

	public HtmlText() {
	}

	/**
	 * @param convertNewlines
	 */
	public HtmlText(boolean convertNewlines) {
		// Leaves text and font null and only fixes the newline flag.
		this(null, null, convertNewlines);
	}
	
	/**
	 * @param text
	 */
	public HtmlText(String text) {
		this(text, null, true);
	}

	/**
	 * @param text
	 * @param convertNewlines
	 */
	public HtmlText(String text, boolean convertNewlines) {
		this(text, null, convertNewlines);
	}

	/**
	 * @param text
	 * @param font
	 */
	public HtmlText(String text, Font font) {
		this(text, font, true);
	}
	
	/**
	 * @param text
	 * @param font
	 * @param convertNewlines
	 */
	public HtmlText(String text, Font font, boolean convertNewlines) {
		// All constructors end here, so any check added to the setters also applies at
		// construction.
		setText(text);
		setFont(font);
		setConvertNewlines(convertNewlines);
	}

	/**
	 * @param text
	 *            The text to set.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return Returns the text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return Returns the font.
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * @param font
	 *            The font to set.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String getCssClass() {
		return cssClass;
	}

	@Override
	public void accept(Renderer renderer, PrintWriter writer) {
		renderer.render(this, writer);
	}
	
	public boolean getConvertNewlines() {
		return convertNewlines;
	}

	public void setConvertNewlines(boolean convertNewlines) {
		this.convertNewlines = convertNewlines;
	}

}
