package at.jku.fim.welearn.objects.pages;

import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

/**
 * @see This interface specifies basic behaviour for a main object that managed WLPages and actions
 * that are defined therein.
 * @see The WLPageManager implements a page stack that can be filled or emptied (until a given page
 * on the stack).
 */
public interface WLPageManager {
	/**
	 * handle (and display) the page that was initiated by a command
	 */
	public OutputElement handle(Operate command);

	/**
	 * return the data that this command requested
	 */
	public RawOutput handle(GetStream command);

	/**
	 * setNextPage replaces every page except the main page; openNewPage puts the page on top and
	 * keeps the rest.
	 */
	public void setNextPage(WLPage page);
	public void openNewPage(WLPage page);

	public void closePage(WLPage page);
	/**
	 * Pages match by exact class; with all_of_type false, only the first match is closed.
	 */
	public void closePageOfType(Class page, boolean all_of_type);
	public void closeCurrentPage();
	public void closeAll();
	
	public void returnToPageOfType(Class page);

	public void setErrorPage(WLPage page);
	public void setMainPage(WLPage page);

}
