/*
 * Base class for double dispatch over the syntax tree: start passes the root's accept method this
 * visitor, and each node kind has its own atX handler. Every handler here is an empty default, so
 * a subclass such as Unparse overrides only the kinds it handles, and all others are ignored
 * silently. Children are never visited automatically, so an override must call accept on each
 * child it wants processed.
 */
package maps;

public class Visitor {
    public void start(AST top) throws CompileError {
        top.accept(this);
    }

    public void atAST(AST a) throws CompileError { }
    /**
     * This default does not walk the list, so a subclass that leaves it alone never reaches the
     * nodes inside an ASTList.
     */
    public void atASTList(ASTList e) throws CompileError { }
    public void atSymbol(Symbol s) throws CompileError { }
    public void atIntConst(IntConst s) throws CompileError { }
    public void atStringL(StringL s) throws CompileError { }
    public void atInst(Inst i) throws CompileError { }
    public void atLoadStoreInst(LoadStoreInst i) throws CompileError { }
    public void atShiftInst(ShiftInst i) throws CompileError { }
    public void atShiftVInst(ShiftVInst i) throws CompileError { }
    public void atBranchInst(BranchInst i) throws CompileError { }
    public void atRInst(RInst i) throws CompileError { }
    public void atIInst(IInst i) throws CompileError { }
    public void atJInst(JInst i) throws CompileError { }
    public void atMoveFromInst(MoveFromInst i) throws CompileError { }
    public void atMultInst(MultInst i) throws CompileError { }
    public void atJRInst(JRInst i) throws CompileError { }
    public void atJALRInst(JALRInst i) throws CompileError { }
    public void atCompositeInst(CompositeInst i) throws CompileError {
    }
    public void atLIInst(LIInst i) throws CompileError {
    }
    public void atPseudoInst(PseudoInst i) throws CompileError { }
    public void atExpr(Expr e) throws CompileError { }
    public void atType(Type t) throws CompileError { }
    public void atDecl(Decl t) throws CompileError { }
    public void atReg(Reg r) throws CompileError { }
    public void atLabelDef(LabelDef def) throws CompileError { }
    public void atSymbolRef(SymbolRef sref) throws CompileError { }
    public void atSymbolDef(SymbolDef sref) throws CompileError { }

}
