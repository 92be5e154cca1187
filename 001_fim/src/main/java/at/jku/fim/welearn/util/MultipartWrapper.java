package at.jku.fim.welearn.util;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A multipart request whose files are stored in an upload folder, with a maximum post size and
 * a rename policy. The cos library's own MultipartWrapper takes only the request and the folder
 * and does not tell the original file names; this wrapper hands the work on to cos's
 * MultipartRequest, which does both.
 */
public class MultipartWrapper extends HttpServletRequestWrapper {

	private MultipartRequest multipart;

	/**
	 * Parses the request and stores its files in the given folder.
	 *
	 * @param req the multipart request.
	 * @param dir the folder the uploaded files are stored in.
	 * @param maxPostSize the largest request accepted, in bytes.
	 * @param policy how a file that exists already is renamed.
	 * @throws IOException if the request is too large or cannot be read.
	 */
	public MultipartWrapper(HttpServletRequest req, String dir, int maxPostSize, FileRenamePolicy policy)
			throws IOException {
		super(req);
		// the pages are sent in UTF-8, so the browser sends their forms (and file names) in UTF-8
		multipart = new MultipartRequest(req, dir, maxPostSize, "UTF-8", policy);
	}

	public Enumeration getParameterNames() {
		return multipart.getParameterNames();
	}

	public String getParameter(String name) {
		return multipart.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return multipart.getParameterValues(name);
	}

	public Map getParameterMap() {
		Map map = new HashMap();
		Enumeration names = getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			map.put(name, getParameterValues(name));
		}
		return map;
	}

	public Enumeration getFileNames() {
		return multipart.getFileNames();
	}

	public String getFilesystemName(String name) {
		return multipart.getFilesystemName(name);
	}

	public String getOriginalFileName(String name) {
		return multipart.getOriginalFileName(name);
	}

	public String getContentType(String name) {
		return multipart.getContentType(name);
	}

	public File getFile(String name) {
		return multipart.getFile(name);
	}
}
