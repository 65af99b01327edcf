/*
 * Builds branch instruction nodes that store the first operand as the car and the other two in a
 * two-cell list, and routes accept to the visitor's branch handler.
 */
package maps;

public class BranchInst extends Inst {
	private BranchInst() {}

	BranchInst(Inst.Op op) {
		super(op);
	}
	BranchInst(Inst.Op op, AST car) {
		super(op, car);
	}
	BranchInst(Inst.Op op, AST car, ASTList cdr) {
		super(op, car, cdr);
	}

	public static BranchInst make(Token opToken, AST opr1, AST opr2, AST opr3) {
		return make(toOp(opToken), opr1, opr2, opr3);
	}

	public static BranchInst make(Inst.Op op, AST opr1, AST opr2, AST opr3) {
		BranchInst inst = new BranchInst(op, opr1, new ASTList(opr2, new ASTList(opr3)));
		inst.numOperands = 3;
		return inst;
	}

	public void accept(Visitor v) throws CompileError {
		v.atBranchInst(this);
	}
}
