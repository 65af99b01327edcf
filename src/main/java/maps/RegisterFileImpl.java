/*
 * Keeps register state in plain fields: a general-purpose register array sized by init, pc
 * together with the next address to execute, and HI/LO packed into one long whose high word is HI.
 * updatePc advances execution by copying nextpc into pc and moving nextpc one step further. A
 * branch therefore redirects control by changing nextpc before updatePc runs.
 */
package maps;

public class RegisterFileImpl implements RegisterFile {
    private static final int DEFAULT_PC_STEP = 4;

    private int numberOfGprs;
    private int[] gpr;
    private int pc;
    private int nextpc;

    private int pcStep = DEFAULT_PC_STEP;
    private final String[] gprName = {
        "zero","at","v0","v1",          //  0~ 3
        "a0","a1","a2","a3",            //  4~ 7
        "t0","t1","t2","t3","t4","t5","t6","t7",//  8~15
        "s0","s1","s2","s3","s4","s5","s6","s7",// 16~23
        "t8","t9","k0","k1","gp","sp","fp","ra" // 24~31
    };

    private long hilo;

    public RegisterFileImpl() {
        // The field initialisers have already run at this point, so nextpc starts at 0 + 4.
        nextpc = pc + pcStep;
    }

    public void init(int nGprs) {
        numberOfGprs = nGprs;
        // A new array starts zeroed. gpr, setGpr and getGprs need init to have run first.
        gpr = new int[nGprs];
    }

    public int gpr(int n) { return gpr[n]; }
    public String gprName(int n) { return gprName[n]; }
    public int nameToNumber(String name) {
        for (int i = 0; i < gprName.length; i++) {
            if (name.equals(gprName[i])) {
                return i;
            }
        }
        // -1 means no name matched. The names are stored without a leading "$".
        return -1;
    }

    public void setGpr(int n, int v) { if (n != 0) gpr[n] = v; } // $zero is always 0
    /**
     * This returns the array itself, so callers see later register writes.
     */
    public int[] getGprs() { return gpr; }

    public void setInitialPc(int initpc) { pc = initpc; nextpc = pc + pcStep; }

    public void setPcStep(int n) { pcStep = n; nextpc = pc + pcStep; }

    public int pc() { return pc; }
    public void setPc(int newpc) { pc = newpc; }

    public int nextpc() { return nextpc; }
    public void setNextpc(int v) { nextpc = v; }
    public void addNextpc(int v) { nextpc += v; }

    /**
     * With pc 0x1000 and nextpc changed to 0x2000, pc becomes 0x2000 and nextpc becomes 0x2004.
     */
    public void updatePc() { pc = nextpc; nextpc += pcStep; }

    public void setHiLo(long v) { hilo = v; }
    public long getHiLo() { return hilo; }
    public void setHi(int v) {
        // With hilo 0x5, setHi(1) gives 0x1_0000_0005. The mask keeps the low word, and the shift
        // drops any sign bits of v below bit 32.
        hilo = ((long)v << 32) | (hilo & 0xffff_ffffL);
    }
    public void setLo(int v) {
        // Masking v stops a negative int from sign-extending into HI. With hilo 0x1_0000_0000,
        // setLo(-1) gives 0x1_ffff_ffff.
        hilo = ((long)v & 0xffff_ffffL) | (hilo & 0xffff_ffff_0000_0000L);
    }
    public int getLo() {
        return (int)(hilo & 0xffff_ffffL);
    }
    public int getHi() {
        return (int)((hilo >> 32) & 0xffff_ffffL);
    }
}
