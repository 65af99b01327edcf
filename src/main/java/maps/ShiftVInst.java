/*
 * Builds three-operand instruction nodes, chaining the first operand ahead of a two-element list
 * and recording a count of three. What sets these nodes apart from other instruction nodes is that
 * accept hands them to a visitor's atShiftVInst.
 */
package maps;

/** 可変シフト命令を表現するクラス
 */
public class ShiftVInst extends Inst {
    //-----------------------------------------------------------------

    private ShiftVInst() { }
    ShiftVInst(Op op) { super(op); }
    ShiftVInst(Op op, AST car) { super(op, car); }
    ShiftVInst(Op op, AST car, ASTList cdr) { super(op, car, cdr); }

    // 3つのオペランドを持つ命令を生成
    public static ShiftVInst make(Token opToken, AST opr1, AST opr2, AST opr3) { return make(toOp(opToken), opr1, opr2, opr3); }
    public static ShiftVInst make(Op op, AST opr1, AST opr2, AST opr3) {
        // The chain keeps argument order: opr1 is the car, followed by the list (opr2 opr3).
        ShiftVInst inst = new ShiftVInst(op, opr1, new ASTList(opr2, new ASTList(opr3)));
        inst.numOperands = 3;
        return inst;
    }

    public void accept(Visitor v) throws CompileError {
        v.atShiftVInst(this);
    }
}
