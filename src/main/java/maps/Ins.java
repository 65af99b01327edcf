/*
 * Abstract executable instruction holding an Env; subclasses take a code word, provide dispatch
 * entry points and printing, and report load/store, jump/branch and address details.
 */
package maps;

public abstract class Ins {
    public Env env;
    public abstract void setCode(int op);
    public abstract void decode(int code);
    public abstract void dispatch();
    public abstract void dispatch0();
    public abstract void dispatch1();
    public abstract String print();

    public abstract boolean isLoadOrStore();
    public abstract boolean isJumpOrBranch();
    public abstract int getAddress();
}
