/*
 * Dispatches a system call on the code in general register 2, taking its argument from register 4
 * and writing to standard output. Only print-int, print-string and stop are handled; the other
 * declared codes reach the default case.
 */
package maps;

public class SyscallImpl extends Syscall {

    static final int PRINT_INT = 1;
    static final int PRINT_FLOAT = 2;
    static final int PRINT_DOUBLE = 3;
    static final int PRINT_STRING = 4;
    static final int READ_INT = 5;
    static final int READ_FLOAT = 6;
    static final int READ_DOUBLE = 7;
    static final int READ_STRING = 8;
    static final int STOP = 99;

    public int syscall(Ins ins) {
        int code = env.regs.gpr(2);
        switch (code) {
            case PRINT_INT:
                printInt();
                break;
            case PRINT_STRING:
                printString();
                break;
            case STOP:
                // Returns -1 to signal stop; handled calls return 0, and unknown codes throw an
                // Error.
                return -1;
            default:
                throw new Error("*** unknown system call code: " + code);
        }
        return 0;
    }

    private void printInt() {
        int v = env.regs.gpr(4);
        System.out.printf("%d", v);
    }

    private void printString() {
        int p = env.regs.gpr(4);
        StringBuffer buf = new StringBuffer();
        // Reads bytes from memory at the address in register 4 until a zero byte, widening each
        // byte to a char.
        for (; ; ) {
            byte b = env.mem.readByte(p);
            if (b == 0) {
                break;
            }
            buf.append((char) b);
            p++;
        }
        System.out.printf("%s", buf.toString());
    }
}
