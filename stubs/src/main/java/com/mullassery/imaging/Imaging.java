/*
 * Stand-in for the com.mullassery.imaging library, which no registry serves: only the members
 * that the platform's ImageFilter calls, done with javax.imageio and java.awt.
 */
package com.mullassery.imaging;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads images and changes them. Images are read as ARGB, so they can be drawn on.
 */
public class Imaging {

	/**
	 * @throws IllegalArgumentException if the file cannot be read as an image.
	 */
	public BufferedImage read(File file) {
		BufferedImage image;
		try {
			image = ImageIO.read(file);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + file + ": " + e.getMessage());
		}
		if (image == null) {
			throw new IllegalArgumentException("not an image: " + file);
		}
		BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = argb.createGraphics();
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		return argb;
	}

	public BufferedImage read(String path) {
		return read(new File(path));
	}

	/**
	 * @param share how much of each pixel's colour is replaced by its grey value, from 0 to 1.
	 * @return a new image; the alpha values are kept.
	 */
	public BufferedImage grayscale(BufferedImage image, double share) {
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				int r = (argb >> 16) & 0xff;
				int g = (argb >> 8) & 0xff;
				int b = argb & 0xff;
				double grey = 0.299 * r + 0.587 * g + 0.114 * b;
				r = (int) Math.round(r + (grey - r) * share);
				g = (int) Math.round(g + (grey - g) * share);
				b = (int) Math.round(b + (grey - b) * share);
				result.setRGB(x, y, (argb & 0xff000000) | (r << 16) | (g << 8) | b);
			}
		}
		return result;
	}

	/**
	 * @return a new image: the first image with the second drawn on it at x, y.
	 */
	public BufferedImage overlay(BufferedImage image, BufferedImage top, int x, int y) {
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = result.createGraphics();
		graphics.drawImage(image, 0, 0, null);
		graphics.drawImage(top, x, y, null);
		graphics.dispose();
		return result;
	}
}
