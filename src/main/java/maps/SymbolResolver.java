package maps;

import java.util.Iterator;
import java.util.Stack;

/**
 * Symbol resolver
 */
public class SymbolResolver extends Visitor {
    private Stack<Inst> instStack;

    public SymbolResolver(Stack<Inst> instStack) {
        this.instStack = instStack;
    }

    /**
     * Visits every instruction in insertion order, since Stack's iterator runs from the bottom.
     * Nothing is popped, so the stack is left unchanged.
     */
    public void resolve() throws CompileError {
        Iterator<Inst> iter = instStack.iterator();
        while (iter.hasNext()) {
            Inst inst = iter.next();
            inst.accept(this);
        }
    }

    public void atAST(AST node) throws CompileError {
        /* do nothing */
    }

    /**
     * Walks the list by visiting each non-null car and following cdr until it is null. Every cdr
     * must be an ASTList, or the cast throws.
     */
    public void atASTList(ASTList list) throws CompileError {
        AST node;
        for (; ; ) {
            if (list.getCar() != null) {
                node = list.getCar();
                node.accept(this);
            }
            if (list.getCdr() == null) {
                break;
            } else {
                list = (ASTList) list.getCdr();
            }
        }
    }

    public void atSymbol(Symbol sym) throws CompileError {
    }

    public void atIntConst(IntConst cst) throws CompileError {
    }

    public void atInst(Inst inst) throws CompileError {
    }

    /**
     * Expects exactly three operands (rt, base, offset) and throws otherwise. Only the offset is
     * encoded here, truncated to int.
     */
    public void atLoadStoreInst(LoadStoreInst inst) throws CompileError {
    /* load, store with base register */
        int n = inst.getNumOperands();
        AST node;
        if (n != 3) {
            throw new CompileError();
        }
        node = inst.nth(0); /* rt reg */
        node = inst.nth(2); /* immediate */
        if (node instanceof IntConst) {
            inst.setImmediate((int) ((IntConst) node).getValue());
        } else if (node instanceof Expr) {
            inst.setImmediate((int) ((Expr) node).getValue());
        } else if (node instanceof SymbolRef) {
            inst.setImmediate((int) ((SymbolRef) node).getValue());
        } else {
            System.out.printf("TODO: SymbolResolver.atLoadStoreInst\n");
        }
        node = inst.nth(1); /* base reg */
        // FIXME should check the node is the child of instruction, not should not be embeded expression.
    }

    public void atShiftInst(ShiftInst inst) throws CompileError {
    /* sll, srl, sra and so on */
    }

    public void atShiftVInst(ShiftVInst inst) throws CompileError {
    /* for sllv, srlv, srav */
    }

    /**
     * Expects three operands, with the target third. A target that is not a SymbolRef leaves the
     * immediate untouched.
     */
    public void atBranchInst(BranchInst inst) throws CompileError {
    /* branch instructions */
        int n = inst.getNumOperands();
        AST node;
        if (n != 3) {
            throw new CompileError();
        }
        node = inst.nth(2); /* target */
        if (node instanceof SymbolRef) {
      /* calculate the target */
            SymbolRef symbolRef = (SymbolRef) node;
            // The target label must already have a table entry, or this throws
            // NullPointerException.
            long addr = symbolRef.getSymbol().getSymbolTableEntry().getLoc();
            long here = inst.getLocation();
            // Counts words from the instruction after the branch. A target at 0x1010 from 0x1000
            // gives (0x1010 - 0x1004) / 4 = 3. Keeping 16 bits makes backward offsets two's
            // complement, so -8 bytes gives 0xfffe.
            long offset = addr - (here + 4);
            inst.setImmediate((int) ((offset >>> 2) & 0xffff));
        }
    }

    public void atRInst(RInst inst) throws CompileError {
    }

    /**
     * Three operands are rt, rs and immediate. Any other count is accepted only for lui (rt,
     * immediate); anything else throws. Operands of unexpected kinds are skipped.
     */
    public void atIInst(IInst inst) throws CompileError {
        int n = inst.getNumOperands();
        AST node;
        if (n == 3) { /* addi, andi, slti, sltiu... */
            node = inst.nth(0); /* rt reg */
            if (node instanceof Reg) {
                inst.setRt(((Reg) node).getNumber());
            }
            node = inst.nth(1); /* rs reg */
            if (node instanceof Reg) {
                inst.setRs(((Reg) node).getNumber());
            }
            node = inst.nth(2); /* immediate or target label */
            if (node instanceof IntConst) {
                inst.setImmediate((int) ((IntConst) node).getValue());
            } else if (node instanceof Expr) {
                inst.setImmediate((int) ((Expr) node).getValue());
            } else if (node instanceof SymbolRef) {
                inst.setImmediate((int) ((SymbolRef) node).getValue());
            }
        } else if (inst.getOp() == Inst.Op.LUI) { /* lui */
            node = inst.nth(0); /* rt reg */
            if (node instanceof Reg) {
                inst.setRt(((Reg) node).getNumber());
            }
            node = inst.nth(1); /* immediate */
            if (node instanceof IntConst) {
                inst.setImmediate((int) ((IntConst) node).getValue());
            } else if (node instanceof Expr) {
                inst.setImmediate((int) ((Expr) node).getValue());
            } else if (node instanceof SymbolRef) {
                inst.setImmediate((int) ((SymbolRef) node).getValue());
            }
        } else {
            throw new CompileError();
        }
    }

    public void atJInst(JInst inst) throws CompileError {
    /* j, jal */
        int n = inst.getNumOperands();
        AST node;
        if (n != 1) {
            throw new CompileError();
        }
        // Exactly one operand, the target: a label or a constant address.
        node = inst.nth(0); /* target */
        if (node instanceof Expr) {
      /* calculate the target */
            long addr = ((Expr) node).getValue();
            long here = inst.getLocation();
            /* keep the low 28 bits of the address as a word index */
            long val = ((addr & 0x0fffffffL) >>> 2);
            // For example, address 0x00400010 gives target 0x00100004. The top four address bits
            // are not encoded.
            inst.setTarget((int) val);
        }
    }

    public void atJRInst(JRInst inst) throws CompileError {
    }

    public void atMoveFromInst(MoveFromInst inst) throws CompileError {
    }

    public void atMultInst(MultInst inst) throws CompileError {
    }

    public void atJALRInst(JALRInst inst) throws CompileError {
    }

    public void atCompositeInst(CompositeInst inst) throws CompileError {
    /* this instruction is not a primary instruction, */
    /* not a pseudo instruction, */
    /* but a composite of these instructions. */
        ASTList instList = inst.getInstList();
        if (instList != null) {
      /* visit each instruction of the list */
            instList.accept(this);
        }
    }

    public void atPseudoInst(PseudoInst inst) throws CompileError {
    /* this instruction is a pseudo instruction, */
    /* so that its operands are visited one by one. */
        int n = inst.getNumOperands();
        if (n > 0) {
            AST node;
            node = inst.nth(0); /* the first operand */
            node.accept(this);
            for (int i = 1; i < n; i++) {
                node = inst.nth(i);
                node.accept(this);
            }
        }
    }

    public void atExpr(Expr e) throws CompileError {
    }

    public void atType(Type t) throws CompileError {
    }

    public void atDecl(Decl t) throws CompileError {
    }

    public void atReg(Reg reg) throws CompileError {
    }

    public void atLabelDef(LabelDef labDef) throws CompileError {
        Symbol sym = labDef.getSymbol();
        sym.accept(this);
    }

    public void atSymbolRef(SymbolRef symRef) throws CompileError {
        Symbol sym = symRef.getSymbol();
        sym.accept(this);
    }

}
