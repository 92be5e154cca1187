package at.jku.fim.CPSConverter.configuration;

import org.apache.commons.digester.Digester;

/**
 * This class contains data needed to drive the taxonomy filters in package
 * {@link at.jku.fim.CPSConverter.postprocessing} as configuration part
 * for a stylesheet.
 * 
 * <p><strong>Compliance:</strong>
 * <ul>
 *   <li>serializable</li>
 *   <li>XML representation:</li>
 * </ul>
 * <pre>
 *   &lt;taxonomyFiltering <i>filteringEnabled [true|1|false|0]</i>&gt;
 *      &lt;source&gt; <i>Taxonomy source</i> &lt;/source&gt;
 *      &lt;value&gt; <i>Taxonomy id</i> &lt;/value&gt;
 *   &lt;/taxonomyFiltering&gt;
 * </pre>
 *
 */
public class FilteringData extends ConfigurationPartModel {
        
    //***************************************
    //**** Attributes
    private static final long serialVersionUID = -8537324608705555690L;

    /** Contains the information whether the contained taxonomy is used for filtering */
    private boolean doTaxonomyFiltering;

    /** The source (LOMv1.0 category) of the used taxonomy */
    private String taxonomySource;

    /** The value of the used taxonomy */
    private String taxonomyValue;


    //***************************************
    //**** Constructors
    /** Constructs a new FilteringData object that is ready to filter nothing */
    public FilteringData() {
        // Delegating with empty strings keeps source and value non-null from the start, and
        // filtering stays off.
        this("", "");
        doTaxonomyFiltering = false;
    }

    
    /**
     * Constructs a new FilteringData object for the provided taxonomy. This
     * taxonomy will <b>not</b> be used for filtering.
     * @param source The source (LOMv1.0 category) of the used taxonomy
     * @param value The value of the used taxonomy
     */
    public FilteringData(String source, String value) {
        // Filtering always starts disabled here; only setFilter or setFilteringEnabled switch it
        // on.
        doTaxonomyFiltering = false;

        // Null is stored as an empty string, so getSource, getValue and toXML never see null.
        if (source == null) taxonomySource = "";
        else taxonomySource = source;
        
        if (value == null) taxonomyValue = "";
        else taxonomyValue = value;
    }


    //***************************************
    //**** Java Bean convention foo
    /**
     * Determines whether filtering is applied for this taxonomy.
     * @param doFilter <i>true</i> if filtering should be applied
     */
    public void setFilter(boolean doFilter) {doTaxonomyFiltering = doFilter;}

    /**
     * Determines whether filtering is applied for this taxonomy.
     * @return <i>true</i> if filtering should be applied, <i>false</i> otherwise
     */
    public boolean doFilter() {return doTaxonomyFiltering;}
    
    /** 
     * Sets the source (LOMv1.0 category) of the used taxonomy.
     * @param source The source (LOMv1.0 category) of the used taxonomy
     */
    public void setSource(String source) {
        // Same null rule as the constructor, so getSource never returns null.
        if (source == null) taxonomySource = "";
        else taxonomySource = source;
    }

    
    /** 
     * Gets the source (LOMv1.0 category) of the used taxonomy.
     * @return The source (LOMv1.0 category) of the used taxonomy
     */
    public String getSource() {return taxonomySource;}

    
    /** 
     * Sets the taxon id of the used taxonomy
     * @param value The taxon id of the used taxonomy
     */
    public void setValue(String value) {
        // Same null rule as the constructor, so getValue never returns null.
        if (value == null) taxonomyValue = "";
        else taxonomyValue = value;
    }

    
    /** 
     * Sets the information whether the contained taxonomy is used for filtering
     * @param filter "true" (any case) or "1" to enable filtering, anything else disables it
     */
    public void setFilteringEnabled(String filter) {
        // The Digester's addSetProperties routes the filteringEnabled attribute here. Matching is
        // exact apart from case: "TRUE", "True" and "1" enable filtering, while " true", "yes" or
        // "on" disable it. A null argument throws NullPointerException.
        doTaxonomyFiltering = (filter.equalsIgnoreCase("true") || filter.equals("1"));
    }
    
    
    /** 
     * Gets the taxon id of the used taxonomy
     * @return The taxon id of the used taxonomy
     */
    public String getValue() {return taxonomyValue;}


    //***************************************
    //**** Implementation of abstract methods
    public void toXML(StringBuffer out) {
        
        // Opening tag and attributes
        out.append(new StringBuffer()
            .append("  <taxonomyFiltering filteringEnabled=\"")
            .append(doTaxonomyFiltering ? "true" : "false")
            .append("\">\n").toString());
        
        // source
        out.append(new StringBuffer()
            .append("    <source>").append(toXML(taxonomySource)).append("</source>\n").toString());
        
        // value
        out.append(new StringBuffer()
            .append("    <value>").append(toXML(taxonomyValue)).append("</value>\n").toString());
        
        // Closing tag
        out.append("  </taxonomyFiltering>\n");
    }

    /**
     * Adds the digester rules for a taxonomyFiltering element
     * @param context The context for the digester rules
     * @param digester The digester used
     */
    public static void addDigesterRules(String context, Digester digester)
    {
        // Creating FilteringData object.
        digester.addObjectCreate(context + "taxonomyFiltering", FilteringData.class);
        
        // Setting attributes.
        digester.addSetProperties(context + "taxonomyFiltering");
        
        // setting source attribute
        digester.addCallMethod(context + "taxonomyFiltering/source", "setSource", 0);

        // setting value attribute
        digester.addCallMethod(context + "taxonomyFiltering/value", "setValue", 0);

        // Adding FilteringData to profile/stylesheet.
        digester.addSetNext(context + "taxonomyFiltering", "addSubPart");
    }

    //*********************************************
    //**** ConfigurationPart
    public ConfigurationPanel getPanel() {return new FilteringConfigurationPanel();}
}
