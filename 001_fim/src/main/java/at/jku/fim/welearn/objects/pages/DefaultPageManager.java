/*
 * Keeps a stack of open pages in a LinkedList whose first element is the current page, with an
 * optional main page at the back that no close method removes. Pages are initialized before
 * entering the list and unloaded when removed. handle offers a request to pages from the front
 * until one accepts it, then renders whichever page is first afterwards, falling back to the error
 * page or a message when the list is empty.
 */
package at.jku.fim.welearn.objects.pages;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedList;

public class DefaultPageManager implements WLPageManager {
	LinkedList pages = new LinkedList();
	/**
	 * Shown only when the list is empty; it is never part of the stack.
	 */
	WLPage errorPage = null;
	WLPage mainPage = null;

	public void setErrorPage(WLPage page) {
		errorPage = page;
		if (errorPage != null) {
			errorPage.initialize();
		}
	}

	/**
	 * Passing the current main page again does nothing; null unloads and clears the old one.
	 */
	public void setMainPage(WLPage page) {
		if (mainPage != null && mainPage.equals(page)) {
			return;
		}
		if (mainPage != null) {
			synchronized (pages) {
				pages.remove(mainPage);
			}
			mainPage.unload();
		}
		mainPage = page;
		if (mainPage != null) {
			mainPage.initialize();
			synchronized (pages) {
				pages.addLast(mainPage);
			}
		}
	}

	/**
	 * Replaces every non-main page, e.g. [X, Y, Main] becomes [New, Main]; newpage is initialized
	 * before the old pages are unloaded.
	 */
	public void setNextPage(WLPage newpage) {
		if (newpage == null) throw new NullPointerException();
		newpage.initialize();
		synchronized (pages) {
			for (Iterator i = pages.iterator(); i.hasNext(); ) {
				WLPage current = (WLPage)i.next();
				if (!current.equals(mainPage)) {
					current.unload();
					i.remove();
				}
			}
			pages.addFirst(newpage);
		}
	}

	public void openNewPage(WLPage newpage) {
		if (newpage == null) throw new NullPointerException();
		newpage.initialize();
		synchronized (pages) {
			pages.addFirst(newpage);
		}
	}

	public void closeCurrentPage() {
		synchronized (pages) {
			if (pages.isEmpty()) {
				return;
			}
			// Leaves the list unchanged when only the main page is in front.
			if (!pages.getFirst().equals(mainPage)) {
				WLPage current = (WLPage)pages.removeFirst();
				current.unload();
			}
		}
	}
	
	public void closePage(WLPage page) {
		if (page == null) throw new NullPointerException();
		if (page.equals(mainPage)) {
			return;
		}
		synchronized (pages) {
			pages.remove(page);
		}
		page.unload();
	}

	/**
	 * Matches the exact runtime class, not subclasses; if the main page has that class, nothing is
	 * closed.
	 */
	public void closePageOfType(Class pageType, boolean allOfType) {
		if (pageType == null) throw new NullPointerException();
		if (mainPage != null && pageType.equals(mainPage.getClass())) {
			return;
		}
		synchronized (pages) {
			for (Iterator i = pages.iterator(); i.hasNext(); ) {
				WLPage current = (WLPage)i.next();
				if (pageType.equals(current.getClass())) {
					i.remove();
					current.unload();
					if (!allOfType) {
						break;
					}
				}
			}
		}
	}

	public void closeAll() {
		synchronized (pages) {
			for (Iterator i = pages.iterator(); i.hasNext(); ) {
				WLPage p = (WLPage)i.next();
				if (!p.equals(mainPage)) {
					p.unload();
					i.remove();
				}
			}
		}
	}

	/**
	 * Removes every page that is neither of pageType nor the main page, wherever it sits, so [A,
	 * B, C, Main] with type B leaves [B, Main].
	 */
	public void returnToPageOfType(Class pageType) {
		if (pageType == null) throw new NullPointerException();
		synchronized (pages) {
			for (Iterator i = pages.iterator(); i.hasNext(); ) {
				WLPage current = (WLPage)i.next();
				if (!pageType.equals(current.getClass()) && !current.equals(mainPage)) {
					i.remove();
					current.unload();
				}
			}	
		}
	}

	public OutputElement handle(Operate command) {
		// to prevent getting a ConcurrentModificationException
		LinkedList cPages;
		synchronized(pages){
			cPages = new LinkedList(pages);
		}
		// if the command returns true, it has been dispatched properly
		boolean handled = false;
		for (Iterator i = cPages.iterator(); i.hasNext() && !handled; ) {
			WLPage current = (WLPage)i.next();
			if (current.handle(this, command)) {
				handled = true;
			}
		}

		if (pages.isEmpty()) {
			if (errorPage != null) {
				try {
					return errorPage.show(command);
				} catch (PersistenceException e) {
				} catch (AccessViolationException e) {
				}
			}
			return message("There is no current page to show");
		}
		// The front page after dispatch is shown, which may differ from the page that handled the
		// command.
		try {
			return ((WLPage)pages.getFirst()).show(command);
		} catch (PersistenceException e) {
			e.printStackTrace();
		} catch (AccessViolationException e) {
			e.printStackTrace();
		}
		return new Paragraph(
			new Text("Everything else went wrong!")
		);
	}

	public RawOutput handle(GetStream command) {
		// to prevent getting a ConcurrentModificationException
		LinkedList cPages;
		synchronized (pages) {
			cPages = new LinkedList(pages);
		}
		// if the command returns true, it has been dispatched properly
		boolean handled = false;
		for (Iterator i = cPages.iterator(); i.hasNext() && !handled; ) {
			WLPage current = (WLPage)i.next();
			if (current.handle(this, command)) {
				handled = true;
			}
		}
		// A page that accepts the stream request is expected to set the command output; otherwise
		// an HTML error page is built.
		if (command.getOutput() != null) {
			return (RawOutput) command.getOutput();
		} else {
			RawOutput rc = new RawOutput(null);
			// Escaped because both values are inserted into HTML markup.
			String message = escapeHtml("Could not handle command: " + command + ", with data path: " + command.getDataPath());
			String baseMessage =
				"<html>" +
				"<head><title>" + message + "</title></head>" +
				"<body><strong>" + message + "</strong></body>" +
				"</html>";
			rc.setStream(new ByteArrayInputStream(baseMessage.getBytes()));
			rc.setLocation(command.getDataPath());
			rc.setContentType("text/html");
			return rc;
		}
	}

	OutputElement message(String text) {
		return new Paragraph(new Text(text));
	}

	// escapes characters with a special meaning in HTML
	private static String escapeHtml(String text) {
		// Single pass, e.g. a<"b" becomes a&lt;&quot;b&quot;.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
