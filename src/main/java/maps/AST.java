/*
 * Base syntax-tree node: list accessors return null and setters do nothing unless overridden,
 * getTag gives the runtime class name, and accept calls the visitor's generic handler.
 */
package maps;

public abstract class AST {
	// Root Object of Abstract Syntax Tree

	public AST getCar() { return null; }
	public AST getCdr() { return null; }
	public AST nth(int n) { return null; }

	public void setCar(AST car) {} ;
	public void setCdr(AST cdr) {} ;

	public String getTag() {
		return this.getClass().getName();
	}

	public String print() {
		return "???";
	}

	public void accept(Visitor v)
		throws CompileError {
		v.atAST(this);
	}
}
