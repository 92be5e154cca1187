/*
 * Serves changed copies of image files when a request carries any of four marker parameters: a
 * grayscale "disabled" look, a shortcut icon overlay, or a dashed red "cut" or green "copied"
 * border. doFilter checks the parameters and file type, and transform renders the image once per
 * servlet path and parameter set into a cache directory under the web root. The request then
 * continues through a wrapper whose servlet path points at the cached copy. The cache map and the
 * lazily loaded shortcut icons are shared by all requests; transform is synchronized, and destroy
 * deletes the cached files.
 */
package at.jku.fim.welearn.util;

import com.mullassery.imaging.Imaging;
import com.mullassery.imaging.ImagingFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ImageFilter implements Filter{

	private static final String CACHE_DIR_NAME = "resources-cache";
	
	/**
	 * Only whether these parameters are present is checked; their values are ignored.
	 */
	private static final String PARAMETER_DISABLED = "imgtrx_disabled";
	private static final String PARAMETER_SHORTCUT = "imgtrx_shortcut";
	private static final String PARAMETER_MARK_AS_CUT = "imgtrx_cut";
	private static final String PARAMETER_MARK_AS_COPIED = "imgtrx_copied";
	

	private static final Color COLOR_CUT = new Color(153, 0, 0);
	private static final Color COLOR_COPIED = new Color(0, 153, 0);
	/**
	 * One-pixel line drawn as 3 units on and 2 off.
	 */
	private static final BasicStroke DASHED_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2f, new float[]{3f, 2f}, 0);

	
	ServletContext servletContext;
	File cacheDir;
    /**
     * Maps servlet path + "_" + transformation string to the redirect path; it is read and written
     * only inside the synchronized transform.
     */
    Map cachedFiles = new HashMap();
    Imaging imaging;

    /**
     * Loaded on first use by getShortcutFor, which runs only inside transform.
     */
    BufferedImage shortcut_16x16;
    BufferedImage shortcut_32x32;
    BufferedImage shortcut_48x48;

	public void init(FilterConfig filterConfig) throws ServletException {
        // Headless mode lets AWT image work run without a display.
        System.setProperty("java.awt.headless", "true");
		this.servletContext = filterConfig.getServletContext();
		this.cacheDir = new File(filterConfig.getServletContext().getRealPath(CACHE_DIR_NAME));
		// An existing directory is reused; if the directory is missing and cannot be created, init
		// fails.
		if (! cacheDir.exists() && ! cacheDir.mkdirs()) {
			throw new ServletException("Unable to create the cache directory for resources");
		} else {
			cacheDir.deleteOnExit();
		}
		imaging = ImagingFactory.createImagingInstance(1);
		System.setProperty("java.awt.headless", "true");
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// The cast assumes every request reaching this filter is an HTTP request.
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		String resourcePath = httpRequest.getServletPath();
		if (shouldTransform(httpRequest)) {
			File resourceFile = new File(servletContext.getRealPath(resourcePath));
			// Only existing files with a gif, jpg, jpeg or png extension are transformed;
			// everything else goes down the chain unchanged.
			if (resourceFile.exists() && isImage(resourceFile)) {
				String redirectedPath=null;
				// Any exception from transform leaves redirectedPath null, so the original image
				// is served.
				try {
					redirectedPath = transform(resourceFile, httpRequest);
				} catch (Exception e) {
					// just for catching bugs in the filter...
				}
				// transform returns the original path after an IOException, so that case also
				// falls through to the normal chain.
				if (redirectedPath != null && !redirectedPath.equals(resourcePath)) {
					// i can't return null because of the FilterChain-API, so I have to wrap the servlet path
					httpRequest = new RedirectPathRequest(httpRequest, redirectedPath);
					chain.doFilter(httpRequest, response);
					return;
				} 
			}
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
		if (cacheDir != null && cacheDir.exists()) {
			File[] files = cacheDir.listFiles();
			if (files == null || files.length==0) {
				return;
			}
			// Files are removed before the directory because File.delete fails on a directory that
			// is not empty.
			for (int i = files.length - 1 ; i >= 0 ; i--) {
				files[i].delete();
			}
			cacheDir.delete();
		}
	}
	
	private boolean isImage(File file) {
		String extention = getExtension(file.getName());
		
		// The check ignores case, so "Icon.PNG" counts as an image.
		return "gif".equalsIgnoreCase(extention) || 
				"jpg".equalsIgnoreCase(extention) ||
				"jpeg".equalsIgnoreCase(extention) ||
				"png".equalsIgnoreCase(extention);
	}
	
	private boolean shouldTransform(HttpServletRequest request) {
		String transformationString = getTransformationString(request);
		return transformationString.length() > 0;
	}
	
	private String getExtension(String fileName) {
		// A name without a dot makes lastIndexOf return -1, so the whole name is returned;
		// "a.tar.gz" gives "gz".
		return fileName.substring(fileName.lastIndexOf('.') + 1);
	}
	
	private String getTransformationString(HttpServletRequest request) {
		// Names are always appended in the same order (shortcut, disabled, copied, cut), so the
		// cache key does not depend on the order of the query; for example, cut plus shortcut
		// gives "shortcut,cut".
		StringBuffer transformationString = new StringBuffer();
		if (request.getParameter(PARAMETER_SHORTCUT) != null) {
			transformationString.append("shortcut");
		}
		if (request.getParameter(PARAMETER_DISABLED) != null) {
			if (transformationString.length() > 0) {
				transformationString.append(',');
			}
			transformationString.append("disabled");
		}
		if (request.getParameter(PARAMETER_MARK_AS_COPIED) != null) {
			if (transformationString.length() > 0) {
				transformationString.append(',');
			}			
			transformationString.append("copied");
		}
		if (request.getParameter(PARAMETER_MARK_AS_CUT) != null) {
			if (transformationString.length() > 0) {
				transformationString.append(',');
			}			
			transformationString.append("cut");
		}
		return transformationString.toString();
	}
	
	private synchronized String transform(File srcFile, HttpServletRequest request) {
		String transformationString = getTransformationString(request);
		String srcFileName = request.getServletPath();
		// Example key: "/img/a.png_shortcut,disabled".
		String transformedResourceName = srcFileName + "_" + transformationString;
		String alreadyCreatedRed = (String)cachedFiles.get(transformedResourceName);
		if (alreadyCreatedRed != null) {
			return alreadyCreatedRed;
		}
		
		// The image is read and rendered only on a cache miss.
		BufferedImage srcImage = imaging.read(srcFile);	
		BufferedImage dstImage = applyTransformations(srcImage, request);
		try {
			// createTempFile rejects prefixes shorter than three characters with
			// IllegalArgumentException, which doFilter's catch turns into serving the original
			// image.
			File tmpFile = File.createTempFile(srcFile.getName(), "_" + transformationString + "." + getExtension(srcFile.getName()), cacheDir);
			tmpFile.deleteOnExit();
			com.mullassery.imaging.util.Util.saveImage(imaging, dstImage, com.mullassery.imaging.util.Util.getExtentionType(srcFile), tmpFile);
			String redResource = "/" + cacheDir.getName() + "/" + tmpFile.getName();
			// An entry is cached only after a successful save, so a failed save is tried again on
			// the next request.
			cachedFiles.put(transformedResourceName,  redResource);
			return redResource;
		} catch (IOException e) {
			return request.getServletPath();
		}
	}
	
	private BufferedImage applyTransformations(BufferedImage srcImage, HttpServletRequest request) {
		BufferedImage dstImage = srcImage;
		// Grayscale is applied first and the shortcut is overlaid afterwards, so the icon keeps
		// its colours; the border is drawn last on top of both, and cut wins over copied when both
		// are set.
		if (request.getParameter(PARAMETER_DISABLED) != null) {
			dstImage = imaging.grayscale(dstImage, 0.5);
		} 
		if (request.getParameter(PARAMETER_SHORTCUT) != null) {
			BufferedImage shortcut = getShortcutFor(srcImage);
			// The shortcut is placed in the bottom-left corner: x is 0 and y is the image height
			// minus the icon height, so a 48-pixel image with the 48x48 icon gives y 0.
			dstImage = imaging.overlay(dstImage, shortcut, 0, srcImage.getHeight() - shortcut.getHeight());
		} 
		if (request.getParameter(PARAMETER_MARK_AS_CUT) != null) {
			Graphics2D graphics = (Graphics2D)dstImage.getGraphics();
			graphics.setColor(COLOR_CUT);
			graphics.setStroke(DASHED_STROKE);
			// Width-1 and height-1 keep the one-pixel border inside the image bounds.
			graphics.drawRect(0, 0, srcImage.getWidth()-1, srcImage.getHeight()-1);
		} else if (request.getParameter(PARAMETER_MARK_AS_COPIED) != null) {
			Graphics2D graphics = (Graphics2D)dstImage.getGraphics();
			graphics.setColor(COLOR_COPIED);
			graphics.setStroke(DASHED_STROKE);
			graphics.drawRect(0, 0, srcImage.getWidth()-1, srcImage.getHeight()-1);
		} 
			
		return dstImage;
	}
	
	private BufferedImage getShortcutFor(BufferedImage srcImage) {
		// Heights up to 16 use the 16x16 icon, 17 to 32 use the 32x32 icon, and anything taller
		// uses the 48x48 icon.
		int height = srcImage.getHeight();
		if (height <= 16) {
			if (shortcut_16x16 == null) {
				shortcut_16x16 = imaging.read(servletContext.getRealPath("/resources/common/shortcut_16x16.gif"));
			}
			return shortcut_16x16;
		} else if (height <= 32) {
			if (shortcut_32x32 == null) {
				shortcut_32x32 = imaging.read(servletContext.getRealPath("/resources/common/shortcut_32x32.gif"));
			}
			return shortcut_32x32;
		} else {
			if (shortcut_48x48 == null) {
				shortcut_48x48 = imaging.read(servletContext.getRealPath("/resources/common/shortcut_48x48.gif"));
			}
			return shortcut_48x48;
		}
	}	
	
	/**
	 * Only getServletPath is overridden; every other call goes to the wrapped request.
	 */
	private class RedirectPathRequest extends HttpServletRequestWrapper {
		
		private String redirectedServletPath;
		
		public RedirectPathRequest(HttpServletRequest request, String redirectedServletPath) {
			super(request);
			this.redirectedServletPath = redirectedServletPath;
		}
		
		public String getServletPath() {
			return redirectedServletPath;
		}
		
	}
}
