/*
 * Table cell that keeps its child elements in a private Container and carries layout attributes
 * for the renderer. These attributes are alignment, nowrap, column and row span, width and height
 * strings, background colour and CSS class. Children go in through a constructor or addElement and
 * come back out through iterator, and both delegate to that Container. Alignments start at
 * STANDARD and both spans start at 1. Width, height, colour and CSS class stay null until set.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElementContainer;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class Cell extends AbstractOutputElementContainer {

	/**
	 * Private store for children; addElement and iterator are the only ways in and out.
	 */
	private Container container = new Container();

	private String cssClass;

	private VerticalAlign verticalAlign = VerticalAlign.STANDARD;
	private HorizontalAlign horizontalAlign = HorizontalAlign.STANDARD;

	private boolean nowrap = false;

	private int colspan = 1;

	private int rowspan = 1;

	private String width;
	
	private String height;

	private Color backgroundColor;

	public Cell() {
	}

	public Cell(OutputElement element) {
		this(element, HorizontalAlign.STANDARD, VerticalAlign.STANDARD);
	}

	public Cell(OutputElement element, HorizontalAlign align) {
		this(element, align, VerticalAlign.STANDARD);
	}

	public Cell(OutputElement element, VerticalAlign align) {
		this(element, HorizontalAlign.STANDARD, align);
	}

	/**
	 * The shorter constructors all funnel into this one, so a cell built with one element holds
	 * exactly that element, and any alignment not passed stays STANDARD.
	 */
	public Cell(OutputElement element, HorizontalAlign align, VerticalAlign verticalAlign) {
		container.addElement(element);
		setHorizontalAlign(align);
		setVerticalAlign(verticalAlign);
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public VerticalAlign getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(VerticalAlign verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public HorizontalAlign getHorizontalAlign() {
		return horizontalAlign;
	}

	public void setHorizontalAlign(HorizontalAlign horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void addElement(OutputElement element) {
		container.addElement(element);
	}

	public OutputElementIterator iterator() {
		return container.iterator();
	}

	@Override
	public void accept(Renderer renderer, PrintWriter writer) {
	}

	public boolean isNowrap() {
		return nowrap;
	}

	public void setNowrap(boolean nowrap) {
		this.nowrap = nowrap;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		// Zero and negative values are ignored, so the span never drops below 1; for example,
		// setColspan(0) after setColspan(3) leaves 3.
		if (colspan > 0) {
			this.colspan = colspan;
		}
	}
	
	public int getRowspan() {
		return rowspan;
	}
	
	public void setRowspan(int rowspan) {
		// Same guard as colspan: a non-positive row span is dropped and the previous value stays.
		if (rowspan > 0) {
			this.rowspan = rowspan;
		}
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	public String getCssClass() {
		return cssClass;
	}
	
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
}
