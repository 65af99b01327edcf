/*
 * Runs maps as a command. maps() calls Main.main in this JVM, while child() starts a separate java
 * in the temporary directory, so relative names resolve there and the exit status is appended. The
 * checks cover the script file, error reports, execution with and without the delay slot,
 * operation counts, verbose and debug output, usage, interactive mode, and the Assembler, Parser
 * and CommandInterpreter entry points.
 */
package maps;

import static maps.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * maps as a user runs it, and the other entry points.
 */
class MainTest {
    @TempDir
    Path dir;

    /** $t0 counts 5 down to 0; the delay slot adds 1 to $t1 each time round. */
    static final String PROG = String.join("\n",
        "        .text",
        "        li   $t0, 5",
        "loop:   addi $t0, $t0, -1",
        "        bne  $t0, $zero, loop",
        "        addi $t1, $t1, 1",
        "        la   $a0, msg",
        "        li   $v0, 4",
        "        syscall",
        "        li   $v0, 99",
        "        syscall",
        "        .data",
        "msg:    .asciiz \"ok\"",
        "        .byte   -1",
        "");

    @Test
    void assemblesIntoScriptNamedAfterTheInput() throws Exception {
        source(dir, "prog.s", PROG);
        String out = child(dir, "", "maps.Main", "prog.s");
        assertTrue(out.contains("*** prog.s: no error"), out);
        String scr = Files.readString(dir.resolve("prog.s.scr"));
        // Script addresses show the low 16 bits, so data at 0x10000000 appears as X0000. The bne
        // at 0x8 jumps back to loop at 0x4 with offset -2, counted from the next instruction.
        assertTrue(scr.contains("memset /memunit/imem/cell X0000 X34 X08 X00 X05 # ori     $8, $0, 5"), scr);
        assertTrue(scr.contains("memset /memunit/imem/cell X0008 X15 X00 Xff Xfe # bne     $8, $0, loop"), scr);
        assertTrue(scr.contains("# \t.asciiz \"ok\"\n"
            + "memset /memunit/dmem/cell X0000 X6f\n"
            + "memset /memunit/dmem/cell X0001 X6b\n"
            + "memset /memunit/dmem/cell X0002 X00\n"), scr);

        Path named = dir.resolve("named.scr");
        maps("-o", named.toString(), dir.resolve("prog.s").toString());
        // -o changes only the output name; the contents match the default script.
        assertEquals(scr, Files.readString(named));
    }

    @Test
    void reportsErrorsWithPositionAndCount() throws Exception {
        Path file = source(dir, "bad.s", "start:\n        addi $40, $0, 1\n        nop\n        bogus\n");
        String out = maps(file.toString());
        assertTrue(out.contains(file + ":2:17: error: register number, 40, out of range\n"
            + "     1: start:\n"
            + "     2:         addi $40, $0, 1\n"
            + "                     ^^^\n"), out);
        assertTrue(out.contains(": 2 errors\n"), out);
        assertTrue(out.endsWith("*** total 2 errors\n"), out);
        assertFalse(Files.exists(Path.of("bad.s.scr")));
    }

    @Test
    void runsWithAndWithoutDelaySlot() throws Exception {
        Path file = source(dir, "prog.s", PROG);
        String out = maps("-e", file.toString());
        // With -e each executed instruction is traced with its address, word and a disassembly
        // using register names. The 22 is li (1), five rounds of addi, bne and delay slot (15), la
        // (2), then li, syscall, li and syscall. Without the slot each round drops the addi, which
        // runs once on fall-through, giving 18 and $t1 at 1.
        assertTrue(out.contains("[0x00000000] 0x34080005 ori     $t0, $zero, 0x5\n"), out);
        // The output "ok" from syscall 4 follows the syscall's trace line directly.
        assertTrue(out.contains("syscall \nok[0x"), out);
        assertTrue(out.contains("Stop at 0xfffffffc\n22 instructions executed\n"), out);
        assertEquals("00000000", reg(out, 8));
        assertEquals("00000005", reg(out, 9));
        assertTrue(out.contains("*** total inst. count:"), out);
        assertTrue(out.contains("***               CPI:"), out);

        out = maps("-e", "-q", "--disable-delay-slot", file.toString());
        assertFalse(out.contains("[0x00000000]"), out);
        assertTrue(out.contains("ok\nStop at 0xfffffffc\n18 instructions executed\n"), out);
        assertEquals("00000001", reg(out, 9));
    }

    @Test
    void countsOperations() throws Exception {
        source(dir, "prog.s", PROG);
        String out = child(dir, "", "maps.Main", "-e", "-q", "-c", "prog.s");
        assertTrue(out.contains("*** Operation counts ***"), out);
        // bne runs 5 of the 22 instructions: 5/22 = 22.7%.
        assertTrue(out.matches("(?s).*\\s+bne:\\s+5 \\( 22\\.7%\\).*"), out);
        assertTrue(out.contains("*** total inst. count:           22\n"), out);
        assertTrue(out.contains("*** total cycle count:           78\n"), out);
    }

    @Test
    void verboseAndDebugOutput() throws Exception {
        Path file = source(dir, "prog.s", PROG);
        String out = maps("-v", file.toString());
        // -v prints the parse tree, with the string in StringL's (string "...") form, then the
        // symbol table, a listing with numeric registers, and address-value dumps. 10000003 ff is
        // the .byte -1 after "ok" and its terminator.
        assertTrue(out.contains("(.asciiz ((string \"ok\")))"), out);
        assertTrue(out.contains("=== Symbol Table"), out);
        assertTrue(out.contains("        bne     $8, $0, loop\n"), out);
        assertTrue(out.contains("msg:\n        .asciiz \"ok\"\n"), out);
        assertTrue(out.contains("00000008 1500fffe\n"), out);
        assertTrue(out.contains("10000000 6f\n"), out);
        assertTrue(out.contains("10000003 ff\n"), out);

        out = maps("--debug", file.toString());
        assertTrue(out.contains("*** 2: parseLI\n"), out);
    }

    @Test
    void usageVersionAndBadArguments() throws Exception {
        // With no arguments Main prints version and usage and exits with 0; an unknown option
        // gives a message, usage and 1.
        String out = child(dir, "", "maps.Main");
        assertTrue(out.startsWith("MIPS Assembler/Processor Simulator version 1.5"), out);
        assertTrue(out.contains("Usage: maps [options] file ..."), out);
        assertTrue(out.endsWith("exit 0"), out);

        out = child(dir, "", "maps.Main", "-x", "prog.s");
        assertTrue(out.startsWith("unrecognized option: `-x'\nUsage: maps"), out);
        assertTrue(out.endsWith("exit 1"), out);

        // In-process, --help and --version both print and the run goes on, so with no file it
        // reports no input file.
        out = maps("--help", "--version");
        assertTrue(out.startsWith("Usage: maps"), out);
        assertTrue(out.contains("version 1.5"), out);
        assertTrue(out.contains("no inputfile specified"), out);

        out = maps(dir.resolve("none.s").toString());
        // An unreadable file counts as one error in the total.
        assertTrue(out.endsWith("none.s: cannot read file\n*** total 1 error\n"), out);
    }

    @Test
    void interactiveModeLoadsTheFileAndTakesTheOptions() throws Exception {
        source(dir, "prog.s", PROG);
        // -i loads the file, then reads commands from standard input. The run traces because -q is
        // absent, and the second call's -q and --disable-delay-slot carry into the session.
        String out = child(dir, "run\nprint $9\n", "maps.Main", "-i", "prog.s");
        assertTrue(out.contains("loading \"prog.s\" ...\ndone."), out);
        assertTrue(out.contains("[0x00000000] 0x34080005"), out);
        assertTrue(out.contains("$9 ($t1)     = 0x00000005 (5)"), out);
        assertTrue(out.endsWith("bye.\nexit 0"), out);

        out = child(dir, "run\nprint $9\n", "maps.Main", "-i", "-q", "--disable-delay-slot", "prog.s");
        assertFalse(out.contains("[0x00000000]"), out);
        assertTrue(out.contains("$9 ($t1)     = 0x00000001 (1)"), out);
    }

    @Test
    void assemblerAndParserEntryPoints() throws Exception {
        Path good = source(dir, "prog.s", PROG);
        Path bad = source(dir, "bad.s", "        nop\n        j nowhere\n");
        // Assembler.main handles each file and totals across them, so only the undefined label in
        // bad.s counts; Parser.main reports 2 errors for the single broken line.
        String out = capture("", () -> Assembler.main(new String[] { good.toString(), bad.toString() }));
        assertTrue(out.contains(good + ": no error\n"), out);
        assertTrue(out.contains("label `nowhere' not defined\n" + bad + ": 1 error\n"), out);
        assertTrue(out.endsWith("*** total 1 error\n"), out);

        Path broken = source(dir, "broken.s", "        addi $1, $2, ,\n");
        out = capture("", () -> Parser.main(new String[] { good.toString(), broken.toString() }));
        assertTrue(out.contains(good + ": no error\n"), out);
        assertTrue(out.contains("invalid expression"), out);
        assertTrue(out.endsWith("*** total 2 errors\n"), out);
    }

    @Test
    void commandInterpreterEntryPoint() throws Exception {
        Path file = source(dir, "prog.s", PROG);
        // With no file loaded, run only reports that there is no code. After load, PROG runs 22
        // instructions, so the delay slot is on by default here.
        String out = capture("run\nload " + file + "\nrun\nprint $8\n",
            () -> CommandInterpreter.main(new String[0]));
        assertTrue(out.startsWith("MIPS (subset) Processor Simulator"), out);
        assertTrue(out.contains("no program code loaded\n"), out);
        assertTrue(out.contains("$8 ($t0)     = 0x00000000 (0)"), out);
        assertTrue(out.contains("22 instructions\n"), out);
        assertTrue(out.endsWith("bye.\n"), out);
    }
}
