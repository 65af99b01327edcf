/*
 * Maps macro names to text; lookup gives null for an unknown name, and append overwrites any
 * existing one.
 */
package maps;

import java.util.HashMap;

final class MacroTable extends HashMap<String,String>
{
    public MacroTable()
    {
    }

    public String lookup(String name) {
	String text = get(name);

	return text == null? null: text;
    }

    public void append(String name, String text) {
	put(name, text);
    }
}
