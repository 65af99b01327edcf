/*
 * One-operand Inst subclass whose constructors funnel into the three-argument form; make records
 * one operand and accept routes to atJRInst.
 */
package maps;

public class JRInst extends Inst {
  private JRInst() { }
  JRInst(Op op) { this(op, null, null); }
  JRInst(Op op, AST car) { this(op, car, null); }
  JRInst(Op op, AST car, ASTList cdr) { super(op, car, cdr); }

  public static JRInst make(Token opToken, AST opr1) {
    return make(toOp(opToken), opr1);
  }
  public static JRInst make(Op op, AST opr1) {
    JRInst inst = new JRInst(op, opr1);
    inst.numOperands = 1;
    return inst;
  }

  public void accept(Visitor v) throws CompileError { v.atJRInst(this); }
}
