/*
 * Builds load/store instruction nodes. Each make overload takes either a Token, converted by toOp,
 * or an Op. It stores the first operand as car and the others as a cdr list, and records
 * numOperands to match. print writes the operands in the order 0, 2, 1, in the form "op a, c(b)".
 */
package maps;

public class LoadStoreInst extends Inst {
    private LoadStoreInst() {
    }
    LoadStoreInst(Op op) {
        this(op, null, null);
    }

    LoadStoreInst(Op op, AST car) {
        this(op, car, null);
    }

    LoadStoreInst(Op op, AST car, ASTList cdr) {
            super(op, car, cdr);
    }

    // Make Load Store instructions
    public static LoadStoreInst make(Token opToken, AST opr1, AST opr2, AST opr3) {
	return make(toOp(opToken), opr1, opr2, opr3);
    }
    /**
     * opr1, opr2 and opr3 become operands 0, 1 and 2, so print shows the operands A, B and C as
     * "A, C(B)".
     */
    public static LoadStoreInst make(Op op, AST opr1, AST opr2, AST opr3) {
        LoadStoreInst inst = new LoadStoreInst (op, opr1, new ASTList(opr2, new ASTList(opr3)));
	inst.numOperands = 3;
        return inst;
    }

    public static LoadStoreInst make(Token opToken, AST opr1, AST opr2) {
	return make(toOp(opToken), opr1, opr2);
    }
    public static LoadStoreInst make(Op op, AST opr1, AST opr2) {
        LoadStoreInst inst = new LoadStoreInst (op, opr1, new ASTList(opr2));
	inst.numOperands = 2;
        return inst;
    }

    public static LoadStoreInst make(Token opToken, AST opr1) {
	return make(toOp(opToken), opr1);
    }
    public static LoadStoreInst make(Op op, AST opr1) {
        LoadStoreInst inst = new LoadStoreInst (op, opr1);
	inst.numOperands = 1;
        return inst;
    }

    public static LoadStoreInst make(Token opToken) {
	return make(toOp(opToken));
    }
    public static LoadStoreInst make(Op op) {
        LoadStoreInst inst = new LoadStoreInst (op);
	inst.numOperands = 0;
        return inst;
    }

    /**
     * Forwards to the two-operand Op form, which sets numOperands to 2.
     */
    public static LoadStoreInst make(Token token, Expr opr1, Expr opr2) {
        return make(toOp(token), opr1, opr2);
    }

    /**
     * The opcode name is padded to 8 columns, and operand 2 is placed before the parentheses that
     * enclose operand 1.
     */
    @Override
    public String print() {
	return String.format("%-8s%s, %s(%s)", getOpname(), nth(0).print(), nth(2).print(), nth(1).print());
    }

    @Override
    public void accept(Visitor v) throws CompileError {
	v.atLoadStoreInst(this);
    }
}
