/*
 * Walks an instruction list and copies register numbers and constant immediates from each
 * instruction's operand nodes into its encoding fields (rs, rt, rd, shamt, immediate). An
 * immediate given as an Expr or a SymbolRef cannot be filled yet, so the instruction goes onto
 * patchStack, which callers read afterwards through getPatchStack. li and la composite
 * instructions are expanded here into ori, or into lui plus ori through register 1, and the
 * expansion is visited in turn, so its instructions are filled or queued as well. Each instruction
 * handler checks the operand count and throws CompileError when it does not match.
 */
package maps;

import java.util.Stack;

/**
 * FieldFiller visitor
 */
public class FieldFiller extends Visitor {

    /**
     * Patch stack
     */
    private Stack<Inst> patchStack = new Stack<Inst>();
    /**
     * Instructions are pushed in visiting order, so the last one queued is on top.
     */
    private void pushPatchStack(Inst inst) { patchStack.push(inst); }
    /**
     * Returns the live stack itself, so callers see every instruction queued during the walk.
     */
    public Stack<Inst> getPatchStack() { return patchStack; }

    // pre-encoded regs
    private static Reg regZero = new Reg(0);
    /**
     * Register 1 is the scratch register for the lui/ori expansion, and register 0 is the source
     * of the single-ori form; both objects are static and shared by every expansion.
     */
    private static Reg regAt = new Reg(1);

    /**
     * AST Visitor
     */
    public void atAST(AST ast) throws CompileError {
    }

    /**
     * ASTList Visitor
     */
    public void atASTList(ASTList astList) throws CompileError {
	// Follows the cdr chain iteratively and skips null cars; the cast requires every cdr to be an
	// ASTList.
	while (true) {

	    // car
	    if (astList.getCar() != null) {
		AST element = astList.getCar();
		element.accept(this);
	    }

	    // proceed to cdr
	    if (astList.getCdr() != null) {
		astList = (ASTList) astList.getCdr();
	    } else {
		// end of the list
		break;
	    }
	}
    }


    /**
     * Symbol Definer
     */
    public void atSymbol(Symbol sym) throws CompileError {
    }

    /**
     * IntConst Visitor
     */
    public void atIntConst(IntConst cst) throws CompileError {
    }

    /**
     * Inst Visitor
     */
    public void atInst(Inst inst) throws CompileError {
	// Visits operands 0 to n-1 in order so that nested symbol references reach their visitors;
	// with n of zero nothing is visited.
	int n = inst.getNumOperands();
	if (n > 0) {
	    AST operand = inst.nth(0);
	    operand.accept(this);
	    for (int i = 1; i < n; ++i) {
		operand = inst.nth(i);
		operand.accept(this);
	    }
	}
    }

    /**
     * LoadStoreInst Visitor
     */
    public void atLoadStoreInst(LoadStoreInst inst) throws CompileError {
	int n = inst.getNumOperands();

	// Operand layout is rt, rs (base), immediate; any count but three throws.
	if (n == 3) {

	    // operand 0: rt
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRt(((Reg)operand).getNumber());
	    }

	    // operand 2: immediate
	    operand = inst.nth(2);
	    if (operand instanceof IntConst) {
		// The long value is narrowed by a cast, so only its low 32 bits reach the immediate.
		inst.setImmediate((int)((IntConst)operand).getValue());
	    } else if (operand instanceof Expr) {
		// The immediate stays unset here and is filled when the patch stack is processed.
		pushPatchStack(inst);
	    } else if (operand instanceof SymbolRef) {
		pushPatchStack(inst);
	    }

	    // operand 1: rs
	    operand = inst.nth(1);
	    if (operand instanceof Reg) {
		inst.setRs(((Reg)operand).getNumber());
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * ShiftInst Visitor
     */
    public void atShiftInst(ShiftInst inst) throws CompileError {
	int n = inst.getNumOperands();

	if (n == 3) {

	    // operand 0: rd
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRd(((Reg)operand).getNumber());
	    }

	    // operand 1: rt
	    operand = inst.nth(1);
	    if (operand instanceof Reg) {
		inst.setRt(((Reg)operand).getNumber());
	    }

	    // operand 2: shamt
	    operand = inst.nth(2);
	    if (operand instanceof Expr) {
		// A constant or a symbol defined with `=' already has its value.
		inst.setShamt((int)((Expr)operand).getValue());
	    }

	} else {
	    throw new CompileError();
	}
    }

    /**
     * ShiftVInst Visitor
     */
    public void atShiftVInst(ShiftVInst inst) throws CompileError {
	int n = inst.getNumOperands();

	// Register-variable shift: the third operand is a register stored in rs, not a shift amount.
	if (n == 3) {

	    // operand 0: rd
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRd(((Reg)operand).getNumber());
	    }

	    // operand 1: rt
	    operand = inst.nth(1);
	    if (operand instanceof Reg) {
		inst.setRt(((Reg)operand).getNumber());
	    }

	    // operand 2: rs
	    operand = inst.nth(2);
	    if (operand instanceof Reg) {
		inst.setRs(((Reg)operand).getNumber());
	    }

	} else {
	    throw new CompileError();
	}
    }

    /**
     * BranchInst Visitor
     */
    public void atBranchInst(BranchInst inst) throws CompileError {
	int n = inst.getNumOperands();

	// Operand layout is rs, rt, then a constant offset or a label reference that is queued for
	// patching.
	if (n == 3) {

	    // operand 0: rs
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRs(((Reg)operand).getNumber());
	    }

	    // operand 1: rt
	    operand = inst.nth(1);
	    if (operand instanceof Reg) {
		inst.setRt(((Reg)operand).getNumber());
	    }

	    // operand 2: immediate
	    operand = inst.nth(2);
	    if (operand instanceof IntConst) {
		inst.setImmediate((int)((IntConst)operand).getValue());
	    } else if (operand instanceof SymbolRef) {
		pushPatchStack(inst);
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * RInst Visitor
     */
    public void atRInst(RInst inst) throws CompileError {
	int n = inst.getNumOperands();
	// R-type layout is rd, rs, rt, which differs from the rd, rt order used for shifts.
	if (n == 3) {

	    // operand 0: rd
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRd(((Reg)operand).getNumber());
	    }

	    // operand 1: rs
	    operand = inst.nth(1);
	    if (operand instanceof Reg) {
		inst.setRs(((Reg)operand).getNumber());
	    }

	    // operand 2: rt
	    operand = inst.nth(2);
	    if (operand instanceof Reg) {
		inst.setRt(((Reg)operand).getNumber());
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * IInst Visitor
     */
    public void atIInst(IInst inst) throws CompileError {
	int n = inst.getNumOperands();
	// Three operands mean rt, rs, immediate; otherwise only LUI with rt and an immediate is
	// accepted, and anything else throws.
	if (n == 3) {

	    // operand 0: rt
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRt(((Reg)operand).getNumber());
	    }

	    // operand 1: rs
	    operand = inst.nth(1);
	    if (operand instanceof Reg) {
		inst.setRs(((Reg)operand).getNumber());
	    }

	    // operand 2: immediate
	    operand = inst.nth(2);
	    if (operand instanceof IntConst) {
		inst.setImmediate((int)((IntConst)operand).getValue());
	    } else if (operand instanceof Expr) {
		pushPatchStack(inst);
	    } else if (operand instanceof SymbolRef) {
		pushPatchStack(inst);
	    }
	} else if (inst.getOp() == Inst.Op.LUI) {

	    // LUI

	    // operand 0: rt
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRt(((Reg)operand).getNumber());
	    }

	    // operand 1: immediate
	    operand = inst.nth(1);
	    if (operand instanceof IntConst) {
		inst.setImmediate((int)((IntConst)operand).getValue());
	    } else if (operand instanceof Expr) {
		pushPatchStack(inst);
	    } else if (operand instanceof SymbolRef) {
		pushPatchStack(inst);
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * JInst Visitor
     */
    public void atJInst(JInst inst) throws CompileError {
	int n = inst.getNumOperands();
	if (n == 1) {

	    // operand 0
	    AST operand = inst.nth(0);
	    // The target is filled in once labels are located.
	    if (operand instanceof Expr) {
		pushPatchStack(inst);
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * MoveFromInst Visitor
     */
    public void atMoveFromInst(MoveFromInst inst) throws CompileError {
	int n = inst.getNumOperands();
	// Only rd is filled; exactly one operand is required.
	if (n == 1) {

	    // operand 0: rd
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRd(((Reg)operand).getNumber());
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * MultInst Visitor
     */
    public void atMultInst(MultInst inst) throws CompileError {
	int n = inst.getNumOperands();
	// Exactly two operands, stored as rs then rt.
	if (n == 2) {

	    // operand 0: rs
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRs(((Reg)operand).getNumber());
	    }

	    // operand 1: rt
	    operand = inst.nth(1);
	    if (operand instanceof Reg) {
		inst.setRt(((Reg)operand).getNumber());
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * JRInst Visitor
     */
    public void atJRInst(JRInst inst) throws CompileError {
	int n = inst.getNumOperands();
	if (n == 1) {

	    // operand 0: rs
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRs(((Reg)operand).getNumber());
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * JALRInst Visitor
     */
    public void atJALRInst(JALRInst inst) throws CompileError {
	int n = inst.getNumOperands();
	// Exactly two operands, stored as rd then rs.
	if (n == 2) {

	    // operand 0: rd
	    AST operand = inst.nth(0);
	    if (operand instanceof Reg) {
		inst.setRd(((Reg)operand).getNumber());
	    }

	    // operand 1: rs
	    operand = inst.nth(1);
	    if (operand instanceof Reg) {
		inst.setRs(((Reg)operand).getNumber());
	    }
	} else {
	    throw new CompileError();
	}
    }

    /**
     * Composite instruction Visitor
     */
    public void atCompositeInst(CompositeInst inst) throws CompileError {

	// Operand 0 is the destination register and operand 1 is the value to load.
	AST rt = inst.nth(0);
	AST val = inst.nth(1);

	// The value fits a single ori when bits 16 to 31 are clear: 0x1234 becomes ori rt, $0, 0x1234,
	// while 0x12345 has bit 16 set and takes the two-instruction path.
	if ((val instanceof IntConst) &&
	    (((((IntConst)val).getValue()) & 0xffff0000L) == 0)) {

	    // 16-bit unsigned immediate
	    inst.setInstList(new ASTList(
				IInst.make(Inst.Op.ORI,
					   rt, regZero, val),
				null));
	} else {

	    // Both wrap the same value node; for 0x12345678, hi yields 0x1234 and lo yields 0x5678,
	    // giving lui $at, 0x1234 then ori rt, $at, 0x5678.
	    Expr hi = Expr.make(Expr.Op.HI, val);
	    Expr lo = Expr.make(Expr.Op.LO, val);

	    // lui must come before ori because ori reads the upper half that lui leaves in register 1.
	    inst.setInstList(
	    new ASTList(IInst.make(Inst.Op.LUI,
				   regAt, hi),
	    new ASTList(IInst.make(Inst.Op.ORI,
				   rt, regAt, lo),
	    null)));
	}

	// Visiting the expansion fills its fields: a plain ori takes its IntConst immediate at once,
	// while the lui and ori carrying HI and LO Exprs are pushed onto the patch stack.
	ASTList instList = inst.getInstList();
	if (instList != null) {
	    instList.accept(this);
	}
    }

    /**
     * PseudoInst Visitor
     */
    public void atPseudoInst(PseudoInst inst) throws CompileError {
	// Same operand walk as atInst: each operand 0 to n-1 is visited in order.
	int n = inst.getNumOperands();
	if (n > 0) {
	    AST operand = inst.nth(0);
	    operand.accept(this);
	    for (int i = 1; i < n; ++i) {
		operand = inst.nth(i);
		operand.accept(this);
	    }
	}
    }    

    /**
     * Expr defining visitor
     */
    public void atExpr(Expr expr) throws CompileError {
	// does nothing;
    }

    /**
     * Type defining visitor
     */
    public void atType(Type type) throws CompileError {
	// does nothing;
    } 

    /**
     * Decl defining visitor
     */
    public void atDecl(Decl decl) throws CompileError {
	// does nothing;
    }  

    /**
     * Reg defining visitor
     */
    public void atReg(Reg reg) throws CompileError {
	// does nothing;
    }

    /**
     * Label definer
     */
    public void atLabelDef(LabelDef labDef) throws CompileError {
	// Labels and references both hand their Symbol to atSymbol, which does nothing in this pass.
	Symbol sym = labDef.getSymbol();
	sym.accept(this);
    }

    /**
     * SymbolRef definer
     */
    public void atSymbolRef(SymbolRef symRef) throws CompileError {
	Symbol sym = symRef.getSymbol();
	sym.accept(this);
    }

}
