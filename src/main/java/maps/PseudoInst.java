/*
 * Represents an assembler directive as an AST list node holding a directive kind, an operand count
 * and an assigned address, with the operands stored as the node's car and cdr chain. The factory
 * methods take either a directive kind or a lexer token, and turn a token into a kind through a
 * fixed lookup table. They also record how many operands they chained. print uses that count to
 * lay the directive out as assembly text, toString renders the node as an address-prefixed list
 * for dumps, and accept routes visitors to atPseudoInst.
 */
package maps;

import java.util.HashMap;

/** 擬似命令を表現するクラス
 */
public class PseudoInst extends ASTList {
    /**
     * Each kind carries the directive spelling that both print and toString output. XXX prints as
     * "???" and has no token mapped to it.
     */
    public enum Op {
        XXX("???"),             // 無効
        _ALIGN(".align"),
        _TEXT(".text"),
        _DATA(".data"),
        _WORD(".word"),
        _BYTE(".byte"),
        _ASCII(".ascii"),
        _ASCIIZ(".asciiz"),
        _SPACE(".space");

        private String name;
        Op(String name) {
            this.name = name;
        }
    }
    
    protected Op op;
    /**
     * Only the make methods set this; the constructors leave it at 0. print reads it to decide how
     * many operands to list, so a node built directly with a constructor prints no operands even
     * if it has some.
     */
    protected int numOperands = 0;
    /**
     * The address is assigned from outside through setLocation, and only toString shows it.
     */
    protected int location;

    public String getOpname() { return op.name; }
    public int getNumOperands() { return numOperands; }
    public Op getOp() { return op; }
    public void setLocation(int loc) { this.location = loc; }
    public int getLocation() { return location; }

    PseudoInst() { super(null); }
    PseudoInst(Op op) { super(null); this.op = op; }
    PseudoInst(Op op, AST car) { super(car); this.op = op; }
    PseudoInst(Op op, AST car, ASTList cdr) { super(car, cdr); this.op = op; }

    // 3つのオペランドを持つ命令を生成
    public static PseudoInst make(Token opToken, AST opr1, AST opr2, AST opr3) { return make(toOp(opToken), opr1, opr2, opr3); }
    public static PseudoInst make(Op op, AST opr1, AST opr2, AST opr3) {
        // The operands form a chain: opr1 is the car and the cdr is the list (opr2 opr3). The
        // first operand sits apart from the rest, and argument order is kept for positional
        // access.
        PseudoInst inst = new PseudoInst(op, opr1, new ASTList(opr2, new ASTList(opr3)));
        inst.numOperands = 3;
        return inst;
    }

    // 2つのオペランドを持つ命令を生成
    public static PseudoInst make(Token opToken, AST opr1, AST opr2) { return make(toOp(opToken), opr1, opr2); }
    public static PseudoInst make(Op op, AST opr1, AST opr2) {
        PseudoInst inst = new PseudoInst(op, opr1, new ASTList(opr2));
        inst.numOperands = 2;
        return inst;
    }

    // 1つのオペランドを持つ命令を生成
    public static PseudoInst make(Token opToken, AST opr1) { return make(toOp(opToken), opr1); }
    public static PseudoInst make(Op op, AST opr1) {
        PseudoInst inst = new PseudoInst(op, opr1);
        inst.numOperands = 1;
        return inst;
    }

    // オペランドを持たない命令を生成
    public static PseudoInst make(Token opToken) { return make(toOp(opToken)); }
    public static PseudoInst make(Op op) {
        PseudoInst inst = new PseudoInst(op);
        inst.numOperands = 0;
        return inst;
    }

    // 2つの式オペランドを持つ命令を生成
    public static PseudoInst make(Token token, Expr opr1, Expr opr2) { return make(toOp(token), opr1, opr2); }

    //-----------------------------------------------------------------

    static HashMap<Token, Op> opMap = new HashMap<Token, Op>();
    static {
        // The table covers every kind except XXX, so toOp never returns XXX.
        opMap.put(Token._ALIGN, Op._ALIGN);
        opMap.put(Token._TEXT, Op._TEXT);
        opMap.put(Token._DATA, Op._DATA);
        opMap.put(Token._WORD, Op._WORD);
        opMap.put(Token._BYTE, Op._BYTE);
        opMap.put(Token._ASCII, Op._ASCII);
        opMap.put(Token._ASCIIZ, Op._ASCIIZ);
        opMap.put(Token._SPACE, Op._SPACE);
    }

    public static Op toOp(Token token) {
        Op op =  opMap.get(token);
        if (op != null) return op;
        // Any token missing from the table raises an Error rather than a checked exception, for
        // example a token for an ordinary instruction.
        throw new Error("Internal error: PseudoInst.toOp(" + token + ") failed");
    }

    //-----------------------------------------------------------------
    
    public String toString000() {
        return "(" + op.name + " " + getCar() + " " + getCdr() + ")\n";
    }

/*
 * Print pseudo instruction
 */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The address is shown as eight hex digits, so location 16 gives "[0x00000010] ".
        buf.append(String.format("[0x%08x] ", location));
        buf.append("(" + op.name);
        if (getCar() != null) {
            buf.append(" " + getCar());
        }
        if (getCdr() != null) {
            AST t = getCdr();
            // This walks the cdr chain and prints each car. A node made with two operands a and b
            // yields "(.op a b)".
            while (t instanceof ASTList) {
                buf.append(" " + t.getCar());
                t = t.getCdr();
            }
            // A chain that ends in a non-list AST is printed in dotted form, as " . tail".
            if (t != null) {
                buf.append(" . " + t);
            }
        }
        buf.append(")\n");
        return buf.toString();
    }

    /**
     * Produces assembly text: the directive name padded to eight columns, then the first
     * numOperands operands taken by position and joined with ", ". A .word with one operand whose
     * print is "5" gives ".word   5".
     */
    public String print() {
        // 命令名の出力
        String s = String.format("%-8s", getOpname());
        // オペランドの出力
        switch (numOperands) {
        case 0:
            break;
        case 1:                 // 1つのオペランドを持つ命令
            s += String.format("%s", nth(0).print());
            break;
        case 2:
            s += String.format("%s, %s",
                    nth(0).print(),
                    nth(1).print());
            break;
        case 3:
            s += String.format("%s, %s, %s",
                    nth(0).print(),
                    nth(1).print(),
                    nth(2).print());
            break;
        default:
            s += "???";
        }
        return s;
    }

    public void accept(Visitor v) throws CompileError {
        v.atPseudoInst(this);
    }
}
