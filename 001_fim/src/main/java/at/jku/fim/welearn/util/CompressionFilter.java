/*
 * Servlet filter that gzip-compresses HTTP responses by wrapping them in a
 * CompressionServletResponseWrapper. init reads the threshold from the filter configuration, and
 * doFilter then goes through a fixed order of checks before it wraps anything: compression
 * enabled, not already wrapped, a gzip=false opt-out, and an Accept-Encoding header that mentions
 * gzip. Once the chain returns, the wrapper is finished in a finally block.
 */
package at.jku.fim.welearn.util;

import java.io.IOException;
import java.util.Enumeration;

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
 */
public class CompressionFilter implements Filter {

	private static final Logger logger
		= Logger.getLogger(CompressionFilter.class);
	
	private FilterConfig config = null;
	
        /**
         * Smallest nonzero threshold that init accepts; smaller configured values are raised to
         * this.
         */
        private int minThreshold = 128;
	
	/**
	 * A value of 0 turns the filter into a plain pass-through; any other value is at least
	 * minThreshold and is handed to the wrapper.
	 */
	protected int compressionThreshold; 

        /**
	 * Initialize g-zip servlet filter.
	 * @param fc filter configuration.
	 */
	public void init(final FilterConfig fc) {
		config = fc;
		
		// If there is no configuration or no parameter, the threshold is 0, so compression stays
		// off unless it is configured explicitly.
		if (fc != null) {
			String val = fc.getInitParameter("compressionThreshold");
			if (val != null) {
				// Integer.parseInt throws NumberFormatException when the value is not numeric, so
				// a bad setting makes init fail.
				compressionThreshold = Integer.parseInt(val);
				// Examples: "0" stays 0 (disabled), "50" becomes 128, and "500" stays 500.
				if (compressionThreshold != 0
					&& compressionThreshold < minThreshold) {

					if (logger.isDebugEnabled()) {
						logger.debug(
							"compressionThreshold should be either 0 - no "
							+ "compression or >= "+minThreshold);
						logger.debug(
							"compressionThreshold set to " + minThreshold);
					}
					
					compressionThreshold = minThreshold;
				}
			} else {
				compressionThreshold = 0;
			}
		} else {
			compressionThreshold = 0;
		}
	}

	
	public void destroy() {
		config = null;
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
            // Compression is disabled, so the request goes straight down the chain.
            if (compressionThreshold == 0) {
                    chain.doFilter(req, res);
                    return;
            }

            // Avoids wrapping twice when this filter is reached again with a response it has
            // already wrapped.
            if (res instanceof CompressionServletResponseWrapper) {
                    logger.debug("Response already compressed");
                    chain.doFilter(req, res);
                    return;
            }

            boolean suppportsCompression = false;
            // Requests that are not HTTP keep the flag false and pass through unchanged at the
            // next check.
            if (req instanceof HttpServletRequest) {
                if (logger.isInfoEnabled()) {
                    logger.info("requestURI = "+
                        ((HttpServletRequest)req).getRequestURI());
                }
                
                // gzip=false disables compression for this request
                if (!("false").equals(
                    ((HttpServletRequest)req).getParameter("gzip"))) {
                    Enumeration e =
                        ((HttpServletRequest)
                                req).getHeaders("Accept-Encoding");
                    // Every Accept-Encoding header value is scanned, and a substring match is
                    // enough; for example, "deflate, gzip" enables compression.
                    while (e.hasMoreElements()) {
                        String name =  ((String)e.nextElement());
                        if (name.indexOf("gzip") != -1) {
                            suppportsCompression = true;
                        }
                    }
                }
                else {
                    chain.doFilter(req, res);
                    return;
                }
            }

            if (!suppportsCompression) {
                chain.doFilter(req, res);
                return;
            }

            if (res instanceof HttpServletResponse) {
                    // The wrapper takes over writing the output and uses the configured threshold.
                    CompressionServletResponseWrapper wrappedResponse =
                            new CompressionServletResponseWrapper(
                                    (HttpServletResponse) res); 
                    wrappedResponse.setCompressionThreshold(
                            compressionThreshold);
                    if (logger.isInfoEnabled()) {
                        logger.info("doFilter gets called with compression");
                    }
                    try {
                            chain.doFilter(req, wrappedResponse);
                    } finally {
                            // The call sits in finally so the compressed output is completed even
                            // when a later filter or servlet throws.
                            wrappedResponse.finishResponse();
                    }

                    return;
            }
        }
        
        /**
         * @param filterConfig
         * 
         */
        public void setFilterConfig(final FilterConfig filterConfig) {
                // Setting a new configuration runs init again, which also recomputes the
                // threshold.
                init(filterConfig);
        }

        /**
         * @return the filter config of this filter
         * 
         */
        public FilterConfig getFilterConfig() {
                return config;
        }
        
}
