/*
 * Contract for a command that runs with string arguments and returns nothing.
 */
package maps;

public interface CommandInterface {
	void exec(String[] args);
}
