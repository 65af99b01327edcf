package maps;

/**
 * Base for system-call handlers that read machine state from env, so setEnv must precede syscall.
 */
public abstract class Syscall {

    Env env;
    long numSyscalls;

    public Syscall() {
        numSyscalls = 0;
    }

    void setEnv(Env e) {
        env = e;
    }

    public abstract int syscall(Ins ins);
}
