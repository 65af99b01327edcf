/*
 * Contract for a command that runs with arguments, returns an int status, and supplies help text.
 */
package maps;

public interface Command {
	int exec(String []args);
	String getHelpMessage();
}
