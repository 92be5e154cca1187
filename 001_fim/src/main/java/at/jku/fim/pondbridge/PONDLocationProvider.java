package at.jku.fim.pondbridge;

import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import org.apache.log4j.Logger;

/**
 * Provides the URL to the POND agent system, as stored in the
 * <code>PONDLocation</code> system object.
 */
public class PONDLocationProvider {

    /** This object's class logger. */
    private static final Logger logger = Logger.getLogger(PONDLocation.class);
    
    /** The error has been logged already. */
    private static boolean errorLogged = false;
    
    /**
     * Provide the POND location URL. If this option is stated at the
     * system (by means of a system object <code>PONDLocation</code>),
     * this URL will be returned by this method. Otherwise <code>null</code>.
     * @return the POND location URL or <code>null</code>.
     */
	public static String getPONDLocation() {
	    String res = null;
	    PersistenceManager pm = PersistenceManager.instance();
	    try {
		    // The path is root folder, then child "system", then child "PondLocation". Any missing
		    // step leaves res null.
		    SystemObject soot = pm.load(ObjectIdentifier.ROOT_FOLDER);
		    if (soot != null) {
		        soot = soot.findChild("system");
		        if (soot != null) {
		            PONDLocation result = 
		                (PONDLocation) soot.findChild("PondLocation");
		            if (result != null) {
		                // A successful lookup re-arms logging, so only the first failure of each
		                // failing run is logged.
		                errorLogged = false;
		                res = result.getPONDLocation();
		            }
		        }
		    }
	    } catch (Throwable t) {
	        if (!errorLogged) {
	            logger.error("Could not retrieve pond location object!", t);
	            errorLogged = true;
	        }
        }
	    return res;
	}
}
