package maps;

/**
 * String literal, as read by Lex with its escapes already turned into characters.
 */
public class StringL extends Expr {
    protected String string;

    public StringL(String s) { string = s; }

    public String getString() { return string; }

    public String toString() { return "(string " + print() + ")"; }

    /**
     * The literal as written in source: quoted, with the escapes Lex reads written back, so the
     * text stays on one line.
     */
    public String print() {
        return "\"" + string.replace("\n", "\\n").replace("\t", "\\t")
            .replace("\r", "\\r").replace("\f", "\\f") + "\"";
    }

    public void accept(Visitor v) throws CompileError { v.atStringL(this); }
}
