/*
 * Describes operand kinds in the AST: the shared LABEL and VARIABLE instances stand for the two
 * kinds, and a type may also carry a bit width. Static tables keyed by token and by name back
 * toType and dump; toType returns whatever the token map holds, or null for an unmapped token.
 */
package maps;

import java.util.HashMap;
import java.util.Iterator;

public class Type extends ASTList {

    enum Kind {
        LABEL, VARIABLE,
    }

    ;

    public static Type LABEL = new Type(Kind.LABEL);
    public static Type VARIABLE = new Type(Kind.VARIABLE);

    Kind kind;

    /** bit width when this type represents a VARIABLE. */
    int bitWidth = 0;

    String name = null;

    private HashMap<String, Type> elementTable = null;

    private HashMap<String, ASTList> argTable = null;

    private static HashMap<String, Type> typeTable = null;

    private static final HashMap<Token, Type> map;

    static {
        typeTable = new HashMap<String, Type>();
        map = new HashMap<Token, Type>();
    }

    private Type() {
        super(null, null);
    }

    Type(Kind k) {
        this(k, 0);
    }

    /**
     * Types built through Type(Kind) get width 0.
     */
    Type(Kind k, int bitWidth) {
        super(null, null);
        kind = k;
        this.bitWidth = bitWidth;
    }

    public int getBitWidth() {
        return bitWidth;
    }

    /**
     * Only label types pass through, unchanged and with width ignored; any other kind yields null,
     * so callers must handle null for VARIABLE.
     */
    public static Type make (Type ty, int width) {
        if (ty.kind == Kind.LABEL) {
            return ty;
        } else {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public static Type toType (Token token) {
        return map.get(token);
    }

    public String toString() {
        return "<" + kind + ">";
    }

    /* Dump the type table */
    public static void dump() {
        int i = 0;
        Type type;
        String name;
        System.out.printf("=== Type Table ===\n");
        // Entries print in HashMap iteration order, not sorted by name.
        for (Iterator<String> iter = typeTable.keySet().iterator();
             iter.hasNext(); ) {
            name = iter.next();
            type = typeTable.get(name);
            System.out.printf("=== %2d: %20s %s\n", ++i,
                    name, type.toString());
        }
        System.out.printf("==================\n");
    }

    /**
     * Accept function for Visitor.
     */
    public void accept(Visitor v) throws CompileError {
        v.atType(this);
    }
}
