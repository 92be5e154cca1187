/*
 * Holds two compatibility flags, both true by default, and moves them to and from XML. toXML
 * writes a compatibility element with one child element per flag. addDigesterRules registers rules
 * that create an instance at the same path, pass each child element's text to the String setter,
 * and then hand the object to its parent through addSubPart.
 */
package at.jku.fim.CPSConverter.configuration;

import org.apache.commons.digester.Digester;

public class CompatibilityData extends ConfigurationPartModel {

    private static final long serialVersionUID = 5485398490364767942L;
    private boolean compressSubmanifests = true;
    private boolean inheritInvisibility = true;

    public boolean compressSubmanifests() {
        return compressSubmanifests;
    }

    public void setCompressSubmanifests(boolean compressSubmanifests) {
        this.compressSubmanifests = compressSubmanifests;
    }
    
    public void setCompressSubmanifests(String compress) {
        // Used by the Digester rules: "true" in any case or "1" gives true, while any other text,
        // such as "yes" or "", gives false.
        compressSubmanifests = compress.equalsIgnoreCase("true") || compress.equals("1");
    }
    
    public boolean inheritInvisibility() {
        return inheritInvisibility;
    }
    
    public void setInheritInvisibility(boolean inheritInvisibility) {
        this.inheritInvisibility = inheritInvisibility;
    }
    
    public void setInheritInvisibility(String inherit) {
        inheritInvisibility = inherit.equalsIgnoreCase("true") || inherit.equals("1");
    }
    
    
    public void toXML(StringBuffer out) {
        out.append("  <compatibility>\n");
        // Writes literal true or false, which the String setter reads back to the same value.
        out.append(new StringBuffer("    <compressSubmanifests>").append(compressSubmanifests ? "true" : "false").append("</compressSubmanifests>\n").toString());
        out.append(new StringBuffer("    <inheritInvisibility>").append(inheritInvisibility ? "true" : "false").append("</inheritInvisibility>\n").toString());
        out.append("  </compatibility>\n");
    }
    
    public static void addDigesterRules(String context, Digester digester) {
            // The context is concatenated without a separator, so it must end in its own slash:
            // for example, "config/" gives "config/compatibility".
            String compatibilityPath = context + "compatibility";
        digester.addObjectCreate(compatibilityPath, CompatibilityData.class);
        digester.addSetProperties(context + "compatibility");
        // A parameter count of 0 makes Digester pass the element's body text as the single
        // argument.
        digester.addCallMethod(context + "compatibility/compressSubmanifests", "setCompressSubmanifests", 0);
        digester.addCallMethod(context + "compatibility/inheritInvisibility", "setInheritInvisibility", 0);
        digester.addSetNext(context + "compatibility", "addSubPart");
    }


	/* (non-Javadoc)
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPartModel#getPanel()
	 */
	public ConfigurationPanel getPanel() {
		// Returns a new panel on each call, not bound to this object; its values arrive only
		// through initialize.
		return new CompatibilityConfigurationPanel();
	}

}
