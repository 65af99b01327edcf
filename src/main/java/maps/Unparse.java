/*
 * Rebuilds assembly source text from a parsed tree by visiting each node and appending its text to
 * a StringBuffer, which toString returns. Instruction handlers write eight spaces and the opcode
 * left-justified in eight columns, then hand each operand back through accept, so registers,
 * symbols, constants and expressions print through their own handlers, and each handler ends the
 * line with newline. Indentation is written lazily: isHead marks an empty line, and the first emit
 * on it writes tab levels of four spaces. Composite and pseudo instructions push ", " onto a
 * separator stack so that atASTList joins the items of their first operand, then pop it back.
 */
package maps;

import java.util.Stack;

public class Unparse extends Visitor {
    private StringBuffer buf;
    /**
     * Count of four-space units that indent() writes at the start of each line; only inc and dec
     * change it.
     */
    private int tab = 0; // # of tabs
    /**
     * True while nothing has been written on the current output line; it starts true so the first
     * line is indented too, and newline sets it again.
     */
    private boolean isHead = true;

    public Unparse() { buf = new StringBuffer(); }

    public String toString() { return buf.toString(); }

    /**
     * Appends str verbatim with no format processing, so a "%" inside a symbol name or separator
     * passes through unchanged.
     */
    private void emit(String str) {
        if (isHead) { indent(); isHead = false; }
        buf.append(str);
    }

    /**
     * Calls with a single string argument bind to the plain overload above, because Java prefers a
     * non-varargs match; for example, emit("        ") appends eight spaces without formatting.
     */
    private void emit(String fmt, Object ... args) {
        if (isHead) { indent(); isHead = false; }
        String str = String.format(fmt, args);
        buf.append(str);
    }

    private void indent() {
        for (int i=0; i < tab; i++) buf.append("    ");
    }

    /**
     * Indentation for the next line is left to the next emit, so an empty line gets no trailing
     * spaces.
     */
    private void newline() {
        buf.append("\n");
        isHead = true;
    }

    private void inc() { tab++; }
    private void dec() { tab--; }

    // list separator /////////////////////////////
    // Each component in ASTList will be separated by a separator
    // following it.  e.g. "a,b,c" will be generated from sequence
    // a, b, c with separator ","
    Stack<String> listSeparatorStack = new Stack<String>();
    /**
     * While this is null, atASTList writes the items of a list back to back with nothing between
     * them.
     */
    String listSeparator = null;
    /**
     * Saves the current separator so that a nested list restores the outer one; every push must be
     * matched by popListSeparator.
     */
    private void pushListSeparator(String sep) {
        listSeparatorStack.push(listSeparator);
        listSeparator = sep;
    }

    /**
     * Popping with no matching push throws EmptyStackException from java.util.Stack.
     */
    private void popListSeparator() {
        listSeparator = listSeparatorStack.pop();
    }
    ///////////////////////////////////////////////

        
    public void atAST(AST a) throws CompileError {
        // do nothing
    }

    /**
     * Walks the cons chain through car and cdr, printing each car through accept. A null car is
     * skipped but its separator is still written: with separator ",", the chain (a, null, c)
     * prints "a,,c". Each cdr is cast to ASTList, so a cdr of any other node type throws
     * ClassCastException.
     */
    public void atASTList(ASTList l) throws CompileError {

        while (true) {
            if (l.getCar() != null) {
                AST a = l.getCar();
                a.accept(this);
            }
            // Breaking before the separator is written is what keeps a separator from following
            // the last item.
            if (l.getCdr() == null) break;
            if (listSeparator != null) 
                emit(listSeparator);
            l = (ASTList) l.getCdr();
        }
    }

    public void atSymbol(Symbol sym) throws CompileError {
        emit("%s", sym.get());
    }

    public void atIntConst(IntConst cst) throws CompileError {
        emit("%d", cst.getValue());
    }

    public void atStringL(StringL str) throws CompileError {
        emit("%s", str.print());
    }

    /**
     * Prints all operands in stored order, separated by ", ". With zero operands, the line holds
     * only the padded opcode. "%-8s" pads "add" to "add     ", but a name of eight or more
     * characters gets no padding, so its first operand follows with no space.
     */
    public void atInst(Inst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n > 0) {
            AST a = inst.nth(0);
            a.accept(this);
            for (int i=1; i < n; i++) {
                emit(", ");
                a = inst.nth(i);
                a.accept(this);
            }
        }
        newline();
    }

    /**
     * Operands print in the order 0, 2, (1): stored operands [$8, $29, 4] print as "$8, 4($29)".
     */
    public void atLoadStoreInst(LoadStoreInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 3) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(2);
            a.accept(this);
            emit("(");
            a = inst.nth(1);
            a.accept(this);
            emit(")");
        }
        else emit("???");
        newline();

    }

    /**
     * Three operands in stored order, comma-separated; any other count prints "???".
     */
    public void atShiftInst(ShiftInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 3) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(1);
            a.accept(this);
            emit(", ");
            a = inst.nth(2);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Same layout as atShiftInst: three operands in stored order.
     */
    public void atShiftVInst(ShiftVInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 3) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(1);
            a.accept(this);
            emit(", ");
            a = inst.nth(2);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Same three-operand layout; the branch target is whatever node the third operand holds.
     */
    public void atBranchInst(BranchInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 3) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(1);
            a.accept(this);
            emit(", ");
            a = inst.nth(2);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * A null operand is skipped together with the ", " after it, so the stored operands (null, $9,
     * $10) print as "$9, $10".
     */
    public void atRInst(RInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 3) {
            AST a = inst.nth(0);
            if (a != null) { a.accept(this); emit(", "); }
            a = inst.nth(1);
            if (a != null) { a.accept(this); emit(", "); }
            a = inst.nth(2);
            if (a != null) a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Three operands print in stored order. When the count is not three, only the LUI opcode gets
     * the two-operand form, and any other opcode prints "???".
     */
    public void atIInst(IInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 3) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(1);
            a.accept(this);
            emit(", ");
            a = inst.nth(2);
            a.accept(this);
        }
        else if (inst.getOp() == Inst.Op.LUI) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(1);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * A jump takes exactly one operand, its target.
     */
    public void atJInst(JInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 1) {
            AST a = inst.nth(0);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Exactly one operand, the destination register.
     */
    public void atMoveFromInst(MoveFromInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 1) {
            AST a = inst.nth(0);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Exactly two operands; any other count prints "???".
     */
    public void atMultInst(MultInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 2) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(1);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Exactly one operand, the register that holds the jump address.
     */
    public void atJRInst(JRInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 1) {
            AST a = inst.nth(0);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Exactly two operands, printed in stored order.
     */
    public void atJALRInst(JALRInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 2) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(1);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Only the first operand is visited with ", " as the list separator, so if it is an ASTList
     * its items come out comma-separated. For example, a first operand (a, b) followed by c prints
     * "a, b, c".
     */
    public void atCompositeInst(CompositeInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n > 0) {
            AST a = inst.nth(0);
            pushListSeparator(", ");
            a.accept(this);
            // Restores the caller's separator before the later operands, so a list among them is
            // joined with the outer separator, which is none by default.
            popListSeparator();
            for (int i=1; i < n; i++) {
                emit(", ");
                a = inst.nth(i);
                a.accept(this);
            }
        }
        newline();
    }

    /**
     * Exactly two operands, the register and the value to load.
     */
    public void atLIInst(LIInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n == 2) {
            AST a = inst.nth(0);
            a.accept(this);
            emit(", ");
            a = inst.nth(1);
            a.accept(this);
        }
        else emit("???");
        newline();
    }

    /**
     * Same scheme as atCompositeInst: the first operand's list items are joined with ", ".
     */
    public void atPseudoInst(PseudoInst inst) throws CompileError {
        emit("        ");
        emit("%-8s", inst.getOpname());
        int n = inst.getNumOperands();
        if (n > 0) {
            AST a = inst.nth(0);
            pushListSeparator(", ");
            a.accept(this);
            popListSeparator();
            for (int i=1; i < n; i++) {
                emit(", ");
                a = inst.nth(i);
                a.accept(this);
            }
        }
        newline();
    }


    // Expr unparse remains TODO
    public void atExpr(Expr e) throws CompileError {
        // An integer constant is handed back through accept so that it prints with "%d" the same
        // way as elsewhere.
        if (e instanceof IntConst) {
            IntConst c = (IntConst) e;
            c.accept(this);
        }
        else if (e instanceof Expr) {
            // Unary form, as Expr.print gives it: "-5", "hi(b2)". Expressions of any other length
            // than 1 or 2 print nothing.
            if (e.length() == 1) {
                emit("%s", e.print());
            }
            else if (e.length() == 2) {
                // A two-element expression writes a placeholder comment into the output text
                // instead of its contents.
                emit("/* TODO: Unparse.atExpr() */");
            }
        }
        else {
            // Reached only when e is null: every non-null argument is an Expr, so the instanceof
            // test above matches it.
            emit("/* TODO: Unparse.atExpr() */");
        }
    }

    public void atType(Type t) throws CompileError {
        // do nothing
    }

    public void atDecl(Decl t) throws CompileError {
        // do nothing
    }

    /**
     * A register prints as "$" followed by its number, e.g. 29 gives "$29".
     */
    public void atReg(Reg reg) throws CompileError {
        int regNum = reg.getNumber();
        emit("$%d", regNum);
    }

    /**
     * Labels get no eight-space prefix, so "loop:" starts at the current indentation and stands on
     * a line of its own.
     */
    public void atLabelDef(LabelDef labDef) throws CompileError {
        Symbol sym = labDef.getSymbol();
        sym.accept(this);
        emit(":");
        newline();
    }

    /**
     * Printed like an instruction line, e.g. "        size = 16"; a null expression makes e.accept
     * throw NullPointerException.
     */
    public void atSymbolDef(SymbolDef symDef) throws CompileError {
        Symbol sym = symDef.getSymbol();
        emit("        ");
        sym.accept(this);
        emit(" = ");
        Expr e = symDef.getExpression();
        e.accept(this);
        newline();
    }


    /**
     * A reference prints only its symbol's name.
     */
    public void atSymbolRef(SymbolRef symRef) throws CompileError {
        Symbol sym = symRef.getSymbol();
        sym.accept(this);
    }

}
