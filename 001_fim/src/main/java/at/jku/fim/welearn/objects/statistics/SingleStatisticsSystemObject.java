/*
 * Wraps one ParameterizedStatistics as a system object that answers capability, stream and operate
 * commands and shows the statistics in a window. On the first Operate for an application,
 * getOutputPane loads the current user, wraps the statistics in a transient StatisticsList and
 * renders it. The title, description, class and parameter setters each change the statistics
 * inside a locked persistence transaction. Mementos hold a copy of the statistics made by
 * serialization, so restoring never shares an instance with later edits.
 */
package at.jku.fim.welearn.objects.statistics;

import at.jku.fim.welearn.objects.statistics.rendering.screen.SimpleMultiStatisticsScreenRenderer;
import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

/**
 * The statistics system object.
 */
public class SingleStatisticsSystemObject extends SystemObject
{
    /**
     * Serial version UID.
     */
    static final long serialVersionUID = 7904401989528007353L;
    private static final Logger logger = Logger.getLogger(SingleStatisticsSystemObject.class);
    /**
     * Persistent payload of this object; every getter and setter reaches it through
     * getStatistics().
     */
    private ParameterizedStatistics statistics    = new ParameterizedStatistics();
    /**
     * Transient, so after deserialization it is null and getOutputPane rebuilds it from
     * statistics.
     */
    private transient StatisticsList itsList;
    
    /**
     * return a component to display statistics on
     * 
     * @param aPersonId the id of the current user (may be null)
     * @return a component.
     */
    public Component getOutputPane(final ObjectIdentifier aPersonId)
    {
        // fetch current user
        Person aPerson = null;
        // A null id means no user is loaded; a failed load is only logged and rendering goes on
        // with a null person.
        if (aPersonId != null)
            try 
            { 
                aPerson = (Person) PersistenceManager.instance().load (aPersonId); 
            } 
            catch (PersistenceException e) 
            {
                logger.error(e);
            }
        
        // The list is built once per instance and reused on later calls, holding only this
        // object's statistics.
        if(itsList == null) 
        {
            itsList = new StatisticsList();
            itsList.addStatistics(statistics);
        }
        
        // Instances are created, then given the user, then refreshed, the same order
        // MultiStatisticsSystemObject uses.
        itsList.createAllStatisticsInstances();
        itsList.setCurrentUser(aPerson);
        itsList.refreshAllStatisticsInstances();
        
        SimpleMultiStatisticsScreenRenderer aRenderer = new SimpleMultiStatisticsScreenRenderer(itsList);
        // The renderer is only given a user when one was actually loaded.
        if (aPerson != null)
            aRenderer.setCurrentUser(aPerson);
        return aRenderer.getRenderedList();
    }
    
    /**
     * The content of the doCommand()-Method.This Method interprets the Command
     * "Capabilities" and give a answer, what the object do.
     * 
     * @param aCapabilities with answers of the object
     */
    public void doCommand(final Capabilities aCapabilities)
    {
        // The superclass answers first; the three flags below then override whatever it set.
        super.doCommand(aCapabilities);
        aCapabilities.setOperable(true);
        aCapabilities.setExecutable(false);
        aCapabilities.setChgProperties(true);
    }
    
    /**
     * The content of the doCommand()-Method.This Method interprets the Command
     * "getStream" and dispatches into the corresponding handle()-methods 
     * depending on the type of the stream.
     * 
     * @param aStream with the stream command
     */
    public void doCommand(final GetStream aStream) throws PersistenceException
    {
        // When the user may not read this object, the command is dropped without an answer.
        if (!SystemObjectHelper.ensureUserCanRead(aStream, this))
            return;
        
        CommandManager aManager = CommandManager.fromSession(aStream.getSession());
        aManager.handle(aStream, this);
    }
    
    /**
     * The content of the doCommand()-Method.This Method interprets the Command
     * "Operate", creates the main window if needed and hands the command on.
     * 
     * @param anOperateCommand the operate command
     */
    public void doCommand(final Operate anOperateCommand) throws PersistenceException
    {
        if (!SystemObjectHelper.ensureUserCanRead(anOperateCommand, this))
            return;
        
        final CommandManager aManager = CommandManager.fromSession(anOperateCommand.getSession());
        final Application     anApplication = aManager.getApplication(anOperateCommand, this);
        
        // The window is built only once per application; later Operate commands go straight to
        // handle.
        if(anApplication.getMainWindow() == null)
        {
            final Window aWindow = new Window("WeLearn Statistics");
            aWindow.addComponent(getOutputPane(anOperateCommand.getUserId()));
            
            // set the correct pictogram icon
            try {
                // A failed pictogram lookup is logged and the window is still installed, just
                // without an icon; a small image "x.png" becomes the resource path
                // "pictogram/x.png".
                final Pictogram pictogram = Util.fetchPictogram(this);
                if (pictogram != null) {
                	final ThemeResource theme = 
                		new ThemeResource("pictogram/" + pictogram.getSmallImage());
                    aWindow.setIcon(theme);
                }
            } catch (PersistenceException e) {
                logger.error(e);
            }          
            anApplication.setMainWindow(aWindow);
        }
        
        aManager.handle(anOperateCommand, this);
    }   
    
    public String getDescription() 
    {
        return statistics.getStatistics().getUserDescription();
    }

    public void setDescription(final String newDescription) 
    {
        // Pattern shared by all setters: begin, lock, change, then end with true only if the
        // change did not throw. Every exception, including one from endTransaction, is logged and
        // swallowed, so callers cannot tell a failed update.
        try
        {
            PersistenceManager pm = PersistenceManager.instance();
            pm.beginTransaction();
            boolean successfulCommit = false;
            
            try
            {
                  pm.lock(this);
                  statistics.getStatistics().setUserDescription(newDescription);
	              
                  successfulCommit = true;
            }
            finally
            {
                pm.endTransaction(successfulCommit);
            }
        }
        catch(Exception ex)
        {
            logger.error(ex);
        }
    }

    public String getStatisticsClassName() 
    {
        // Class.getName gives the bare name, for example "a.b.C", that Class.forName expects in
        // setStatisticsClassName.
        return statistics.getStatistics().getCategoryClass().getName();
    }

    public void setStatisticsClassName(final String newStatisticsClassName)
    {
        try
        {
            PersistenceManager pm = PersistenceManager.instance();
            pm.beginTransaction();
            boolean successfulCommit = false;
            
            try
            {
                pm.lock(this);
        
                // An unknown name makes Class.forName throw, so the old class stays and the
                // transaction ends with false.
                statistics.getStatistics().setCategoryClass(Class.forName(newStatisticsClassName));
                
                successfulCommit = true;
            }
            finally
            {
                pm.endTransaction(successfulCommit);
            }
        }
        catch(Exception ex)
        {
            logger.error(ex);
        }
    }

    public String getStatisticsParams() 
    {
        return statistics.getStatistics().getStatisticsParameters().toString();
    }

    /**
     * Stores one "key=value" pair in the statistics parameters.
     */
    public void setStatisticsParameters(final String parameters)
    {
        // The string is split at its first "=", so "k=v=w" stores key "k" with value "v=w"; "=v",
        // "k=" and a string without "=" change nothing.
        int index = parameters.indexOf("=");
        if(index < 0) return;
        
        String key   = parameters.substring(0, parameters.indexOf("="));
        String value = parameters.substring(parameters.indexOf("=")+1, parameters.length());
        
        if(key == null || key.length() <= 0 || value == null || value.length() <= 0)
        {
            return;
        }
        
        try
        {
            PersistenceManager pm = PersistenceManager.instance();
            pm.beginTransaction();
            boolean successfulCommit = false;
            
            try
            {
                pm.lock(this);
                
                // An existing key is overwritten, a new key is added; other keys stay untouched.
                statistics.getStatistics().getStatisticsParameters().put(key,value);
                
                successfulCommit = true;
            }
            finally
            {
                pm.endTransaction(successfulCommit);
            }
        }
        catch(Exception ex)
        {
            logger.error(ex);
        }
    }

    public String getTitle()
    {
        return statistics.getStatistics().getUserTitle();
    }

    public void setTitle(final String title)
    {
        try
        {
            PersistenceManager pm = PersistenceManager.instance();
            pm.beginTransaction();
            boolean successfulCommit = false;
            
            try
            {
                pm.lock(this);
            
                statistics.getStatistics().setUserTitle(title);
                
                successfulCommit = true;
            }
            finally
            {
                pm.endTransaction(successfulCommit);
            }
        }
        catch(Exception ex)
        {
            logger.error(ex);
        }
    }
    
    /**
     * Holds a copy of statistics. restore puts a fresh copy of it back.
     */
    private static class MyMemento implements Memento
    {
        /**
         * Owned solely by the memento; it is never handed out, only copied.
         */
        private ParameterizedStatistics statistics;
        private Memento itsMemento; 
        private MyMemento(
                final SingleStatisticsSystemObject mssObject,
                final Memento aMemento)
        {
            itsMemento = aMemento;
            // Copied at creation so later edits to the live object do not alter the saved state.
            statistics = copy(mssObject.statistics);
        }
        private void restore(final SingleStatisticsSystemObject mssObject)
        {
            // Copied again on restore, so one memento can be restored several times and the object
            // never shares the memento's instance.
            mssObject.statistics = copy(statistics);
        }
        /**
         * Deep copy by writing to a byte array and reading back; the statistics and everything
         * they reference must be serializable.
         */
        private static ParameterizedStatistics copy(final ParameterizedStatistics source)
        {
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(source);
                out.close();
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
                return (ParameterizedStatistics) in.readObject();
            }
            catch (Exception e)
            {
                // Any serialization or class-loading failure surfaces as an unchecked
                // IllegalStateException carrying the original cause.
                throw (IllegalStateException) new IllegalStateException().initCause(e);
            }
        }
    }
    
    /**
     * restore SystemObject payload from a memento.
     */
    public void setMemento(final Memento aMemento)
    {
        // The memento must come from getMemento of this class; any other Memento type throws
        // ClassCastException here.
        final MyMemento aMyMemento = (MyMemento) aMemento;
        // The payload is restored before the superclass state, mirroring the nesting built in
        // getMemento.
        aMyMemento.restore(this);
        super.setMemento (aMyMemento.itsMemento);
    }
    
    /**
     * get memento to reconstruct SystemObject.
     */
    public Memento getMemento()
    {
        // The superclass memento is taken first and nested inside, so setMemento can pass it back
        // unchanged.
        final Memento aMemento = super.getMemento();
        return new MyMemento (this, aMemento);
    }  

}
