package at.jku.fim.welearn.system.update;

/**    
 *   WeLearn System Object - System Version Information
 * <br/><br/>
 * Version information for release 2.1.1, which needs no specific updates.
 ******************************************************************************/
public class Version_2_1_1 extends Version  {

	static final long serialVersionUID = 4983560509598617391L;

	public Version_2_1_1() {
		super(2, 1, 1);
	}
	
	/**
	 * Reports success without changing anything for this release.
	 */
	public boolean update() {
		return true;
	}	
	
}
