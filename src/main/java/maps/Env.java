/*
 * Bundles a register file, memory and syscall object as public fields.
 */
package maps;

public class Env {
    public RegisterFile regs;
    public Mem          mem;
    public Syscall      sys;
}
