/*
 * Lays out at most two child components side by side in one full-size table row: the left cell
 * takes 99% of the width and the right cell the rest. Each cell is filled by its child's own
 * renderer, or by a non-breaking space when the slot is empty. The two slot fields mirror the
 * parent container's child set, so each setter, add, remove and replace updates both the field and
 * the superclass, then requests a repaint. The class is its own renderer, and its iterator walks
 * the filled slots from left to right.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.widgets.ui.AbstractComponentContainer;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Layout;
import at.jku.fim.welearn.widgets.ui.rendering.ComponentUI;
import at.jku.fim.welearn.widgets.ui.rendering.RenderKit;

import java.util.Iterator;
import java.util.Map;

public class ReturnBarLayout extends AbstractComponentContainer implements Layout,
		ComponentUI {

	private Component leftComponent;
	private Component rightComponent;

	public Iterator getComponentIterator() {
		return new Iterator() {
			// current is 0 before anything is returned, 1 after the left child, 2 after the right
			// child (or once the empty left slot is skipped), and 3 past the end.
			private int current = 0;

			// Removes the child that next last returned: state 1 means the left child was returned
			// and state 2 the right one; in state 0 nothing is removed.
			public void remove() {
				switch (current) {
				case 1:
					removeComponent(leftComponent);
					break;
				case 2:
					removeComponent(rightComponent);
					break;
				}
			}

			public boolean hasNext() {
				switch (current) {
				case 0:
					return leftComponent != null || rightComponent != null;
				case 1:
					return rightComponent != null;
				default:
					return false;
				}
			}

			public Object next() {
				switch (current) {
				case 0:
					if (leftComponent != null) {
						current = 1;
						return leftComponent;
					} else {
						// With no left child this jumps straight to 2 and returns the right child,
						// which hasNext has already checked is non-null.
						current = 2;
						return rightComponent;
					}
				case 1:
					current = 2;
					return rightComponent;
				case 2:
					current = 3;
					return null;
				}
				return null;
			}
		};
	}

	public String getComponentType() {
		return "returnbarlayout";
	}

	/**
	 * Taking the old left child out of the superclass first keeps the parent's children limited to
	 * the two slot components.
	 */
	public void setLeftComponent(final Component c) {
		if (leftComponent != null) {
			super.removeComponent(leftComponent);
		}

		leftComponent = c;
		super.addComponent(c);
		requestRepaint();
	}

	public void setRightComponent(final Component c) {
		if (rightComponent != null) {
			super.removeComponent(rightComponent);
		}

		rightComponent = c;
		super.addComponent(c);
		requestRepaint();
	}

	/**
	 * Fills the left slot if it is empty, otherwise replaces the right
	 * component.
	 */
	public void addComponent(final Component c) {
		if (leftComponent == null) {
			leftComponent = c;
		} else {
			if (rightComponent != null) {
				super.removeComponent(rightComponent);
			}
			rightComponent = c;
		}
		// c is registered with the superclass in both branches, so a third add replaces the
		// previous right child while the left child stays.
		super.addComponent(c);
		requestRepaint();
	}

	public void handleParameters(final Map parameters) {
	}

	public boolean relevantLocalParameters(final Map parameters) {
		return false;
	}

	/**
	 * A component in neither slot only leaves the superclass, and both slot fields keep their
	 * values.
	 */
	public void removeComponent(final Component c) {
		super.removeComponent(c);
		if (c != null) {
			if (leftComponent == c) {
				leftComponent = null;
			} else if (rightComponent == c) {
				rightComponent = null;
			}
		}
		requestRepaint();
	}

	/**
	 * Only the slot holding oldComponent is replaced; a null or unknown oldComponent is ignored
	 * and causes no repaint.
	 */
	public void replaceComponent(final Component oldComponent,
			final Component newComponent) {
		if (oldComponent != null) {
			if (oldComponent == leftComponent) {
				setLeftComponent(newComponent);
				requestRepaint();
			} else if (oldComponent == rightComponent) {
				setRightComponent(newComponent);
				requestRepaint();
			}
		}
	}

	protected Component getLeftComponent() {
		return leftComponent;
	}

	protected Component getRightComponent() {
		return rightComponent;
	}

	/**
	 * The children are rendered with inline set to false whatever is passed; context and inline
	 * are not read.
	 */
	public void render(final OutputElementContainer container,
			final Component context, final boolean inline) {
		final Row row = new Row();
		final Cell leftCell = new Cell();
		// Giving the left cell 99% leaves the right cell only the remaining width.
		leftCell.setWidth("99%");
		if (leftComponent != null) {
			RenderKit.getRendererFor(leftComponent).render(leftCell,
					leftComponent, false);
		} else {
			// An empty slot still gets content, so its cell is not left blank.
			leftCell.addElement(SpecialCharacter.NBSP);
		}
		row.addCell(leftCell);
		final Cell rightCell = new Cell();
		if (rightComponent != null) {
			RenderKit.getRendererFor(rightComponent).render(rightCell,
					rightComponent, false);
		} else {
			rightCell.addElement(SpecialCharacter.NBSP);
		}
		row.addCell(rightCell);
		final Table wholeTable = new Table();
		wholeTable.setWidth("100%");
		wholeTable.setHeight("100%");
		// The background is a fixed colour.
		wholeTable.setBackgroundColor(new Color(220, 224, 240));
		wholeTable.addRow(row);
		container.addElement(wholeTable);
	}

}
