/*
 * Parses a MIPS-like assembly source into an AST while recording symbol definitions and references
 * in a SymbolTable. parse(filename, debugMode) opens a Lex on the file, takes the Util error
 * counter from it, makes a fresh symbol table and runs parseTopLevel, which parses lines until
 * EOF. parseAsmLine peeks at the leading token and hands the line to a per-instruction method;
 * that method consumes the token and its operands and builds a node such as RInst, BranchInst or
 * PseudoInst. Errors are reported through Util, and parsing continues unless Util throws
 * CompileError. A Lex must be set, by the one-argument constructor or by parse, before any parse
 * method is called.
 */
package maps;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class Parser
{
    /**
     * Printed by main when it is run with no arguments.
     */
    private static final String VERSION           = "0.1.0 (2008/03/19)";
    /**
     * Starting value for both the instance flag and main's debugFlag.
     */
    private static final boolean DEFAULT_DEBUG_MODE     = false;

    /**
     * Source of tokens: lookAhead peeks without consuming, and get consumes, after which
     * getString, getInt and getLong describe the consumed token.
     */
    private Lex          lex;
    /**
     * Taken from lex, so errors reported by the lexer and by this parser add to one count; it is
     * null until a Lex is supplied.
     */
    private Util         util;
    private boolean      debugMode = DEFAULT_DEBUG_MODE;
    /**
     * Set by parse; stays null for an empty file and keeps its earlier value if parsing throws
     * CompileError.
     */
    private AST          topLevelAST;
    /**
     * Replaced by a new table on each call to parse.
     */
    private SymbolTable  symbolTable;

    /**
     * Leaves lex and util null, so only parse(String, boolean) may be called first.
     */
    public Parser()
    {}

    /**
     * Util comes from the given lexer so that getNumErrors counts its errors too.
     */
    public Parser(Lex lex)
    {
        this.lex = lex;
        this.util = lex.getUtil();
    }

    //
    // methods
    //
    public AST getTopLevelAST() { return topLevelAST;}
    public SymbolTable getSymbolTable() { return symbolTable;}
    public int getNumErrors() { return util.getNumErrors();}
    public void setDebugMode(boolean flag) { debugMode = flag;}
    public Util getUtil() { return util;}

    // return true if lookAhead() != Token.EOF.
    public boolean hasMore() { return lex.lookAhead() != Token.EOF;}
    
    private void fatal(String fmt, Object... args)
    {
        util.fatal(fmt, args);
    }

    private void error(String fmt, Object... args)
    {
        util.error(fmt, args);
    }

    private void error(int pos, String fmt, Object... args)
    {
        util.error(pos, fmt, args);
    }

    // generate a parse error message with current token information.
    private void parseError(String fmt, Object... args) throws CompileError
    {
        // tokenS is the text of the token most recently consumed, so with fmt "x" after reading
        // addi the message is "parse error after `addi': x". The method only reports; whether
        // parsing stops depends on Util.error.
        String tokenS = lex.getString();
        String msg = "parse error";
        if (tokenS != null)
            msg += " after `" + tokenS + "'";
        msg += ": " + String.format(fmt, args);
        util.error(msg);
    }

    private void msg(String fmt, Object... args)
    {
        // Trace output only, prefixed with the current line number, for example "*** 12:
        // parseOpR".
        if (debugMode) {
            System.out.printf("*** %d: ", lex.getLineNumber());
            System.out.printf(fmt, args);
            System.out.print("\n");
        }
    }
    
    //
    // parse methods
    //

    // topLevel :: asmLineList
    public ASTList parseTopLevel(SymbolTable symtab) throws CompileError
    {
        return parseAsmLineList(symtab);
    }

    // asmLineList :: { asmLine }
    public ASTList parseAsmLineList(SymbolTable symtab) throws CompileError
    {
        // ASTList.append returns the list head, which the loop keeps because the list starts as
        // null; an input with no lines yields null.
        ASTList list = null;
        // Stops only at EOF, so each parseAsmLine call must consume at least one token; the
        // default case in parseAsmLine consumes the bad token for this reason.
        for (Token t = lex.lookAhead(); t != Token.EOF; t = lex.lookAhead()) {
            list = ASTList.append(list, parseAsmLine(symtab));
        }
        return list;
    }

    // asmLine:
    //        labelDef
    //        dirtive
    //        basicInst
    //        pseudoInst
    public ASTList parseAsmLine(SymbolTable symtab) throws CompileError
    {
        ASTList list = null;

        // Dispatches on the lookahead without consuming it; each handler consumes the leading
        // token itself.
        switch (lex.lookAhead()) {
        case DEFINE:
            return parseSharpDefine(symtab);

        case _ALIGN:        return parseDotAlign(symtab);
        case _SPACE:        return parseDotSpace(symtab);
        case _TEXT:         return parseDotText(symtab);
        case _DATA:         return parseDotData(symtab);

        case _WORD:
        // .word and .byte share one parser; the op token kept in the PseudoInst tells them apart.
        case _BYTE:         return parseDotByte(symtab);

        case _ASCII:
        case _ASCIIZ:       return parseDotAscii(symtab);
        
        case LI:
        // li and la both take a register and an expression and build a CompositeInst.
        case LA:            return parseLI(symtab);
        
        case J:
        case JAL:           return parseOpJ(symtab);

        case BEQ:
        case BNE:           return parseBranch(symtab);

        case ADDI:          
        case ADDIU:          
        case SLTI:          
        case SLTIU:          
        case ANDI:          
        case ORI:
        case XORI: return parseOpI(symtab);

        case LUI:           return parseLUI(symtab);
        
        case LB:
        case LW:
        case SB:
        case SW:            return parseLoadStore(symtab);

        case MFHI:
        case MFLO:          return parseMoveFrom(symtab);
        case MULT:
        case MULTU:
        case DIV:
        case DIVU:          return parseMult(symtab);

        case ADD:
        case ADDU:
        case SUB:
        case SUBU:
        case AND:
        case OR:         
        case XOR:
        case NOR:
        case SLT:
        case SLTU:          return parseOpR(symtab);

        case SLL:
        case SRL:
        case SRA:           return parseShift(symtab);

        case SLLV:
        case SRLV:
        case SRAV:          return parseShiftV(symtab);

        case JR:            return parseJR(symtab);
        case JALR:          return parseJALR(symtab);
        case SYSCALL:       return parseSyscall(symtab);
        case NOP:           return parseNOP(symtab);

        // An identifier starts either a label (name ':') or a symbol assignment (name '=' expr).
        case Identifier:    return parseDefinitionOrLabel(symtab);

        default:
            // Consuming the unexpected token after reporting it keeps the line loop moving; the
            // null result is still appended.
            parseError("label or operation expected, but `%s\'", lex.lookAhead().getTokenString());
            lex.get();
            return null;
        }
    }

    // #define identifier expr
    public ASTList parseSharpDefine(SymbolTable symtab) throws CompileError
    {
        msg("parseSharpDefine");

        lex.get();  // skip #define

        // tokenCheck only inspects the token, and get below consumes it whether or not it matched,
        // so a wrong token's text is still used as the name.
        Token token1 = lex.lookAhead();
        tokenCheck(token1, Token.Identifier, "an identifier expected");
        lex.get();
        Symbol symbol = Symbol.make(lex.getString());
        // Counts a definition on the entry, the same call labels make; references go through
        // incRef instead.
        symtab.register(symbol).incDef();

        return parseSymbolDef(symtab, symbol);
    }

    // expression defining the symbol, after `=' or `#define identifier'
    private SymbolDef parseSymbolDef(SymbolTable symtab, Symbol symbol) throws CompileError
    {
        // An expression is a single operand (identifier, constant, string, hi/lo or negated
        // operand); parseExpression has no binary operators.
        Expr e = parseExpression(symtab);
        if (e == null) {
            parseError("invalid expression");
            return null;
        }
        SymbolDef symDef = new SymbolDef(symbol, e);
        // resolve the value of the symbol
        symDef.resolveValue();
        return symDef;
    }

    // identifier ':'
    // identifier '=' expression
    public ASTList parseDefinitionOrLabel(SymbolTable symtab) throws CompileError
    {
        msg("parseDefinitionOrLabel");
        ASTList list = null;

        lex.get();  // skip label identifier
        String name = lex.getString();
        Symbol symbol = Symbol.make(name);
        // The definition is counted before the following token is checked, so a malformed line
        // such as "x 5" still records x as defined.
        SymbolTableEntry entry = symtab.register(symbol);
        entry.incDef();

        Token t = lex.lookAhead();
        switch (t) {
        // "loop:" yields a LabelDef, while "n = 4" goes through parseSymbolDef and yields a
        // SymbolDef.
        case COLON:
            lex.get();  // skip ':'
            return new LabelDef(symbol);
        case EQ:
            {
                lex.get();  // skip '='
                return parseSymbolDef(symtab, symbol);
            }
        default:
            // The unexpected token is not consumed, so it starts the next line's parse.
            parseError("`:' or `=' expected");
        }
        return null;
    }

    // identifier ':'
    public LabelDef parseLabel(SymbolTable symtab) throws CompileError
    {
        // Accepts only the colon form; a missing ':' is reported by getAndCheck but a LabelDef is
        // still returned.
        msg("parseLabel");
        ASTList list = null;
        
        lex.get();  // skip label identifier
        String name = lex.getString();
        Symbol symbol = Symbol.make(name);
        SymbolTableEntry entry = symtab.register(symbol);
        entry.incDef();

        getAndCheck(Token.COLON, "`:' expected");
        
        return new LabelDef(symbol);
    }

    // instruction
    public ASTList parseInstruction(SymbolTable symtab) throws CompileError
    {
        msg("parseInstruction");
        ASTList list = null;
        // Consumes the current token, then discards tokens up to but not including NEWLINE, and
        // always returns null.
        lex.get();

        // skip to end of line
        Token t = lex.lookAhead();
        while (t != Token.NEWLINE) {
            lex.get();
            t = lex.lookAhead();
        }
        return list;
    }

    // 'syscall'
    public ASTList parseSyscall(SymbolTable symtab) throws CompileError
    {
        msg("parseSyscall");
        // Re-checks the token parseAsmLine already matched, and consumes it.
        getAndCheck(Token.SYSCALL, "`syscall' expected");
        return Inst.make(Inst.Op.SYSCALL);
    }

    // 'nop'
    public ASTList parseNOP(SymbolTable symtab) throws CompileError
    {
        msg("parseNOP");
        getAndCheck(Token.NOP, "`nop' expected");
        return Inst.make(Inst.Op.NOP);
    }

    // opJ :: ('j' | 'jal') expression
    public ASTList parseOpJ(SymbolTable symtab) throws CompileError
    {
        msg("parseOpJ");
        // The op token is kept so that JInst can tell j from jal.
        Token op = lex.get(); // get operation
        
        // check lookAhead
        Token tk = lex.lookAhead();
        // "j:" is reported here; parsing goes on, parseExpression then returns null at the ':',
        // and a second "invalid expression" error follows.
        if (tk == Token.COLON)
            parseError("`j' cannot be used as a label because it is operator for jump instruction");
        
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        // JInst.make is still reached with a null expression after an error.
        return JInst.make(op, e);
    }

    // branch
    public ASTList parseBranch(SymbolTable symtab) throws CompileError
    {
        msg("parseBranch");
        // "beq $1, $2, loop" gives rs=$1, rt=$2 and a SymbolRef to loop; because commas are
        // optional, "beq $1 $2 loop" parses the same way.
        Token op = lex.get();   // get operator
        Reg rs = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rt = parseRegister(symtab);
        parseCommaOpt(symtab);
        Expr e = parseExpression(symtab);
        if ( e == null) parseError("invalid expression");
        return BranchInst.make(op, rs, rt, e);
    }


    // loadStore
    public ASTList parseLoadStore(SymbolTable symtab) throws CompileError
    {
        msg("parseLoadStore");
        // "lw $8, 4($29)" gives rt=$8, offset IntConst 4 and base rs=$29; an omitted offset, as in
        // "lw $8, ($29)", makes parseExpression return null at '(' and reports an error.
        Token op = lex.get();   // get operator
        Token t = lex.lookAhead();
        Reg rt = parseRegister(symtab);
        parseCommaOpt(symtab);
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        getAndCheck(Token.LPAREN, "`(' expected");
        Reg rs = parseRegister(symtab);
        getAndCheck(Token.RPAREN, "`)' expected");
        return LoadStoreInst.make(op, rt, rs, e);
    }

    // opR
    public ASTList parseOpR(SymbolTable symtab) throws CompileError
    {
        msg("parseOpR");
        // "add $3, $1, $2" gives rd=$3, rs=$1, rt=$2.
        Token op = lex.get();   // get operator
        Reg rd = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rs = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rt = parseRegister(symtab);
        return RInst.make(op, rd, rs, rt);
    }

    // shift
    public ASTList parseShift(SymbolTable symtab) throws CompileError
    {
        msg("parseShift");
        // "sll $2, $3, 4" gives rd=$2, rt=$3 and shift amount 4.
        Token op = lex.get();   // get operator
        Reg rd = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rt = parseRegister(symtab);
        parseCommaOpt(symtab);
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        return ShiftInst.make(op, rd, rt, e);
    }

    // shiftV
    public ASTList parseShiftV(SymbolTable symtab) throws CompileError
    {
        msg("parseShiftV");
        // Operand order is rd, rt, rs: "sllv $2, $3, $4" gives rt=$3 and rs=$4.
        Token op = lex.get();   // get operator
        Token t = lex.lookAhead();
        Reg rd = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rt = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rs = parseRegister(symtab);
        return ShiftVInst.make(op, rd, rt, rs);
    }

    // opI
    public ASTList parseOpI(SymbolTable symtab) throws CompileError
    {
        msg("parseOpI");
        // "addi $8, $9, -1" gives rt=$8, rs=$9, and parseExpression folds -1 to an IntConst.
        Token op = lex.get();   // get operator
        Token t = lex.lookAhead();
        Reg rt = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rs = parseRegister(symtab);
        parseCommaOpt(symtab);
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        return IInst.make(op, rt, rs, e);
    }

    // LUI
    public ASTList parseLUI(SymbolTable symtab) throws CompileError
    {
        msg("parseLUI");
        getAndCheck(Token.LUI, "`lui' expected");
        Token t = lex.lookAhead();
        Reg rt = parseRegister(symtab);
        parseCommaOpt(symtab);
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        
        // lui has no rs operand, so this make call takes only rt and the expression.
        return IInst.make(Inst.Op.LUI, rt, e);
    }

    // moveFrom
    public ASTList parseMoveFrom(SymbolTable symtab) throws CompileError
    {
        msg("parseMoveFrom");
        Token op = lex.get();   // get operator
        Token t = lex.lookAhead();
        // One register only, as in "mfhi $2".
        Reg rd = parseRegister(symtab);
        return MoveFromInst.make(op, rd);
    }

    // mult
    public ASTList parseMult(SymbolTable symtab) throws CompileError
    {
        msg("parseMult");
        Token op = lex.get();   // get operator
        Token t = lex.lookAhead();
        // Two source registers, as in "mult $4, $5" giving rs=$4, rt=$5.
        Reg rs = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rt = parseRegister(symtab);
        return MultInst.make(op, rs, rt);
    }

    // JR
    public ASTList parseJR(SymbolTable symtab) throws CompileError
    {
        msg("parseJR");
        getAndCheck(Token.JR, "`jr' expected");
        
        // A single register, as in "jr $31".
        Reg rs = parseRegister(symtab);
        
        return JRInst.make(Inst.Op.JR, rs);
    }

    // JALR
    public ASTList parseJALR(SymbolTable symtab) throws CompileError
    {
        msg("parseJALR");
        getAndCheck(Token.JALR, "`jalr' expected");
        
        // Both registers are required; there is no one-operand form here.
        Reg rd = parseRegister(symtab);
        parseCommaOpt(symtab);
        Reg rs = parseRegister(symtab);
        
        return JALRInst.make(Inst.Op.JALR, rd, rs);
    }
    
    // parse ','(COMMA) if exist
    public AST parseCommaOpt(SymbolTable symtab) throws CompileError
    {
        msg("parseCommaOpt");
        Token t = lex.lookAhead();
        // The comma is consumed only if present, which makes separators optional between
        // instruction operands.
        if (t == Token.COMMA) lex.get();
        return null;    // comma has no new node on AST
    }

    // register :: '$'Register
    public Reg parseRegister(SymbolTable symtab) throws CompileError
    {
        msg("parseRegister");
        // The lexer delivers "$n" as one Register token whose number comes from getInt. If the
        // token is not a register it is left unconsumed, and getString and getInt then describe
        // the previously consumed token.
        getAndCheck(Token.Register, "register expected");
        String regStr = lex.getString();
        int regNum = lex.getInt();
        // Range 0 to 31; "$32" reports "register number, 32, out of range" through error, with no
        // token context, and a Reg is still built.
        if (regNum < 0 || 31 < regNum)
            error("register number, %d, out of range", regNum);
        
        return new Reg(regNum);
    }

    // register :: '$'Register
    public Reg parseRegisterOld(SymbolTable symtab) throws CompileError
    {
        msg("parseRegister");
        // Expects '$' and an IntConstant as separate tokens; anything other than an integer after
        // '$' returns null.
        getAndCheck(Token.DOLLAR, "register expected");
        Token t = lex.lookAhead();
        switch (t) {
        case IntConstant:
            {
                IntConst v = parseIntConstant(symtab);  // get number
                long n = v.getValue();

                if (n < 0 || 31 < n)
                    error("register number, %d, out of range", n);
                return new Reg((int)n);
            }
        default:
            return null;
        }
    }

    //
    // constant object
    //
    public IntConst parseIntConstant(SymbolTable symtab) throws CompileError
    {
        msg("parseIntConstant");
        getAndCheck(Token.IntConstant, "integer constant number expected");
        // The value is that of the integer token just consumed.
        return new IntConst(lex.getLong());
    }

    public IntConst parseHexConstant(SymbolTable symtab) throws CompileError
    {
        msg("parseHexConstant");
        getAndCheck(Token.HexConstant, "hexadecimal constant expected");
        // Keeps both the numeric value and the token text.
        return new IntConst(lex.getLong(), lex.getString());
    }

    public StringL parseStringL(SymbolTable symtab) throws CompileError
    {
        msg("parseStringL");
        getAndCheck(Token.StringL, "string literal expected");
        return new StringL(lex.getString());
    }

    //
    // expr
    //
    public Expr parseExpression(SymbolTable symtab) throws CompileError
    {
        msg("parseExpression");
        
        // Returns null without consuming when no operand starts here, and callers report "invalid
        // expression".
        Expr e = null;
        Token t = lex.lookAhead();
        switch (t) {
        case Identifier:
            return parseSymbolRef(symtab);

        case IntConstant:
            return parseIntConstant(symtab);

        case HexConstant:
            return parseHexConstant(symtab);

        case BinConstant:
        case OctConstant:
            // Binary and octal constants keep only their value, unlike hexadecimal ones.
            lex.get();
            return new IntConst(lex.getLong());

        case StringL:
            return parseStringL(symtab);

        case HI:
        case LO:
            return parseHiLo(symtab);
        case MINUS:
            {
                // Recursive, so "-5" is read as 5 and its sign flipped to -5, and "--5" folds
                // twice back to 5; "-n" with a symbol n stays as Expr(MINUS, SymbolRef n).
                lex.get();
                e = parseExpression(symtab);
                if (e == null) {
                    parseError("invalid expression");
                    return null;
                }
                // reduce expression if the expr was a constant
                if (e.isConstant()) {
                    IntConst cst = new IntConst(e.getValue());
                    cst.changeSign();
                    return cst;
                }
                // not a constant, leave an AST
                return new Expr(Expr.Op.MINUS, e);
            }
        default:
            return null;
        }
    }

    // hi, lo
    public Expr parseHiLo(SymbolTable symtab) throws CompileError
    {
        msg("parseHiLo");
        // The hi or lo token is kept, and parentheses are required: "hi(msg)" gives Expr.make(hi
        // token, SymbolRef msg).
        Token token = lex.get();
        getAndCheck(Token.LPAREN, "`(' expected");
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        getAndCheck(Token.RPAREN, "`)' expected");
        return Expr.make(token, e);
    }

    // symbol reference
    public SymbolRef parseSymbolRef(SymbolTable symtab) throws CompileError
    {
        msg("parseSymbolRef");
        lex.get();
        String name = lex.getString();
        Symbol symbol = Symbol.make(name);
        // Registering on reference means a name used before its definition gets an entry with a
        // reference count but no definition yet.
        SymbolTableEntry entry = symtab.register(symbol);
        entry.incRef();
        
        return new SymbolRef(symbol);
    } 
    
    // composite instruction
    // LI
    public ASTList parseLI(SymbolTable symtab)
        throws CompileError
    {
        msg("parseLI");
    
        // The op token distinguishes li from la, as in "li $2, 10" or "la $4, msg".
        Token op = lex.get();

        Reg rt = parseRegister(symtab);
        parseCommaOpt(symtab);
        Expr e = parseExpression(symtab);
        
        if (e == null) parseError("invalid expression");
        
        return CompositeInst.make(op, rt, e);
    }
    
    // pseudo instruction
    public ASTList parsePseudoInstruction(SymbolTable symtab) throws CompileError
    {
        msg("parsePseudoInstruction");

        // Consumes one directive token and builds a PseudoInst with no operand.
        Token op = lex.get();
        return PseudoInst.make(op);
    }

    // .text [ constant ]
    public ASTList parseDotText(SymbolTable symtab) throws CompileError
    {
        msg("parseDotText");
        
        Token op = lex.get();
        // If the token is integer or hexadecimal constant, it should be for address
        Token t = lex.lookAhead();
        // The address operand is parsed only when the lookahead token reports isConstant, so
        // ".text 100" carries an operand and a bare ".text" does not.
        if (t.isConstant()) {
            Expr e = parseExpression(symtab);
            if (e == null) parseError("invalid expression");
            return PseudoInst.make(op, e);
        }
        return PseudoInst.make(op);
    }

    // .data [ constant ]
    public ASTList parseDotData(SymbolTable symtab) throws CompileError
    {
        msg("parseDotData");
        
        Token op = lex.get();
        // If the token is integer or hexadecimal constant, it should be for address
        Token t = lex.lookAhead();
        // Same optional-address rule as parseDotText.
        if (t.isConstant()) {
            Expr e = parseExpression(symtab);
            if (e == null) parseError("invalid expression");
            return PseudoInst.make(op, e);
        }
        return PseudoInst.make(op);
    }

    // .align constant
    public ASTList parseDotAlign(SymbolTable symtab) throws CompileError
    {
        msg("parseDotAlign");
        
        Token op = lex.get();
        // Unlike .text and .data, the operand is required.
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        
        return PseudoInst.make(op, e);
    }

    // .space constant
    public ASTList parseDotSpace(SymbolTable symtab) throws CompileError
    {
        msg("parseDotSpace");
        
        Token op = lex.get();
        // The size operand is required.
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        
        return PseudoInst.make(op, e);
    }

    // .byte '?', 'X', ...
    // .word '?', 'X', ...
    public ASTList parseDotByte(SymbolTable symtab) throws CompileError
    {
        msg("parseDotByte");
        
        Token op = lex.get();   // .byte or .word
        // make list
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        ASTList list = new ASTList(e);
        Token t = lex.lookAhead();
        while (t == Token.COMMA) {
            lex.get();
            e = parseExpression(symtab);
            if (e == null) parseError("invalid expression");
            // The returned head is ignored because list was created non-null just above.
            ASTList.append(list, e);
            t = lex.lookAhead();
        }
        return PseudoInst.make(op, list);
    }
    
    // .ascii or .asciiz
    public ASTList parseDotAscii(SymbolTable symtab) throws CompileError
    {
        msg("parseDotAscii");
        
        Token op = lex.get();   // .ascii or .asciiz
        // make list
        Expr e = parseExpression(symtab);
        if (e == null) parseError("invalid expression");
        ASTList list = new ASTList(e);
        Token t = lex.lookAhead();
        while (t == Token.COMMA) {
            lex.get();
            e = parseExpression(symtab);
            if (e == null) parseError("invalid expression");
            ASTList.append(list, e);
            t = lex.lookAhead();
        }
        return PseudoInst.make(op, list);
    }
    
    /**
     * Builds Symbol nodes directly from "a, b, c" without registering them in the symbol table,
     * unlike parseSymbolRef.
     */
    private ASTList parseIdentifierList(SymbolTable symtab) throws CompileError
    {
        getAndCheck(Token.Identifier, "identifier expected");
        ASTList list = new ASTList(new Symbol(lex.getString()));
        Token t = lex.lookAhead();
        while (t == Token.COMMA) {
            lex.get();
            getAndCheck(Token.Identifier, "identifier expected");
            ASTList.append(list, new ASTList(new Symbol(lex.getString())));
            t = lex.lookAhead();
        }    
        return list;
    }
    
    /**
     * Consumes only on a match; on a mismatch the token stays for the caller's next step.
     */
    private void getAndCheck(Token token, String msg) throws CompileError
    {
        Token tk = lex.lookAhead();
        if (tk != token) {
            parseError(msg);
        } else {
            lex.get();
        }
    }

    /**
     * Compares the two tokens without consuming anything.
     */
    private void tokenCheck(Token token1, Token token2, String msg) throws CompileError
    {
        if (token1 != token2)
            parseError(msg);
    }

    //
    // utilities
    //
    public static void main(String[] args)
    {
        // Options affect only files named after them: "--debug a.s" traces a.s, but "a.s --debug"
        // does not.
        boolean debugFlag = DEFAULT_DEBUG_MODE;
        
        // With no arguments main prints the banner and exits with status 0.
        if (args.length == 0) {
            System.out.printf("assembler version %s\n", Parser.VERSION);
            System.out.printf("Copyright (c) 2008, Jane SAMPLE, Sample Institute.\n");
            System.out.printf("All Rights reserved.\n");
            System.exit(0);
        }

        // files compile
        int numErrors = 0;
        for (int i = 0; i < args.length; ++i) {
            String arg = args[i];
            if (arg.charAt(0) != '-') {
                // arg should be a filename
                Parser p = new Parser();
                int nErrors = p.parse(arg, debugFlag);
                System.out.printf("%s: ", arg);
                // Prints "1 error" or, for example, "3 errors".
                if (nErrors != 0)
                    System.out.printf("%d error%s\n", nErrors, nErrors > 1 ? "s" : "");
                else
                    System.out.printf("no error\n");
                
                numErrors += nErrors;   // accumulate number of errors
                continue;
            }
            // options
            if (arg.equals("--help") || arg.equals("-help")) {
                // Printing usage does not stop processing of later arguments.
                Parser.printUsage();
            } else if (arg.equals("--debug")) {
                debugFlag = true;
            } else {
                System.out.printf("unrecognized option: %s\n", arg);
            }
        }
        // The total line appears only when some file had errors.
        if (numErrors != 0)
            System.out.printf("*** total %d error%s\n", numErrors, numErrors > 1 ? "s" : "");
    }

    /**
     * @return the number of errors occurs.
     */
    public int parse(String filename, boolean debugMode)
    {
        // generate Lex object for the file
        lex = null;
        // A file that cannot be opened counts as one error. FileNotFoundException is caught first
        // because it is a subclass of IOException.
        try {
            lex = new Lex(filename);
        } catch (FileNotFoundException e) {
            System.out.printf("%s: No such file or directory\n", filename);
            return 1;
        } catch (IOException e) {
            System.out.println(e.getMessage());
            return 1;
        }
        // Switches to the new lexer's Util, so the returned count covers only this file.
        util = lex.getUtil();
        
        // initialize flags
        setDebugMode(debugMode);

        // make symbol table
        symbolTable = new SymbolTable();

        // A CompileError ends parsing of the rest of the file, but the errors counted so far are
        // still returned.
        try {
            // parse
            topLevelAST = parseTopLevel(symbolTable);
        } catch (CompileError e) {
            System.out.printf("*** catch an error\n");
            return getUtil().getNumErrors();
        }
        // return number of errors
        return getUtil().getNumErrors();
    }

    private static void printUsage()
    {
        // Lists no individual options; main recognizes --help, -help and --debug.
        System.out.printf("Usage: java Parser [options] file ...\n");
    }
}
