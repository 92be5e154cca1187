package at.jku.fim.welearn.util;

import javax.servlet.http.HttpServletResponse;

/**
 * The response of GZIPFilter: gzip-compressed once the body grows beyond the given threshold.
 */
public class GZIPResponseWrapper extends CompressionServletResponseWrapper {

	public GZIPResponseWrapper(HttpServletResponse response, int threshold) {
		super(response);
		setCompressionThreshold(threshold);
	}
}
