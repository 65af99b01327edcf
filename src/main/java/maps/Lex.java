/*
 * Turns an assembly source file into a stream of tokens, reading one line at a time with a
 * single-character pushback and a stack of open readers for included files. Before a line is
 * scanned, lines starting with '%' are handled as directives. An "i" directive opens another file
 * and pushes its reader. A "d" directive records a macro. When an included file ends, reading
 * resumes in the file that included it. getc feeds readToken, which sorts characters into numbers,
 * strings, registers, identifiers and separators, and expands macros by rewriting the current
 * line. Callers consume tokens through get and lookAhead, which share a linked list of TokenList
 * entries holding each token's text and numeric values.
 */
package maps;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class Lex {
    private Reader reader;
    private String filename;
    /**
     * Current line with a '\n' appended by readNextLine00, so it is never empty while input
     * remains; it is null at end of input and may be rewritten by expandMacro.
     */
    private String line;
    private String prevLine;
    private int lineNumber;
    private int lineSize;
    /**
     * pos indexes the next character of line; realPos is the display column, with tabs expanded to
     * multiples of 8; pPos and pRealPos hold their values just after a token's first character was
     * read.
     */
    private int pos;
    private int pPos;
    private int realPos;
    private int pRealPos;
    /**
     * currentToken is the entry whose values getString, getLong and getBitWidth report;
     * lookAheadTokens is the queue of entries read ahead but not yet taken by get.
     */
    private TokenList currentToken;
    private TokenList lookAheadTokens;
    /**
     * One-slot pushback used by ungetc and getc; -1 means empty, and a second ungetc before a getc
     * overwrites the first.
     */
    private int lastChar;
    private String lastLine;
    private StringBuffer textBuffer;
    private Util util;
    /**
     * Set while a block comment is being skipped, so a line starting with '%' inside the comment
     * is not taken as a directive.
     */
    private boolean isInComment = false;

    /**
     * A BufferedReader that also keeps its file name and a saved line number; chain points to the
     * reader of the including file, forming a stack that readNextLine pushes and readNextLine00
     * pops.
     */
    class Reader extends BufferedReader {
        String filename;
        String line;
        int lineNumber;
	int  lineSize;
	int  pos;
        Reader chain;

        Reader(String file) throws IOException {
            super(new FileReader(file));
            chain      = null;
            filename   = file;
            lineNumber = 0;
	    pos        = 0;
        }
    }

    /**
     * Reads the first line at once, so line and lineSize are valid before the first getc; a file
     * that cannot be opened makes this throw.
     */
    public Lex(String filename) throws IOException {
        util               = new Util(this);
        reader             = new Reader(filename);
        this.filename          = filename;
        this.lineNumber    = 0;
        this.currentToken  = new TokenList();
        this.lookAheadTokens = null;
        this.textBuffer    = new StringBuffer();
        this.lastChar      = -1;
        this.lastLine      = null;
        this.pos           = 0;
        this.realPos       = 0;
        readNextLine();
    }

    public Util getUtil() {
        return util;
    }

    public String getString() {
        return currentToken.textValue;
    }

    public long getLong() {
        return currentToken.longValue;
    }

    public int getInt() {
        return (int) currentToken.longValue;
    }

    public int getBitWidth() {
        return currentToken.bitWidth;
    }

    public String getFilename() {
        return filename;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getPosition() {
        return realPos;
    }

    /**
     * Column captured when the last token began, while getPosition reports the column after the
     * last character consumed.
     */
    public int getPosition0() {
        return pRealPos;
    }

    public String getLineText() {
	return line;
    }

    public String getPrevLineText() {
	return prevLine;
    }

    public boolean isInIncludingFile() {
        return reader.chain != null;
    }

    /**
     * Only valid while isInIncludingFile is true; otherwise chain is null and this throws
     * NullPointerException.
     */
    public String getFromFilename() {
        return reader.chain.filename;
    }

    /**
     * This is the includer's line number, saved into its Reader when the include was opened.
     */
    public int getFromLineNumber() {
        return reader.chain.lineNumber;
    }

    private void error(String fmt, Object... args) {
        System.out.printf("%s:%d: error: ", filename, lineNumber);
        System.out.printf(fmt, args);
        System.out.printf("\n");
    }

    /**
     * Reads the next line and consumes directive lines, calling itself so the caller always ends
     * up on a line that is not a directive. An include directive skips to the first '"' or '<' and
     * collects characters up to '"', '>' or newline, so `%include "a.s"` opens "a.s". If the open
     * fails, the error is reported through util and reading continues in the current file.
     */
    private void readNextLine() {
	readNextLine00();
	if (line != null && !isInComment && line.charAt(0) == '%') {
	    if (line.charAt(1) == 'i') {
		int p = 2;
		StringBuffer buf = new StringBuffer();
		while (line.charAt(p) != '"' && line.charAt(p) != '<') {
		    p++;
		}
		p++;
		while (line.charAt(p) != '"' &&
		       line.charAt(p) != '>' &&
		       line.charAt(p) != '\n') {
		    buf.append(line.charAt(p++));
		}
		String filename = buf.toString();
		Reader newReader = null;
		try {
		    newReader = new Reader(filename);
		} catch (FileNotFoundException e) {
		    util.error("`%s': No such file or directory", filename);
		} catch (IOException e) {
		    e.printStackTrace();
		}
		if (newReader != null) {
		    newReader.chain = reader;
		    // The line count of the current file is saved in its reader so readNextLine00 can
		    // restore it when the included file ends.
		    reader.lineNumber = lineNumber;
		    reader = newReader;
		    lineNumber   = 0;
		    this.filename    = filename;
		}
		readNextLine();
	    } else if (line.charAt(1) == 'd') {
		// Parsing starts after seven characters whatever the directive word actually is. The name
		// is the next run of non-blank characters, and the body is the rest of the line without
		// its newline. For example, "%define N 10" stores N with body "10".
		int p = "%define".length();
		StringBuffer buf1 = new StringBuffer();
		StringBuffer buf2 = new StringBuffer();
		while (line.charAt(p) == ' ' || line.charAt(p) == '\t') {
		    p++;
		}
		while (line.charAt(p) != ' ' &&
		       line.charAt(p) != '\t' &&
		       line.charAt(p) != '\n') {
		    buf1.append(line.charAt(p++));
		}
		while (line.charAt(p) == ' ' || line.charAt(p) == '\t') {
		    p++;
		}
		while (p < lineSize && line.charAt(p) != '\n') {
		    buf2.append(line.charAt(p++));
		}
		// mTable is static, so a macro defined here stays visible to every Lex instance created
		// afterwards.
		mTable.append(buf1.toString(), buf2.toString());
		readNextLine();
	    }
	}
    }

    /**
     * Appending '\n' makes every line at least one character long, so the loop always stops at the
     * first line read and resets both positions. At the end of an included file, the reader is
     * closed, the including reader and its line number and file name are restored, and the call
     * repeats there. At the end of the outermost file, line stays null.
     */
    private void readNextLine00() {
        try {
	    prevLine = line;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                line = line + "\n";
		if ((lineSize = line.length()) > 0) {
		    pos = 0;
		    realPos = 0;
		    break;
		}
		prevLine = line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (line == null && reader.chain != null) {
	    try {
		reader.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
            reader = reader.chain;
            lineNumber = reader.lineNumber;
            filename = reader.filename;
	    readNextLine00();
        }
    }

    /**
     * Takes the head of the look-ahead queue when there is one, making it the current entry;
     * otherwise it reads a fresh token into the existing currentToken entry, overwriting its
     * values.
     */
    public Token get() {
        if (lookAheadTokens == null) {
            return get(currentToken);
        } else {
            TokenList t = lookAheadTokens;
            currentToken = t;
            lookAheadTokens = lookAheadTokens.next;
            return t.token;
        }
    }

    public Token lookAhead() {
        return lookAhead(0);
    }

    /**
     * Peeks at the token i places ahead without consuming it. On an empty queue, the current entry
     * itself becomes the queue head, and missing entries are appended and filled. For example,
     * lookAhead(2) on an empty queue reads three tokens. currentToken moves to the peeked entry,
     * so the getters report its values.
     */
    public Token lookAhead(int i) {
        TokenList t = lookAheadTokens;
        if (t == null) {
            lookAheadTokens = t = currentToken;
            t.next = null;
            get(t);
        }
        while (i-- > 0) {
            if (t.next == null) {
                TokenList t2 = new TokenList();
                t.next = t2;
                get(t2);
            }
            t = t.next;
        }
        currentToken = t;
        return t.token;
    }

    /**
     * NEWLINE tokens are dropped here, so callers of get and lookAhead never receive them.
     */
    private Token get(TokenList tokenList) {
        Token t;
        while ((t = readToken(tokenList)) == Token.NEWLINE) {}
        tokenList.token = t;
        return t;
    }

    /**
     * The order of tests matters: '$' followed by a digit is taken as a numeric register before
     * the identifier test, since '$' also starts identifiers.
     */
    private Token readToken(TokenList tokenList) {
        int c = getNextNonWhiteChar();
        pPos = pos;
        pRealPos = realPos;
        if (c < 0) {
            return Token.EOF;
        }
        else if (c == '\n') {
            return Token.NEWLINE;
        }
        else if (c == '\'') {
            return Token.BADTOKEN;
        }
        else if (isDigit(c)) {
            return readNumber(c, tokenList);
        }
        else if (c == '\"') {
            return readStringL(c, tokenList);
        }
	else if (isRegisterStart((char)c)) {
	    return readRegister(c, tokenList);
	}
        else if (isIdentifierStart((char)c)) {
            return readIdentifier(c, tokenList);
        }
        else {
            return readSeparator(c);
        }
    }

    /**
     * Consumes the terminating newline or carriage return as well; it also stops at end of input.
     */
    public void skipUntilEndOfLine() {
        int c;
        while ((c = getc()) != '\n' && c != '\r' && c != -1);
    }

    /**
     * ';' and "//" comments, and the rest of their line, are replaced by '\n'. A block comment
     * becomes a single space. All of these are then skipped by isBlank like ordinary whitespace. A
     * lone '/' has its lookahead pushed back and is returned. The result is -1 at end of input,
     * including inside an unterminated block comment.
     */
    private int getNextNonWhiteChar() {
        while (true) {
            int c = getc();
            if (c == ';') {
                skipUntilEndOfLine();
                c = '\n';
            }
            else if (c == '/') {
                c = getc();
                if (c == '/') {
                    skipUntilEndOfLine();
                    c = '\n';
                }
                else if (c == '*') {
		    isInComment = true;
                  l1:
                    while (true) {
                        c = getc();
                        if (c == -1) {
                            // end of input inside a block comment
                            return c;
                        }
                        else if (c == '*') {
                            if ((c = getc()) == '/') {
                                break l1;
                            }
                            ungetc(c);
                        }
                    }
                    c = ' ';
		    isInComment = false;
                } else {
                    ungetc(c);
                    c = '/';
                }
            }

            if (! isBlank(c)) {
                return c;
            }
        }
    }

    /**
     * Only \n, \t, \r and \f are mapped; any other escape prints a message and yields '?'.
     */
    private int readEscapeChar() {
        int c = getc();
        switch (c) {
        case 'n': return '\n';
        case 't': return '\t';
        case 'r': return '\r';
        case 'f': return '\f';
        default:
            System.out.printf("*** Lex.readEscaleChar: c=`%c': internal error", c);
            return '?';
        }
    }

    /**
     * Collects the characters between the quotes into the shared textBuffer, which is cleared
     * first. A newline or end of input before the closing quote gives BADTOKEN.
     */
    private Token readStringL(int c, TokenList tokenList) {
        StringBuffer tbuf = this.textBuffer;
	tbuf.setLength(0);
        while ((c = getc()) != '\"') {
            if (c == '\\') {
                c = readEscapeChar();
            }
            else if (c == '\n' || c < 0) {
                return Token.BADTOKEN;
            }
            tbuf.append((char)c);
        }
        tokenList.textValue = tbuf.toString();
        return Token.StringL;
    }

    /**
     * c is the first digit and c2 the character after it. With a 0x, 0o or 0b prefix, each digit
     * adds 4, 3 or 1 to bitWidth, and textValue keeps the prefix and digits as written. For
     * example, "0x1F" gives value 31, bitWidth 8 and text "0x1F"; "0b101" gives 5 with bitWidth 3.
     * The character ending the digits is pushed back for the next token.
     */
    private Token readNumber(int c, TokenList tokenList) {
        StringBuffer tbuf = this.textBuffer;
	tbuf.setLength(0);
        long value = 0;
        int c2 = getc();

	int bitWidth = 0;
        if (c == '0') {
            if (c2 == 'X' || c2 == 'x') {
		tbuf.append("0x");
                while (true) {
                    c = getc();
                    if ('0' <= c && c <= '9') {
			tbuf.append((char)c);
			bitWidth += 4;
                        value = value * 16 + (c - '0');
                    }
                    else if ('A' <= c && c <= 'F') {
			tbuf.append((char)c);
			bitWidth += 4;
                        value = value * 16 + (c - 'A' + 10);
                    }
                    else if ('a' <= c && c <= 'f') {
			tbuf.append((char)c);
			bitWidth += 4;
                        value = value * 16 + (c - 'a' + 10);
                    }
                    else {
                        break;
                    }
                }
                tokenList.longValue = value;
                tokenList.bitWidth  = bitWidth;
                tokenList.textValue = tbuf.toString();
		ungetc(c);
                return Token.HexConstant;
            }
            else if (c2 == 'o' || c2 == 'O') {
		tbuf.append("0o");
		while (true) {
		    c = getc();
		    if ('0' <= c && c <= '7') {
			tbuf.append((char)c);
			value = value * 8 + (c - '0');
			bitWidth += 3;
		    }
		    else {
			break;
		    }
		}
		tokenList.longValue = value;
		tokenList.bitWidth  = bitWidth;
		tokenList.textValue = tbuf.toString();
		ungetc(c);
		return Token.OctConstant;
	    }
	    else if (c2 == 'b' || c2 == 'B') {
                tbuf.append("0b");
		while (true) {
		    c = getc();
		    if ('0' <= c && c <= '1') {
			tbuf.append((char)c);
			bitWidth += 1;
			value = value * 2 + (c - '0');
		    }
		    else {
			break;
		    }
		}
		tokenList.longValue = value;
		tokenList.bitWidth  = bitWidth;
		tokenList.textValue = tbuf.toString();
		ungetc(c);
		return Token.BinConstant;
	    }
	}

        // A decimal literal sets only longValue. For example, "42," accumulates 4 then 42 and
        // pushes back ','; a lone "0" gives 0.
        value = c - '0';
        while ('0' <= c2 && c2 <= '9') {
            value = value * 10 + (c2 - '0');
            c2 = getc();
        }
        ungetc(c2);
        tokenList.longValue = value;
        return Token.IntConstant;
    }

    /**
     * Indexed by c - 33, covering '!' (33) through '?' (63). The ten nulls are the slots for
     * '0'–'9', which readToken always sends to readNumber.
     */
    private static final Token[] separator = {
        Token.EXCLAM,   Token.DQUOTE,    Token.SHARP, Token.DOLLAR,
        Token.MOD,      Token.AND_,      Token.QUOTE, Token.LPAREN,
        Token.RPAREN,   Token.STAR,      Token.PLUS,  Token.COMMA,
        Token.MINUS,    Token.DOT,       Token.SLASH,
        null, null, null, null,   null, null, null, null,
        null, null,Token.COLON, Token.SEMICOLON, Token.LT, Token.EQ,
        Token.GT, Token.QUESTION
    };

    /**
     * Two-character operators are found by reading one more character and pushing it back when it
     * does not pair. For example, "/&" gives SLASHAND, "<<" gives LSHIFT, and "<x" gives LT with
     * 'x' pushed back. A character outside the handled set prints "parse error" and throws Error.
     */
    private Token readSeparator(int c) {
	int c2;
        if (33 <= c && c <= 63) {
            switch (c) {
            case ':':
                c2 = getc();
                if (c2 == '=') {
                    return Token.COLONEQ;
                }
                ungetc(c2);
                return Token.COLON;
            case '/':
                c2 = getc();
                switch (c2) {
                case '&': return Token.SLASHAND;
                case '|': return Token.SLASHOR;
                case '@': return Token.SLASHEOR;
                default: ungetc(c2); return Token.SLASH;
                }
            case '=':
                c2 = getc();
                if (c2 == '=') {
                    return Token.EQEQ;
                }
                ungetc(c2);
                return Token.EQ;
            case '<':
                c2 = getc();
                if (c2 == '<') {
                    return Token.LSHIFT;
                }
                ungetc(c2);
                return Token.LT;
            case '>':
                c2 = getc();
                if (c2 == '>') {
                    return Token.RSHIFT;
                }
                ungetc(c2);
                return Token.GT;
            default:
                return separator[c - 33];
            }
        }
        switch (c) {
        case '^': return Token.NOT;
        case '[': return Token.LBRACK;
        case ']': return Token.RBRACK;
        case '{': return Token.LBRACE;
        case '}': return Token.RBRACE;
        case '\\': return Token.BKSLASH;
        case '|':
            c2 = getc();
            if (c2 == '|') {
                return Token.CONCAT;
            }
            ungetc(c2);
            return Token.OR;
        case '~': return Token.TILDA;
        case '@': return Token.EOR;
        default:
            error("parse error");
            throw new Error();
        }
    }

    /**
     * Tests in order: keywords first, then names starting with '#' that are not keywords (the rest
     * of the line is skipped and the next token read), then register names, then macros, and
     * finally a plain identifier. line0 and line1 record whether reading the name moved to another
     * line, and the result is passed to expandMacro.
     */
    private Token readIdentifier(int c, TokenList tokenList) {
        StringBuffer tbuf = this.textBuffer;
	tbuf.setLength(0);

	int line0 = lineNumber;
        do {
            tbuf.append((char)c);
            c = getc();
        } while (isIdentifierPart((char)c));
	ungetc(c);
	int line1 = lineNumber;
        String name = tbuf.toString();
        tokenList.textValue = name;
        Token t = kTable.lookup(name);

        if (t != null) {
            return t;
        }

        if (name.charAt(0) == '#') {
            skipUntilEndOfLine();
	    return readToken(tokenList);
	}

	Integer i = rTable.get(name);
	if (i != null) {
	    tokenList.longValue = i.longValue();
	    return Token.Register;
	}

	String macro = mTable.lookup(name);
	if (macro != null) {
	    expandMacro(name, macro, line0 != line1);
	    // After expansion, the rewritten line is scanned again from the replacement, so a macro
	    // body is tokenized like source text and may itself use other macros.
	    return readToken(tokenList);
	}

        tokenList.textValue = name;
        return Token.Identifier;
    }

    /**
     * Scans '$' followed by digits; longValue is the number after '$', so "$31" gives 31.
     */
    private Token readRegister(int c, TokenList tokenList) {
        StringBuffer tbuf = this.textBuffer;
	tbuf.setLength(0);

	int line0 = lineNumber;
        {
	    do {
		tbuf.append((char)c);
		c = getc();
	    } while (isDigit(c));
	    ungetc(c);
	}
	int line1 = lineNumber;
        String name = tbuf.toString();
        tokenList.textValue = name;
        tokenList.longValue = Long.parseLong(name.substring(1));

        Token t = kTable.lookup(name);

        if (t != null) {
            return t;
        }

        tokenList.textValue = name;
        return Token.Register;
    }

    /**
     * Peeks one character only when c is '$' and pushes it back, so the pushback slot is left as
     * it was found.
     */
    private boolean isRegisterStart(char c) {
	if (c == '$') {
	    int c2 = getc();
	    if (isDigit(c2)) {
		ungetc(c2);
		return true;
	    }
	    ungetc(c2);
	}
	return false;
    }

    /**
     * '.', '$' and '#' may only start a name. For example, "$t0" scans '$' and then "t0" through
     * isIdentifierPart.
     */
    private static boolean isIdentifierStart(char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') ||
            c == '.' || c == '_' || c == '$' || c == '#';
    }

    private static boolean isIdentifierPart(char c) {
        return (('0' <= c && c <= '9') || c == '_' ||
                ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z'));
    }

    /**
     * Static, so every Lex instance shares these tables.
     */
    private static final KeywordTable  kTable = new KeywordTable();
    private static final MacroTable    mTable = new MacroTable();
    private static final HashMap<String,Integer> rTable = new HashMap<String,Integer>();

    static {
        kTable.append(".align",  Token._ALIGN);
        kTable.append(".text",   Token._TEXT);
        kTable.append(".data",   Token._DATA);
        kTable.append(".word",   Token._WORD);
        kTable.append(".byte",   Token._BYTE);
        kTable.append(".ascii",  Token._ASCII);
        kTable.append(".asciiz", Token._ASCIIZ);
        kTable.append(".space",  Token._SPACE);
        kTable.append("#define",   Token.DEFINE);
        kTable.append("li",      Token.LI);
        kTable.append("la",      Token.LA);
        kTable.append("lo",      Token.LO);
        kTable.append("hi",      Token.HI);
        kTable.append("j",       Token.J);
        kTable.append("jal",     Token.JAL);
        kTable.append("beq",     Token.BEQ);
        kTable.append("bne",     Token.BNE);
        kTable.append("addi",    Token.ADDI);
        kTable.append("addiu",   Token.ADDIU);
        kTable.append("slti",    Token.SLTI);
        kTable.append("sltiu",   Token.SLTIU);
        kTable.append("andi",    Token.ANDI);
        kTable.append("ori",     Token.ORI);
        kTable.append("xori",    Token.XORI);
        kTable.append("lui",     Token.LUI);
        kTable.append("lb",      Token.LB);
        kTable.append("lw",      Token.LW);
        kTable.append("sb",      Token.SB);
        kTable.append("sw",      Token.SW);
        kTable.append("mfhi",    Token.MFHI);
        kTable.append("mflo",    Token.MFLO);
        kTable.append("div",     Token.DIV);
        kTable.append("divu",    Token.DIVU);
        kTable.append("mult",    Token.MULT);
        kTable.append("multu",   Token.MULTU);
        kTable.append("add",     Token.ADD);
        kTable.append("addu",    Token.ADDU);
        kTable.append("sub",     Token.SUB);
        kTable.append("subu",    Token.SUBU);
        kTable.append("and",     Token.AND);
        kTable.append("or",      Token.OR);
        kTable.append("xor",     Token.XOR);
        kTable.append("nor",     Token.NOR);
        kTable.append("sll",     Token.SLL);
        kTable.append("srl",     Token.SRL);
        kTable.append("sra",     Token.SRA);
        kTable.append("sllv",    Token.SLLV);
        kTable.append("srlv",    Token.SRLV);
        kTable.append("srav",    Token.SRAV);
        kTable.append("slt",     Token.SLT);
	kTable.append("sltu",    Token.SLTU);
        kTable.append("jr",      Token.JR);
        kTable.append("jalr",    Token.JALR);
        kTable.append("syscall", Token.SYSCALL);
        kTable.append("nop",     Token.NOP);

	rTable.put("$zero", 0);
	rTable.put("$at",   1);
	rTable.put("$v0",   2);
	rTable.put("$v1",   3);
	rTable.put("$a0",   4);
	rTable.put("$a1",   5);
	rTable.put("$a2",   6);
	rTable.put("$a3",   7);
	rTable.put("$t0",   8);
	rTable.put("$t1",   9);
	rTable.put("$t2",  10);
	rTable.put("$t3",  11);
	rTable.put("$t4",  12);
	rTable.put("$t5",  13);
	rTable.put("$t6",  14);
	rTable.put("$t7",  15);
	rTable.put("$s0",  16);
	rTable.put("$s1",  17);
	rTable.put("$s2",  18);
	rTable.put("$s3",  19);
	rTable.put("$s4",  20);
	rTable.put("$s5",  21);
	rTable.put("$s6",  22);
	rTable.put("$s7",  23);
	rTable.put("$t8",  24);
	rTable.put("$t9",  25);
	rTable.put("$k0",  26);
	rTable.put("$k1",  27);
	rTable.put("$gp",  28);
	rTable.put("$sp",  29);
	rTable.put("$fp",  30);
	rTable.put("$ra",  31);
    }

    private static boolean isDigit(int c) {
        return '0' <= c && c <= '9';
    }

    private static boolean isBlank(int c) {
        return c == ' ' || c == '\t' || c == '\f' ||
            c == '\r' || c == '\n';
    }

    private void ungetc(int c) {
        lastChar = c;
    }

    /**
     * The pushback slot is served first. When the line is used up, the next line is loaded and the
     * read retried; -1 is returned once no lines remain. A tab moves realPos to the next multiple
     * of 8: a tab read at column 3 gives 4, which rounds up to 8.
     */
    private int getc() {
        if (lastChar < 0 && pos < lineSize) {
	    int c = line.charAt(pos++);
	    realPos++;
	    if (c == '\t') {
		realPos = ((realPos + 7) / 8) * 8;
	    }
	    return c;
        }
	else if (lastChar < 0) {
	    readNextLine();
	    return line == null ? -1 : getc();
	}
	else {
	    int c = lastChar;
	    lastChar = -1;
	    return c;
        }
    }

    /**
     * Rebuilds the whole current line, replacing every occurrence of name whose neighbouring
     * characters are not identifier parts. pos is then set to the first replacement, and any
     * pushed-back character is discarded. For example, with N defined as 10, "li $t0, N" becomes
     * "li $t0, 10" with pos 8, so scanning resumes at "10".
     */
    private void expandMacro(String name, String text, boolean isPrevLine) {
        StringBuffer buf = new StringBuffer();
	boolean isFirst = true;
	int ns = name.length();
	int newPos = line.indexOf(name);
	int j = 0;
	for (int i = 0; i < lineSize; i++) {
	    if (line.charAt(i) == name.charAt(0)) {
		for (j = 1; j < ns; j++) {
		    if (line.charAt(i + j) != name.charAt(j)) {
			break;
		    }
		}
		if (j == ns && !isIdentifierPart(line.charAt(i + j)) &&
		    (i == 0 || ! isIdentifierPart(line.charAt(i - 1)))) {
		    // Perform text replacement
		    buf.append(text);
		    if (isFirst) {
			newPos = i;
			isFirst = false;
		    }
		    i += ns - 1;
		}
		else {
		    buf.append(line.charAt(i));
		}
	    }
	    else {
		buf.append(line.charAt(i));
	    }
	}
	line = buf.toString();
	lineSize = line.length();
	pos = newPos;
	lastChar = -1;
    }

    /**
     * Returns up to 10 characters on each side of pos, clamped to the line, to show context for
     * messages.
     */
    public String getTextAround() {
	int begin = (pos - 10) < 0        ? 0 : (pos - 10);
	int end   = (pos + 10) > lineSize ? lineSize : (pos + 10);
	return line.substring(begin, end);
    }

    /**
     * Prints every token of the named file, or of "test.s" when no argument is given, with the
     * line number, token ordinal and spelling, plus the value for identifiers and numbers.
     * lookAhead checks for EOF before get consumes the token.
     */
    public static void main(String[] args) {
        Lex lex = null;
        try {
            lex = new Lex(args.length >= 1 ? args[0] : "test.s");
        }
        catch (IOException e) {
            System.out.printf("%s\n", e);
            return;
        }
        for (Token t = lex.lookAhead(); t != Token.EOF; t = lex.lookAhead()) {
            t = lex.get();

            System.out.printf("%d: %d: %s\t",
			      lex.lineNumber, t.ordinal(),
                              t.getTokenString());
            switch (t) {
            case Identifier: System.out.printf("%s\n",   lex.getString()); break;
            case IntConstant:  System.out.printf("%d\n", lex.getLong());            break;
            case OctConstant:
            case HexConstant:
            case BinConstant:  System.out.printf("%s %d (bitWidth: %d)\n", lex.getString(), lex.getLong(), lex.getBitWidth()); break;
            default: System.out.printf("\n");
            }
        }
    }
}
