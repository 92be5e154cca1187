/*
 * Puts the GZIP filter between a proxy request and response and a chain that prints text through
 * the response's writer. The request answers every getHeader call with "gzip, deflate". The
 * response records setHeader calls in headers, serves body through its output stream and reports
 * UTF-8. The large text must arrive gzip-encoded and unpack to the same bytes, while the small
 * text must pass unchanged with no encoding header.
 */
package at.jku.fim.welearn.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The gzip filter in front of the kernel: large responses go out compressed, small ones as they are.
 */
public class GZIPFilterTest {

	/**
	 * JUnit creates a new instance for each test, so body and headers start empty each time.
	 */
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private final Map headers = new HashMap();

	/** Runs a request that accepts gzip through the filter to a servlet that writes text. */
	private void filter(final String text) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> "getHeader".equals(method.getName()) ? "gzip, deflate" : null);
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}
		};
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletResponse.class}, (proxy, method, args) -> {
					// Only setHeader is recorded; any other header call leaves no trace.
					if (method.getName().equals("setHeader")) {
						headers.put(args[0], args[1]);
					}
					return method.getName().equals("getOutputStream") ? out
							: method.getName().equals("getCharacterEncoding") ? "UTF-8" : null;
				});
		GZIPFilter filter = new GZIPFilter();
		// The filter is initialized without a FilterConfig.
		filter.init(null);
		filter.doFilter(request, response, new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
				PrintWriter writer = res.getWriter();
				writer.print(text);
				writer.flush();
			}
		});
	}

	@Test
	public void aLargeResponseIsCompressed() throws Exception {
		// 20000 characters is large enough to be compressed.
		char[] page = new char[20000];
		Arrays.fill(page, 'x');
		filter(new String(page));
		assertEquals("gzip", headers.get("Content-Encoding"));
		ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body.toByteArray()));
		// Decompresses byte by byte until read returns -1 at the end of the stream.
		for (int b = in.read(); b >= 0; b = in.read()) {
			unzipped.write(b);
		}
		assertArrayEquals(new String(page).getBytes("UTF-8"), unzipped.toByteArray());
	}

	@Test
	public void aSmallResponseIsSentAsItIs() throws Exception {
		filter("<html>small</html>");
		// The header is absent because setHeader was never called with it.
		assertNull(headers.get("Content-Encoding"));
		assertEquals("<html>small</html>", body.toString("UTF-8"));
	}
}
