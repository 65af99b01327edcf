/*
 * Builds AST nodes for R-type instructions. The factories chain three operands as the first
 * operand followed by a two-element list and record a count of three, and accept hands the node to
 * a visitor's atRInst.
 */
package maps;

/** R型命令を表現するクラス
 */
public class RInst extends Inst {
    private RInst() { }

    RInst(Op op) { this(op, null, null); }
    RInst(Op op, AST car) { this(op, car, null); }
    RInst(Op op, AST car, ASTList cdr) { super(op, car, cdr); }

    // 3つのオペランドを持つ命令を生成
    public static RInst make(Token opToken, AST opr1, AST opr2, AST opr3) { return make(toOp(opToken), opr1, opr2, opr3); }
    public static RInst make(Op op, AST opr1, AST opr2, AST opr3) {
        RInst inst = new RInst(op, opr1, new ASTList(opr2, new ASTList(opr3)));
        inst.numOperands = 3;
        return inst;
    }

    public void accept(Visitor v) throws CompileError {
        v.atRInst(this);
    }
}
