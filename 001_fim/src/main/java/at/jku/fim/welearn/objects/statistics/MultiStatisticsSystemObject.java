package at.jku.fim.welearn.objects.statistics;

import at.jku.fim.welearn.objects.statistics.rendering.screen.MultiStatisticsScreenRenderer;
import at.jku.fim.welearn.objects.statistics.util.SingleStatisticsConfiguration;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import org.apache.log4j.Logger;

/**
 * The combination of one or more SingleStatistics objects.
 */
public class MultiStatisticsSystemObject extends SystemObject
{
        /**
         * Serial version UID.
         */
    static final long serialVersionUID = -5169384548094177034L;
    private static final Logger logger = Logger.getLogger(MultiStatisticsSystemObject.class);
    private StatisticsList itsList = new StatisticsList();

    /**
     * Constructor.
     */
    public MultiStatisticsSystemObject()
    {
    }
    
    /**
     * Constructor with an initial statistics configuration.
     * 
     * @param aConfiguration the statistics configuration to add
     */
    public MultiStatisticsSystemObject (final SingleStatisticsConfiguration aConfiguration)
    {
        // itsList is set where the field is declared, so it is already non-null when this
        // constructor runs.
        itsList.addStatistics(aConfiguration);
    }
    
    /**
     * Re-assigns the statistics list within a locked transaction.
     */
    public void store ()
    {
        // Keeps a reference to the current list, which is then assigned back while the lock is
        // held.
        final StatisticsList aList = itsList;
        boolean success = false;
        PersistenceManager pm = null;
        try
        {
            // pm stays null if instance() throws, and the finally block then skips endTransaction.
            pm = PersistenceManager.instance();
            pm.beginTransaction();
            // The lock is taken before the field is written, so the write happens inside the
            // locked transaction.
            pm.lock(this);
            
            itsList = aList;
            success = true;
            
        }
        catch (Exception e)
        {
            logger.error(e); 
            throw new RuntimeException(e);
        }
        finally
        {
            // endTransaction gets true only if every step in the try finished. Its own errors are
            // logged and not rethrown.
            if (pm != null) try { pm.endTransaction(success); } catch (Exception e) { logger.error(e); }
        }
    }
    
    /**
     * return a component to display statistics on
     * 
     * @param aPersonId the id of the current user (may be null)
     * @return a component.
     */
    private Component getOutputPane (final ObjectIdentifier aPersonId)
    {
        // create all statistics implementations
        itsList.createAllStatisticsInstances();
        
        // fetch current user
        Person aPerson = null;
        // With a null id, or when loading fails, aPerson stays null and the statistics are
        // rendered without a current user.
        if (aPersonId != null)
            try 
            { 
                aPerson = (Person) PersistenceManager.instance().load (aPersonId); 
            } 
            catch (PersistenceException e) 
            {
                logger.error(e);
            }
        
        // display statistics for user
        itsList.setCurrentUser(aPerson);
        // Order matters here: instances are created first, then the user is set, then the
        // instances are refreshed. The renderer is built only from the refreshed list.
        itsList.refreshAllStatisticsInstances();
        MultiStatisticsScreenRenderer aMultiStatisticsScreenRenderer = new MultiStatisticsScreenRenderer(itsList);
        aMultiStatisticsScreenRenderer.setCorrespondingSystemObject(this);
        aMultiStatisticsScreenRenderer.setCurrentUser(aPerson);
        
        return aMultiStatisticsScreenRenderer.getRenderedList();
    }
    
    /**
     * The content of the doCommand()-Method.This Method interprets the Command
     * "Capabilities" and give a answer, what the object do.
     * 
     * @param aCapabilities with answers of the object
     */
    public void doCommand(final Capabilities aCapabilities)
    {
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
        // Without read permission the command is dropped silently and nothing is handed on.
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
        
        CommandManager aManager = CommandManager.fromSession(anOperateCommand.getSession());
        Application anApplication = aManager.getApplication(anOperateCommand, this);
        // The output pane is built only on the first Operate for this application. Later commands
        // reuse the existing window, so the user shown is the one from that first call.
        if (anApplication.getMainWindow() == null)
        {
            Window aWindow = new Window("WeLearn Statistics");
            aWindow.addComponent(getOutputPane(anOperateCommand.getUserId()));
            anApplication.setMainWindow(aWindow);
        }

        // Runs on every Operate that passes the read check, whether or not a window was just
        // created.
        aManager.handle(anOperateCommand, this);
    }
    
    /**
     * @return Returns the itsList.
     */
    public StatisticsList getStatisticsList()
    {
        return itsList;
    }
    
    /**
     * Holds a reference to the list, not a copy. Restoring puts back that same instance along with
     * the superclass state it wraps.
     */
    private static class MyMemento implements Memento
    {
        private StatisticsList itsList;
        private Memento itsMemento; 
        private MyMemento(
                final MultiStatisticsSystemObject mssObject,
                final Memento aMemento)
        {
            itsMemento = aMemento;
            itsList = mssObject.itsList;
        }
        private void restore(final MultiStatisticsSystemObject mssObject)
        {
            mssObject.itsList = itsList;
        }
    }
    
    /**
     * restore SystemObject payload from a memento.
     */
    public void setMemento(final Memento aMemento)
    {
        // Throws ClassCastException for any memento that was not produced by this class's
        // getMemento.
        final MyMemento aMyMemento = (MyMemento) aMemento;
        aMyMemento.restore(this);
        // This class's field is restored first, then the wrapped memento goes to the superclass.
        super.setMemento (aMyMemento.itsMemento);
    }
    
    /**
     * get memento to reconstruct SystemObject.
     */
    public Memento getMemento()
    {
        final Memento aMemento = super.getMemento();
        return new MyMemento (this, aMemento);
    }  

}
