package maps;

/**
 * Per-symbol bookkeeping: definition and reference counts bumped by incDef and incRef, plus the
 * resolved location, which stays 0 until setLoc assigns it.
 */
public class SymbolTableEntry {
    protected Symbol symbol;
    /**
     * SymbolTable.checkRedefinition treats a count above 1 as redefinition and 0 as undefined.
     */
    protected int nDef;
    protected int nRef;
    protected long loc;

    public SymbolTableEntry(Symbol sym) {
        nDef = 0;
        nRef = 0;
        loc = 0;
        symbol = sym;
    }

    public void incDef() {
        nDef += 1;
    }

    public void incRef() {
        nRef += 1;
    }

    public long getLoc() {
        return loc;
    }

    public void setLoc(long loc) {
        this.loc = loc;
    }

    public int getNumDef() {
        return nDef;
    }

    public int getNumRef() {
        return nRef;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public String toString() {
        return "<SymbolTableEntry " +
                symbol.get() +
                " loc:" + loc +
                " nDef:" + nDef +
                " nRef:" + nRef + ">";
    }
}
