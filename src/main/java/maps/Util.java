/*
 * Counts and prints diagnostics to standard output. When a Lex is attached, each message gets a
 * location header, an optional "In file included from" line, the previous and current source lines
 * numbered six wide, and a caret underline. error aborts with an Error once 30 errors are counted,
 * and fatal throws one at once.
 */
package maps;

public class Util {
    static final String lineNumberFormatString = "%6d";

    private Lex lex = null;
    private int numErrors = 0;
    private int numWarnings = 0;

    public Util() { }

    public Util(Lex lex) { this.lex = lex; }
    public int getNumErrors() { return numErrors; }
    public int getNumWarnings() { return numWarnings; }

    public void fatal(String fmt, Object ... args) {
	throw new Error("!!! implementation error: " + String.format(fmt, args));
    }

    public void error(String fmt, Object ... args) {
	// Position -1 tells genMessage to take the start position from the lexer.
	error(-1, fmt, args);
    }

    public void error(int pos, String fmt, Object ... args) {
        numErrors++; 
        System.out.println(genMessage(pos, String.format("error: " + fmt, args)));
        // The 30th error is printed first, then a bare Error stops processing.
        if (numErrors >= 30) throw new Error();
    }

    public void message(String fmt, Object ... args) {
        String msg = String.format(fmt + "\n", args);
        msg = genMessage(msg);
        System.out.print(msg);
    }

    private String genMessage(String msg) {
        return genMessage(-1, msg);
    }

    private String genMessage(int pos00, String msg) {
        // Without a lexer, the message is returned unchanged, with no location or source excerpt.
        if (lex == null) return msg;

        String head = "";
        if (lex.isInIncludingFile()) {
            head = "In file included from " + lex.getFromFilename() + ":"
                + lex.getFromLineNumber() + ":" + "\n";
        }
        // A negative pos00 falls back to the lexer's start position; pos is where the underline
        // ends.
        int pos0 = (pos00 >= 0)? pos00 : lex.getPosition0();
        int pos = lex.getPosition();
        int lineNum = lex.getLineNumber();
        head += lex.getFilename() + ":" + lineNum + ":" + pos
            + ": " + msg + "\n";

        String msg2 = ((lex.getPrevLineText() != null)?
                       (String.format("%6d: ", lineNum-1) + lex.getPrevLineText()) : "");
        msg2 += String.format("%6d: ", lineNum) + lex.getLineText();
        String msg3 = "        ";
        // Positions are 1-based, and the eight leading spaces line up with the "%6d: " prefix.
        // With pos0=3 and pos=6, the line gets two more spaces and then "^^^", under columns 3 to
        // 5.
        if (pos0 < pos) {
            for (int i=1; i < pos0; i++) msg3 += " ";
            msg3 += "^";
            for (int i=pos0+1; i < pos; i++) msg3 += "^";
            msg3 += "\n";
        }
        else {
            for (int i=1; i < pos ; i++) msg3 += " ";
            msg3 += "^\n";
        }
        return head + msg2 + msg3;
    }
}
