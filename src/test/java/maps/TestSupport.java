package maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the program's entry points as a user does and returns what they print.
 */
final class TestSupport {
    private TestSupport() { }

    /** Runs body with System.in reading input and returns what it printed on System.out. */
    static String capture(String input, Runnable body) {
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            body.run();
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        return buf.toString();
    }

    /** maps args... */
    static String maps(String... args) {
        return capture("", () -> Main.main(args));
    }

    static Path source(Path dir, String name, String text) throws IOException {
        Path file = dir.resolve(name);
        Files.writeString(file, text);
        return file;
    }

    /**
     * The interactive simulator on file (none if null), set up as Main.main does for -i -q, with
     * the commands as standard input.
     */
    static String interactive(Path file, String commands, boolean delaySlot) {
        return capture(commands, () -> {
            Sim sim = new Sim();
            sim.init();
            sim.setEnableDelaySlot(delaySlot);
            sim.setQuietModeFlag(true);
            CommandInterpreter ci = new CommandInterpreter(sim);
            ci.init();
            ci.printBanner();
            if (file != null) {
                ci.load(file.toString());
            }
            ci.start();
        });
    }

    /**
     * A child java running mainClass in dir, for the paths that call System.exit. The output
     * ends with "exit <status>".
     */
    static String child(Path dir, String input, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).directory(dir.toFile())
            .redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes());
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        return out + "exit " + p.waitFor();
    }

    /** Register n, as 8 hex digits, in the last register dump of out. */
    static String reg(String out, int n) {
        String[] lines = out.substring(out.lastIndexOf("General Purpose Registers")).split("\n");
        return lines[2 + 2 * (n / 8)].trim().split("\\s+")[n % 8];
    }
}
