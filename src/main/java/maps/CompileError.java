/*
 * Exception that carries a message and optionally the Lex position where assembly failed, and
 * renders it as a compiler-style diagnostic. toString builds a file:line:column header, an 'In
 * file included from' prefix when the Lex reports an included file, the previous and current
 * source lines with four-wide line numbers, and a caret marker under the offending span; with no
 * Lex it gives 'error: ' plus the message.
 */
package maps;

//
// CompileError -- compile error
//
public class CompileError extends Exception 
{
    static final String lineNumberFormatString = "%4d";
    protected Lex lex; // current position
    protected String message; // error message
    
    public CompileError()
    {
	this(null, null);
    }

    public CompileError(String msg)
    {
	this(msg, null);
    }

    public CompileError(String msg, Lex lex)
    {
	this.message = msg;
	this.lex = lex;
    }
    
    public String getMessage()
    {
	return this.message;
    }
    
    public String toString()
    {
    	if (lex != null) {
    	    String head = "";
    	    if (lex.isInIncludingFile()) {
    		head = "In file included from " + lex.getFromFilename()
		    + ":" + lex.getFromLineNumber() + ":\n";
    	    }
    	    head +=
    		lex.getFilename()
		+ ":" + lex.getLineNumber() + ":" + lex.getPosition() + ": error: " + message + "\n";

    	    String context = 
		( (lex.getPrevLineText() != null)
		  ? (String.format(lineNumberFormatString, lex.getLineNumber()-1)
		     + ": " + lex.getPrevLineText() + "\n" )
		  : "")
		+ (String.format(lineNumberFormatString, lex.getLineNumber()) + ": "
		   + lex.getLineText() + "\n");
	    
    	    String marker = "      ";
	    
    	    // The six leading spaces match the width of '%4d: ', so column 1 lands under the first
    	    // source character; position0 3 and position 6 give two spaces and then '^^^'.
    	    if (lex.getPosition0() < lex.getPosition()) {
    		for(int i = 1; i < lex.getPosition0(); i++) {
    		    marker += " ";
    		}
		marker += "^";
		for(int i = lex.getPosition0() + 1; i < lex.getPosition(); i++) {
    		    marker += "^";
    		}
		marker += "\n";
    		return head + context + marker;
    	    } else {
    		for(int i = 1; i < lex.getPosition(); i++) {
    		    marker += " ";
    		}
		marker += "^\n";
		return head + context + marker;
    	    }
    	} else {
    	    return "error: " + message;
    	}
    }
}
