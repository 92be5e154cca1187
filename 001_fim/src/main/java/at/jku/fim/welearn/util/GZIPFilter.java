/*
 * Servlet filter that wraps HTTP responses in a GZIPResponseWrapper when the client accepts gzip
 * and has not opted out with gzip=false. init settles a threshold of at least 5120 that is passed
 * to every wrapper, and doFilter either runs the chain with the wrapper and finishes it in a
 * finally block, or passes the request through unchanged.
 */
package at.jku.fim.welearn.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This filter supports compression of the HTTP response.
 * 
 */
public class GZIPFilter implements Filter {

	private static final Logger LOGGER
		= Logger.getLogger(GZIPFilter.class);

	/** Minimum value of compressionThreshold. */
	private static final int MIN_THRESHOLD = 5120;

	/** compressionThreshold. */
	protected int compressionThreshold;

	/**
	 * Initialize g-zip servlet filter.
	 * @param fc filter configuration.
	 */
	public void init(final FilterConfig fc) {
		// This default applies when there is no configuration or no compressionThreshold
		// parameter.
		compressionThreshold = MIN_THRESHOLD;  /* 5KB */

		if (fc != null) {
			String val = fc.getInitParameter("compressionThreshold");
			if (val != null) {
				// Integer.parseInt throws NumberFormatException when the value is not numeric, so
				// init fails on a bad setting.
				compressionThreshold = Integer.parseInt(val);
				// Every value below the minimum is raised, including 0, so unlike
				// CompressionFilter a setting of 0 does not turn compression off; for example,
				// "1000" becomes 5120.
				if (compressionThreshold < MIN_THRESHOLD) {
					compressionThreshold = MIN_THRESHOLD;
				}
			}
		}
	}

	/**
	 * Intercept flow and optionally perform compression.
	 * @param req the request.
	 * @param res the response.
	 * @param chain the filter chain.
	 */
	public void doFilter(
		final ServletRequest req,
		final ServletResponse res,
		final FilterChain chain)
		throws IOException, ServletException {

		boolean suppportsCompression = false;
		if (req instanceof HttpServletRequest) {
                    HttpServletRequest httpReq = (HttpServletRequest) req;
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("(GZIPFilter) Request: "
                            + httpReq.getRequestURI());
                        LOGGER.debug("(GZIPFilter) Parameters: "
                            + httpReq.getParameterMap());
                    }

                    String gzip = httpReq.getParameter("gzip");
                    // getHeader returns only the first value when the header appears more than
                    // once.
                    String acceptEncoding = httpReq.getHeader("accept-encoding");
                    // All three conditions must hold: no gzip=false opt-out, a header that is
                    // present, and a header that contains "gzip"; a request with no header is not
                    // compressed.
                    if (!"false".equals(gzip)
							&& (acceptEncoding != null)
							&& (acceptEncoding.indexOf("gzip") != -1)) {

                        suppportsCompression = true;
                    }
		}

		// Non-HTTP requests or responses take the else branch and pass through.
		if (suppportsCompression
			&& res instanceof HttpServletResponse) {

			GZIPResponseWrapper wrappedResponse =
				new GZIPResponseWrapper(
					(HttpServletResponse) res, compressionThreshold);
			try {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("(GZIPFilter) Compressing");
				}
				chain.doFilter(req, wrappedResponse);
			} finally {
				// The call sits in finally so the wrapper completes its output even when the chain
				// throws.
				wrappedResponse.finishResponse();
			}
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("(GZIPFilter) Not compressing");
			}
			chain.doFilter(req, res);
		}
	}

	/**
	 * Destroy.
	 * {@inheritDoc}
	 */
	public void destroy() {
            // Nothing to do here
	}
}
