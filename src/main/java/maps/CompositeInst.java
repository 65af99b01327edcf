/*
 * Models an li or la pseudo-instruction as a list node: car holds operand 0 and the cdr chain
 * holds the rest, so nth(i) walks to operand i. The static make overloads build the node and
 * record how many operands it has, taking either an Op directly or a Token that toOp maps through
 * opMap. FieldFiller's atCompositeInst later stores the primitive instructions it expands into via
 * setInstList, and setLocation gives the node its address. toString prints the location, the node
 * and then that expansion, while print renders one assembler line driven by numOperands.
 */
package maps;

import java.util.HashMap;

//======================================================================
//
// CompositeInst
//
//======================================================================

/**
 * Composite Instruction
 */
public class CompositeInst extends ASTList {

    // List of primitive operators
    public enum Op {
        XXX("???"),
        LI("li"),
        LA("la");

        /**
         * Mnemonic text returned by getOpname and printed by toString and print.
         */
        private String name;
        private Op(String name) { this.name = name; }
    }

    /**
     *  Operators
     */
    protected Op op;

    /**
     * Only the make factories set this; a node built directly with a constructor keeps 0, so print
     * shows just the opname.
     */
    protected int numOperands = 0;

    /**
     * Printed by toString as eight hex digits, e.g. 4096 becomes [0x00001000].
     */
    protected int location; 

    /**
     * Null until setInstList is called; toString skips it while null.
     */
    protected ASTList instList;

    /**
     * Constructor
     */
    CompositeInst() { super(null); }
    CompositeInst(Op op) { super(null); this.op = op; }
    CompositeInst(Op op, AST car) { super(car); this.op = op; }
    CompositeInst(Op op, AST car, ASTList cdr) {
	super(car,cdr); this.op = op; 
    }

    /**
     * Get opname
     */
    public String getOpname() { return op.name; }

    /**
     * Get number of operands
     */
    public int getNumOperands() { return numOperands; }

    /**
     * Get op
     */
    public Op getOp() { return op; }

    /**
     * Get instruction list
     */
    public ASTList getInstList() { return instList; }

    /**
     * Set instruction list
     */
    public void setInstList(ASTList insts) { instList = insts; }

    /**
     * Set location
     */
    public void setLocation(int loc) { location = loc; }

    /**
     * Get location
     */
    public int getLocation() { return location; }

    /**
     * 3-operand instruction creator
     */
    public static CompositeInst make(Token opToken, AST opr1, AST opr2,
				     AST opr3) {

	return make(toOp(opToken),opr1,opr2,opr3);
    }
    public static CompositeInst make(Op op, AST opr1, AST opr2, AST opr3) {
	// Chains the operands as (opr1 . (opr2 . (opr3))), so nth(0), nth(1) and nth(2) return them in
	// argument order.
	CompositeInst inst = new CompositeInst(op, opr1, 
					       new ASTList(opr2,
							   new ASTList(opr3)));
	inst.numOperands = 3;
	return inst;
    }

    /**
     * 2-operand instruction creator
     */
    public static CompositeInst make(Token opToken, AST opr1, AST opr2) {

	return make(toOp(opToken),opr1,opr2);
    }
    public static CompositeInst make(Op op, AST opr1, AST opr2) {
	// The cdr is a one-element list, so nth(1) reaches opr2.
	CompositeInst inst = new CompositeInst(op, opr1, new ASTList(opr2));
	inst.numOperands = 2;
	return inst;
    }

    /**
     * 1-operand instruction creator
     */
    public static CompositeInst make(Token opToken, AST opr1) {
	return make(toOp(opToken),opr1);
    }
    public static CompositeInst make(Op op, AST opr1) { 
	// The lone operand sits in car and the cdr stays null.
	CompositeInst inst = new CompositeInst(op, opr1);
	inst.numOperands = 1;
	return inst;
    }

    /**
     * 0-operand instruction creator
     */
    public static CompositeInst make(Token opToken) {
	return make(toOp(opToken));
    }
    public static CompositeInst make(Op op) { 
	CompositeInst inst = new CompositeInst(op);
	inst.numOperands = 0;
	return inst;
    }
    
    /**
     * Expr instruction creator
     */
    public static CompositeInst make(Token token, Expr opr1, Expr opr2) { 
	// toOp returns an Op and both Expr arguments are ASTs, so this resolves to make(Op, AST, AST)
	// and yields a two-operand node.
	return make(toOp(token), opr1, opr2);
    }
    

    /**
     * Token to Op map
     */
    static HashMap<Token,Op> opMap = new HashMap<Token,Op>();
    static {
	// Only the LI and LA tokens are mapped, so toOp accepts no other token.
	opMap.put(Token.LI,Op.LI);
	opMap.put(Token.LA,Op.LA);
    }

    /**
     * Token to Op converter
     */
    public static Op toOp(Token token) {
	Op op =  opMap.get(token);
	if (op != null) {
	    return op;
	} else {
	    // Throws an unchecked Error rather than a CompileError, so callers need not declare it.
	    throw new Error("Internal error: CompositeInst.toOp("+
			    token+") failed");
	}
    }

    /**
     * For debug
     */
    public String toString000() {
	return "(" + op.name + " " + getCar() + " " + getCdr() + ")\n";
    }

    /**
     * toString
     */
    public String toString() {

	StringBuffer buf = new StringBuffer();

	buf.append(String.format("[0x%08x] ", location));

	buf.append("(");
	buf.append(op.name);
	if (getCar() != null) { buf.append(" " + getCar()); }

	// Walks the cdr chain, printing each car; if the chain ends in something that is not an
	// ASTList, that tail is shown after a dot.
	if (getCdr() != null) {
	    AST rest = getCdr();
	    while (rest instanceof ASTList) {
		buf.append(" " + rest.getCar());
		rest = rest.getCdr();
	    }
	    if (rest != null) { buf.append(" . " + rest); }
	}
	buf.append(")\n");

	ASTList instList = getInstList();
	if (instList != null) {
	    buf.append(instList.toString());
	}

	return buf.toString();
    }

    /**
     * Print with formatting
     */
    public String print() {
	String s;

	// opname
	s = String.format("%-8s", getOpname());

	// operands
	switch (numOperands) {
	case 0: break;
	case 1: s += String.format("%s",
				   nth(0).print());
                break;
	case 2: s += String.format("%s, %s",
				   nth(0).print(),
				   nth(1).print());
                break;
	case 3: s += String.format("%s, %s, %s",
				   nth(0).print(),
				   nth(1).print(),
				   nth(2).print());
                break;
	// Any count other than 0 to 3 prints "???" in place of the operands.
	default: s += "???";
        }

	return s;
    }


    /**
     * Accept a visitor
     */
    public void accept(Visitor v) throws CompileError {
	// Double dispatch, so the visitor's CompositeInst handler runs instead of the generic list
	// handler.
	v.atCompositeInst(this);
    }

}
