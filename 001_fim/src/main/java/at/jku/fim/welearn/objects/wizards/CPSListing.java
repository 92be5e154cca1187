/*
 * Builds a paged table of paths found under a CPS package's directory, with one radio button per
 * row carrying the path. The constructor fixes whether directories or files are listed. getOutput
 * calls retrieveFiles, which walks the tree recursively through retrieveFilesFrom and collects
 * paths relative to the package root with '/' separators. It then picks the page named by the
 * wzcps_page request parameter and emits previous, numbered and next links that point back with
 * other page indices. Only the package view and listing type are kept between calls.
 */
package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a listing of files contained in a CPS package. 
 */
class CPSListing {
	/** Listing of all existing directories.  */
	public static final int DIRECTORIES = 0;
	
	/** Listing of all files. */
	public static final int FILES = 1; 
	
	/** Maximum number of files per page.  */
	private static final int PAGE_SIZE = 15;
	
	/**
	 * Stays null when the constructor receives anything other than a CpsView2, and getOutput then
	 * renders only an error paragraph.
	 */
	CpsView2 cpsView;
	int type;
	public CPSListing(SystemObject obj, int type) {
		if (obj instanceof CpsView2) {
			cpsView = (CpsView2)obj;
		}
		// Any value other than DIRECTORIES, unknown ones included, is stored as FILES, so later
		// code only tells these two cases apart.
		if (type == DIRECTORIES) {
			this.type = DIRECTORIES;
		} else {
			this.type = FILES;
		}
	}
	
	public OutputElement getOutput(Operate op) {
		if (cpsView == null) {
			return new at.jku.fim.welearn.rendering.elements.basic.Paragraph(new at.jku.fim.welearn.rendering.elements.basic.Text("Invalid object - CPS package expected"));
		}
		
		Container result = new Container();
		ListTable ltab = new ListTable();
		ltab.setHeadlined(true);
		ltab.setWidth("100%");
		
		List files = retrieveFiles();

		int startIndex = 0;
		int endIndex = files.size();
		// page the output
		int numberOfPages = (files.size() + PAGE_SIZE -1) / PAGE_SIZE;
		int currentPageIndex = 0;
		// numberOfPages is the file count divided by PAGE_SIZE and rounded up: 31 files give (31 +
		// 14) / 15 = 3 pages, 15 files give 1 and an empty list gives 0. Paging links appear only
		// when there is more than one page.
		if (numberOfPages > 1) {
			String current = op.getParameter("wzcps_page");
			// A missing parameter also makes parseInt throw NumberFormatException, so both a
			// missing and a malformed value fall back to the first page.
			try {
				currentPageIndex = Integer.parseInt(current);
			} catch(NumberFormatException e) {
				// hop on and create first page
				currentPageIndex = 0;
			}
			// Out-of-range indices, such as one from a link made when the listing was longer, also
			// reset to page 0.
			if (currentPageIndex < 0 || currentPageIndex >= numberOfPages) {
				currentPageIndex = 0;
			}
			// With 31 files and page index 2, startIndex is 30 and endIndex is min(45, 31) = 31,
			// so the last page holds one entry.
			startIndex = currentPageIndex * PAGE_SIZE;
			endIndex = Math.min(startIndex + PAGE_SIZE, files.size());

			if (currentPageIndex>0) {
				// create "Previous" link
				ObjectInetReference oir = op.newObjectReference();
				oir.addParameter("wzcps_page", ""+(currentPageIndex-1));
				at.jku.fim.welearn.rendering.elements.basic.Link prevLink = 
					new at.jku.fim.welearn.rendering.elements.basic.Link(
							new at.jku.fim.welearn.rendering.elements.basic.Text("Previous page"), 
							oir.toString());
				result.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text(" ["));
				result.addElement(prevLink);
				result.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text("] "));
			}

			// create page links
			for(int i=0; i<numberOfPages; i++) {
				// Page indices in links are zero-based while the labels are one-based, and the
				// current page is shown as bold text instead of a link.
				if (i == currentPageIndex) {
					result.addElement(
							new at.jku.fim.welearn.rendering.elements.basic.Text(
								""+(i+1), new at.jku.fim.welearn.rendering.elements.basic.Font(at.jku.fim.welearn.rendering.elements.basic.FontWeight.BOLD)));
				} else {
					ObjectInetReference oir = op.newObjectReference();
					oir.addParameter("wzcps_page", ""+i);
					at.jku.fim.welearn.rendering.elements.basic.Link link = 
						new at.jku.fim.welearn.rendering.elements.basic.Link(
								new at.jku.fim.welearn.rendering.elements.basic.Text(""+(i+1)), 
								oir.toString());
					result.addElement(link);
				}
			}
			
			// create "Next page" link
			if (currentPageIndex < numberOfPages-1) {
				ObjectInetReference oir = op.newObjectReference();
				oir.addParameter("wzcps_page", ""+(currentPageIndex+1));
				at.jku.fim.welearn.rendering.elements.basic.Link nextLink = 
					new at.jku.fim.welearn.rendering.elements.basic.Link(
							new at.jku.fim.welearn.rendering.elements.basic.Text("Next page"), 
							oir.toString());
				result.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text(" ["));
				result.addElement(nextLink);
				result.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text("] "));
			}
			
		}

		// The header row has a narrow empty cell above the radio-button column and a wide cell
		// naming the listing type and the one-based page position.
		Row tabHeader = new Row();
		Cell tabCell;
		
		tabCell = new Cell();
		tabCell.setWidth("1%");
		tabCell.addElement(at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter.NBSP);
		tabHeader.addCell(tabCell);

		tabCell = new Cell();
		tabCell.setWidth("99%");
		tabCell.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text(type==DIRECTORIES ? "Directories" : "Files"));
		tabCell.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text(
				"(Page "+(currentPageIndex+1)+" out of "+numberOfPages+")"));
		tabHeader.addCell(tabCell);
		ltab.addRow(tabHeader);
		
		String filePath;
		for(int i=startIndex; i<endIndex; i++) {
			filePath = (String)files.get(i);
			Row fileRow = new Row();
			Cell fileCell = new Cell();
			// Every radio button in one listing gets the same name, chosen by type, and its value
			// is the relative path, so the submitted value identifies the chosen directory or
			// file.
			at.jku.fim.welearn.rendering.elements.basic.RadioButton rb = new at.jku.fim.welearn.rendering.elements.basic.RadioButton();
			if (type==DIRECTORIES) {
				rb.setName("wzcps_location");
			} else {
				rb.setName("wzcps_file");
			}
			rb.setValue(filePath);
			fileCell.addElement(rb);
			fileRow.addCell(fileCell);
			
			fileCell = new Cell();
			fileCell.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text(filePath));
			fileRow.addCell(fileCell);
			ltab.addRow(fileRow);
		}		
		
		result.addElement(ltab);

		return result;
	}

	/**
	 * Returns the list of available files.
	 * @return the path names in a list (based on '/' delimiters instead of OS-dependent delimiters)
	 */
	private List retrieveFiles() {
		List result = new ArrayList();
		if (cpsView!=null) {
			File basedir = new File(cpsView.getPath());
			if (basedir != null && basedir.exists()) {
				if (basedir.isDirectory()) {
					// For directory listings, '/' stands for the package root itself; it is added
					// before the walk so it is the first entry on the first page.
					if (type==DIRECTORIES) {
						// add a "root" entry
						result.add("/");
					}
					retrieveFilesFrom(basedir, basedir, result);
				}
			}
		}
		return result;
	}

	/**
	 * Walks depth-first in listFiles order, adding each directory before its contents. Only files
	 * or only directories are collected, depending on type, but every subdirectory is descended
	 * into.
	 */
	private void retrieveFilesFrom(File basedir, File currentDir, List result) {
		// Backslashes become '/' on both the base and each child so the prefix length matches on
		// any platform; with base /data/pkg, /data/pkg/img/a.gif becomes /img/a.gif.
		String base = basedir.getAbsolutePath().replace('\\', '/');
		int baselen = base.length();
		File tmp;
		File[] list = currentDir.listFiles();
		for (int i = 0; i < list.length; i++) {
			tmp = list[i];
			if (tmp.isDirectory()) {
				if (type==DIRECTORIES) {
					String relPath = tmp.getAbsolutePath().replace('\\', '/');
					if(relPath.length()>baselen) {
						// remove the prefix
						relPath = relPath.substring(baselen);
					}
					result.add(relPath);
				}
				retrieveFilesFrom(basedir, tmp, result);
			} else if (type==FILES) {
				String relPath = tmp.getAbsolutePath().replace('\\', '/');
				// A file is added only when its path is longer than the base, so each stored path
				// starts with the separator that follows the prefix.
				if(relPath.length()>baselen) {
					// remove the prefix
					result.add(relPath.substring(baselen));
				}
			}
		}
	}
}
