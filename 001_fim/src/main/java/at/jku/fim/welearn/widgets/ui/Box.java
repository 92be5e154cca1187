package at.jku.fim.welearn.widgets.ui;

/**
 * Holds the fillers of the layouts; they show as labels.
 */
public class Box {

	private Box() {
	}

	/**
	 * A gap of one space.
	 */
	public static class Spacer extends Label {

		public Spacer() {
			super("&nbsp;", 3);
		}
	}

	/**
	 * Pushes the components after it in a row to its far end; the ordered layout draws it as a cell that takes the
	 * free width.
	 */
	public static class HorizontalGlue extends Label {

		public HorizontalGlue() {
			super("&nbsp;", 3);
		}
	}

	/**
	 * A vertical line between the components of a row.
	 */
	public static class VerticalSeparator extends Label {

		public VerticalSeparator() {
			super("&nbsp;|&nbsp;", 3);
		}
	}

}
