/*
 * Checks the assembler end to end by writing small sources into a per-test temporary directory and
 * running maps on them. Encoding and layout tests use script(), which assembles with -o and
 * returns the written script, and words(), which pulls the hex instruction words out of its imem
 * memset lines. Lexer and parser tests run with -e -q instead and read registers from the final
 * dump, and error tests match the printed messages and counts.
 */
package maps;

import static maps.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The assembly language, through maps on small source files.
 */
class AssemblerTest {
    @TempDir
    Path dir;

    /** maps -o prog.s.scr prog.s: the script, or the output when there is none. */
    private String script(String text) throws Exception {
        Path file = source(dir, "prog.s", text);
        Path scr = dir.resolve("prog.s.scr");
        String out = maps("-o", scr.toString(), file.toString());
        // When assembly fails no script is found and the printed messages come back instead; the
        // label tests below read their errors this way.
        return Files.exists(scr) ? Files.readString(scr) : out;
    }

    /** The instruction words of a script, in hex, one per line. */
    private static String words(String scr) {
        StringBuilder buf = new StringBuilder();
        for (String line : scr.split("\n")) {
            if (line.startsWith("memset /memunit/imem/cell")) {
                // This assumes a four-digit address field. In "memset /memunit/imem/cell X0000 X34
                // X08 X00 X05 # ori ..." index 33 is just past the first X, so the cut is "34 X08
                // X00 X05", and dropping " X" leaves "34080005".
                buf.append(line.substring(33, 47).replace(" X", "")).append('\n');
            }
        }
        return buf.toString();
    }

    @Test
    void encodesEveryInstruction() throws Exception {
        String scr = script(String.join("\n",
            "  add $8, $9, $10", "  addu $8, $9, $10", "  sub $8, $9, $10", "  subu $8, $9, $10",
            "  and $8, $9, $10", "  or $8, $9, $10", "  xor $8, $9, $10", "  nor $8, $9, $10",
            "  slt $8, $9, $10", "  sltu $8, $9, $10",
            "  addi $8, $9, -1", "  addiu $8, $9, 2", "  slti $8, $9, 3", "  sltiu $8, $9, 4",
            "  andi $8, $9, 5", "  ori $8, $9, 6", "  xori $8, $9, 7", "  lui $8, 0x1234",
            "  sll $8, $9, 3", "  srl $8, $9, 3", "  sra $8, $9, 3",
            "  sllv $8, $9, $10", "  srlv $8, $9, $10", "  srav $8, $9, $10",
            "  mult $8, $9", "  multu $8, $9", "  div $8, $9", "  divu $8, $9",
            "  mfhi $8", "  mflo $8",
            "  lb $8, 4($29)", "  lw $8, 4($29)", "  sb $8, -1($29)", "  sw $8, -1($29)",
            "next: beq $8, $9, next", "  bne $8, $9, next", "  j next", "  jal next",
            "  jr $31", "  jalr $31, $8", "  syscall", "  nop",
            "  li $t0, 0x12345", "  la $t0, next", "  li $t0, 7", ""));
        // Each entry is a big-endian word: add $8,$9,$10 is opcode 0, rs 9, rt 10, rd 8, funct
        // 0x20, giving 012a4020. The label next is word 34, address 0x88. The beq there branches
        // to itself with offset -1 (ffff), the bne one word later uses -2, and j and jal carry
        // 0x88>>2 = 0x22. li 0x12345 and la each become lui $1 plus an ori from $1, while li 7 is
        // a single ori from $0.
        assertEquals(String.join("\n",
            "012a4020", "012a4021", "012a4022", "012a4023", "012a4024", "012a4025", "012a4026",
            "012a4027", "012a402a", "012a402b",
            "2128ffff", "25280002", "29280003", "2d280004", "31280005", "35280006", "39280007",
            "3c081234", "000940c0", "000940c2", "000940c3", "01494004", "01494006", "01494007",
            "01090018", "01090019", "0109001a", "0109001b", "00004010", "00004012",
            "83a80004", "8fa80004", "a3a8ffff", "afa8ffff",
            "1109ffff", "1509fffe", "08000022", "0c000022", "03e00008", "0100f809", "0000000c",
            "00000000", "3c010001", "34282345", "3c010000", "34280088", "34080007", ""), words(scr));
    }

    @Test
    void directivesLayOutData() throws Exception {
        // .byte keeps only the low byte, so -1 and 0x1ff both give ff. .space 8 moves the next
        // address from 0x102 to 0x10a, and .align 3 raises it to the next multiple of 8, 0x110,
        // where w lands. Script addresses show only the low 16 bits of 0x10000100.
        String scr = script(String.join("\n",
            "K = 8",
            "A = 3",
            "        .data 0x10000100",
            "b1:     .byte -1, 0x1ff",
            "        .space K",
            "        .align A",
            "w:      .word main, K, -2",
            "        .ascii \"ab\"",
            "        .asciiz \"c\\td\", \"\"",
            "        .text 0x40",
            "main:   lw $t0, 0($t0)",
            "        la $t1, w",
            ""));
        assertTrue(scr.contains("memset /memunit/dmem/cell X0100 Xff\n"
            + "memset /memunit/dmem/cell X0101 Xff\n"), scr);
        assertTrue(scr.contains("# \t.word   main, K, -2\n"
            + "memset /memunit/dmem/cell X0110 X00 X00 X00 X40\n"
            + "memset /memunit/dmem/cell X0114 X00 X00 X00 X08\n"
            + "memset /memunit/dmem/cell X0118 Xff Xff Xff Xfe\n"), scr);
        // .ascii adds no terminator, but .asciiz ends each of its strings with a zero byte, so
        // even the empty string takes 0x122; the tab escape becomes byte 09.
        assertTrue(scr.contains("memset /memunit/dmem/cell X011c X61\n"
            + "memset /memunit/dmem/cell X011d X62\n"
            + "# \t.asciiz \"c\\td\", \"\"\n"
            + "memset /memunit/dmem/cell X011e X63\n"
            + "memset /memunit/dmem/cell X011f X09\n"
            + "memset /memunit/dmem/cell X0120 X64\n"
            + "memset /memunit/dmem/cell X0121 X00\n"
            + "memset /memunit/dmem/cell X0122 X00\n"), scr);
        assertTrue(scr.contains("memset /memunit/imem/cell X0040 X8d X08 X00 X00"), scr);
        // la $t1, w follows the lw at 0x40, so its ori sits at 0x48 and holds lo(w), 0x0110 of
        // 0x10000110.
        assertTrue(scr.contains("memset /memunit/imem/cell X0048 X34 X29 X01 X10 # ori     $9, $1, lo(w)"), scr);
    }

    @Test
    void lexerReadsCommentsMacrosNumbersAndIncludes() throws Exception {
        source(dir, "inc.s", "        addi $12, $0, 12 // included\n");
        Path file = source(dir, "prog.s", String.join("\n",
            "// a comment line",
            "; another",
            "%define N 7",
            "        li $8, N ; x",
            "        addi $9, $0, 0b101 /* block",
            "        comment */ addi $10, $0, 0o17",
            "        addi $t3, $zero, 0x0b",
            "%include \"" + dir.resolve("inc.s") + "\"",
            "        li $v0, 99",
            "        syscall",
            ""));
        String out = maps("-e", "-q", file.toString());
        assertTrue(out.contains("no error"), out);
        // 0b101 is 5, 0o17 is 15, 0x0b is 11, and 12 comes from the included line.
        assertEquals("00000007", reg(out, 8));
        assertEquals("00000005", reg(out, 9));
        assertEquals("0000000f", reg(out, 10));
        assertEquals("0000000b", reg(out, 11));
        assertEquals("0000000c", reg(out, 12));
    }

    @Test
    void parserDefinesSymbolsAndCountsErrors() throws Exception {
        Path file = source(dir, "prog.s", String.join("\n",
            "#define K 4",
            "        addi $8, $0, K",
            "        li $2, 99",
            "        syscall",
            ""));
        String out = maps("-e", "-q", file.toString());
        assertTrue(out.contains("no error"), out);
        assertEquals("00000004", reg(out, 8));

        file = source(dir, "prog.s", String.join("\n",
            "        nop",
            "%include \"missing.s\"",
            "        nop",
            "        addi $40, $0, 1",
            ""));
        out = maps(file.toString());
        // Assembly goes on after the missing include, so the bad register two lines later is also
        // reported, for 2 errors.
        assertTrue(out.contains(file + ":2:0: error: `missing.s': No such file or directory"), out);
        assertTrue(out.contains(file + ":4:17: error: register number, 40, out of range"), out);
        assertTrue(out.contains(": 2 errors\n"), out);

        file = source(dir, "prog.s", "X = ,\n        li $8, -,\n");
        out = maps(file.toString());
        // One bad expression yields two messages at the same position, so the total of 5 below
        // exceeds the two bad lines.
        assertTrue(out.contains(file + ":1:5: error: parse error after `X': invalid expression"), out);
        assertTrue(out.contains(file + ":1:5: error: parse error after `X': label or operation expected, but `,'"), out);
        assertTrue(out.endsWith("*** total 5 errors\n"), out);
    }

    @Test
    void operandsTakeTheValuesOfSymbolsAndExpressions() throws Exception {
        String text = String.join("\n",
            "X = 5",
            "Z = 0x12345678",
            "W = lo(Z)",
            "V = hi(Z)",
            "U = hi(-1)",
            "        sll $14, $8, X",
            "        j 0x40",
            "        jal 0x40",
            "        li $8, W",
            "        li $9, V",
            "        li $10, -X",
            "        li $11, U",
            "        lui $1, hi(b2)",
            "        .data",
            "b2:     .word 1",
            "");
        String scr = script(text);
        // sll puts rt 8, rd 14 and shamt 5 in 00087140, and j 0x40 holds 0x10. Every li here takes
        // a symbol or expression and becomes lui $1 plus ori even when it fits 16 bits: li $8, W
        // is 3c010000 then 34285678. -X gives fffffffb, and hi(b2) is 0x1000 because .data with no
        // address puts b2 at 0x10000000.
        assertEquals(String.join("\n", "00087140", "08000010", "0c000010",
            "3c010000", "34285678", "3c010000", "34291234", "3c01ffff", "342afffb", "3c010000", "342bffff", "3c011000", ""), words(scr));
        String out = maps("-v", dir.resolve("prog.s").toString());
        assertTrue(out.contains("        W = lo(Z)\n        V = hi(Z)\n"), out);
        assertTrue(out.contains("        lui     $1, hi(b2)\n"), out);
    }

    @Test
    void reportsUndefinedAndRedefinedLabels() throws Exception {
        // The beq lacks its target. That parse error is the only one counted, so the undefined and
        // redefined labels add nothing when parsing fails.
        String out = script("        j nowhere\nstart:  nop\nstart:  nop\n        beq $1, $2\n");
        assertTrue(out.contains("parse error after `$2': invalid expression"), out);
        assertTrue(out.contains(": 1 error\n"), out);

        // Without a parse error the label checks run: redefined start and undefined nowhere make 2
        // errors, and the unused-label warning is printed but not counted.
        out = script("        j nowhere\nstart:  nop\nstart:  nop\n");
        assertTrue(out.contains("prog.s: label `start' redefined\n"), out);
        assertTrue(out.contains("prog.s: warning: label `start' not used\n"), out);
        assertTrue(out.contains("prog.s: label `nowhere' not defined\n"), out);
        assertTrue(out.contains(": 2 errors\n"), out);
    }
}
