package at.jku.fim.CPSConverter.Roadmap;

import at.jku.fim.CPSConverter.configuration.ConfigurationPanel;
import at.jku.fim.CPSConverter.configuration.ConfigurationPartModel;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to hold data specific to the roadmap conversion.
 *
 */
public class RoadmapData extends ConfigurationPartModel {

	private static final long serialVersionUID = -7123922572484204284L;

	/* true: render each cell vertically
	 * false: render each cell horizontally */
	private boolean renderVertically = true;

	/* levels up to this level are rendered in the roadmap (0..all) */
	private int aggregationLevelToRender = 2;

	/* matching/aggregating levels are marked as final */
	private boolean matchingLevelIsFinal = true;


	/* Setter and getter */

	public void setAggregationLevelToRender(int level) {
		aggregationLevelToRender = level;
	}

	/**
	 * Digester calls this with the element text. "all" in any case gives 0. Any other text is
	 * parsed as is, without a range check. Unparsable or null text is logged and falls back to 2,
	 * the default.
	 */
	public void setAggregationLevelForRoadmap(String level) {

		if("all".equalsIgnoreCase(level)) {
			aggregationLevelToRender = 0;

		}else{
			try {
				aggregationLevelToRender = Integer.parseInt(level);

			} catch (NumberFormatException e) {
				Log log = LogFactory.getLog("ConfigurationData");
				log.error(new StringBuffer("Illegal aggregation level encountered in configuration file: ").append(level).toString());
				aggregationLevelToRender = 2;
			}
		}
	}

	/**
	 * @return levels up to this level are rendered in the roadmap (0..all)
	 */
	public int getAggregationLevelToRender() {
		return aggregationLevelToRender;
	}


	public boolean getRenderVertically() {
		return renderVertically;
	}

	public void setRenderVertically(boolean renderVertically) {
		this.renderVertically = renderVertically;
	}

	/**
	 * String overload for Digester. "true" in any case or "1" gives true, any other text false,
	 * and null throws NullPointerException.
	 */
	public void setRenderVertically(String renderVertically) {
		this.renderVertically = (renderVertically.equalsIgnoreCase("true") || renderVertically.equals("1"));

	}

	/**
	 * Write roadmap data to buffer
	 *
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPartModel#toXML(java.lang.StringBuffer)
	 */
	public void toXML(StringBuffer out) {
		out.append("  <roadmap>\n");
		out.append(new StringBuffer("    <renderVertically>").
					append(renderVertically?"true":"false").append("</renderVertically>\n").toString());
		out.append(new StringBuffer("    <matchingLevelIsFinal>").
				append(matchingLevelIsFinal?"true":"false").append("</matchingLevelIsFinal>\n").toString());
		
		// 0 is written as "all", the form setAggregationLevelForRoadmap reads back. Other levels
		// are written as their number, e.g. 3.
		out.append(new StringBuffer("    <aggregationLevelForRoadmap>").
				append(aggregationLevelToRender==0?"all":
				"" + aggregationLevelToRender).append("</aggregationLevelForRoadmap>\n").toString());
		out.append("  </roadmap>\n");
	}

	/**
	 * Add Digester parse rules for this configuration part
	 */
	public static void addDigesterRules(String context, Digester digester) {

		// Patterns are context + "roadmap" with no separator added, e.g. context "config/" gives
		// "config/roadmap".
		String rulePrefix = context + "roadmap";
		// The object must be created before the property and call rules on the same pattern run.
		// With paramCount 0 each called method gets the element body as a String, which selects
		// the String overloads. addSetNext hands the finished object to the parent's addSubPart.
		digester.addObjectCreate(rulePrefix, RoadmapData.class);
		digester.addSetProperties(context + "roadmap");
		digester.addCallMethod(context + "roadmap/renderVertically", "setRenderVertically", 0);
		digester.addCallMethod(context + "roadmap/matchingLevelIsFinal", "setMatchingLevelIsFinal", 0);
		digester.addCallMethod(context + "roadmap/aggregationLevelForRoadmap", "setAggregationLevelForRoadmap", 0);
		
		digester.addSetNext(context + "roadmap", "addSubPart");
	}

	/**
	 * Return configuration panel for this configuration part
	 *
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPartModel#getPanel()
	 */
	public ConfigurationPanel getPanel() {
		return new RoadmapConfigurationPanel();
	}

	/**
	 * @return the matchingLevelIsFinal
	 */
	public boolean isMatchingLevelFinal() {
		return matchingLevelIsFinal;
	}

	/**
	 * @param matchingLevelIsFinal the matchingLevelIsFinal to set
	 */
	public void setMatchingLevelIsFinal(boolean matchingLevelIsFinal) {
		this.matchingLevelIsFinal = matchingLevelIsFinal;
	}

	/**
	 * @param matchingLevelIsFinal the matchingLevelIsFinal to set
	 */
	public void setMatchingLevelIsFinal(String matchingLevelIsFinal) {
		// Same parsing as setRenderVertically(String).
		this.matchingLevelIsFinal = (matchingLevelIsFinal.equalsIgnoreCase("true") || matchingLevelIsFinal.equals("1"));
	}
}
