/*
 * Builds three-operand instruction nodes, chaining the first operand ahead of a two-element list
 * and recording a count of three. What sets these nodes apart from other instruction nodes is that
 * accept hands them to a visitor's atShiftInst.
 */
package maps;

/** シフト命令を表現するクラス
 *
 */
public class ShiftInst extends Inst {
    //-----------------------------------------------------------------

    private ShiftInst() { }
    ShiftInst(Op op) { super(op); }
    ShiftInst(Op op, AST car) { super(op, car); }
    ShiftInst(Op op, AST car, ASTList cdr) { super(op, car, cdr); }

    // 3つのオペランドを持つ命令を生成
    public static ShiftInst make(Token opToken, AST opr1, AST opr2, AST opr3) { return make(toOp(opToken), opr1, opr2, opr3); }
    public static ShiftInst make(Op op, AST opr1, AST opr2, AST opr3) {
        // The chain keeps argument order: opr1 is the car, followed by the list (opr2 opr3).
        ShiftInst inst = new ShiftInst(op, opr1, new ASTList(opr2, new ASTList(opr3)));
        inst.numOperands = 3;
        return inst;
    }

    public void accept(Visitor v) throws CompileError {
        v.atShiftInst(this);
    }
}
