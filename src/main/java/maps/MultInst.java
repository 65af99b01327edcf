/*
 * Builds syntax-tree nodes for multiplication instructions with two operands; each constructor
 * passes its arguments straight to Inst, and accept hands the node to the visitor's multiplication
 * handler.
 */
package maps;

/**
 * MultInst class to support multiplication instructions with two operands.
 *
 */
public class MultInst extends Inst {

    /////////////////////////////////////////////////////////////////////////////////
    // constructors
    /////////////////////////////////////////////////////////////////////////////////
    private MultInst() { super(); }

    MultInst(Op op) { super(op); }
    MultInst(Op op, AST car) { super(op, car); }
    MultInst(Op op, AST car, ASTList cdr) { super(op, car, cdr); }

    public static MultInst make(Token opToken, AST opr1, AST opr2) {
        return make(toOp(opToken), opr1, opr2);
    }

    public static MultInst make(Op op, AST opr1, AST opr2) {
        // The first operand becomes the head and the second is wrapped in a one-element ASTList as
        // the rest list, so the operands read in order opr1 then opr2.
        MultInst inst = new MultInst(op, opr1, new ASTList(opr2));
        inst.numOperands = 2;
        return inst;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // overriding acceptor
    /////////////////////////////////////////////////////////////////////////////////
    public void accept(Visitor v) throws CompileError { v.atMultInst(this); }
}
