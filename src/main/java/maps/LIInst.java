/*
 * Composite-instruction node built with two or three operands whose operator is a CompositeInst.Op
 * produced by toOp from the token. accept routes to atLIInst so a visitor can handle it apart from
 * other instructions.
 */
package maps;

public class LIInst extends CompositeInst {
  private LIInst() { }
  LIInst(CompositeInst.Op op) { this(op, null, null); }
  LIInst(CompositeInst.Op op, AST car) { this(op, car, null); }
  LIInst(CompositeInst.Op op, AST car, ASTList cdr) {
    super(op, car, cdr);
  }

  public static LIInst make(Token opToken, AST opr1, AST opr2) {
    return make(toOp(opToken), opr1, opr2);
  }
  public static LIInst make(CompositeInst.Op op, AST opr1, AST opr2) {
    LIInst inst = new LIInst(op, opr1, new ASTList(opr2));
    inst.numOperands = 2;
    return inst;
  }
  public static LIInst make(Token opToken, AST opr1, AST opr2, AST opr3) {
    return make(toOp(opToken), opr1, opr2, opr3);
  }
  /**
   * The last two operands become a two-cell cdr chain after opr1, and numOperands is set to 3 to
   * match.
   */
  public static LIInst make(CompositeInst.Op op, AST opr1, AST opr2, AST opr3) {
    LIInst inst = new LIInst(op, opr1, new ASTList(opr2, new ASTList(opr3)));
    inst.numOperands = 3;
    return inst;
  }

  public void accept(Visitor v) throws CompileError { v.atLIInst(this); }
}
