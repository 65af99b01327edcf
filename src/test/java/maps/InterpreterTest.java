/*
 * Drives the interactive simulator the way a user types at it. session() and interactive() load a
 * source file into a fresh simulator and feed a newline-separated command script on standard
 * input; each test then searches the printed transcript. The tests cover stepping, breakpoints,
 * printing and dumps, history and aliases, bad arguments, and run and reset starting without state
 * left from earlier steps.
 */
package maps;

import static maps.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The interactive simulator, driven with commands as a user types them.
 */
class InterpreterTest {
    @TempDir
    Path dir;

    /** $8 counts 5 down to 0 while the delay slot adds 1 to $9 each time round. */
    static final String LOOP = String.join("\n",
        "        li $8, 5",
        "loop:   addi $8, $8, -1",
        "        bne $8, $0, loop",
        "        addi $9, $9, 1",
        "        li $2, 99",
        "        syscall",
        "        .data",
        "text:   .ascii \"Hi, there!\"",
        "        .byte 0x7f",
        "");

    /**
     * The delay slot is on, so LOOP ends with $8 at 0 and $9 at 5.
     */
    private String session(String commands) throws Exception {
        return interactive(source(dir, "prog.s", LOOP), commands, true);
    }

    @Test
    void runsStepsAndStopsAtBreakpoints() throws Exception {
        // step 2 leaves the PC at 8, and cont stops at the delay-slot breakpoint 0xc after one
        // instruction, with $t0 already 4; delete takes decimal 12, the same address. run
        // restarts: li, five rounds of three instructions, then li and syscall make 18. Commands
        // after quit produce nothing.
        String out = session("step 2\nprint pc\nbreakpoint 0xc\nlist\ncont\nprint $t0\n"
            + "delete 12\nlist\ncontinue\nprint $9\nrun\nprint $8\nquit\nprint $8\n");
        assertTrue(out.contains("loading \""), out);
        assertTrue(out.contains(" > 2 instructions\n"), out);
        assertTrue(out.contains("PC           = 0x00000008 (8)"), out);
        assertTrue(out.contains("Breakpoint at 0x0000000c\n1 breakpoint\n"), out);
        assertTrue(out.contains("Breakpoint encounterd at 0x0000000c\n1 instructions\n"), out);
        assertTrue(out.contains("$8 ($t0)     = 0x00000004 (4)"), out);
        assertTrue(out.contains("no breakpoint\n"), out);
        assertTrue(out.contains("$9 ($t1)     = 0x00000005 (5)"), out);
        assertTrue(out.contains("Stop at 0xfffffffc\n18 instructions\n"), out);
        assertTrue(out.endsWith(" > bye.\n"), out);
    }

    @Test
    void printsRegistersMemoryAndSymbols() throws Exception {
        String out = session("run\nprint $v0\nprint hilo\nprint 0x10000000\nprint 0x10000000 +2\n"
            + "regdump\nmemdump 0x10000000 +32\nmemdump\nPrintSymbols\nreset\nprint pc\nhelp\n");
        assertTrue(out.contains("$2 ($v0)     = 0x00000063 (99)"), out);
        assertTrue(out.contains("Hi           = 0x00000000 (0)\nLo           = 0x00000000 (0)"), out);
        // Memory is big-endian, so the bytes of "Hi, " read as the word 0x48692c20.
        assertTrue(out.contains("0x10000000 (268435456) = 0x48692c20 (1214852128)\n\n"), out);
        assertTrue(out.contains("0x10000000 (268435456) = 0x48692c20 (1214852128)\n"
            + "0x10000004 (268435460) = 0x74686572 (1952998770)\n\n"), out);
        assertTrue(out.contains("00000000 00000005 00000000 00000000"), out);
        // memdump shows 16 bytes per line with a dot for unprintable bytes, and a bare memdump
        // goes on from 0x10000020, where the last one ended.
        assertTrue(out.contains("0x10000000: 48 69 2c 20 74 68 65 72 - 65 21 7f 00 00 00 00 00  "
            + "Hi, ther e!......\n0x10000010: "), out);
        assertTrue(out.contains(" > 0x10000020: 00 00"), out);
        assertTrue(out.matches("(?s).*=== +\\d+: +loop 0x00000004 +1 +1\n.*"), out);
        assertTrue(out.contains("PC           = 0x00000000 (0)"), out);
        assertTrue(out.contains("cont -- continue the program from where it stopped\n"), out);
        assertTrue(out.contains("step <n> -- step the program for <n> instructions\n"), out);
    }

    @Test
    void recallsHistoryAndExpandsAliases() throws Exception {
        String out = session("print $8\n\n!!\nhistory\n!1\n!pri\n!9\n!zz\n"
            + "alias p8 print $8\nalias\np8\nunalias p8\np8\n");
        // Exactly six value lines for $8 must appear; the failed events !9 and !zz and the p8
        // after unalias add none.
        assertEquals(6, out.split("\\$8 \\(\\$t0\\)     = 0x00000000").length - 1, out);
        assertTrue(out.contains("    3 "), out);
        assertTrue(out.contains("   history\n"), out);
        assertTrue(out.contains("9: Event not found.\n"), out);
        assertTrue(out.contains("zz: Event not found.\n"), out);
        assertTrue(out.contains("p8\tprint $8\n"), out);
        assertTrue(out.contains("unrecognized command: `p8'"), out);
    }

    @Test
    void badArgumentsEndOnlyTheirCommand() throws Exception {
        // Each bad command prints a message and the session goes on. memdump 0 shows instruction
        // memory, where 34 08 00 05 is li $8, 5. The final PC is 0 because nothing ran, and the
        // end of input closes the session with bye.
        String out = session("step x\nbreakpoint 0\nlist\nmemdump 0\nload\nprint pc\n");
        assertTrue(out.contains("illegal argument: For input string: \"x\"\n"), out);
        assertTrue(out.contains("Breakpoint at 0x00000000\n1 breakpoint\n"), out);
        assertTrue(out.contains("0x00000000: 34 08 00 05 "), out);
        assertTrue(out.contains("`load' command requires a file name\n"), out);
        assertTrue(out.endsWith("PC           = 0x00000000 (0)\n\n > bye.\n"), out);
    }

    @Test
    void breakpointKeepsThePendingBranchAndRunsAgain() throws Exception {
        Path file = source(dir, "prog.s", LOOP);
        // Whether the breakpoint is on the bne at 0x8 or its delay slot at 0xc, six conts must
        // still finish the loop with $8 at 0. $9 shows whether the slot ran every round (5) or
        // only on fall-through (1).
        for (boolean delaySlot : new boolean[] { true, false }) {
            for (String bp : new String[] { "0xc", "0x8" }) {
                String out = interactive(file, "breakpoint " + bp
                    + "\nrun\ncont\ncont\ncont\ncont\ncont\ncont\nprint $8\nprint $9\nrun\nreset\nrun\n",
                    delaySlot);
                assertTrue(out.contains("$8 ($t0)     = 0x00000000 (0)"), out);
                assertTrue(out.contains(delaySlot ? "$9 ($t1)     = 0x00000005 (5)"
                    : "$9 ($t1)     = 0x00000001 (1)"), out);
                // the second run and the run after reset stop there as the first run did
                String at = "Breakpoint encounterd at 0x0000000" + bp.charAt(2) + "\n";
                String stop = out.substring(out.indexOf(at), out.indexOf(" instructions\n", out.indexOf(at)));
                // stop runs from that message through the instruction count. With a space added,
                // so a longer count cannot match, it must appear exactly twice after the print of
                // $9: once for the second run and once for the run after reset.
                assertEquals(2, out.substring(out.indexOf("$9 ($t1)")).split(stop + " ", -1).length - 1, out);
            }
        }
    }

    @Test
    void runAndResetStartWithoutPendingBranchOrProducts() throws Exception {
        Path file = source(dir, "prog.s", String.join("\n",
            "        li $8, 3",
            "        j skip",
            "        mult $8, $8",
            "        addi $12, $0, 1",
            "skip:   addi $14, $0, 1",
            "        li $2, 99",
            "        syscall",
            ""));
        // After step 2 the jump is pending, so reset then step 1 must run li again and leave the
        // PC at 4. The full run counts 6: li, j, the mult in the delay slot, addi $14, li and
        // syscall, skipping addi $12. mult 3 by 3 leaves Lo 9, and the final reset clears HiLo.
        String out = interactive(file, "step 2\nreset\nstep 1\nprint pc\nstep 2\nrun\n"
            + "print $12\nprint hilo\nreset\nprint hilo\n", true);
        assertTrue(out.contains("PC           = 0x00000004 (4)"), out);
        assertTrue(out.contains("Stop at 0xfffffffc\n6 instructions\n"), out);
        assertTrue(out.contains("$12 ($t4)    = 0x00000000 (0)"), out);
        assertTrue(out.contains("Lo           = 0x00000009 (9)"), out);
        assertTrue(out.endsWith("Lo           = 0x00000000 (0) (HiLo: 0x0000000000000000 (0))\n\n > bye.\n"), out);
    }
}
