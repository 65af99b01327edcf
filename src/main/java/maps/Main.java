/*
 * Parses the command line, then either runs the interactive command interpreter or assembles one
 * input file. With -e, it also loads the result into a fresh simulator's memory, runs it and
 * prints register and cycle statistics. Unknown options stop everything before any work, while
 * assembly errors only cancel the simulation. The load and exec helpers wrap the simulator calls
 * so that failures are printed instead of ending the program.
 */
package maps;

import java.io.File;

/**
 * MIPS Assembler/Simulator
 */
public final class Main {
    private static final String COMMAND = "maps";
    private static final boolean DEFAULT_DEBUG_MODE = false;
    private Lex lex;
    private Util util;
    private boolean debugMode;
    private boolean verboseMode;

    // memory map
    private static final int TEXT_SEGMENT_BEGIN = 0x00000000;
    private static final int DATA_SEGMENT_BEGIN = 0x10000000;

    {
	debugMode = true;
	verboseMode = false;
    }

    /**
     * print message
     */
    private static void msg(String fmt, Object... args) {
	System.out.printf(fmt, args);
    }

    private static void printUsage() {
	msg("Usage: maps [options] file ...\n");
	msg("options are:\n");
	msg("  -o <output>          output to file <output>\n");
	msg("  -v\n");
	msg("  --verbose            verbose mode\n");
	msg("  -q\n");
	msg("  --quiet              quiet mode\n");
	msg("  -i                   interactive mode\n");
	msg("  -e\n");
	msg("  --exec               execute (simulate) assembled code\n");
	msg("  --enable-delay-slot  enable delayed branches/loads execution\n");
	msg("  --disable-delay-slot disable delayed branches/loads execution\n");
	msg("  -c                   print operation counts report\n");
	msg("  --version            print version\n");
	msg("  --help               print usage\n");
	msg("\n");
    }

    private static void printVersion() {
	msg("MIPS Assembler/Processor Simulator version %s %s\n",
	    "1.5", "(May 18, 2011)");
	msg("%s\n",
	 "Copyright (c) 2008-2011, Jane Sample, Example Institute.\n" +
	 "All Rights Reserved.\n");
    }

    public static void main(String[] args) {
	boolean debugFlag = false;
	boolean verboseFlag = false;
	boolean interactiveFlag = false;
	boolean outputOpt = false;
	boolean execFlag = false;
	String outputFilename = null;
	String inputFilename = null;
	boolean withDelaySlot = true;
	boolean opCounts = false;
	boolean quietFlag = false;

	// With no arguments, prints version and usage and exits with status 0.
	if (args.length == 0) {
	    printVersion();
	    printUsage();
	    System.exit(0);
	}

	int numErrors = 0;
	for (int i = 0; i < args.length; i++) {
	    String arg = args[i];

	    // -o sets outputOpt, so the next argument is taken as the output name even if it starts
	    // with a dash.
	    if (outputOpt) {
		outputOpt = false;
		outputFilename = arg;
	    } else if (arg.startsWith("-")) {
		// --help and --version print but do not exit; parsing and processing go on.
		if (arg.equals("--help") || arg.equals("-help")) {
		    printUsage();
		} else if (arg.equals("-version") || arg.equals("--version")) {
		    printVersion();
		} else if (arg.equals("--debug")) {
		    debugFlag = true;
		} else if (arg.equals("--enable-delay-slot")) {
		    withDelaySlot = true;
		} else if (arg.equals("--disable-delay-slot")) {
		    withDelaySlot = false;
		} else if (arg.equals("--verbose") || arg.equals("-v")) {
		    verboseFlag = true;
		} else if (arg.equals("--quiet") || arg.equals("-q")) {
		    quietFlag = true;
		} else if (arg.equals("-e") || arg.equals("--exec")) {
		    execFlag = true;
		} else if (arg.equals("-i")) {
		    interactiveFlag = true;
		} else if (arg.equals("-o")) {
		    outputOpt = true;
		} else if (arg.equals("-c")) {
		    opCounts = true;
		} else {
		    msg("unrecognized option: `%s'\n", arg);
		    numErrors++;
		}
	    } else {
		// Each non-option argument replaces the previous one, so only the last input file is used.
		inputFilename = arg;
	    }
	}

	if (numErrors > 0) {
	    printUsage();
	    System.exit(1);
	}

	// Interactive mode ignores -e, -o and -c and exits with 0 once the interpreter returns; the
	// simulator is initialised before its flags are set, and commands are registered before a file
	// is loaded.
	if (interactiveFlag) {
	    // start in interactive mode
	    Sim sim = new Sim();
	    sim.init();
	    sim.setEnableDelaySlot(withDelaySlot);
	    sim.setQuietModeFlag(quietFlag);
	    CommandInterpreter ci = new CommandInterpreter(sim);
	    ci.init();		// register commands
	    ci.printBanner();
	    if (inputFilename != null) {
		ci.load(inputFilename);
	    }
	    ci.start();
	    System.exit(0);
	}

	// Without an input file only a message is printed; numErrors stays as it was, so no total is
	// reported.
	if (inputFilename == null) {
	    msg("no inputfile specified\n");
	} else if (new File(inputFilename).canRead()) {
	    msg("*** assembling `%s'...\n", inputFilename);
	    // getName drops the directory, so src/prog.s gives prog.s.scr in the working directory;
	    // when executing without -o the name stays null.
	    if (outputFilename == null && !execFlag) {
		outputFilename = new File(inputFilename).getName() + ".scr";
	    }
	    Assembler assembler = new Assembler();
	    int nErrors = assembler.assemble(inputFilename,
					     outputFilename,
					     debugFlag,
					     verboseFlag);
	    msg("*** %s: ", inputFilename);
	    if (nErrors != 0) {
		msg("%d error%s\n", nErrors, nErrors > 1 ? "s" : "");
	    } else  {
		msg("no error\n");
	    }
	    msg("*** assemblage completed\n");
	    numErrors += nErrors;
	    if (execFlag) {
		// numErrors is 0 here only if assembly reported no errors, since option errors have
		// already exited.
		if (numErrors == 0) {
		    // simulation
		    msg("*** initialize simulator ...\n");
		    Sim sim = new Sim();
		    sim.init();
		    sim.setEnableDelaySlot(withDelaySlot);
		    sim.setQuietModeFlag(quietFlag);
		    // loading code
		    msg("*** loading assembled code...\n");
		    load(sim, assembler.getTopLevelAST());
		    // run code
		    msg("*** start simulation...\n");
		    // Caps the run at ten million steps.
		    int nsteps = exec(sim, 10000000);
		    // dump registers
		    if (nsteps == 0) {
			msg("no instructions executed\n");
		    } else {
			msg("%d instruction%s executed\n",
			    nsteps, nsteps > 1? "s": "");
		    }
		    sim.regDump();
		} else {
		    msg("*** simulation canceled\n");
		}
		// print operation counts
		if (opCounts) {
		    MIPSOp.printCount();
		}
		// These statistics print after every -e run, whether the simulation ran or was canceled.
		msg("*** multicycle statistics ***\n");
		msg("*** total inst. count: %12d\n", MIPSOp.getTotalCount());
		msg("*** total cycle count: %12d\n", MIPSOp.getTotalCycleCount());
		// IPC and CPI are reciprocals: 100 instructions over 450 cycles give 0.222 and 4.500.
		msg("***               IPC: %7.3f (inst/cycle)\n",
		    1.0 * MIPSOp.getTotalCount() / MIPSOp.getTotalCycleCount());
		msg("***               CPI: %7.3f (cycle/inst)\n",
		    1.0 * MIPSOp.getTotalCycleCount() / MIPSOp.getTotalCount());
	    }
	} else {
	    msg("%s: cannot read file\n", inputFilename);
	    numErrors++;
	}
	if (numErrors != 0) {
	    msg("*** total %d error%s\n",
		numErrors, numErrors > 1 ? "s" : "");
	}
    }

    public static void load(Sim sim, AST ast) {
	Mem mem = sim.getMemory();
	MemoryWriter memoryWriter = new MemoryWriter(mem);

	// A CompileError from writing is printed and not rethrown, so main still starts the
	// simulation.
	try {
	    // write the assembled code into memory
	    memoryWriter.start(ast);
	} catch (CompileError e) {
	    e.printStackTrace();
	}
    }

    public static int exec(Sim sim, int nStep) {
	int n = 0;

	// If steps throws a java.lang.Error, registers are dumped and n stays 0, so main reports no
	// instructions executed and dumps registers again.
	try {
	    // start simulation
	    n = sim.steps(nStep);
	} catch (java.lang.Error e) {
	    sim.regDump();
	    e.printStackTrace();
	}
	return n;
    }
}
