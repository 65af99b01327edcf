/*
 * Assigns an address to every instruction, directive and label it visits, in the order the AST
 * list gives them. Two segments are tracked. loc is the position in whichever segment is current,
 * while textLoc and dataLoc hold the position of the other; switchContext swaps them when a .text
 * or .data directive is met. Each visit records loc on the node and then advances it by the item's
 * size, so the whole program must be visited in one pass from the top for later addresses to be
 * right. Segment bases should be set before the pass starts.
 */
package maps;

public class LocationResolver extends Visitor {
    private static final int CONTEXT_TEXT = 0;
    private static final int CONTEXT_DATA = 1;

    /**
     * Current position; it is left at Java's default 0, which matches the default text base since
     * the pass starts in the text segment.
     */
    private int loc;
    private int textSegmentBase;
    private int dataSegmentBase;
    /**
     * Saved position of the text segment while data is current, and dataLoc likewise for the data
     * segment while text is current.
     */
    private int textLoc;
    private int dataLoc;
    private int currentContext;

    public LocationResolver() {
	textSegmentBase = 0x00000000;
	dataSegmentBase = 0x10000000;
	textLoc = textSegmentBase;
	dataLoc = dataSegmentBase;
	currentContext = CONTEXT_TEXT;
    }

    public int getLocation() {
	return loc;
    }

    public void setTextSegmentBase(int base) {
	textSegmentBase = base;
	textLoc = base;
	// Only the active segment's live position is moved here; the inactive one is read back from
	// textLoc when switching to it.
	if (currentContext == CONTEXT_TEXT) loc = base;
    }

    public void setDataSegmentBase(int base) {
	dataSegmentBase = base;
	dataLoc = base;
    }

    /**
     * Rounds loc up to a multiple of 2^n: for n=2 and loc 0x1005, adding 3 gives 0x1008 and
     * clearing the low two bits keeps 0x1008, while 0x1004 stays put; n=0 changes nothing.
     */
    private void align(int n) {
	int alignment = 1 << n;
	int mask = -1 << n;
	int location = loc;

	location += (alignment - 1);
	location &= mask;
	loc = location;
    }

    private void space(int n) {
	loc += n;
    }

    private void switchContext(int nextContext) {
	if (currentContext == nextContext) {
	    return;
	}

	// save position of last context
	switch (currentContext) {
	case CONTEXT_TEXT:
	    textLoc = loc;
	    break;
	case CONTEXT_DATA:
	    dataLoc = loc;
	    break;
	default:
	    throw new Error("internal error: LocationResolver.switchContext(): currentContext=" +
			    currentContext + ")");
	}

	// restore position of the next context
	switch (nextContext) {
	case CONTEXT_TEXT:
	    loc = textLoc;
	    break;
	case CONTEXT_DATA:
	    loc = dataLoc;
	    break;
	default:
	    throw new Error("internal error: LocationResolver.switchContext(): nextContext=" +
			    nextContext + ")");
	}
	currentContext = nextContext;
    }

    public void atAST(AST ast) throws CompileError {
    }

    public void atASTList(ASTList list) throws CompileError {
	// Walks the cons-style list through getCar/getCdr, skipping empty cars; each cdr is expected
	// to be an ASTList.
	for (;;) {
	    if (list.getCar() != null) {
		AST ast = list.getCar();

		ast.accept(this);
	    }
	    if (list.getCdr() == null) {
		break;
	    }
	    list = (ASTList)list.getCdr();
	}
    }

    public void atSymbol(Symbol sym) throws CompileError {
    }

    public void atIntConst(IntConst cst) throws CompileError {
    }

    private void setLocation(Inst inst) {
	// Every machine instruction is four bytes.
	inst.setLocation(loc);
	loc += 4;
    }

    /**
     * Records the current position without reserving any space.
     */
    private void setLocation(PseudoInst inst) {
	setLocation(inst, 0);
    }

    private void setLocation(PseudoInst inst, int step) {
	inst.setLocation(loc);
	loc += step;
    }

    private void setLocation(CompositeInst inst, int step) {
	inst.setLocation(loc);
	loc += step;
    }

    public void atInst(Inst inst) throws CompileError {
	setLocation(inst);
    }

    public void atLoadStoreInst(LoadStoreInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atShiftInst(ShiftInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atShiftVInst(ShiftVInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atBranchInst(BranchInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atRInst(RInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atIInst(IInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atJInst(JInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atJRInst(JRInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atMoveFromInst(MoveFromInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atMultInst(MultInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atJALRInst(JALRInst inst) throws CompileError {
	setLocation(inst);
    }

    public void atCompositeInst(CompositeInst inst) throws CompileError {
	// the composite itself takes no space; its members are located below
	setLocation(inst, 0);
	ASTList instList = inst.getInstList();

	if (instList != null) {
	    instList.accept(this);
	}
    }

    public void atLIInst(LIInst inst) throws CompileError {
	// Only the two-operand form is placed; it reserves eight bytes whether the value is a symbol
	// or a constant.
	int n = inst.getNumOperands();

	if (n == 2) {
	    AST arg = inst.nth(1);

	    if (arg instanceof IntConst) {
		IntConst intConst = (IntConst)arg;
		intConst.getValue();
	    }
	    // Any second operand that is neither a symbol reference nor a constant stops the pass.
	    if (!(arg instanceof SymbolRef) && !(arg instanceof IntConst)) {
		throw new Error("atLIInst()");
	    }
	    // occupies two machine instructions
	    setLocation(inst, 8);
	}
    }

    public void atPseudoInst(PseudoInst inst) throws CompileError {
	int n = inst.getNumOperands();
	PseudoInst.Op op = inst.getOp();
	AST arg;
	ASTList args;
	int nbytes;

	switch (op) {
	// The alignment happens before recording, so the directive's location is the aligned address.
	case _ALIGN:
	    arg = inst.nth(0);
	    if (arg instanceof Expr) {
		// The operand is an exponent: .align 2 moves to the next 4-byte boundary.
		int val = (int)((Expr)arg).getValue();
		align(val);
		setLocation(inst);
	    }
	    break;
	case _SPACE:
	    arg = inst.nth(0);
	    if (arg instanceof Expr) {
		int val = (int)((Expr)arg).getValue();
		// Recorded before advancing, so the directive's location is the first reserved byte;
		// .space 8 at 0x10000004 leaves loc at 0x1000000c.
		setLocation(inst);
		space(val);
	    }
	    break;
	case _TEXT:
	    // The text position saved by the last switch is restored, then an explicit start address
	    // replaces it; .text 0x401 is then word-aligned to 0x404.
	    switchContext(CONTEXT_TEXT);
	    if (n == 1) {
		// start address specified
		arg = inst.nth(0);
		if (arg instanceof IntConst) {
		    int val = (int)((IntConst)arg).getValue();
		    loc = val;
		}
	    }
	    align(2); // word align
	    setLocation(inst);
	    break;
	case _DATA:
	    // Unlike .text, no alignment is applied to the data start.
	    switchContext(CONTEXT_DATA);
	    if (n == 1) {
		// start address specified
		AST arg1 = inst.nth(0);
		if (arg1 instanceof IntConst) {
		    int val = (int)((IntConst)arg1).getValue();
		    loc = val;
		}
	    }
	    setLocation(inst);
	    break;
	case _WORD:
	    args = (ASTList)inst.nth(0);
	    int nwords = args.length();
	    // Alignment comes before recording: three words at 0x10000001 start at 0x10000004 and
	    // leave loc at 0x10000010.
	    align(2); // word align
	    setLocation(inst, nwords * 4);
	    break;
	case _BYTE:
	    args = (ASTList)inst.nth(0);
	    // One byte per listed value.
	    nbytes = args.length();
	    setLocation(inst, nbytes);
	    break;
	case _ASCII:
	case _ASCIIZ:
	    args = (ASTList)inst.nth(0);
	    boolean isAsciiz = op == PseudoInst.Op._ASCIIZ;
	    nbytes = 0;

	    // Adds each string's Java length, plus one terminator per string for .asciiz, so .asciiz
	    // "ab","c" takes 2+1+1+1 = 5 bytes.
	    for (int i = 0; i < args.length(); i++) {
		if (!(args.nth(i) instanceof StringL)) {
		    throw new Error("*** argument of `.ascii' is not a string literal");
		}
		nbytes += ((StringL)args.nth(i)).getString().length();
		if (isAsciiz) {
		    nbytes++;	// ascii + '\0';
		}
	    }
	    setLocation(inst, nbytes);
	    break;
	default:
	    throw new Error("internal error: " + inst);
	}
    }

    public void atExpr(Expr expr) throws CompileError {
    }

    public void atType(Type type) throws CompileError {
    }

    public void atDecl(Decl decl) throws CompileError {
    }

    public void atReg(Reg reg) throws CompileError {
    }

    // Labels
    public void atLabelDef(LabelDef labDef) throws CompileError {
	// A label takes the current position, stored both on the node and in its symbol's table entry
	// where references can find it.
	labDef.setLocation(loc);

	Symbol sym = labDef.getSymbol();
	SymbolTableEntry entry = sym.getSymbolTableEntry();
	entry.setLoc(loc);
    }

    public void atSymbolRef(SymbolRef symRef) throws CompileError {
	Symbol sym = symRef.getSymbol();

	// Forwards to atSymbol, which does nothing in this pass.
	sym.accept(this);
    }
}
