/*
 * Implements a singly linked, Lisp-style list of tree nodes in which each cell holds one element
 * and a link to the next cell, and a null link ends the list. Indexing, length and sublist walk
 * the links from the head. concat splices by rewriting the last cell's link, so the joined lists
 * share cells. toString prints the list in parenthesized form, and print joins each element's own
 * print output with commas.
 */
package maps;

public class ASTList extends AST {
	private AST car;
	private ASTList cdr;

	public ASTList() {
		this(null, null);
	}

	public ASTList(AST head, ASTList rest) {
		car = head;
		cdr = rest;
	}

	public ASTList(AST head) {
		this(head, null);
	}

	public AST getCar() {
		return car;
	}

	public AST getCdr() {
		return cdr;
	}

	// Returns n-th element of the list
	public AST nth(int n) {
		// n must be at least 0 and less than length(); for example, nth(2) of (a b c) follows two
		// links and returns c.
		ASTList list = this;
		while( n-- > 0) list = list.cdr;
		return list.car;
	}

	public void setCar(AST car) {
		this.car = car;
	}

	public void setCdr(AST cdr) {
		// The argument is cast, so the new tail must be an ASTList or null.
		this.cdr = (ASTList) cdr;
	}

	public int length() {
		return length(this);
	}

	public static int length(ASTList list) {
		int n = 0;
		while (list != null) {
			list = list.cdr;
			n++;
		}
		return n;
	}

	// (sublist n) returns a sublist of self
	// starting from the nth element. The
	// indexes for the elements start from 0.
	// For example, for a list (1 2 3 4 5),
	// (sublist 3) returns (4 5).
	// 非破壊
	public ASTList sublist(int nth) {
		ASTList list = this;
		while (nth-- > 0) {
			list = list.cdr;
		}
		return list;
	}

	/**
	 * b is wrapped in a one-element cell and spliced onto a, so a itself is changed unless it is
	 * null.
	 */
	public static ASTList append(ASTList a, AST b) {
		return concat(a, new ASTList(b));
	}

	// 破壊
	public static ASTList concat(ASTList a, ASTList b) {
		// If the first list is empty, b itself is returned with nothing copied.
		if( a == null) return b;
		ASTList list;
		for (list = a; list.cdr != null; list = list.cdr)
			;
		list.cdr = b;
		return a;
	}

	public String toString() {
		// A plain list prints with no tag, while an instance of a subclass prints its class name
		// before the elements.
		String tag = getTag().equals(ASTList.class.getName()) ? "" : getTag() + " ";
		if (cdr == null) {
			return "(" + tag + car + ")";
		}
		else if (cdr instanceof ASTList) {
			StringBuffer buf = new StringBuffer();
			buf.append("(" + tag + car);
			AST t;
			for (t = cdr; t instanceof ASTList; t = t.getCdr()) {
				buf.append(" " + t.getCar());
			}
			if (t == null)
				buf.append(")");
			else
				buf.append(" . " + t);
			return buf.toString();
		}
		else
			return "(" + tag + car + " . " + cdr + ")";
	}

	public String print() {
		String s = "";
		int len = length();
		// An empty list prints as an empty string, and a separator goes only between elements.
		if( len <= 0) return s;
		for( int i = 0; ; ) {
			AST ast = nth(i);
			s += ast.print();
			i++;
			if( i == len) break;
			s += ", ";
		}
		return s;
	}

	public void accept(Visitor v) throws CompileError {
		v.atASTList(this);
	}
}
