/*
 * Represents one MIPS-style machine instruction as an AST list node and builds its 32-bit
 * encoding. The operands are held in the node's car and a cdr chain of ASTList cells. A mnemonic
 * token is mapped to an Op constant through opMap in toOp. make then links the operands into the
 * list and records how many there are. The constructor ORs the opcode, and for R-type the funct,
 * into image, and the setters OR in the other fields. toString and print render the stored
 * location, the encoded word and the operands.
 */
package maps;

import java.util.HashMap;

//--------------------------------------------------------------
// Machine Intruction
//--------------------------------------------------------------
public class Inst extends ASTList {
  //--------------------------------------------------------------
  // Instruction Encoding type
  //--------------------------------------------------------------
  public static final int
    R_TYPE = 0,
    I_TYPE = 1,
    J_TYPE = 2;

  //--------------------------------------------------------------
  // Operator Definitions
  //--------------------------------------------------------------
  public enum Op {
    /**
     * XXX and NOP use the one-argument constructor, so type stays 0, which equals R_TYPE: isRType
     * is true and opcode and funct are both 0, so their encoding starts as 0.
     */
    XXX ("???"),
    // Machine Instruction
    J   ("j",     2,  J_TYPE, "J"),
    JAL ("jal",   3,  J_TYPE, "J"),
    BEQ ("beq",   4,  I_TYPE, "s,t,o"),
    BNE ("bne",   5,  I_TYPE, "s,t,o"),
    ADDI("addi",  8,  I_TYPE, "t,s,i"),
    ADDIU("addiu",9,  I_TYPE, "t,s,i"),
    SLTI("slti", 10,  I_TYPE, "t,s,i"),
    SLTIU("sltiu",11, I_TYPE, "t,s,i"),
    ANDI("andi", 12,  I_TYPE, "t,s,i"),
    ORI ("ori",  13,  I_TYPE, "t,s,i"),
    XORI("xori", 14,  I_TYPE, "t,s,i"),
    LUI ("lui",  15,  I_TYPE, "t,i"),
    LB  ("lb",   32,  I_TYPE, "t,i(s)"),
    LW  ("lw",   35,  I_TYPE, "t,i(s)"),
    SB  ("sb",   40,  I_TYPE, "t,i(s)"),
    SW  ("sw",   43,  I_TYPE, "t,i(s)"),
    MFHI("mfhi", 16,  R_TYPE, "d"),
    MFLO("mflo", 18,  R_TYPE, "d"),
    MULT("mult", 24,  R_TYPE, "s,t"),
    MULTU("multu",25, R_TYPE, "s,t"),
    DIV ("div",  26,  R_TYPE, "s,t"),
    DIVU("divu", 27,  R_TYPE, "s,t"),
    ADD ("add",  32,  R_TYPE, "d,s,t"),
    ADDU("addu", 33,  R_TYPE, "d,s,t"),
    SUB ("sub",  34,  R_TYPE, "d,s,t"),
    SUBU("subu", 35,  R_TYPE, "d,s,t"),
    AND ("and",  36,  R_TYPE, "d,s,t"),
    OR  ("or",   37,  R_TYPE, "d,s,t"),
    XOR ("xor",  38,  R_TYPE, "d,s,t"),
    NOR ("nor",  39,  R_TYPE, "d,s,t"),
    SLL ("sll",   0,  R_TYPE, "d,t,a"),
    SRL ("srl",   2,  R_TYPE, "d,t,a"),
    SRA ("sra",   3,  R_TYPE, "d,t,a"),
    SLLV("sllv",  4,  R_TYPE, "d,t,s"),
    SRLV("srlv",  6,  R_TYPE, "d,t,s"),
    SRAV("srav",  7,  R_TYPE, "d,t,s"),
    SLT ("slt",  42,  R_TYPE, "d,s,t"),
    SLTU("sltu", 43,  R_TYPE, "d,s,t"),
    JR  ("jr",    8,  R_TYPE, "s"),
    JALR("jalr",  9,  R_TYPE, "d,s"),
    SYSCALL("syscall",12,R_TYPE,""),
    NOP ("nop");

    private String name;
    private int opcode;
    private int funct;
    private int type;
    private String fmt;

    Op(String name) {
      this.name = name;
    }
    Op(String name, int code, int type, String fmt) {
      this.name   = name;
      this.type   = type;
      // R-type entries share opcode 0 and are told apart by funct: ADD gets opcode 0 and funct 32,
      // while ADDI gets opcode 8, which setOpcode places as 0x20000000.
      this.opcode = (type == R_TYPE)? 0 : code;
      this.funct  = code;
      this.fmt    = fmt;
    }

    public int getOpcode() { return opcode; }
    public int getFunct() { return funct; }
    public boolean isRType() { return type == R_TYPE; }
  };

  //--------------------------------------------------------------
  // Filed of Instrunction
  //--------------------------------------------------------------
  protected Op op;
  protected int rs, rt, rd, shamt, immediate;

  protected int numOperands = 0;
  protected int image = 0;
  protected int location;

  Inst() { super(null); }
  Inst(Op op) { this(op, null, null); }
  Inst(Op op, AST car) { this(op, car, null); }
  /**
   * Seeds the encoding at construction, always with the opcode bits and with the funct bits only
   * for R-type, so ADD starts as 0x00000020.
   */
  Inst(Op op, AST car, ASTList cdr) {
    super(car, cdr);
    this.op = op;
    setOpcode(op.getOpcode());
    if (op.isRType()) setFunct(op.getFunct());
  }

  public Op     getOp()     { return op; }
  public String getOpname() { return op.name; }
  public int    getNumOperands() { return numOperands; }

  /**
   * Each setter shifts its value into place, masks it to its field and ORs it into image, so bits
   * already set stay set and wider values are cut off; ADD with rs=9, rt=10, rd=8 gives
   * 0x01200000|0x000a0000|0x4000|0x20 = 0x012a4020.
   */
  public void setOpcode(int code) { image |= (code << 26) &  0xfc000000; }
  public void setOpcode() { setOpcode(op.getOpcode()); }
  public void setRs(int rs)  { image |= (rs << 21)     &  0x03e00000; }
  public void setRt(int rt)  { image |= (rt << 16 )    &  0x001f0000; }
  public void setRd(int rd)  { image |= (rd << 11)     &  0x0000f800; }
  public void setShamt(int a){ image |= (a << 6)       &  0x000007c0; }
  public void setFunct(int f){ image |=  f             &  0x0000003f; }
  /**
   * Only the low 16 bits are kept, so an immediate of -1 is stored as 0xffff.
   */
  public void setImmediate(int imm) { image |= imm     &  0x0000ffff; }
  /**
   * Keeps the low 26 bits, which lie below the opcode field.
   */
  public void setTarget(int target) { image |= target  &  0x03ffffff; }
  public    int getImage() { return image; }

  public void setLocation(int loc) { this.location = loc; }
  public int getLocation() { return location; }

  //
  //  Construct a machine instruction
  //
  public static Inst make(Token opToken, AST opr1, AST opr2, AST opr3) {
    // Token overloads resolve the mnemonic through toOp, which throws Error for any token missing
    // from opMap.
    return make(toOp(opToken), opr1, opr2, opr3);
  }
  /**
   * Operands are linked as car plus a cdr chain; numOperands records the count that print uses
   * instead of walking the list.
   */
  public static Inst make(Op op, AST opr1, AST opr2, AST opr3) {
    Inst inst = new Inst(op, opr1, new ASTList(opr2, new ASTList(opr3)));
    inst.numOperands = 3;
    return inst;
  }
  public static Inst make(Token opToken, AST opr1, AST opr2) {
    return make(toOp(opToken), opr1, opr2);
  }
  public static Inst make(Op op, AST opr1, AST opr2) {
    Inst inst = new Inst(op, opr1, new ASTList(opr2));
    inst.numOperands = 2;
    return inst;
  }
  public static Inst make(Token opToken, AST opr1) {
    return make(toOp(opToken), opr1);
  }
  public static Inst make(Op op, AST opr1) {
    Inst inst = new Inst(op, opr1);
    inst.numOperands = 1;
    return inst;
  }
  public static Inst make(Token opToken) {
    return make(toOp(opToken));
  }
  public static Inst make(Op op) {
    Inst inst = new Inst(op);
    inst.numOperands = 0;
    return inst;
  }

  /**
   * Expr operands take the same path as the two-operand AST form.
   */
  public static Inst make(Token token, Expr opr1, Expr opr2) {
    return make(toOp(token), opr1, opr2);
  }

  /**
   * Filled once by the static initializer below and read only by toOp.
   */
  static HashMap<Token, Op> opMap  = new HashMap<>();
  static {
    // Machine Instruction
    opMap.put(Token.MFHI, Op.MFHI);
    opMap.put(Token.MFLO, Op.MFLO);
    opMap.put(Token.MULT, Op.MULT);
    opMap.put(Token.MULTU,Op.MULTU);
    opMap.put(Token.DIV,  Op.DIV);
    opMap.put(Token.DIVU, Op.DIVU);
    opMap.put(Token.ADD,  Op.ADD);
    opMap.put(Token.J,    Op.J);
    opMap.put(Token.JAL,  Op.JAL);
    opMap.put(Token.BEQ,  Op.BEQ);
    opMap.put(Token.BNE,  Op.BNE);
    opMap.put(Token.ADDI, Op.ADDI);
    opMap.put(Token.ADDIU,Op.ADDIU);
    opMap.put(Token.SLTI, Op.SLTI);
    opMap.put(Token.SLTIU,Op.SLTIU);
    opMap.put(Token.ANDI, Op.ANDI);
    opMap.put(Token.ORI,  Op.ORI);
    opMap.put(Token.XORI, Op.XORI);
    opMap.put(Token.LUI,  Op.LUI);
    opMap.put(Token.LB,   Op.LB);
    opMap.put(Token.LW,   Op.LW);
    opMap.put(Token.SB,   Op.SB);
    opMap.put(Token.SW,   Op.SW);
    opMap.put(Token.ADD,  Op.ADD);
    opMap.put(Token.ADDU, Op.ADDU);
    opMap.put(Token.SUB,  Op.SUB);
    opMap.put(Token.SUBU, Op.SUBU);
    opMap.put(Token.AND,  Op.AND);
    opMap.put(Token.OR,   Op.OR);
    opMap.put(Token.XOR,  Op.XOR);
    opMap.put(Token.NOR,  Op.NOR);
    opMap.put(Token.SLL,  Op.SLL);
    opMap.put(Token.SRL,  Op.SRL);
    opMap.put(Token.SRA,  Op.SRA);
    opMap.put(Token.SLLV, Op.SLLV);
    opMap.put(Token.SRLV, Op.SRLV);
    opMap.put(Token.SRAV, Op.SRAV);
    opMap.put(Token.SLT,  Op.SLT);
    opMap.put(Token.SLTU, Op.SLTU);
    opMap.put(Token.JR,   Op.JR);
    opMap.put(Token.JALR, Op.JALR);
    opMap.put(Token.SYSCALL, Op.SYSCALL);
    opMap.put(Token.NOP,  Op.NOP);
  }

  /**
   * An unmapped token is treated as an internal error and raises Error rather than CompileError.
   */
  public static Op toOp(Token token) {
    Op op;
    if ((op = opMap.get(token)) != null)
      return op;
    throw new Error("Internal error: Inst.toOp(" + token + ") failed");
  }

  public String toString000() {
    return "(" + op.name + " " + getCar() 
      + " " + getCdr() + ")\n";
  }
  public String toString() {
    StringBuffer  buf = new StringBuffer();
    // The location and the encoded word come first, each as 8-digit hex.
    buf.append(String.format("[0x%08x] ", location));
    buf.append(String.format("[0x%08x] ", getImage()));
    buf.append("(" + op.name);
    if (getCar() != null)
      buf.append(" " + getCar());
    if (getCdr() != null) {
      AST t;
      // Walks cdr cells while they are ASTList and prints each car; a non-list tail is printed
      // after a dot, as in a dotted pair.
      for (t = getCdr(); t instanceof ASTList; t = t.getCdr())
          buf.append(" " + t.getCar());
      if (t != null)
        buf.append(" . " + t);
    }
    buf.append(")\n");
    return buf.toString();
  }

  public String print() {
    // The mnemonic is left-aligned in 8 columns, followed by as many comma-separated operands as
    // numOperands says; a count above 3 prints ???.
    String s = String.format("%-8s", getOpname());
    switch (numOperands) {
    case 0:
      break;
    case 1:
      s += String.format("%s", nth(0).print());
      break;
    case 2:
      s += String.format("%s, %s", nth(0).print(), nth(1).print());
      break;
    case 3:
      s += String.format("%s, %s, %s", nth(0).print(), 
        nth(1).print(), nth(2).print());
      break;
    default:
      s += "???";
      break;
    }
    return s;
  }

  /**
   * The visitor's atInst handles plain instructions, while subclasses override accept to reach
   * their own visitor method.
   */
  public void accept(Visitor v) throws CompileError { v.atInst(this); }
}
