package maps;

//======================================================================
//
// Expr: Expressions
//
//======================================================================

/**
 * Primitive Expression
 */
public class Expr extends ASTList {

    // List of primitive operators
    public enum Op {
	MINUS("-"),
	OR("|"),
	EOR("@"),
	AND("&"),
	CONCAT("||"),
	PLUS("+"),
	RSHIFT(">>"),
	LSHIFT("<<"),
	EQEQ("=="),
	NOT("^"),

	SLASHOR("/|"),
	SLASHEOR("/@"),
	SLASHAND("/&"),
	DECODE("/"),
	ENCODE("\\"),

	SEXT("#"),
	SUBBIT("<>"),
	HI("hi"),
	LO("lo");

	private String name;
	private int precedence;

	private Op(String name) {
	    this.name = name;
	}

	public String getName() { return name; }
    }

    /**
     *  Operators
     */
    protected Op op;

    /**
     *  Bit-width of the value
     */
    protected int bitWidth;

    /**
     * Constructor
     */
    Expr() { super(null); }
    Expr(int bw) { super(null); bitWidth = bw; }
    Expr(Op op, AST car) { super(car); this.op = op; }
    Expr(Op op, AST car, ASTList cdr) { super(car,cdr); this.op = op; }

    public int getBitWidth() { return bitWidth; }

    public void setBitWidth(int bw) { bitWidth = bw; }

    public boolean isConstant() { return false; }

    public Op getOp() { return op; }

    /**
     * 3-operand instruction creator
     */
    public static Expr make(Op op, AST opr1, AST opr2, AST opr3) {

	// opr2 and opr3 are chained into the cdr list, so nth(1) and nth(2) reach them.
	return make(op, opr1, new ASTList(opr2, new ASTList(opr3)));
    }

    /**
     * 2-operand instruction creator
     */
    public static Expr make(Op op, AST opr1, ASTList opr2) {

	return new Expr(op, opr1, opr2);
    }

    /**
     * 1-operand instruction creator
     */
    public static Expr make(Op op, AST opr1) { 
	return new Expr(op, opr1);
    }

    /**
     * Token-based expr creator
     */
    public static Expr make(Token token, Expr opr1, Expr opr2) { 
	// opr2 is wrapped in a new ASTList, so nth(1) reaches it.
	return make(toOp(token), opr1, new ASTList(opr2));
    }

    public static Expr make(Token token, Expr opr1) { 
	return make(toOp(token), opr1);
    }

    /**
     * Token to Op converter
     */
    public static Op toOp(Token token) {
	switch (token) {
	    
	case OR: return Op.OR;
	case EOR: return Op.EOR;
	case AND: return Op.AND;
	case CONCAT: return Op.CONCAT;
	case PLUS: return Op.PLUS;
	case RSHIFT: return Op.RSHIFT;
	case LSHIFT: return Op.LSHIFT;
	case EQEQ: return Op.EQEQ;
	case NOT: return Op.NOT;

	case SLASHOR: return Op.SLASHOR;
	case SLASHEOR: return Op.SLASHEOR;
	case SLASHAND: return Op.SLASHAND;
	case SLASH: return Op.DECODE;
	case BKSLASH: return Op.ENCODE;

	case SHARP: return Op.SEXT;

	case HI: return Op.HI;
	case LO: return Op.LO;
	default:
	    // Op.MINUS and Op.SUBBIT have no token case here. An unmatched token returns null instead
	    // of throwing, so make(Token, ...) can build an Expr whose op is null.
	    return null;
	}
    }

    /**
     * Get value
     */
    public long getValue() {
	switch (op) {
	case HI:
	    // Does an unsigned right shift by 16, then keeps 16 bits, so 0x12345678 gives 0x1234. The
	    // operand must be an Expr or the cast fails.
	    return (((((Expr)nth(0)).getValue()) >>> 16) & 0x000000000000ffffL);
	case LO:
	    // Keeps the low 16 bits of the operand's value.
	    return ((((Expr)nth(0)).getValue()) & 0x000000000000ffffL); 
	case MINUS:
	    return -((Expr)nth(0)).getValue();
	default:
	    // Every op other than HI, LO and MINUS yields -1.
	    return -1;
	}	
    }

    /**
     * toString
     */
    public String toString() { 
	return "(" + op.name + " " + bitWidth + " " + getCar() + " " + getCdr() + ")";
    }

    /**
     * print
     */
    public String print() { 
	switch (op) {
	case HI:
	    return "hi(" + nth(0).print() + ")";
	case LO:
	    return "lo(" + nth(0).print() + ")";
	case MINUS:
	    return "-" + nth(0).print();
	default:
	    // Only HI, LO and MINUS have a printed form.
	    return "???";
	}
    }

    /**
     * Accept a visitor
     */
    public void accept(Visitor v) throws CompileError {
	v.atExpr(this);
    }

}
