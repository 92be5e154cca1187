package at.jku.fim.welearn.objects.winman;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;

/**
 * A service object to coordinate all visible objects and the communication
 * between them.
 * 
 * <p>
 * The window manager defines some constants for all objects of the session who
 * communicate with him. These parameter are message and parameters for the
 * concrete action and constants for the recipient of the objects output.
 * </p>
 */
public interface WindowManager {
    // COMMANDS

    /** Moniker for parameters executing commands by objects. */
    public static final String COMMAND_MONIKER = "wlwm_command";

    /**
     * Parameter to start the given object within the system.
     * <p>
     * In addition you must provide the oid of the object to start through the
     * parameter with moniker {@link #OBJECT_OID}.
     * </p>
     */
    public static final String COMMAND_START = "wlwm_start";

    /**
     * Parameter to ask the window manager to switch to the given object.
     * <p>
     * In addition you must provide both the oid and the instance number with
     * the parameters {@link #OBJECT_OID} and {@link #OBJECT_INSTANCE} to
     * identify the correct object.
     * </p>
     */
    public static final String COMMAND_SWITCH = "wlwm_switch";

    /**
     * Parameter to stop the given object within the system.
     * <p>
     * In addition you must provide both the oid and the instance number with
     * the parameters {@link #OBJECT_OID} and {@link #OBJECT_INSTANCE} to
     * identify the correct object.
     * </p>
     */
    public static final String COMMAND_STOP = "wlwm_stop";

    /**
     * This command indicates, that there should be no processing of the
     * produced output by the window manager.
     */
    public static final String COMMAND_DO_NOT_PROCESS = "wlwm_do_not_process";

    // OBJECTS

    /**
     * Moniker for the oid parameters identifying the concrete object.
     * <p>
     * This is only needed in combination with the parameters with moniker
     * {@link #COMMAND_MONIKER}.
     * </p>
     */
    public static final String OBJECT_OID = "wlwm_oid";

    /**
     * Moniker for the instance of an object.
     * <p>
     * This is only needed in combination with the parameters with moniker
     * {@link #OBJECT_OID}.
     * </p>
     * <p>
     * The instance moniker is needed if an object is started more than once
     * within the suite.
     * </p>
     */
    public static final String OBJECT_INSTANCE = "wlwm_inst";

    // TARGETS

    /**
     * Moniker for output recipients.
     * <p>
     * This parameter moniker allows the specification of the recipient of an
     * objects output. Recipients are specified with a targets for output.
     * </p>
     */
    public static final String TARGET_MONIKER = "wlwm_target";

    /** All concurrently started objects are potential object targets. */
    public static final String TARGET_ALL = "wlwm_target_all";

    /** The originator itselfs takes the output. */
    public static final String TARGET_SELF = "wlwm_target_self";

    /**
     * This is a default visible object, which reacts on all new produced
     * references without a concrete target.
     */
    public static final String TARGET_MAIN = "wlwm_target_main";

    /**
     * This is a default visible object, which reacts on all new produced
     * references without a concrete target.
     * 
     * <p>
     * This is equal to {@link #TARGET_MAIN}, but this target is intended for
     * inner visible objects.
     * </p>
     */
    public static final String TARGET_INNER = "wlwm_target_inner";

    /** Moniker to specify a channel for the output. */
    public static final String OUTPUT_RECIPIENT_MONIKER = "wlwm_output_recipient";

    /**
     * Returns the oid of this window manager.
     * 
     * @return the internal oid of this window manager
     */
    public ObjectIdentifier getOid();

    /**
     * Returns the window manager as a valid system object.
     * 
     * @return the window manager as a valid system object
     */
    public SystemObject getSystemObject();

    /**
     * Receives the operate command together with the object it concerns. Persistence and access
     * failures are declared so that they reach the caller.
     */
    public void preprocess(Operate op, SystemObject so) throws PersistenceException, AccessViolationException;

    /**
     * Output routing is governed by TARGET_MONIKER and OUTPUT_RECIPIENT_MONIKER as documented
     * above, and COMMAND_DO_NOT_PROCESS asks that the produced output be left unprocessed.
     */
    public void handleOutput(Operate operate, SystemObject so) throws PersistenceException, AccessViolationException;

    /**
     * The task bars build start references with COMMAND_START and OBJECT_OID only, and no
     * OBJECT_INSTANCE. Start must therefore work from the oid alone.
     */
    public void start(Operate op, SystemObject so) throws PersistenceException, AccessViolationException;

    /**
     * Switch references from the task bars carry both OBJECT_OID and OBJECT_INSTANCE. The instance
     * number tells apart several running copies of the same object.
     */
    public void switchTo(Operate op, SystemObject so) throws PersistenceException, AccessViolationException;

    /**
     * Stop references carry the same oid and instance pair. The instance number comes from the
     * environment's active list, which also supplies the window manager's own instance.
     */
    public void stop(Operate op, SystemObject so) throws PersistenceException, AccessViolationException;

    /**
     * Returns the main object of the suite.
     * 
     * @return the main object
     * @throws AccessViolationException
     *             in case of any access problems
     * @throws PersistenceException
     *             in case of any persistence problems
     */
    public SystemObject getMainObject() throws PersistenceException, AccessViolationException;

    /**
     * Initializes the window manager.
     * 
     * @throws PersistenceException
     *             in case of persistence problems
     * @throws AccessViolationException
     *             in case of authorization problems
     */
    public void initialize() throws PersistenceException, AccessViolationException;
}
