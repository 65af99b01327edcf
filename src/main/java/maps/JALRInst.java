/*
 * Two-operand Inst subclass whose make mirrors Inst.make but builds a JALRInst, and whose accept
 * routes to atJALRInst so a visitor can handle it separately.
 */
package maps;

public class JALRInst extends Inst {
  private JALRInst() { }
  JALRInst(Op op) { super(op); }
  JALRInst(Op op, AST car) { super(op, car); }
  JALRInst(Op op, AST car, ASTList cdr) { super(op, car, cdr); }

  public static JALRInst make(Token opToken, AST opr1, AST opr2) {
    return make(toOp(opToken), opr1, opr2);
  }
  public static JALRInst make(Op op, AST opr1, AST opr2) {
    JALRInst inst = new JALRInst(op, opr1, new ASTList(opr2));
    inst.numOperands = 2;
    return inst;
  }

  public void accept(Visitor v) throws CompileError { v.atJALRInst(this); }
}
