/*
 * An AST leaf holding a register number, printed as "$n" in assembly text and as "(reg n)" in tree
 * dumps, and routed to a visitor's atReg.
 */
package maps;

public class Reg extends ASTList {
    protected int number;
    public int getNumber() { return number; }

    Reg() { super(null); }
    Reg(int num)  { super(null); number = num; }

    public String toString() {
        return "(reg " + number + ")";
    }

    public String print() {
        return String.format("$%d", number);
    }

    public void accept(Visitor v) throws CompileError {
        v.atReg(this);
    }
}
