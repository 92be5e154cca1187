package at.jku.fim.welearn.objects.wizards;

/**
 * A class as generic exception of a wizard
 */
public class WizardException extends Exception
{

	/**
	 * Carries no message or cause; the wizards' validate() methods throw this form.
	 */
	public WizardException()
	{
	}

	public WizardException(String message)
	{
		super(message);
	}

	public WizardException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public WizardException(Throwable cause)
	{
		super(cause);
	}

}
