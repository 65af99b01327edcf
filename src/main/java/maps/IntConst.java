/*
 * Integer literal expression holding a long value, optional source text and a bit width passed to
 * Expr; it reports itself as constant and prints in decimal.
 */
package maps;

public class IntConst extends Expr {
  public static IntConst ZERO = new IntConst(0L);

  protected long value;
  protected String text = null;

  public IntConst(long v) { super(0); value = v; }
  public IntConst(long v, String text) { this(v, text, 0); }
  public IntConst(long v, String text, int bitWidth) {
    super(bitWidth);
    value = v;
    this.text = text;
  }
  public boolean isConstant() { return true; }
  public long getValue() { return value; }
  public void changeSign() { value = -value; text = "-" + text; }
  public String toString() {
    // Shows hex and then decimal, so 255 gives (int 0xff 255).
    return String.format("(int 0x%x %d)", getValue(), getValue());
  }
  public String print() { return String.format("%d", getValue()); }
  public void accept(Visitor v) throws CompileError { v.atIntConst(this); }
}
