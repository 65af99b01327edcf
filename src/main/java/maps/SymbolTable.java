/*
 * Maps symbols to their entries within a chain of scopes: lookup falls back to the parent table
 * when a symbol is absent locally, while append, register and the checks touch only this table.
 * register creates an entry and also links it back into the Symbol, which is how Symbol.getValue
 * finds a location. checkRedefinition and dump walk the local keys, reading definition and
 * reference counts and locations from each entry.
 */
package maps;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

public final class SymbolTable extends HashMap<Symbol, SymbolTableEntry> {

    private SymbolTable parent;

    public SymbolTable() {
        this(null /* root */);
    }

    public SymbolTable(SymbolTable parent) {
        super();
        this.parent = parent;
    }

    public SymbolTable getParent() {
        return this.parent;
    }

    /**
     * @param symbol look up this symbol
     * @return symbol table entry
     */
    public SymbolTableEntry lookup(Symbol symbol) {
        // Example: with the root holding x and a child holding nothing, child.lookup(x) misses
        // locally and returns the root's entry; a miss in every table returns null.
        SymbolTableEntry entry = get(symbol);
        return (entry == null && parent != null
                ? parent.lookup(symbol)
                : entry);
    }

    /**
     * register this symbol to the symbol table
     *
     * @param symbol specifies the symbol
     * @param entry  specifies the entry to set to the symboltable.
     */
    public void append(Symbol symbol, SymbolTableEntry entry) {
        // A duplicate key is reported and the existing entry kept; unlike register, the symbol is
        // not linked to the new entry.
        SymbolTableEntry ent = get(symbol);

        if (ent != null) {
            System.out.printf("`%s' already defined.\n", symbol.get());
        } else {
            put(symbol, entry);
        }
    }

    /**
     * register the symbol to the symbol table
     *
     * @param symbol register this symbol
     */
    public SymbolTableEntry register(Symbol symbol) {
        SymbolTableEntry entry = get(symbol);
        // Repeated calls for the same symbol return the same entry, so definition and reference
        // counts accumulate in one place.
        if (entry == null) {
            entry = new SymbolTableEntry(symbol);
            put(symbol, entry);
            symbol.setSymbolTableEntry(entry);
        }
        return entry;
    }

    public int checkRedefinition(String inputFilename) {
        int nErrors = 0;
        int i = 0;
        for (Iterator<Symbol> iter = keySet().iterator(); iter.hasNext(); ) {
            Symbol symbol = iter.next();
            String name = symbol.get();
            SymbolTableEntry entry = lookup(symbol);
            // Each symbol adds one error if defined more than once or never; an unused label is
            // only a warning and does not raise the count.
            if (entry.getNumDef() > 1) {
                System.out.printf("%s: label `%s' redefined\n",
                        inputFilename, name);
                nErrors++;
            } else if (entry.getNumDef() == 0) {
                System.out.printf("%s: label `%s' not defined\n",
                        inputFilename, name);
                nErrors++;
            }
            if (entry.getNumRef() < 1) {
                System.out.printf("%s: warning: label `%s' not used\n",
                        inputFilename, name);
            }
        }
        return nErrors;
    }

    public void dump() {
        int i = 0;
        Iterator<Symbol> iter = keySet().iterator();
        System.out.printf("=== Symbol Table ================================\n");
        System.out.printf("===            symbol         location  #def #ref\n");
        while (iter.hasNext()) {
            Symbol symbol = iter.next();
            String name = symbol.get();
            SymbolTableEntry entry = lookup(symbol);
            PrintStream out = System.out;
            out.printf("=== %2d: %20s", ++i, name);
            System.out.printf(" 0x%08x", entry.getLoc());
            System.out.printf(" %4d", entry.getNumDef());
            System.out.printf(" %4d", entry.getNumRef());
            System.out.printf("\n");
        }
        System.out.printf("=================================================\n");
    }
}
