package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.basic.Image;

/**
 * An icon is a composition of an small, medium and a large picture. If an Icon
 * needs to be painted in a specific size, then the best fitting image will be
 * chosen. GFX: 16, 32, 64
 */
public class Icon {
	public static int SIZE_SMALL = 16;
	public static int SIZE_MEDIUM = 32;
	public static int SIZE_LARGE = 64;

	private Image small;
	private Image medium;
	private Image large;

	public Icon() {
		super();
	}

	public Icon(Image small) {
		setSmall(small);
	}

	public Icon(Image small, Image medium, Image large) {
		super();
		setSmall(small);
		setMedium(medium);
		setLarge(large);
	}

	/**
	 * @param width
	 *                the width you need the icon for
	 * @param height
	 *                the height you need the icon for
	 * @return the image which is the best fit for the above size
	 */
	public Image getBestFit(int width, int height) {
		if ((small == null) && (medium == null) && (large == null)) {
			return null;
		}

		int area = width * height;

		int roughSmall = Integer.MAX_VALUE;
		int roughMedium = Integer.MAX_VALUE;
		int roughLarge = Integer.MAX_VALUE;

		if (small != null) {
			roughSmall = Math.abs(area - (SIZE_SMALL * SIZE_SMALL));
		}
		if (medium != null) {
			roughMedium = Math.abs(area - (SIZE_MEDIUM * SIZE_MEDIUM));
		}
		if (large != null) {
			roughLarge = Math.abs(area - (SIZE_LARGE * SIZE_LARGE));
		}

		if (roughSmall < roughMedium) {
			if (roughSmall < roughLarge) {
				Image result = new Image(small.getSource(), width, height);
				result.setAlternativeText(small.getAlternativeText());
				return result;
			}
			Image result = new Image(large.getSource(), width, height);
			result.setAlternativeText(large.getAlternativeText());
			return result;

		}
		if (roughMedium < roughLarge) {
			Image result = new Image(medium.getSource(), width, height);
			result.setAlternativeText(medium.getAlternativeText());
			return result;
		}

		Image result = new Image(large.getSource(), width, height);
		result.setAlternativeText(large.getAlternativeText());
		return result;
	}

	public Image getLarge() {
		return large;
	}

	public void setLarge(Image large) {
		this.large = large;
	}

	public Image getMedium() {
		return medium;
	}

	public void setMedium(Image medium) {
		this.medium = medium;
	}

	public Image getSmall() {
		return small;
	}

	public void setSmall(Image small) {
		this.small = small;
	}
}
