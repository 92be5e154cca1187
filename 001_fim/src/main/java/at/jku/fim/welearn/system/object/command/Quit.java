package at.jku.fim.welearn.system.object.command;

/**
 * This command is to inform a system object that it is about to be removed.
 */
public class Quit extends Command
{
}
