/*
 * Binds a symbol to an expression; resolveValue copies the expression's value into the symbol's
 * table entry, after which getValue, reading through the symbol, reports that value.
 */
package maps;

public class SymbolDef extends ASTList {
    protected Symbol symbol;
    protected Expr expr;

    SymbolDef() {
        super(null, null);
    }

    SymbolDef(Symbol sym, Expr expr) {
        this();
        symbol = sym;
        this.expr = expr;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public Expr getExpression() {
        return expr;
    }

    /**
     * The symbol must already have a table entry, as SymbolTable.register links; a null entry
     * makes this throw NullPointerException.
     */
    public void resolveValue() {
        SymbolTableEntry entry = symbol.getSymbolTableEntry();
        entry.setLoc(expr.getValue());
    }

    public String toString() {
        return "(symbol-def " + symbol + " " + expr + ")\n";
    }

    public String print() {
        return (symbol.get() + " = " + expr);
    }

    public long getValue() {
        return (symbol != null ? symbol.getValue() : 0);
    }

    /**
     * Accept function for AST Visitor.
     */
    public void accept(Visitor v) throws CompileError {
        v.atSymbolDef(this);
    }
}
