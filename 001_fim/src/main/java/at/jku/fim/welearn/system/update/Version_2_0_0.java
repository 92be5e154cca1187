package at.jku.fim.welearn.system.update;

/**    
 *   WeLearn System Object - System Version Information
 * <br/><br/>
 * Version information for release 2.0.0, which needs no specific updates.
 ******************************************************************************/
public class Version_2_0_0 extends Version  {

	static final long serialVersionUID = 9029755220100764006L;

	public Version_2_0_0() {
		super(2, 0, 0);
	}	
	
	/**
	 * Reports success without changing anything for this release.
	 */
	public boolean update() {
		return true;
	}	
	
}
