package at.jku.fim.welearn.objects.pages;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

/**
 * @see WLPage is the basic object in WeLearn to represent more than a piece of content.
 * @see Each WLPage is capable to render displayable data.
 * @see WLPages can be organized in the WLPageManager, according to when data should be shown.
 * 
 */
public interface WLPage {
	/**
	 * DefaultPageManager calls initialize before a page joins its stack and unload when the page
	 * leaves it.
	 */
	public void initialize();
	public void unload();

	public OutputElement show(Operate context) throws PersistenceException, AccessViolationException;
	/**
	 * Return true only if the command was handled; the manager then stops offering it to other
	 * pages.
	 */
	public boolean handle(WLPageManager manager, Operate command);
	public boolean handle(WLPageManager manager, GetStream command);
}
