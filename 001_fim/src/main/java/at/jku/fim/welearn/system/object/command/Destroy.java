package at.jku.fim.welearn.system.object.command;

/**
 * This command requests the deletion of the object.
 */
public class Destroy extends Command
{
}
