/*
 * Interns identifiers through a static pool keyed by name, so every make call with the same string
 * returns one shared Symbol. A table entry attached to that instance is seen by every reference to
 * the name, and getValue reports the entry's location.
 */
package maps;

import java.util.HashMap;

public class Symbol extends AST {
    protected String identifier;
    protected static HashMap<String, Symbol> symbolPool =
            new HashMap<String, Symbol>();
    protected SymbolTableEntry entry;

    public Symbol(String s) {
        identifier = s;
    }

    /**
     * Returns the pooled instance for s, creating and storing one on first use; calling the
     * constructor directly skips the pool and gives a separate instance.
     */
    public static Symbol make(String s) {
        Symbol sym = symbolPool.get(s);
        if (sym == null) {
            sym = new Symbol(s);
            symbolPool.put(s, sym);
        }
        return sym;
    }

    public String get() {
        return identifier;
    }


    public void setSymbolTableEntry(SymbolTableEntry ent) {
        entry = ent;
    }

    public SymbolTableEntry getSymbolTableEntry() {
        return entry;
    }

    public long getValue() {
        if (entry != null) {
            return entry.getLoc();
        } else {
            /* placeholder value for a symbol without a table entry */
            return 0x11111111;
        }
    }

    public String toString() {
        return "<Symbol " + identifier + ">";
    }

    /**
     * Accept function for Visitor.
     */
    public void accept(Visitor v) throws CompileError {
        v.atSymbol(this);
    }

}
