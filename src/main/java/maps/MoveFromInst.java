/*
 * Builds syntax-tree nodes for move-from instructions with one operand: make stores the operand as
 * the node's head with no rest list and sets the operand count to one, and accept hands the node
 * to the visitor's move-from handler.
 */
package maps;

/**
 * MoveFromInst class to support move-from instructions with one operand.
 *
 */
public class MoveFromInst extends Inst {

    /////////////////////////////////////////////////////////////////////////////////
    // constructors
    /////////////////////////////////////////////////////////////////////////////////
    private MoveFromInst() {
        super();
    }

    MoveFromInst(Op op) {
        // Passes null as both head and rest list, so a node built this way holds no operands.
        this(op, null, null);
    }

    MoveFromInst(Op op, AST car) {
        this(op, car, null);
    }

    MoveFromInst(Op op, AST car, ASTList cdr) {
        super(op, car, cdr);
    }

    public static MoveFromInst make(Token opToken, AST opr1) {
        return make(toOp(opToken), opr1);
    }

    public static MoveFromInst make(Op op, AST opr1) {
        MoveFromInst inst = new MoveFromInst(op, opr1);
        inst.numOperands = 1;
        return inst;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // overriding acceptor
    /////////////////////////////////////////////////////////////////////////////////
    public void accept(Visitor v) throws CompileError { v.atMoveFromInst(this); }
}
