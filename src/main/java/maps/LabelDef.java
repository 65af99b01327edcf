/*
 * Label definition node holding its Symbol and an address that stays 0 until setLocation; its list
 * is empty, and it dispatches to atLabelDef.
 */
package maps;

public class LabelDef extends ASTList {
  protected Symbol symbol;
  protected int location = 0;

  LabelDef() { super(null, null); }
  LabelDef(Symbol sym) { this(); symbol = sym; }

  public Symbol getSymbol() { return symbol; }
  public void setLocation(int loc) { location = loc; }
  public String toString() { return "(label-def " + symbol + " " + location + ")\n"; }
  public void accept(Visitor v) throws CompileError { v.atLabelDef(this); }
}
