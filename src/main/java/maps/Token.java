/*
 * Enumerates the assembler's token kinds: directives, instruction mnemonics, expression operators,
 * punctuation, constant and identifier classes, and markers for newline, end of file and bad
 * input. Constants built from a String keep it as the token text with id -1, while those built
 * from an int or char keep the number as id and have null text. isConstant groups the four
 * numeric-constant kinds.
 */
package maps;

public enum Token {

    /* directive */
    DEFINE("#define"),
    _ALIGN(".align"),
    _TEXT(".text"),
    _DATA(".data"),
    _WORD(".word"),
    _BYTE(".byte"),
    _ASCII(".ascii"),
    _ASCIIZ(".asciiz"),
    _SPACE(".space"),

    /* pseudo instruction */
    HI("hi"),
    LO("lo"),
    LI("li"),
    LA("la"),

    J("j"),
    JAL("jal"),

    BEQ("beq"),
    BNE("bne"),

    ADDI("addi"),
    ADDIU("addiu"),

    SLTI("slti"),
    SLTIU("sltiu"),

    ANDI("andi"),
    ORI("ori"),
    XORI("xori"),
    LUI("lui"),

    LB("lb"),
    LW("lw"),
    SB("sb"),
    SW("sw"),

    MFHI("mfhi"),
    MFLO("mflo"),

    MULT("mult"),
    MULTU("multu"),

    DIV("div"),
    DIVU("divu"),

    ADD("add"),
    ADDU("addu"),
    SUB("sub"),
    SUBU("subu"),

    AND("and"),
    OR("or"),
    XOR("xor"),
    NOR("nor"),

    SLL("sll"),
    SRL("srl"),
    SRA("sra"),

    SLLV("sllv"),
    SRLV("srlv"),
    SRAV("srav"),

    SLT("slt"),
    SLTU("sltu"),

    JR("jr"),
    JALR("jalr"),

    SYSCALL("syscall"),
    NOP("nop"),

    //EXPRESSION
    EQ("="),
    COLONEQ(":="),
    NOT("^"),
    SLASHOR("/|"),
    SLASHEOR("/@"),
    SLASHAND("/&"),
    SLASH("/"),

    BKSLASH("\\"),

    SHARP("#"),
    OR_("|"),
    EOR("@"),
    AND_("&"),
    CONCAT("||"),
    PLUS("+"),
    RSHIFT(">>"),
    LSHIFT("<<"),
    EQEQ("=="),
    COMMA(","),
    QUOTE("'"),

    /**
     * Identifier, Register and the constant kinds carry a class name as text, not the literal
     * spelling.
     */
    Identifier("IDENTIFIER"),
    Register("Register"),
    //r0, r1, ...r31, R0, R1...R31(registers)

    LPAREN("("),
    RPAREN(")"),
    LBRACE("{"),
    RBRACE("}"),
    LBRACK("["),  /* '['  array [index] */
    RBRACK("]"),
    SEMICOLON(";"),
    LT("<"),
    GT(">"),
    COLON(":"),
    EXCLAM("!"),
    DQUOTE("\""),
    DOLLAR("$"),
    MOD("%"),
    MINUS("-"),
    DOT("."),
    STAR("*"),
    QUESTION("?"),
    TILDA("~"),

    HexConstant("HexConstant"),
    OctConstant("OctConstant"),
    BinConstant("BinConstant"),
    IntConstant("IntConstant"),

    StringL("StringL"),

    /**
     * The char widens to the int constructor, so NEWLINE has id 10 and a null token string.
     */
    NEWLINE('\n'), //(10)
    /**
     * EOF's id of -1 equals the id of every string-built token, so getId alone cannot tell them
     * apart.
     */
    EOF(-1),
    /**
     * Cast to char, 1000 still reaches the int constructor and gives id 1000.
     */
    BADTOKEN((char) 1000);

    private int id; // valid only for charactorID
    private String tokenString;

    /** Set toke string implicitly. */
    Token() {
        tokenString = "???";
    }

    /** This is used to specify single character. */
    Token (int id) {
        this.id = id;
        tokenString = null;
    }

    /** Set toke string explicitly. */
    Token (String str) {
        this.id = -1;
        tokenString = str;
    }

    public String getTokenString() {
        return tokenString;
    }

    public int getId () {
        return id;
    }

    public boolean isConstant () {
        return (
            this == IntConstant ||
            this == HexConstant ||
            this == BinConstant ||
            this == OctConstant
        );
    }
}
