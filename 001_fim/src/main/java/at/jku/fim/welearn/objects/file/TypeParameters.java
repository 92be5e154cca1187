package at.jku.fim.welearn.objects.file;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TypeParameters implements Serializable {
        /**
         * Fixed so serialized instances stay readable after recompiling, as long as the fields
         * remain compatible.
         */
        static final long serialVersionUID = -4877902196178481305L;

        private static final Logger logger = Logger.getLogger(TypeParameters.class);

    private String friendlyName;
    private String description;
    private String pictogram;
    private String handlerClass;
    /**
     * A raw list of extension strings. It is null until setFileExtensions or the first non-empty
     * addExtension.
     */
    private List fileExtensions;

    /**
     * @return Returns the friendlyName.
     */
    public String getFriendlyName() {
        return friendlyName;
    }
    
    /**
     * @param friendlyName The friendlyName to set.
     */
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
    
    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return Returns the pictogram.
     */
    public String getPictogram() {
        return pictogram;
    }
    
    /**
     * @param pictogram The pictogram to set.
     */
    public void setPictogram(String pictogram) {
        this.pictogram = pictogram;
    }
    
    /**
     * @return Returns the handlerClass.
     */
    public String getHandlerClass() {
        return handlerClass;
    }
    
    /**
     * @param handlerClass The handlerClass to set.
     */
    public void setHandlerClass(String handlerClass) {
        this.handlerClass = handlerClass;
    }
    
    /**
     * @return Returns the fileExtensions.
     */
    public List getFileExtensions() {
        // Returns the stored list itself, possibly null, so changes made through it alter this
        // object.
        return fileExtensions;
    }
    
    /**
     * @param fileExtensions The fileExtensions to set.
     */
    public void setFileExtensions(List fileExtensions) {
        // Keeps the caller's list, not a copy, so later addExtension calls append to it.
        this.fileExtensions = fileExtensions;
    }

    /**
     * Adds a file extension; null or empty values are ignored.
     * @param fileExtension The file extension to add.
     */
    public void addExtension(String fileExtension) {
        if (null != fileExtension && fileExtension.length() > 0){
            if (null == fileExtensions){
                fileExtensions = new ArrayList();
            }
            // There is no duplicate check, so adding the same extension twice stores it twice.
            fileExtensions.add(fileExtension);
        }
    }
}
