/*
 * Decodes one 32-bit MIPS instruction word and executes it against the shared simulator state in
 * env: registers, HI/LO, memory and system calls. setCode stores the word, decode(nextpc) splits
 * it into register, immediate and target fields and picks op, and then either dispatch runs the
 * whole instruction in one call or dispatch0 followed by dispatch1 runs it in two phases. In the
 * two-phase path, condition, loadedValue and temp carry values from the first phase to the second,
 * so both phases must run in order on the same object. print, isLoadOrStore, isJumpOrBranch and
 * getAddress read the decoded fields without changing any state.
 */
package maps;

/**
 * 命令を内部表現で表すクラス。MIPSIns は命令セットアーキテクチャが MIPS の命令を表すクラスとする。
 *
 * @see Ins
 */
public class MIPSIns extends Ins {

  /*
   * 例外(トラップ)時のジャンプアドレス.
   */
  private static int EXCEPTION_HANDLER = 0x80000080;

  /**
   * プログラム停止時に nextpc に設定するアドレス.
   */
  private static int STOP_HANDLER = -4;

  /**
   * 演算を示す MIPSOp 列挙型.
   */
  private MIPSOp op;

  /**
   * デコードすべき命令.
   */
  private int code;

  /**
   * 命令の 25-21 ビット.
   */
  private int rs; // [25-21]

  /**
   * 命令の 20-16 ビット.
   */
  private int rt; // [20-16]

  /**
   * 命令の 15-11 ビット.
   */
  private int rd; // [15-11]

  /**
   * 命令の 10-6 ビット.
   */
  private int shamt; // [10-6]

  /**
   * 命令の 15-0 ビット（符号拡張版）.
   */
  private int signExtImm; // sign-extended immediate value

  /**
   * 命令の 15-0 ビット（ゼロ拡張版）.
   */
  private int zeroExtImm; // zero-exented immediate value

  /**
   * 分岐アドレス.
   */
  private int branchAddr;

  /**
   * J, JAL命令のジャンプアドレス.
   */
  private int jumpAddr;

  /**
   * BEQ, BNE命令の実行結果を表す論理値.
   */
  private boolean condition;

  /**
   * LW, LB命令でロードされた値用の一時変数.
   */
  private int loadedValue;

  /**
   * JR, JALR命令でのジャンプアドレス用の一時変数.
   */
  private int temp;

  /**
   * コンストラクタ.
   */
  public MIPSIns() {
  }

  /**
   * コンストラクタ.
   *
   * @param env シミュレータ環境
   */
  public MIPSIns(Env env) {
    // Every register, memory and syscall helper below goes through this env, so it must be set
    // before any dispatch method runs.
    this.env = env;
  }

  @Override
  public void setCode(int code) {
    // Only the raw word is stored; the decoded fields and op keep their old values until decode is
    // called.
    this.code = code;
  }

  /**
   * デコードする.
   */
  @Override
  public void decode(int nextpc) {
    // decode instruction fields.
    rt = (code >>> 16) & 0x1f;
    // Each register field is 5 bits wide, so it is in 0..31 and can index the register-name table
    // directly; for example, 0x2008FFFF gives rs 0 and rt 8.
    rs = (code >>> 21) & 0x1f;
    // The cast to short keeps the low 16 bits and sign-extends them, so low bits 0xFFFF give
    // signExtImm -1 while zeroExtImm is 65535.
    signExtImm = (short) code;
    zeroExtImm = code & 0x0000ffff;
    // The offset counts words from nextpc: nextpc 0x00400004 with offset -1 gives 0x00400000. It
    // is computed for every instruction, but only BEQ and BNE use it.
    branchAddr = nextpc + (signExtImm << 2);
    // The top 4 bits come from nextpc and the 26-bit target field is shifted left by 2: nextpc
    // 0x00400004 with target field 0x0100000 gives 0x00400000.
    jumpAddr = (nextpc & 0xf0000000) | ((code & 0x03ffffff) << 2);

    // decode op.
    switch (code >>> 26) {
      // Opcode 0 is a group, and the funct field in the low 6 bits picks the operation.
      case 0x00: {
        int funct = code & 0x3f;

        // shamt and rd are updated only for opcode 0, so for any other opcode they keep the values
        // from the previous decode.
        shamt = (code >>> 6) & 0x1f;
        rd = (code >>> 11) & 0x1f;

        switch (funct) {
          case 0x00:
            op = MIPSOp.SLL;
            return;
          case 0x02:
            op = MIPSOp.SRL;
            return;
          case 0x03:
            op = MIPSOp.SRA;
            return;
          case 0x04:
            op = MIPSOp.SLLV;
            return;
          case 0x06:
            op = MIPSOp.SRLV;
            return;
          case 0x07:
            op = MIPSOp.SRAV;
            return;
          case 0x08:
            op = MIPSOp.JR;
            return;
          case 0x09:
            op = MIPSOp.JALR;
            return;
          case 0x0c:
            op = MIPSOp.SYSCALL;
            return;
          case 0x10:
            op = MIPSOp.MFHI;
            return;
          case 0x12:
            op = MIPSOp.MFLO;
            return;
          case 0x18:
            op = MIPSOp.MULT;
            return;
          case 0x19:
            op = MIPSOp.MULTU;
            return;
          case 0x1a:
            op = MIPSOp.DIV;
            return;
          case 0x1b:
            op = MIPSOp.DIVU;
            return;
          case 0x20:
            op = MIPSOp.ADD;
            return;
          case 0x21:
            op = MIPSOp.ADDU;
            return;
          case 0x22:
            op = MIPSOp.SUB;
            return;
          case 0x23:
            op = MIPSOp.SUBU;
            return;
          case 0x24:
            op = MIPSOp.AND;
            return;
          case 0x25:
            op = MIPSOp.OR;
            return;
          case 0x26:
            op = MIPSOp.XOR;
            return;
          case 0x27:
            op = MIPSOp.NOR;
            return;
          case 0x2a:
            op = MIPSOp.SLT;
            return;
          case 0x2b:
            op = MIPSOp.SLTU;
            return;
        }
        // An unknown funct leaves the outer switch here and reaches the error below instead of
        // returning.
        break;
      }
      case 0x04:
        op = MIPSOp.BEQ;
        return;
      case 0x05:
        op = MIPSOp.BNE;
        return;
      case 0x08:
        op = MIPSOp.ADDI;
        return;
      case 0x09:
        op = MIPSOp.ADDIU;
        return;
      case 0x0a:
        op = MIPSOp.SLTI;
        return;
      case 0x0b:
        op = MIPSOp.SLTIU;
        return;
      case 0x0c:
        op = MIPSOp.ANDI;
        return;
      case 0x0d:
        op = MIPSOp.ORI;
        return;
      case 0x0e:
        op = MIPSOp.XORI;
        return;
      case 0x0f:
        op = MIPSOp.LUI;
        return;
      case 0x02:
        op = MIPSOp.J;
        return;
      case 0x03:
        op = MIPSOp.JAL;
        return;
      case 0x20:
        op = MIPSOp.LB;
        return;
      case 0x23:
        op = MIPSOp.LW;
        return;
      case 0x28:
        op = MIPSOp.SB;
        return;
      case 0x2b:
        op = MIPSOp.SW;
        return;
    }
    // Both unlisted opcodes and unknown funct values end here, and op is left as it was. Error is
    // unchecked, so callers are not forced to catch it.
    throw new Error("illegal instruction: code=" + code);
  }

  /**
   * These private helpers wrap env so that the handlers read like the instruction semantics; each
   * one only forwards to env.regs, env.mem or env.sys.
   */
  private final void SET_GPR(int dest, int val) {
    env.regs.setGpr(dest, val);
  }

  private final int GPR(int n) {
    return env.regs.gpr(n);
  }

  private final void ADD_NEXTPC(int addr) {
    env.regs.addNextpc(addr);
  }

  private final void SET_NEXTPC(int addr) {
    env.regs.setNextpc(addr);
  }

  private final int NEXTPC() {
    return env.regs.nextpc();
  }

  private final void SET_HILO(long val) {
    env.regs.setHiLo(val);
  }

  private final long GET_HILO() {
    return env.regs.getHiLo();
  }

  private final int GET_HI() {
    return env.regs.getHi();
  }

  private final void SET_HI(int val) {
    env.regs.setHi(val);
  }

  private final int GET_LO() {
    return env.regs.getLo();
  }

  private final void SET_LO(int val) {
    env.regs.setLo(val);
  }

  /**
   * The instruction itself is handed to env.sys, and both syscall handlers treat a nonzero return
   * as a request to stop.
   */
  private final int SYSCALL() {
    return env.sys.syscall(this);
  }

  private final int READ_WORD(int emuaddr) {
    return env.mem.readWord(emuaddr);
  }

  private final void WRITE_WORD(int emuaddr, int val) {
    env.mem.writeWord(emuaddr, val);
  }

  /**
   * The return type is byte, so when LB widens the result to int it is sign-extended.
   */
  private final byte READ_BYTE(int emuaddr) {
    return env.mem.readByte(emuaddr);
  }

  private final void WRITE_BYTE(int emuaddr, byte val) {
    env.mem.writeByte(emuaddr, val);
  }

  /**
   * The e-prefixed handlers perform the complete instruction in a single step and are called only
   * from dispatch.
   */
  private void eMFHI() {
    SET_GPR(rd, GET_HI());
  }

  private void eMFLO() {
    SET_GPR(rd, GET_LO());
  }

  private void eDIV() {
    // Java integer division truncates toward zero: -7 / 2 gives -3 in LO and -1 in HI.
    if (GPR(rt) == 0) return; // the result is undefined: HI and LO are left as they were
    SET_LO(GPR(rs) / GPR(rt)); // quo
    SET_HI(GPR(rs) % GPR(rt)); // rem
  }

  /**
   * The operands are treated as unsigned: 0xFFFFFFFF divided by 2 leaves 0x7FFFFFFF in LO and 1 in
   * HI.
   */
  private void eDIVU() {
    if (GPR(rt) == 0) return; // the result is undefined: HI and LO are left as they were
    SET_LO(Integer.divideUnsigned(GPR(rs), GPR(rt))); // quo
    SET_HI(Integer.remainderUnsigned(GPR(rs), GPR(rt))); // rem
  }

  private void eMULT() {
    // Both operands are cast to long before the multiply so the full product survives, for example
    // -2 * 3 gives -6 across HI and LO instead of an int product that could wrap.
    SET_HILO((long) GPR(rs) * (long) GPR(rt)); // 32bit * 32bit -> 64bit
  }

  private void eMULTU() {
    // Masking stops sign extension during widening, so 0xFFFFFFFF times 2 gives 0x1FFFFFFFE rather
    // than -2.
    SET_HILO((GPR(rs) & 0xffffffffL) * (GPR(rt) & 0xffffffffL)); // unsigned 32bit * 32bit -> 64bit
  }

  private void eADD() {
    // The int sum wraps modulo 2^32, and eADDU computes exactly the same value.
    SET_GPR(rd, GPR(rs) + GPR(rt));
  }

  private void eADDU() {
    SET_GPR(rd, GPR(rs) + GPR(rt));
  }

  /**
   * Immediate-format instructions write their result to rt, not rd.
   */
  private void eADDI() {
    SET_GPR(rt, GPR(rs) + signExtImm);
  }

  private void eADDIU() {
    SET_GPR(rt, GPR(rs) + signExtImm);
  }

  private void eSUB() {
    SET_GPR(rd, GPR(rs) - GPR(rt));
  }

  private void eSUBU() {
    SET_GPR(rd, GPR(rs) - GPR(rt));
  }

  private void eAND() {
    SET_GPR(rd, GPR(rs) & GPR(rt));
  }

  private void eANDI() {
    // The logical immediates use zeroExtImm, so ANDI with 0xFFFF clears the upper 16 bits of rs.
    SET_GPR(rt, GPR(rs) & zeroExtImm);
  }

  private void eOR() {
    SET_GPR(rd, GPR(rs) | GPR(rt));
  }

  private void eORI() {
    SET_GPR(rt, GPR(rs) | zeroExtImm);
  }

  private void eXOR() {
    SET_GPR(rd, GPR(rs) ^ GPR(rt));
  }

  private void eXORI() {
    SET_GPR(rt, GPR(rs) ^ zeroExtImm);
  }

  private void eNOR() {
    SET_GPR(rd, ~(GPR(rs) | GPR(rt)));
  }

  private void eSLL() {
    // shamt was masked to 5 bits in decode, so the shift amount is in 0..31.
    SET_GPR(rd, GPR(rt) << shamt);
  }

  private void eSRL() {
    SET_GPR(rd, GPR(rt) >>> shamt); // zero-extended.
  }

  private void eSRA() {
    SET_GPR(rd, GPR(rt) >> shamt); // sign-extended.
  }

  private void eSLLV() {
    // Only the low 5 bits of rs count as the shift amount, so an rs value of 33 shifts by 1.
    SET_GPR(rd, GPR(rt) << (GPR(rs) & 0x1f));
  }

  private void eSRLV() {
    SET_GPR(rd, GPR(rt) >>> (GPR(rs) & 0x1f));
  }

  private void eSRAV() {
    SET_GPR(rd, GPR(rt) >> (GPR(rs) & 0x1f));
  }

  private void eBEQ() {
    // A taken branch overwrites nextpc. A branch that is not taken leaves nextpc unchanged, so
    // execution continues in sequence.
    if (GPR(rs) == GPR(rt)) {
      SET_NEXTPC(branchAddr);
    }
  }

  private void eBNE() {
    if (GPR(rs) != GPR(rt)) {
      SET_NEXTPC(branchAddr);
    }
  }

  private void eSLT() {
    SET_GPR(rd, GPR(rs) < GPR(rt) ? 1 : 0);
  }

  private void eSLTI() {
    SET_GPR(rt, (GPR(rs) < signExtImm) ? 1 : 0);
  }

  private void eSLTU() {
    // Both sides are widened to unsigned longs: rs -1 (0xFFFFFFFF) against rt 1 gives 0 here,
    // while eSLT gives 1.
    SET_GPR(rd, ((0xffffffffL & GPR(rs)) < (0xffffffffL & GPR(rt)))
        ? 1 : 0);
  }

  private void eSLTIU() {
    // The immediate is sign-extended first and then viewed as unsigned, so an immediate of -1
    // compares as 4294967295 and rs 5 sets rt to 1.
    SET_GPR(rt, ((0xffffffffL & GPR(rs)) < (0xffffffffL & signExtImm))
        ? 1 : 0);
  }

  private void eLUI() {
    // An immediate of 0x1234 puts 0x12340000 in rt; the shift has already cleared the low half
    // before the mask.
    SET_GPR(rt, (zeroExtImm << 16) & 0xffff0000);
  }

  private void eLW() {
    // The effective address is rs plus the sign-extended offset, the same sum that getAddress
    // returns.
    SET_GPR(rt, READ_WORD(GPR(rs) + signExtImm));
  }

  private void eLB() {
    // A stored byte of 0x80 loads as -128, which is 0xFFFFFF80.
    SET_GPR(rt, READ_BYTE(GPR(rs) + signExtImm)); // sign-extended.
  }

  private void eSW() {
    WRITE_WORD(GPR(rs) + signExtImm, GPR(rt));
  }

  private void eSB() {
    // Only the low 8 bits of rt are written; the other bytes in memory are untouched.
    WRITE_BYTE(GPR(rs) + signExtImm, (byte) (GPR(rt) & 0xff));
  }

  private void eJ() {
    SET_NEXTPC(jumpAddr);
  }

  private void eJAL() {
    // The link value is read before SET_NEXTPC replaces it, so register 31 holds the address that
    // would have run next.
    SET_GPR(31, NEXTPC());
    SET_NEXTPC(jumpAddr);
  }

  private void eJR() {
    SET_NEXTPC(GPR(rs));
  }

  private void eJALR() {
    SET_GPR(rd, NEXTPC());
    SET_NEXTPC(GPR(rs));
  }

  private void eSYSCALL() {
    // A nonzero syscall result sends nextpc to STOP_HANDLER. A zero result leaves nextpc as it
    // was.
    if (SYSCALL() != 0) {
      SET_NEXTPC(STOP_HANDLER);
    }
  }

  // prepare
  private void e0MFHI() {
    // The e0-prefixed handlers are the first phase and are called from dispatch0. Arithmetic and
    // stores finish here, while loads, branches and jumps only capture values for the second
    // phase.
    SET_GPR(rd, GET_HI());
  }

  private void e0MFLO() {
    SET_GPR(rd, GET_LO());
  }

  private void e0DIV() {
    if (GPR(rt) == 0) return; // the result is undefined: HI and LO are left as they were
    SET_LO(GPR(rs) / GPR(rt)); // quo
    SET_HI(GPR(rs) % GPR(rt)); // rem
  }

  private void e0DIVU() {
    if (GPR(rt) == 0) return; // the result is undefined: HI and LO are left as they were
    SET_LO(Integer.divideUnsigned(GPR(rs), GPR(rt))); // quo
    SET_HI(Integer.remainderUnsigned(GPR(rs), GPR(rt))); // rem
  }

  private void e0MULT() {
    SET_HILO((long) GPR(rs) * (long) GPR(rt)); // 32bit * 32bit -> 64bit
  }

  private void e0MULTU() {
    SET_HILO((GPR(rs) & 0xffffffffL) * (GPR(rt) & 0xffffffffL)); // unsigned 32bit * 32bit -> 64bit
  }

  private void e0ADD() {
    SET_GPR(rd, GPR(rs) + GPR(rt));
  }

  private void e0ADDU() {
    SET_GPR(rd, GPR(rs) + GPR(rt));
  }

  private void e0ADDI() {
    SET_GPR(rt, GPR(rs) + signExtImm);
  }

  private void e0ADDIU() {
    SET_GPR(rt, GPR(rs) + signExtImm);
  }

  private void e0AND() {
    SET_GPR(rd, GPR(rs) & GPR(rt));
  }

  private void e0ANDI() {
    SET_GPR(rt, GPR(rs) & zeroExtImm);
  }

  private void e0OR() {
    SET_GPR(rd, GPR(rs) | GPR(rt));
  }

  private void e0ORI() {
    SET_GPR(rt, GPR(rs) | zeroExtImm);
  }

  private void e0XOR() {
    SET_GPR(rd, GPR(rs) ^ GPR(rt));
  }

  private void e0XORI() {
    SET_GPR(rt, GPR(rs) ^ zeroExtImm);
  }

  private void e0NOR() {
    SET_GPR(rd, ~(GPR(rs) | GPR(rt)));
  }

  private void e0SUB() {
    SET_GPR(rd, GPR(rs) - GPR(rt));
  }

  private void e0SUBU() {
    SET_GPR(rd, GPR(rs) - GPR(rt));
  }

  private void e0SLL() {
    SET_GPR(rd, GPR(rt) << shamt);
  }

  private void e0SRL() {
    SET_GPR(rd, GPR(rt) >>> shamt); // zero-extended.
  }

  private void e0SRA() {
    SET_GPR(rd, GPR(rt) >> shamt); // sign-extended.
  }

  private void e0SLLV() {
    SET_GPR(rd, GPR(rt) << (GPR(rs) & 0x1f));
  }

  private void e0SRLV() {
    SET_GPR(rd, GPR(rt) >>> (GPR(rs) & 0x1f));
  }

  private void e0SRAV() {
    SET_GPR(rd, GPR(rt) >> (GPR(rs) & 0x1f));
  }

  private void e0BEQ() {
    // The comparison is saved in condition and used later by e1BEQ, so register writes made
    // between the two phases do not change the outcome.
    condition = (GPR(rs) == GPR(rt));
  }

  private void e0BNE() {
    condition = (GPR(rs) != GPR(rt));
  }

  private void e0SLT() {
    SET_GPR(rd, GPR(rs) < GPR(rt) ? 1 : 0);
  }

  private void e0SLTI() {
    SET_GPR(rt, (GPR(rs) < signExtImm) ? 1 : 0);
  }

  private void e0SLTU() {
    SET_GPR(rd, ((0xffffffffL & GPR(rs)) < (0xffffffffL & GPR(rt)))
        ? 1 : 0);
  }

  private void e0SLTIU() {
    SET_GPR(rt, ((0xffffffffL & GPR(rs)) < (0xffffffffL & signExtImm))
        ? 1 : 0);
  }

  private void e0LUI() {
    SET_GPR(rt, (zeroExtImm << 16) & 0xffff0000);
  }

  private void e0LW() {
    // The word is only fetched here; rt is written in e1LW, so it keeps its old value until
    // dispatch1 runs.
    loadedValue = READ_WORD(GPR(rs) + signExtImm);
  }

  private void e0LB() {
    loadedValue = READ_BYTE(GPR(rs) + signExtImm); // sign-extended.
  }

  private void e0SW() {
    WRITE_WORD(GPR(rs) + signExtImm, GPR(rt));
  }

  private void e0SB() {
    WRITE_BYTE(GPR(rs) + signExtImm, (byte) (GPR(rt) & 0xff));
  }

  private void e0J() {
    // nothing.
  }

  private void e0JAL() {
    // In the two-phase path, the link value is NEXTPC() + 4, one word more than the value eJAL
    // stores.
    SET_GPR(31, NEXTPC() + 4);
  }

  private void e0JR() {
    // The jump target is captured in phase 0 and applied in phase 1 by e1JR.
    temp = GPR(rs);
  }

  private void e0JALR() {
    SET_GPR(rd, NEXTPC() + 4);
    temp = GPR(rs);
  }

  private void e0SYSCALL() {
    // A syscall runs entirely in phase 0, which is why e1SYSCALL is empty.
    if (SYSCALL() != 0) {
      SET_NEXTPC(STOP_HANDLER);
    }
  }

  // resolve.
  private void e1MFHI() {
    // nothing.
  }

  /**
   * The e1-prefixed handlers are the second phase. Most are empty because their first-phase
   * handler already wrote the result.
   */
  private void e1MFLO() {
    // nothing.
  }

  private void e1DIV() {
    // nothing.
  }

  private void e1DIVU() {
    // nothing.
  }

  private void e1MULT() {
    // nothing.
  }

  private void e1MULTU() {
    // nothing.
  }

  private void e1ADD() {
    // nothing.
  }

  private void e1ADDI() {
    // nothing.
  }

  private void e1ADDIU() {
    // nothing.
  }

  private void e1ADDU() {
    // nothing.
  }

  private void e1AND() {
    // nothing.
  }

  private void e1ANDI() {
    // nothing.
  }

  private void e1OR() {
    // nothing.
  }

  private void e1ORI() {
    // nothing.
  }

  private void e1XOR() {
    // nothing.
  }

  private void e1XORI() {
    // nothing.
  }

  private void e1NOR() {
    // nothing.
  }

  private void e1SUB() {
    // nothing.
  }

  private void e1SUBU() {
    // nothing.
  }

  private void e1SLL() {
    // nothing.
  }

  private void e1SRL() {
    // nothing.
  }

  private void e1SRA() {
    // nothing.
  }

  private void e1SLLV() {
    // nothing.
  }

  private void e1SRLV() {
    // nothing.
  }

  private void e1SRAV() {
    // nothing.
  }

  private void e1BEQ() {
    // condition is valid only after e0BEQ has run on this same object in the current instruction.
    if (condition) {
      SET_NEXTPC(branchAddr);
    }
  }

  private void e1BNE() {
    if (condition) {
      SET_NEXTPC(branchAddr);
    }
  }

  private void e1SLT() {
    // nothing.
  }

  private void e1SLTI() {
    // nothing.
  }

  private void e1SLTU() {
    // nothing.
  }

  private void e1SLTIU() {
    // nothing.
  }

  private void e1LUI() {
    // nothing.
  }

  private void e1LW() {
    // This commits the value fetched by e0LW or e0LB, so rt changes only in phase 1.
    SET_GPR(rt, loadedValue);
  }

  private void e1LB() {
    SET_GPR(rt, loadedValue);
  }

  private void e1SW() {
    // nothing.
  }

  private void e1SB() {
    // nothing.
  }

  private void e1J() {
    // Jump targets are applied to nextpc only in phase 1; for JAL, the link register was already
    // written in phase 0.
    SET_NEXTPC(jumpAddr);
  }

  private void e1JAL() {
    SET_NEXTPC(jumpAddr);
  }

  private void e1JR() {
    SET_NEXTPC(temp);
  }

  private void e1JALR() {
    SET_NEXTPC(temp);
  }

  private void e1SYSCALL() {
    // nothing.
  }

  @Override
  public void dispatch() {
    // Each call adds one to the op's counter before the switch, so every executed instruction is
    // counted once.
    op.inc(); // increment dispatch count.
    switch (op) {
      case MFHI:
        eMFHI();
        break;
      case MFLO:
        eMFLO();
        break;
      case DIV:
        eDIV();
        break;
      case DIVU:
        eDIVU();
        break;
      case MULT:
        eMULT();
        break;
      case MULTU:
        eMULTU();
        break;
      case ADD:
        eADD();
        break;
      case ADDI:
        eADDI();
        break;
      case ADDU:
        eADDU();
        break;
      case ADDIU:
        eADDIU();
        break;
      case AND:
        eAND();
        break;
      case ANDI:
        eANDI();
        break;
      case OR:
        eOR();
        break;
      case ORI:
        eORI();
        break;
      case XOR:
        eXOR();
        break;
      case XORI:
        eXORI();
        break;
      case NOR:
        eNOR();
        break;
      case SUB:
        eSUB();
        break;
      case SUBU:
        eSUBU();
        break;
      case SLL:
        eSLL();
        break;
      case SRL:
        eSRL();
        break;
      case SRA:
        eSRA();
        break;
      case SLLV:
        eSLLV();
        break;
      case SRLV:
        eSRLV();
        break;
      case SRAV:
        eSRAV();
        break;
      case BEQ:
        eBEQ();
        break;
      case BNE:
        eBNE();
        break;
      case SLT:
        eSLT();
        break;
      case SLTI:
        eSLTI();
        break;
      case SLTU:
        eSLTU();
        break;
      case SLTIU:
        eSLTIU();
        break;
      case LUI:
        eLUI();
        break;
      case LW:
        eLW();
        break;
      case SW:
        eSW();
        break;
      case LB:
        eLB();
        break;
      case SB:
        eSB();
        break;
      case J:
        eJ();
        break;
      case JAL:
        eJAL();
        break;
      case JR:
        eJR();
        break;
      case JALR:
        eJALR();
        break;
      case SYSCALL:
        eSYSCALL();
        break;
      default:
        throw new Error("illegal instruction: " + op);
    }
  }

  @Override
  public void dispatch0() {
    // In the two-phase path, counting happens here only, so one dispatch0 and dispatch1 pair
    // counts as one instruction.
    op.inc(); // increment dispatch count.
    switch (op) {
      case MFHI:
        e0MFHI();
        break;
      case MFLO:
        e0MFLO();
        break;
      case DIV:
        e0DIV();
        break;
      case DIVU:
        e0DIVU();
        break;
      case MULT:
        e0MULT();
        break;
      case MULTU:
        e0MULTU();
        break;
      case ADD:
        e0ADD();
        break;
      case ADDI:
        e0ADDI();
        break;
      case ADDU:
        e0ADDU();
        break;
      case ADDIU:
        e0ADDIU();
        break;
      case AND:
        e0AND();
        break;
      case ANDI:
        e0ANDI();
        break;
      case OR:
        e0OR();
        break;
      case ORI:
        e0ORI();
        break;
      case XOR:
        e0XOR();
        break;
      case XORI:
        e0XORI();
        break;
      case NOR:
        e0NOR();
        break;
      case SUB:
        e0SUB();
        break;
      case SUBU:
        e0SUBU();
        break;
      case SLL:
        e0SLL();
        break;
      case SRL:
        e0SRL();
        break;
      case SRA:
        e0SRA();
        break;
      case SLLV:
        e0SLLV();
        break;
      case SRLV:
        e0SRLV();
        break;
      case SRAV:
        e0SRAV();
        break;
      case BEQ:
        e0BEQ();
        break;
      case BNE:
        e0BNE();
        break;
      case SLT:
        e0SLT();
        break;
      case SLTI:
        e0SLTI();
        break;
      case SLTU:
        e0SLTU();
        break;
      case SLTIU:
        e0SLTIU();
        break;
      case LUI:
        e0LUI();
        break;
      case LW:
        e0LW();
        break;
      case SW:
        e0SW();
        break;
      case LB:
        e0LB();
        break;
      case SB:
        e0SB();
        break;
      case J:
        e0J();
        break;
      case JAL:
        e0JAL();
        break;
      case JR:
        e0JR();
        break;
      case JALR:
        e0JALR();
        break;
      case SYSCALL:
        e0SYSCALL();
        break;
      default:
        throw new Error("illegal instruction: " + op);
    }
  }

  @Override
  public void dispatch1() {
    // no increment dispatch count.
    switch (op) {
      // This switch has no counter increment, which keeps the per-op totals equal to those
      // produced by single-step dispatch.
      case MFHI:
        e1MFHI();
        break;
      case MFLO:
        e1MFLO();
        break;
      case DIV:
        e1DIV();
        break;
      case DIVU:
        e1DIVU();
        break;
      case MULT:
        e1MULT();
        break;
      case MULTU:
        e1MULTU();
        break;
      case ADD:
        e1ADD();
        break;
      case ADDI:
        e1ADDI();
        break;
      case ADDU:
        e1ADDU();
        break;
      case ADDIU:
        e1ADDIU();
        break;
      case AND:
        e1AND();
        break;
      case ANDI:
        e1ANDI();
        break;
      case OR:
        e1OR();
        break;
      case ORI:
        e1ORI();
        break;
      case XOR:
        e1XOR();
        break;
      case XORI:
        e1XORI();
        break;
      case NOR:
        e1NOR();
        break;
      case SUB:
        e1SUB();
        break;
      case SUBU:
        e1SUBU();
        break;
      case SLL:
        e1SLL();
        break;
      case SRL:
        e1SRL();
        break;
      case SRA:
        e1SRA();
        break;
      case SLLV:
        e1SLLV();
        break;
      case SRLV:
        e1SRLV();
        break;
      case SRAV:
        e1SRAV();
        break;
      case BEQ:
        e1BEQ();
        break;
      case BNE:
        e1BNE();
        break;
      case SLT:
        e1SLT();
        break;
      case SLTI:
        e1SLTI();
        break;
      case SLTU:
        e1SLTU();
        break;
      case SLTIU:
        e1SLTIU();
        break;
      case LUI:
        e1LUI();
        break;
      case LW:
        e1LW();
        break;
      case SW:
        e1SW();
        break;
      case LB:
        e1LB();
        break;
      case SB:
        e1SB();
        break;
      case J:
        e1J();
        break;
      case JAL:
        e1JAL();
        break;
      case JR:
        e1JR();
        break;
      case JALR:
        e1JALR();
        break;
      case SYSCALL:
        e1SYSCALL();
        break;
      default:
        throw new Error("illegal instruction: " + op);
    }
  }

  private String[] regNameVec1 = {"$0", "$1", "$2", "$3", "$4", "$5",
      "$6", "$7", "$8", "$9", "$10", "$11", "$12", "$13", "$14",
      "$15", "$16", "$17", "$18", "$19", "$20", "$21", "$22",
      "$23", "$24", "$25", "$26", "$27", "$28", "$29", "$30",
      "$31"};

  /**
   * The conventional names are indexed by register number, so slot 29 is $sp and slot 31 is $ra.
   */
  private String[] regNameVec2 = {"$zero", "$at", "$v0", "$v1", "$a0",
      "$a1", "$a2", "$a3", "$t0", "$t1", "$t2", "$t3", "$t4",
      "$t5", "$t6", "$t7", "$s0", "$s1", "$s2", "$s3", "$s4",
      "$s5", "$s6", "$s7", "$t8", "$t9", "$k0", "$k1", "$gp",
      "$sp", "$fp", "$ra"};

  private String toRegName(int regno) {
    // regno always comes from a 5-bit field, so it stays within the 32 entries.
    return regNameVec2[regno];
  }

  @Override
  public String print() {
    StringBuffer buf = new StringBuffer();
    MIPSOp op = this.op;

    if (op == MIPSOp.NA) {
      return "<invalid inst>";
    }
    // The mnemonic is left-justified in 8 columns; the operand text follows it.
    buf.append(String.format("%-8s", op.getOpname()));
    String fmt = op.getPrintFormat();
    // Each format letter maps to one field: t, s and d are register names, o is the signed offset,
    // i is the hex zero-extended immediate, J is the hex jump target and a is shamt. A
    // hypothetical format "t,s,o" would print "$t0, $zero, -1".
    for (int i = 0; i < fmt.length(); i++) {
      char c = fmt.charAt(i);
      switch (c) {
        case 't':
          buf.append(toRegName(rt));
          break;
        case 's':
          buf.append(toRegName(rs));
          break;
        case 'd':
          buf.append(toRegName(rd));
          break;
        case 'o':
          buf.append(String.format("%d", signExtImm));
          break;
        case 'i':
          buf.append(String.format("0x%x", zeroExtImm));
          break;
        case 'J':
          buf.append(String.format("0x%x", jumpAddr));
          break;
        case 'a':
          buf.append(String.format("%d", shamt));
          break;
        case ',':
          // A comma in the format becomes a comma and a space; any other character is copied as it
          // is.
          buf.append(", ");
          break;
        default:
          buf.append(String.format("%c", c));
          break;
      }
    }
    return buf.toString();
  }

  @Override
  public boolean isLoadOrStore() {
    MIPSOp op = this.op;

    // Only the four memory ops answer true here, and these are the ops whose address getAddress
    // describes.
    switch (op) {
      case LW:
      case SW:
      case LB:
      case SB:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isJumpOrBranch() {
    MIPSOp op = this.op;
    switch (op) {
      case BEQ:
      case BNE:
      case J:
      case JR:
      case JAL:
      case JALR:
      // SYSCALL is included because it can redirect nextpc to STOP_HANDLER, just like a taken
      // branch.
      case SYSCALL:
        return true;
      default:
        return false;
    }
  }

  @Override
  public int getAddress() {
    // The address is rs plus the signed offset, recomputed from the current register value; with
    // 0x1000 in rs and an offset of -4, it is 0x0FFC.
    return GPR(rs) + signExtImm;
  }

}
