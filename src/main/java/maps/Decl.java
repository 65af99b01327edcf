/*
 * Holds a declaration's name, bit width and type as an AST list node, prints them as "<name width
 * type>" and routes visitors to atDecl.
 */
package maps;

//======================================================================
//
// Decl: Declaration
//
//======================================================================

/**
 * Primitive Declaration
 */
public class Decl extends ASTList {

    protected String name;

    protected int bitWidth;

    protected Type type;

    /**
     * Public flag that starts false.
     */
    public boolean used = false;

    /**
     * Accssor
     */
    public String getName() { return name; }
    public Type getType() { return type; }
    public int getBitWidth() { return bitWidth; }

    /**
     * Constructor
     */
    public Decl(String name) {
        super(null);
        this.name = name;
    }

    /**
     * toString
     */
    public String toString() {
        // A Decl just built with the name x prints "<x 0 null>", because only the name is set by
        // the constructor.
        return "<" + name + " " + bitWidth + " " + type + ">";
    }
    
    /**
     * Accept a visitor
     */
    public void accept(Visitor v) throws CompileError {
	v.atDecl(this);
    }
    
}
