package at.jku.fim.welearn.rendering.elements.basic;

/**
 * An RGB colour for fonts, tables, rows and cells; the engines write it as six hex digits.
 * Each component ranges from 0 to 255.
 */
public class Color {

	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color WHITE = new Color(255, 255, 255);
	public static final Color RED = new Color(255, 0, 0);
	public static final Color GREEN = new Color(0, 128, 0);
	public static final Color BLUE = new Color(0, 0, 255);
	public static final Color GRAY = new Color(128, 128, 128);
	public static final Color LIGHTGRAY = new Color(211, 211, 211);
	public static final Color DARKGRAY = new Color(64, 64, 64);
	public static final Color ORANGE = new Color(255, 165, 0);
	public static final Color LIGHTORANGE = new Color(255, 218, 160);

	private int red;
	private int green;
	private int blue;

	public Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
