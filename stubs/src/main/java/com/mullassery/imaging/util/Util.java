/*
 * Stand-in for the com.mullassery.imaging library, which no registry serves: only the members
 * that the platform's ImageFilter calls, done with javax.imageio and java.awt.
 */
package com.mullassery.imaging.util;

import com.mullassery.imaging.Imaging;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Helpers to store images.
 */
public class Util {

	/**
	 * @return the image format of a file, from its extension ("gif", "png", "jpg", ...).
	 */
	public static String getExtentionType(File file) {
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		return extension.equals("jpeg") ? "jpg" : extension;
	}

	/**
	 * Writes an image in the given format. JPEG has no alpha, so such images are put on white.
	 *
	 * @throws IOException if the image cannot be written in that format.
	 */
	public static void saveImage(Imaging imaging, BufferedImage image, String type, File file) throws IOException {
		BufferedImage out = image;
		if (type.equals("jpg")) {
			out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = out.createGraphics();
			graphics.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
			graphics.dispose();
		}
		if (!ImageIO.write(out, type, file)) {
			throw new IOException("no writer for the image format " + type);
		}
	}
}
