/*
 * Stand-in for the com.mullassery.imaging library, which no registry serves: only the members
 * that the platform's ImageFilter calls, done with javax.imageio and java.awt.
 */
package com.mullassery.imaging;

/**
 * Creates the image tools.
 */
public class ImagingFactory {

	/**
	 * @param type the kind of implementation asked for; there is one, on javax.imageio.
	 */
	public static Imaging createImagingInstance(int type) {
		return new Imaging();
	}
}
