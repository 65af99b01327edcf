/*
 * Walks the syntax tree as a visitor and builds a text listing of the final memory image, with one
 * hex address and value per line. Machine instructions print their location and encoded word.
 * Composite instructions visit their contained list. Word, byte and string pseudo-instructions
 * print one line per word or byte and advance the address themselves. Other nodes print nothing,
 * and toString returns the text gathered once the tree has been visited.
 */
package maps;

public class CodeGenerator extends Visitor {
	private StringBuffer buf;
	private int tab = 0;
	/**
	 * This is true at the start of a line, so the next emit writes the indentation first.
	 */
	private boolean isHead = true;

	public CodeGenerator() {
		buf = new StringBuffer();
	}

	// テキスト表現を得る
	public String toString() {
		return buf.toString();
	}

	// 文字列を出力する
	private void emit(String fmt, Object ... args) {
		if( isHead) { indent(); isHead = false; }
		String str = String.format(fmt, args);
		buf.append(str);
	}

	private void newline() {
		buf.append("\n");
		isHead = true;
	}

	private void indent() {
		for(int i = 0; i < tab; i++) buf.append("    ");
	}

	private void inc() {
		tab++;
	}

	private void dec() {
		tab--;
	}

	private void emitInst(Inst inst) {
		// The address and the encoded word are each printed as eight hex digits; for example,
		// location 4 prints as 00000004.
		emit("%08x %08x", inst.getLocation(), inst.getImage());
		newline();
	}

	private void emitInst(CompositeInst inst) throws CompileError {
		ASTList instList = inst.getInstList();
		if( instList != null) {
			instList.accept(this);
		}
	}

	private void emitInst(PseudoInst inst) {
		PseudoInst.Op op = inst.getOp();
		switch( op) {
			case	_WORD:
				emitWordData(inst);
				return;
			case	_BYTE:
				emitByteData(inst);
				return;
			case	_ASCII:
			// ASCII and ASCIIZ share the string printer, and any other pseudo-op prints nothing.
			case	_ASCIIZ:
				emitStringData(inst);
				break;
			default:
				break;
		}
	}

	private void emitWordData(PseudoInst inst) {
		// Operand 0 of the pseudo-instruction holds the list of values.
		ASTList args = (ASTList) inst.nth(0);
		int n = args.length();
		int loc = inst.getLocation();
		// Each word moves the address by 4, e.g. three values at 0x100 go to 0x100, 0x104 and
		// 0x108.
		for( int i = 0; i < n; i++, loc += 4) {
			Expr cst = (Expr) args.nth(i);
			int val = (int) cst.getValue();
			emit("%08x %08x\n", loc, val);
		}
	}

	private void emitByteData(PseudoInst inst) {
		ASTList args = (ASTList) inst.nth(0);
		int n = args.length();
		int loc = inst.getLocation();
		for( int i = 0; i < n; i++, loc++) {
			Expr cst = (Expr) args.nth(i);
			int val = (int) cst.getValue();
			// Only the low byte is kept, so a value of 0x1ff prints as ff.
			emit("%08x %02x\n", loc, val&0xff);
		}
	}

	private void emitStringData(PseudoInst inst) {
		ASTList args = (ASTList) inst.nth(0);
		boolean isAsciiz = inst.getOp() == PseudoInst.Op._ASCIIZ;
		int n = args.length();
		int loc = inst.getLocation();
		for( int i = 0; i < n; i++) {
			StringL strL = (StringL) args.nth(i);
			String str = strL.getString();
			// Each character takes one byte address and is printed as its char code.
			for( int j = 0; j < str.length(); j++, loc++) {
				int val = str.charAt(j);
				emit("%08x %02x\n", loc, val);
			}
			// ASCIIZ adds a zero byte after each string; for example, "ab" at 0x20 fills 0x20 and
			// 0x21, and the terminator goes at 0x22.
			if( isAsciiz) {
				emit("%08x 00\n", loc);
				loc++;
			}
		}
	}

	public void atAST(AST a)
		throws CompileError {
	}

	public void atASTList(ASTList l)
		throws CompileError {
		do {
			// Null elements are skipped, and the cells are walked in a loop instead of visiting
			// the tail as a nested list.
			if( l.getCar() != null) {
				AST a = l.getCar();
				a.accept(this);
			}
			if( l.getCdr() == null) break;
			l = (ASTList) l.getCdr();
		} while( true);
	}

	public void atSymbol(Symbol sym)
		throws CompileError { }

	public void atIntConst(IntConst cst)
		throws CompileError {
	}

	public void atInst(Inst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atLoadStoreInst(LoadStoreInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atShiftInst(ShiftInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atShiftVInst(ShiftVInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atBranchInst(BranchInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atRInst(RInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atIInst(IInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atJInst(JInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atJRInst(JRInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atMoveFromInst(MoveFromInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atMultInst(MultInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atJALRInst(JALRInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atCompositeInst(CompositeInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atPseudoInst(PseudoInst inst)
		throws CompileError {
		emitInst(inst);
	}

	public void atExpr(Expr e)
		throws CompileError {
	}

	public void atType(Type t)
		throws CompileError {
	}

	public void atDecl(Decl t)
		throws CompileError {
	}

	public void atReg(Reg reg)
		throws CompileError {
	}

	public void atLabelDef(LabelDef labDef)
		throws CompileError {
	}

	public void atSymbolRef(SymbolRef symRef)
		throws CompileError {
	}

}
