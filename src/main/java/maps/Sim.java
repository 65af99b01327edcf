/*
 * Runs a MIPS-style program over an Env that bundles a register file, memory and a syscall
 * handler, and offers register, memory and breakpoint commands around it. Each run fetches a word
 * at pc, decodes and lists it, and checks for a breakpoint and for a pc with bit 31 set. It then
 * executes the instruction and advances pc, ending after the step count or at the stop address.
 * Without a delay slot, one decoder runs each instruction whole. With the delay slot, two decoders
 * alternate: the current instruction's non-delayed part runs, then the previous instruction's
 * delayed part. steps and cont resume from pc and keep, in currentIns, the decoder whose delayed
 * part is still due. init must run before any other method, because it creates the Env.
 */
package maps;

import java.util.HashSet;
import java.util.Iterator;

/** シミュレータ本体クラス
 *
 */
public class Sim {
/*
 * 定数 
 */
    private static int EXECUTION_LIMITS = 100_000_000;
    /**
     * A run ends when pc reaches this value after an update. As a 32-bit address it is 0xfffffffc.
     */
    private static int STOP_HANDLER = -4;
    
/*
 * プライベート・フィールド 
 */
    private Env env;
    /**
     * Addresses at which a run stops before executing the instruction. HashSet order is
     * unspecified, so listBreakpoints prints them unsorted.
     */
    private HashSet<Integer> breakpointsSet = new HashSet<Integer>();
    /**
     * -1 means that no breakpoint has been hit since the last resume.
     */
    private int lastBreakpoint = -1;
    private boolean enableDelaySlot = true;
    private boolean quietMode = false;
    /**
     * ins0 and ins1 are the two decoders that alternate roles in the delay-slot loop. currentIns
     * is the one that executed most recently.
     */
    private Ins ins0, ins1, currentIns;

/*
 * セッター・ゲッター 
 */
    public void setEnableDelaySlot(boolean flag) { enableDelaySlot = flag; }
    public boolean getEnableDelaySlot() { return enableDelaySlot; }

    public void setQuietModeFlag(boolean flag) { quietMode = flag; }
    public boolean getQuietModeFlag() { return quietMode; }

/*
 * パブリック・メソッド 
 */

    // 初期化メソッド
    public void init() {
        // A new Env is created, so calling init again drops memory and all register state.
        env = new Env();
        env.regs = new RegisterFileImpl();
        env.mem = new MemImpl();
        env.sys = new SyscallImpl();
        // The syscall handler gets the same Env the decoders use.
        env.sys.setEnv(env);
        ins0 = new MIPSIns(env);
        ins1 = new MIPSIns(env);
        // env.regs and ins0 must exist before reset(), which initialises them.
        reset();
    }

    // リセット
    public void reset() {
        // init(32) allocates a fresh zeroed array, so reset clears every general-purpose register.
        // Memory and breakpoints are untouched.
        env.regs.init(32);
        env.regs.setHiLo(0);
        // setInitialPc derives nextpc from pcStep, so the step is set first. nextpc ends up at 4.
        env.regs.setPcStep(4);
        env.regs.setInitialPc(0);
        env.regs.setNextpc(0 + 4);
        clearPendingIns();
    }

    /**
     * ins0 is decoded as a nop because the next steps() call makes it the previous instruction,
     * and its dispatch1 runs in the first cycle: no delayed branch or load is left pending.
     */
    private void clearPendingIns() {
        ins0.setCode(0);
        ins0.decode(0);
        currentIns = ins0;
    }

    // メモリー取得
    public Mem getMemory() { return env.mem; }

    // 1ワード書き込み
    public void memWriteWord(int addr, int val) {
        env.mem.writeWord(addr, val);
    }

    // 1バイト書き込み
    public void memWriteByte(int addr, byte val) {
        env.mem.writeByte(addr, val);
    }

    // PC 表示
    public void printPC() {
        // Widening and masking make %d show the unsigned value, so a pc of -4 prints 0xfffffffc
        // (4294967292).
        long pc = env.regs.pc() & 0xffff_ffffL; // 符号なしに変換
        System.out.printf("%-12s = 0x%08x (%d)\n", "PC", pc, pc);
    }

    // HI/LO表示
    public void printHiLo() {
        long hilo = env.regs.getHiLo();
        int hi = env.regs.getHi();
        int lo = env.regs.getLo();
        // The halves print as signed ints, so a HI of -1 shows as 0xffffffff (-1).
        System.out.printf("%-12s = 0x%08x (%d)\n", "Hi", hi, hi);
        System.out.printf("%-12s = 0x%08x (%d) (HiLo: 0x%016x (%d))\n", "Lo", lo, lo, hilo, hilo);
    }

    // HI表示
    public void printHi() {
        long hilo = env.regs.getHiLo();
        int hi = env.regs.getHi();
        System.out.printf("%-12s = 0x%08x (%d) (HiLo: 0x%016x (%d))\n", "Hi", hi, hi, hilo, hilo);
    }

    // LO表示
    public void printLo() {
        long hilo = env.regs.getHiLo();
        int lo = env.regs.getLo();
        System.out.printf("%-12s = 0x%08x (%d) (HiLo: 0x%016x (%d))\n", "Lo", lo, lo, hilo, hilo);
    }

    // 汎用レジスタ表示
    public void printRegister(int num) {
        System.out.printf("%-12s = 0x%08x (%d)\n",
                String.format("$%d ($%s)", num, env.regs.gprName(num)),
                env.regs.gpr(num), env.regs.gpr(num));
    }

    // 汎用レジスタ表示
    public void printRegister(String name) {
        if (name.equals("$pc") || name.equals("pc")) {
            printPC();
        }
        else if (name.equals("hi") || name.equals("Hi")) {
            printHi();
        }
        else if (name.equals("lo") || name.equals("Lo")) {
            printLo();
        }
        else if (name.equals("hilo") || name.equals("HiLo")) {
            printHiLo();
        }
        else if (name.charAt(0) == '$') {
            String name2 = name.substring(1);
            // A digit after "$" selects the register by number, so "$8" is 8. Otherwise the rest
            // is looked up by name, so "$t0" also maps to 8.
            if (Character.isDigit(name.charAt(1))) {
                printRegister(Integer.parseInt(name.substring(1)));
            }
            else {
                int num = env.regs.nameToNumber(name2);
                if (num != -1) {
                    printRegister(env.regs.nameToNumber(name2));
                }
                else {
                    System.out.printf("illegal register name: `%s'", name);
                }
            }
        }
    }

    // PC/HILO/汎用レジスタダンプ
    public void regDump() {
        printPC();
        printHiLo();
        System.out.printf("                       General Purpose Registers\n");
        // Four rows of eight registers, each row printed as a line of names followed by a line of
        // hex values.
        for (int i = 0; i < 32; i += 8) {
            for (int j = 0; j < 8; j++) System.out.printf(" %-7s ", String.format("%s(%d)", env.regs.gprName(i+j), (i+j)));
            System.out.printf("\n");
            for (int j = 0; j < 8; j++) System.out.printf("%08x ", env.regs.gpr(i+j));
            System.out.printf("\n");
        }
    }

    // 1ワード単位のメモリ表示
    public void printMemory(int addr) {
        // The address is printed both as hex and as a signed decimal, next to the word read there.
        int dat = env.mem.readWord(addr);
        System.out.printf("0x%08x (%d) = 0x%08x (%d)\n", addr, addr, dat, dat);
    }

    public void printMemory(String addr) {
        // The hex branch takes any 32-bit address up to 0xffffffff. Only the decimal branch
        // reports bad input.
        if (addr.startsWith("0x")) {
            // Parsing as unsigned lets the full range fit an int, so "0xffffffff" becomes address
            // -1.
            printMemory(Integer.parseUnsignedInt(addr.substring(2), 16));
        }
        else {
            try {
                printMemory(Integer.parseInt(addr));
            } catch (Exception e) {
                System.out.printf("illegal argument: %s\n", addr);
            }
        }
    }

    // メモリーダンプ
    public void memDump(int addr) {
        // The start is saved because the hex columns advance addr by 16. Output is "0xADDR: " then
        // eight bytes, "- ", and eight more bytes.
        int startAddr = addr;

        System.out.printf("0x%08x: ", addr);
        for (int i = 0; i < 8; i++) {
            System.out.printf("%02x ", env.mem.readByte(addr++));
        }
        System.out.printf("- ");
        for (int i = 0; i < 8; i++) {
            System.out.printf("%02x ", env.mem.readByte(addr++));
        }
        System.out.printf(" ");
        // Rewinds so the character column shows the same 16 bytes. Bytes outside printable ASCII
        // (0x20 to 0x7e), negative bytes included, print as ".".
        addr = startAddr;
        for (int i = 0; i < 16; i++) {
            byte b = env.mem.readByte(addr++);
            if (0x20 <= b && b <= 0x7e) System.out.printf("%1c", (char)b);
            else System.out.printf(".");
            if (i == 7) System.out.printf(" ");
        }
        System.out.printf("\n");
    }

    // ブレーク・ポイント設定
    public boolean setBreakpoint(int addr) {
        // A duplicate address is reported without a trailing newline and returns false, leaving
        // the set unchanged.
        if (! breakpointsSet.contains(addr)) {
            breakpointsSet.add(addr);
        }
        else {
            System.out.printf("0x%08x is already set", addr);
            return false;
        }
        return true;
    }

    // ブレーク・ポイント設定解除
    public boolean deleteBreakpoint(int addr) {
        // Removing an address that was never set prints a message without a newline and returns
        // false.
        if (breakpointsSet.contains(addr)) {
            breakpointsSet.remove(addr);
        }
        else {
            System.out.printf("0x%08x is not set", addr);
            return false;
        }
        return true;
    }

    // ブレーク・ポイント一覧表示
    public int listBreakpoints() {
        int n = 0;
        Iterator<Integer> iter = breakpointsSet.iterator();
        while (iter.hasNext()) {
            System.out.printf("Breakpoint at 0x%08x\n", iter.next());
            n++;
        }
        return n;
    }

    // プログラムを連続実行
    public int cont() {
        // Resumes from the current pc, capped at EXECUTION_LIMITS instructions.
        return steps(EXECUTION_LIMITS);
    }

    // プログラムをステップ実行
    public int steps(int nStep) {
        int n;
        Ins cIns, nIns;
        // cIns executed last and may still owe its delayed part. nIns is the decoder to reuse.
        // simMain1 swaps them on its first iteration, so cIns becomes prevIns and its dispatch1
        // runs.
        cIns = currentIns;
        nIns = (cIns == ins0) ? ins1 : ins0;

        if (enableDelaySlot) {
            n = simMain1(env.regs.pc(), nStep, cIns, nIns);
        }
        else {
            // The no-delay-slot loop ignores currentIns and starts from pc with a fresh decoder.
            n = simMain0(env.regs.pc(), nStep);
        }
        return n;
    }

    // プログラムを実行
    public int simMain(int startAddress) {
        return simMain(startAddress, EXECUTION_LIMITS);
    }

    public int simMain(int startAddress, int nStep) {
        if (enableDelaySlot) {
            // Unlike steps, this path clears any pending delayed part before starting.
            return simMain1(startAddress, nStep);
        }
        else {
            return simMain0(startAddress, nStep);
        }
    }

    // プログラムを実行（遅延分岐なし）
    public int simMain0(int startAddress, int nStep) {
        // 命令デコーダを生成
        Ins ins = new MIPSIns(env);

        int n = 0;
        env.regs.setPc(startAddress);
        // The start address replaces pc, and nextpc is set to the word after it.
        env.regs.setNextpc(startAddress + 4);

        // プログラムの実行ループ
        for (int i = 0; i < nStep; i++) {
            if (! quietMode) System.out.printf("[0x%08x] ", env.regs.pc());
            int instCode = env.mem.readWord(env.regs.pc());
            ins.setCode(instCode);
            ins.decode(env.regs.nextpc());

            // Listing happens after fetch and decode but before the breakpoint check, so an
            // instruction stopped at a breakpoint is still printed but not executed.
            if (! quietMode) {
                System.out.printf("0x%08x ", instCode);
                System.out.print(ins.print());
                // For loads and stores the line is left open, so the memory word at the accessed
                // address can be appended after execution.
                if (! ins.isLoadOrStore()) {
                    System.out.printf("\n");
                }
            }

            // ブレークポイントの確認
            if (i == 0 && env.regs.pc() == lastBreakpoint) lastBreakpoint = -1;
            else if (breakpointsSet.contains(env.regs.pc())) {
                // Recording the address lets the next run, which starts here, pass it once. That
                // run's first iteration sees i == 0 and pc == lastBreakpoint, so it clears the
                // marker instead of stopping again.
                lastBreakpoint = env.regs.pc();
                System.out.printf("Breakpoint encounterd at 0x%08x\n", env.regs.pc());
                break;
            }

            // カーネル・モードに入る
            if ((env.regs.pc() & 0x8000_0000) != 0) {
                // The check is on the fetched pc, before execution, so no instruction at an
                // address with bit 31 set is ever run.
                System.out.printf("\nEntering kernel mode at 0x%08x\n", env.regs.pc());
                break;
            }

            // 命令を実行
            int addr = ins.getAddress(); // before the instruction changes its base register
            // The whole instruction runs at once, and the updatePc that follows moves pc to
            // whatever nextpc now holds.
            ins.dispatch();

            if (! quietMode && ins.isLoadOrStore()) {
                System.out.printf("\t ([0x%08x]0x%08x)\n", addr, env.mem.readWord(addr));
            }
            n++;

            // PCを更新
            env.regs.updatePc();

            // プログラムの停止を確認
            if (env.regs.pc() == STOP_HANDLER) {
                // This check must follow updatePc. STOP_HANDLER has bit 31 set, so carrying on
                // would stop at the kernel-mode check on the next fetch instead.
                System.out.printf("\nStop at 0x%08x\n", env.regs.pc());
                break;
            }
        }
        // n counts executed instructions. It reaches the limit only if every iteration ran, so
        // early stops and smaller step counts print nothing here.
        if (n == EXECUTION_LIMITS) {
            System.out.printf("reached execution limits (%d)\n", EXECUTION_LIMITS);
        }
        return n;
    }

    // プログラムを実行（遅延分岐あり）
    public int simMain1(int startAddress, int nStep) {
        // ins0 is now a nop and is passed as ins. The first swap turns it into prevIns, so no
        // delayed part from an earlier run is applied.
        clearPendingIns();
        return simMain1(startAddress, nStep, ins0, ins1);
    }

    /**
     * On entry, ins is the decoder that ran last and prevIns is the one to reuse. The swap at the
     * top of each iteration exchanges these roles before fetching.
     */
    public int simMain1(int startAddress, int nStep, Ins ins, Ins prevIns) {
        int n = 0;
        env.regs.setPc(startAddress);
        env.regs.setNextpc(startAddress + 4);

        // プログラムの実行ループ
        for (int i = 0; i < nStep; i++) {
            // 命令デコーダを切り替え
            {
                // After the swap, ins is about to be overwritten with the new instruction and
                // prevIns still holds the one decoded in the previous iteration. With decoders A
                // and B, iteration one gives ins=B and prev=A, and iteration two gives ins=A and
                // prev=B.
                Ins newIns = prevIns;
                prevIns = ins;
                ins = newIns;
            }
            if (! quietMode) System.out.printf("[0x%08x] ", env.regs.pc());
            int instCode = env.mem.readWord(env.regs.pc());

            ins.setCode(instCode);
            ins.decode(env.regs.nextpc());

            if (! quietMode) {
                System.out.printf("0x%08x ", instCode);
                System.out.print(ins.print());

                if (! ins.isLoadOrStore()) {
                    System.out.printf("\n");
                }
            }

            // ブレークポイントの確認
            if (i == 0 && env.regs.pc() == lastBreakpoint) lastBreakpoint = -1;
            else if (breakpointsSet.contains(env.regs.pc())) {
                lastBreakpoint = env.regs.pc();
                System.out.printf("Breakpoint encounterd at 0x%08x\n", env.regs.pc());
                // Undo the swap: the instruction that ran last keeps its pending part.
                ins = prevIns;
                break;
            }

            // カーネル・モードに入る
            if ((env.regs.pc() & 0x8000_0000) != 0) {
                System.out.printf("\nEntering kernel mode at 0x%08x\n", env.regs.pc());
                // As at a breakpoint, the decoder that ran last is kept, so a later resume still
                // applies its delayed part.
                ins = prevIns;
                break;
            }

            // 命令を実行
            int addr = ins.getAddress(); // before either instruction changes its base register
            ins.dispatch0();    // 先に遅延分岐以外を実行
            // The delayed part of the instruction from the previous iteration is applied only now.
            // The instruction following a branch has therefore already been fetched and runs in
            // the same cycle before control moves.
            prevIns.dispatch1();// 次に遅延分岐を実行

            if (! quietMode && ins.isLoadOrStore()) {
                // The word is read after both dispatches, so it reflects a store made by this
                // instruction.
                System.out.printf("\t ([0x%08x]0x%08x)", addr, env.mem.readWord(addr));
                System.out.printf("\n");
            }
            n++;

            // PCを更新
            env.regs.updatePc();

            // プログラムの停止を確認
            if (env.regs.pc() == STOP_HANDLER) {
                System.out.printf("\nStop at 0x%08x\n", env.regs.pc());
                break;
            }
        }
        // steps hands this back as ins, so the next run's first swap makes it prevIns and finishes
        // its delayed part.
        currentIns = ins;
        if (n == EXECUTION_LIMITS) {
            System.out.printf("reached execution limits (%d)\n", EXECUTION_LIMITS);
        }
        return n;
    }

    // テスト用のプログラムとデータをメモリにロード
    public void initMemory() {
        // Fixed test image: code words at 0 and from 0x1000, and data words 1 to 5 from 0x10000000.
        memWriteWord(0x00000000, 0x3c1c1000);
        memWriteWord(0x00000004, 0x379c8000);
        memWriteWord(0x00000008, 0x3c1d7fff);
        memWriteWord(0x0000000c, 0x37bdfffc);
        memWriteWord(0x00000010, 0x00000000);
        memWriteWord(0x00000014, 0x08000400);
        memWriteWord(0x00000018, 0x00000000);
        memWriteWord(0x00001000, 0x21080005);
        memWriteWord(0x00001004, 0x35290000);
        memWriteWord(0x00001008, 0x3c0a1000);
        memWriteWord(0x0000100c, 0x354a0000);
        memWriteWord(0x00001010, 0x00000000);
        memWriteWord(0x00001014, 0x012a5820);
        memWriteWord(0x00001018, 0x8d6c0000);
        memWriteWord(0x0000101c, 0x01ac6820);
        memWriteWord(0x00001020, 0x0128702a);
        memWriteWord(0x00001024, 0x21290001);
        memWriteWord(0x00001028, 0x216b0004);
        memWriteWord(0x0000102c, 0x15c0fffa);
        memWriteWord(0x00001030, 0x00000000);
        memWriteWord(0x00001034, 0x0800040d);
        memWriteWord(0x00001038, 0x00000000);
        memWriteWord(0x10000000, 1);
        memWriteWord(0x10000004, 2);
        memWriteWord(0x10000008, 3);
        memWriteWord(0x1000000c, 4);
        memWriteWord(0x10000010, 5);
    }

/*
 * main 
 */
    public static void main(String[] args) {
        Sim sim = new Sim();
        sim.init();

        // Memory exists only after init, so the test image is loaded second.
        sim.initMemory();

        try {
            // The delay slot is enabled by default, so this run clears pending state and starts at
            // address 0.
            sim.simMain(0);
            sim.regDump();
        } catch (Error e) {
            // An Error thrown during execution still gets a register dump before its stack trace.
            sim.regDump();
            e.printStackTrace();
        }
    }
}
