/*
 * Runs maps -e on small programs and compares the final register dump. run() writes prog.s and
 * puts the given options before -e and the file, and assertRegs checks consecutive registers from
 * a given number. ALU and OTHERS exercise arithmetic, logic, shifts, multiply, divide, loads,
 * stores, jumps and syscalls, and are checked in both delay-slot modes with the same values apart
 * from link addresses.
 */
package maps;

import static maps.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The simulator, through maps -e on small programs.
 */
class SimulatorTest {
    @TempDir
    Path dir;

    private String run(String text, String... options) throws Exception {
        Path file = source(dir, "prog.s", text);
        String[] args = new String[options.length + 2];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "-e";
        args[options.length + 1] = file.toString();
        return maps(args);
    }

    /** Expected values of registers from, in order, in the last dump of out. */
    private static void assertRegs(String out, int from, String... values) {
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], reg(out, from + i), "$" + (from + i) + " in\n" + out);
        }
    }

    /**
     * With $8 = 7 and $9 = -3, subu $9-$8 gives fffffff6 and sltu treats fffffffd as large, giving
     * 0. sltiu compares 7 with -1 sign-extended to ffffffff, giving 1. andi, ori and xori
     * zero-extend, so xori of fffffffd with 0xffff gives ffff0002 and andi gives fd.
     */
    static final String ALU = String.join("\n",
        "        li $8, 7", "        li $9, -3",
        "        add $10, $8, $9", "        addu $11, $8, $9", "        sub $12, $8, $9",
        "        subu $13, $9, $8", "        and $14, $8, $9", "        or $15, $8, $9",
        "        xor $16, $8, $9", "        nor $17, $8, $0", "        slt $18, $9, $8",
        "        sltu $19, $9, $8", "        addi $20, $8, -8", "        addiu $21, $8, 1",
        "        slti $22, $9, -2", "        sltiu $23, $8, -1", "        andi $24, $9, 0xff",
        "        ori $25, $8, 0xf0", "        xori $26, $9, 0xffff", "        lui $27, 0x8001",
        "        li $v0, 99", "        syscall", "");

    /**
     * With $8 = -16, srl 28 gives f while sra 2 keeps the sign, giving fffffffc. mult by 3 leaves
     * Hi ffffffff and Lo ffffffd0, and div by 7 gives quotient and remainder -2. sb writes byte 1
     * of the big-endian word 0x80000000, making 80030000, and lb of byte 0 sign-extends 0x80 to
     * ffffff80. beq skips li $25, which stays 0.
     */
    static final String OTHERS = String.join("\n",
        "        li $8, -16",
        "        sll $9, $8, 4", "        srl $10, $8, 28", "        sra $11, $8, 2",
        "        li $12, 3",
        "        sllv $13, $8, $12", "        srlv $14, $8, $12", "        srav $15, $8, $12",
        "        mult $8, $12", "        mfhi $16", "        mflo $17",
        "        li $18, 7", "        div $8, $18", "        mfhi $19", "        mflo $20",
        "        la $21, data",
        "        sw $8, 4($21)", "        lw $22, 4($21)", "        sb $12, 1($21)",
        "        lb $23, 0($21)", "        nop", "        lw $24, 0($21)",
        "        jal func", "        nop",
        "        beq $0, $0, over", "        nop",
        "        li $25, 1",
        "over:   j end", "        nop",
        "func:   jr $ra", "        nop",
        "end:    la $26, fin", "        jalr $27, $26", "        nop",
        "fin:    li $a0, -42", "        li $v0, 1", "        syscall",
        "        la $a0, text", "        li $v0, 4", "        syscall",
        "        li $v0, 99", "        syscall",
        "        .data",
        "data:   .word 0x80000000, 0",
        "text:   .asciiz \"Hi\"",
        "");

    @Test
    void executesEveryInstructionWithAndWithoutDelaySlot() throws Exception {
        for (String mode : new String[] { "--enable-delay-slot", "--disable-delay-slot" }) {
            String out = run(ALU, "-q", mode);
            assertRegs(out, 8, "00000007", "fffffffd", "00000004", "00000004", "0000000a",
                "fffffff6", "00000005", "ffffffff", "fffffffa", "fffffff8", "00000001",
                "00000000", "ffffffff", "00000008", "00000001", "00000001", "000000fd",
                "000000f7", "ffff0002", "80010000");

            out = run(OTHERS, "-q", mode);
            // syscall 1 prints -42, and syscall 4 prints Hi with no separator.
            assertTrue(out.contains("\n-42Hi\nStop at 0xfffffffc\n"), out);
            assertTrue(out.contains("Hi           = 0xfffffffe (-2)\n"
                + "Lo           = 0xfffffffe (-2)"), out);
            assertRegs(out, 8, "fffffff0", "ffffff00", "0000000f", "fffffffc", "00000003",
                "ffffff80", "1ffffffe", "fffffffe", "ffffffff", "ffffffd0", "00000007",
                "fffffffe", "fffffffe", "10000000", "fffffff0", "ffffff80", "80030000",
                "00000000", "00000094");
            // Links hold the jump's address plus 8 with a delay slot and plus 4 without: jal at
            // 0x60 gives 0x68 or 0x64, and jalr at 0x8c gives 0x94 or 0x90.
            boolean delay = mode.equals("--enable-delay-slot");
            assertEquals(delay ? "00000094" : "00000090", reg(out, 27));
            assertEquals(delay ? "00000068" : "00000064", reg(out, 31));
        }
    }

    @Test
    void stopsAtTheStepLimit() throws Exception {
        // The endless loop stops at the step limit of 10000000 instructions.
        String out = run("loop:   j loop\n        nop\n", "-q");
        assertTrue(out.contains("\n10000000 instructions executed\n"), out);
    }

    @Test
    void registerZeroAndSignedAndUnsignedResults() throws Exception {
        // addi into $0 must leave it 0. multu of 0xffffffff by 2 is 0x1fffffffe, so Hi 1 and Lo
        // fffffffe. divu, unsigned, gives quotient 7fffffff and remainder 1. lb of 0x80 still
        // sign-extends to ffffff80.
        String text = String.join("\n",
            "        addi $0, $0, 5",
            "        la $8, b",
            "        lb $9, 0($8)",
            "        li $10, 0xffffffff",
            "        li $11, 2",
            "        multu $10, $11",
            "        mfhi $12", "        mflo $13",
            "        divu $10, $11",
            "        mfhi $14", "        mflo $15",
            "        li $2, 99",
            "        syscall",
            "        .data",
            "b:      .byte 0x80",
            "");
        for (String mode : new String[] { "--enable-delay-slot", "--disable-delay-slot" }) {
            String out = run(text, "-q", mode);
            assertTrue(out.contains("Stop at 0xfffffffc"), out);
            assertEquals("00000000", reg(out, 0));
            assertRegs(out, 9, "ffffff80", "ffffffff", "00000002", "00000001", "fffffffe",
                "00000001", "7fffffff");
        }
    }

    @Test
    void traceShowsOperandsAndAccessedAddress() throws Exception {
        String text = String.join("\n",
            "        la $t5, back",
            "        jalr $t6, $t5",
            "        nop",
            "back:   la $t0, w",
            "        lw $t0, 0($t0)",
            "        sw $t0, 4($t0)",
            "        li $v0, 99",
            "        syscall",
            "        .data",
            "w:      .word 0x10000010",
            "");
        for (String mode : new String[] { "--enable-delay-slot", "--disable-delay-slot" }) {
            String out = run(text, mode);
            assertTrue(out.contains("jalr    $t6, $t5\n"), out);
            // The trace appends [address]value for each load and store. la leaves $t0 at
            // 0x10000000, so with the delay slot the store writes that value to 0x10000004;
            // without it the loaded 0x10000010 sends the store to 0x10000014.
            assertTrue(out.contains("lw      $t0, 0($t0)\t ([0x10000000]0x10000010)\n"), out);
            // with a delay slot the store still sees the old $t0
            assertTrue(out.contains(mode.equals("--enable-delay-slot")
                ? "sw      $t0, 4($t0)\t ([0x10000004]0x10000000)\n"
                : "sw      $t0, 4($t0)\t ([0x10000014]0x10000010)\n"), out);
        }
    }
}
