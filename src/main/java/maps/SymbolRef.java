/*
 * Expression node naming a symbol, whose value is the symbol's table-entry location or the
 * symbol's placeholder when no entry is attached.
 */
package maps;

public class SymbolRef extends Expr {
    protected Symbol symbol;

    SymbolRef(Symbol sym) {
        symbol = sym;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public String toString() {
        return "(symbol-ref " + symbol + ")";
    }

    public String print() {
        return symbol.get();
    }

    /**
     * A null symbol yields 0.
     */
    public long getValue() {
        return (symbol != null ? symbol.getValue() : 0);
    }

    /**
     * Accept function for the symbol Visitor.
     */
    public void accept(Visitor v) throws CompileError {
        v.atSymbolRef(this);
    }
}
