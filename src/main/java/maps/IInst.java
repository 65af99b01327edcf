/*
 * Immediate-format instruction node whose static make overloads chain the operands into a cons
 * list and record their count. The token forms first convert the token to an Op. accept routes to
 * atIInst, which reads three operands as rt, rs, immediate, or two as LUI's rt and immediate.
 */
package maps;

//======================================================================
//
// IInst
//
//======================================================================

/**
 * Immediate type instruction
 */
public class IInst extends Inst {

    /**
     * Constructor
     */
    private IInst() { }
    /**
     * The shorter constructors forward to the three-argument one, and numOperands is left for the
     * factories to set.
     */
    IInst(Op op) { this(op,null,null); }
    IInst(Op op, AST car) { this(op,car,null); }
    IInst(Op op, AST car, ASTList cdr) {
	super(op,car,cdr);
    }

    /**
     * 2-operand instruction creator
     */
    public static IInst make(Token opToken, AST opr1, AST opr2) {

	return make(toOp(opToken),opr1,opr2);
    }
    public static IInst make(Op op, AST opr1, AST opr2) {
	// The two-operand form is the shape atIInst accepts only for LUI.
	IInst inst = new IInst(op, opr1, new ASTList(opr2));
	inst.numOperands = 2;
	return inst;
    }

    /**
     * 3-operand instruction creator
     */
    public static IInst make(Token opToken, AST opr1, AST opr2, AST opr3) {

	return make(toOp(opToken),opr1,opr2,opr3);
    }
    public static IInst make(Op op, AST opr1, AST opr2, AST opr3) {
	// Operands chain as (opr1 . (opr2 . (opr3))), so nth(2) is the immediate.
	IInst inst = new IInst(op, opr1, new ASTList(opr2, new ASTList(opr3)));
	inst.numOperands = 3;
	return inst;
    }

    /**
     * Accept a visitor
     */
    public void accept(Visitor v) throws CompileError {
	// Double dispatch lands in the visitor's immediate-format handler.
	v.atIInst(this);
    }
}
