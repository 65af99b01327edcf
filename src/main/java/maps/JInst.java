/*
 * One-operand Inst subclass whose make records a single operand, and whose accept routes to
 * atJInst so a visitor can treat it separately.
 */
package maps;

public class JInst extends Inst {
  private JInst() { }
  JInst(Op op) { super(op); }
  JInst(Op op, AST car) { super(op, car); }
  JInst(Op op, AST car, ASTList cdr) { super(op, car, cdr); }

  public static JInst make(Token opToken, AST opr1) {
    return make(toOp(opToken), opr1);
  }
  public static JInst make(Op op, AST opr1) {
    JInst inst = new JInst(op, opr1);
    inst.numOperands = 1;
    return inst;
  }

  public void accept(Visitor v) throws CompileError { v.atJInst(this); }
}
