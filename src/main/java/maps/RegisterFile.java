/*
 * Declares the register state a simulator reads and writes: numbered general-purpose registers
 * with symbolic names, a program counter paired with the address to run next, and the 64-bit HI/LO
 * pair, reachable whole or by 32-bit halves.
 */
package maps;

public interface RegisterFile {
    public void init(int nGprs);
    public int gpr(int n);
    public String gprName(int n);
    public int nameToNumber(String name);
    public void setGpr(int n, int v);
    public int[] getGprs();
    public void setInitialPc(int initpc);
    public void setPcStep(int n);
    public int pc();
    public void setPc(int newpc);
    public int nextpc();
    public void setNextpc(int v);
    public void addNextpc(int v);
    public void updatePc();
    public void setHiLo(long v);
    public long getHiLo();
    public void setHi(int v);
    public void setLo(int v);
    public int getHi();
    public int getLo();
}
