/*
 * Runs the assembler from the command line and drives one source file through a fixed sequence of
 * passes over the same tree. main handles arguments in order, so a flag only affects files named
 * after it, and it adds up the error counts of all files. assemble parses the file and then, in
 * order, fills fields, assigns addresses from the text and data segment bases, checks the symbol
 * table for redefinitions, and resolves branch and jump targets from the patch entries recorded
 * while filling fields. It then generates the listing, writes memory and, when asked, writes a
 * script file. Errors from parsing or from the redefinition check end the run early and return
 * their count.
 */
package maps;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public final class Assembler {
	private static final String VERSION = "0.1.0 (2008/03/24)";
	private static final boolean DEFAULT_DEBUG_MODE = false;

	private Lex lex;
	private Util util;

	private boolean debugMode		= false;
	private boolean verboseMode	= false;

	private AST topLevelAST = null;
	private SymbolTable topLevelSymbolTable;

	private static final int TEXT_SEGMENT_BEGIN = 0x00000000;

	private static final int DATA_SEGMENT_BEGIN = 0x10000000;

	/**
	 * This count is only valid after assemble has run the parser, because util is set there.
	 */
	public int getNumErrors() { return util.getNumErrors(); }
	public AST getTopLevelAST() { return topLevelAST; }

	public SymbolTable getTopLevelSymbolTable() {
		return topLevelSymbolTable;
	}

	private void fatal(String fmt, Object ... args) {
		util.fatal(fmt, args);
	}

	private void error(String fmt, Object ... args) {
		util.error(fmt, args);
	}

	private void error(int pos, String fmt, Object ... args) {
		util.error(pos, fmt, args);
	}

	private static void printUsage() {
		System.out.printf("Usage: java Assembler [options] file ...\n");
	}

	public static void main(String[] args) {
		String inputFilename;
		boolean debugFlag = false, verboseFlag = false;

		// With no arguments, the program prints the banner and exits without assembling anything.
		if( args.length == 0) {
			System.out.printf("MIPS Assembler version %s\n", VERSION);
			System.out.printf("Copyright (c) 2008, 2009, Example Author, Example University.\n");
			System.out.printf("All Rights Reserved.\n");
			System.exit(0);
		}
		int numErrors = 0;
		for(int i = 0; i < args.length; i++) {
			String arg = args[i];
			// Any argument that does not start with '-' is an input file, and each file gets a new
			// Assembler, so no state carries over from one file to the next.
			if( arg.charAt(0) != '-') {
				inputFilename = arg;
				Assembler assembler = new Assembler();
				int nErrors = assembler.assemble(inputFilename, debugFlag, verboseFlag);
				System.out.printf("%s: ", arg);
				// The plural is chosen by count, so 2 prints "2 errors" and 1 prints "1 error".
				if( nErrors != 0) System.out.printf("%d error%s\n", nErrors, nErrors > 1 ? "s" : "");
				else System.out.printf("no error\n");
				numErrors += nErrors;
			}
			else if( arg.equals("--help") || arg.equals("-help")) {
				printUsage();
			}
			else if( arg.equals("--debug")) {
				debugFlag = true;
			}
			else if( arg.equals("--verbose") | arg.equals("-v")) {
				verboseFlag = true;
			}
			else {
				System.out.printf("*** unrecognized option: %s\n", arg);
				// Unknown options are added to the total error count but do not stop the remaining
				// files from being processed.
				numErrors++;
			}
		}
		if( numErrors != 0) {
			System.out.printf("*** total %d error%s\n", numErrors, numErrors > 1 ? "s": "");
		}
	}

	private void msg(String fmt, Object ... args) {
		if( verboseMode) System.out.printf(fmt, args);
	}

	private void msgln(String fmt, Object ... args) {
		if( verboseMode) {
			System.out.printf(fmt, args);
			System.out.printf("\n");
		}
	}

	/**
	 * These overloads pass no output file, so the script step is skipped, and the shorter one also
	 * turns off debug and verbose output.
	 */
	public int assemble(String inputFilename) {
		return assemble(inputFilename, null, false, false);
	}

	public int assemble(String inputFilename, boolean debugMode, boolean verboseMode) {
		return assemble(inputFilename, null, debugMode, verboseMode);
	}

	public int assemble(String inputFilename, String outputFilename, boolean debugMode, boolean verboseMode) {
		int nErrors = 0;
		this.verboseMode = verboseMode;

		Parser parser = new Parser();
		try {
			nErrors = parser.parse(inputFilename, debugMode);

			// util is taken before the error return so that getNumErrors also works when parsing
			// fails.
			util = parser.getUtil();
			if( nErrors > 0) return nErrors;

			topLevelSymbolTable = parser.getSymbolTable();
			topLevelAST = parser.getTopLevelAST();
			if( verboseMode) {
				msg("*** ==> ");
				msgln(topLevelAST.toString());
				msg("*** symbol table ***\n");
				topLevelSymbolTable.dump();
			}
			msg("*** unparse ***\n");
			Unparse unparse = new Unparse();
			unparse.start(topLevelAST);
			msgln(unparse.toString().toString());

			// FieldFiller must run before SymbolResolver, which reads the patch stack that
			// FieldFiller builds.
			FieldFiller ff = new FieldFiller();
			ff.start(topLevelAST);
			msg("*** ==> ");
			msgln(topLevelAST.toString());

			msg("*** resolving location ...\n");
			// Locations are assigned here, before the redefinition check and before the branch and
			// jump address fields are filled.
			LocationResolver locationResolver = new LocationResolver();
			locationResolver.setTextSegmentBase(TEXT_SEGMENT_BEGIN);
			locationResolver.setDataSegmentBase(DATA_SEGMENT_BEGIN);
			locationResolver.start(topLevelAST);

			msg("*** checking symbol table ...\n");
			// Redefinition errors are added to the count and stop the run before any code is
			// produced.
			nErrors += topLevelSymbolTable.checkRedefinition(inputFilename);
			if( nErrors > 0) return nErrors;

			if( verboseMode) topLevelSymbolTable.dump();

			msg("*** filling address field of branch and jump ...\n");
			SymbolResolver sr = new SymbolResolver(ff.getPatchStack());
			sr.resolve();

			msg("*** ==> ");
			msgln(topLevelAST.toString());

			msg("*** generating code ...\n");
			CodeGenerator codeGenerator = new CodeGenerator();
			codeGenerator.start(topLevelAST);
			msgln(codeGenerator.toString());

			Mem mem = new MemImpl();

			MemoryWriter memoryWriter = new MemoryWriter(mem);
			memoryWriter.start(topLevelAST);

			// The script is written only when an output name is given. A file that cannot be
			// opened is reported but is not counted as an error.
			if( outputFilename != null) {
				System.out.printf("*** generating script ...\n");
				MemoryScriptGenerator memScriptGenerator = new MemoryScriptGenerator();
				memScriptGenerator.start(topLevelAST);
				try {
					PrintWriter printWriter = new PrintWriter(outputFilename);
					System.out.printf("*** output to `%s'\n", outputFilename);
					printWriter.println(memScriptGenerator.toString());
					printWriter.close();
				}
				catch(FileNotFoundException e) {
					System.out.printf("%s: file not found\n", outputFilename);
				}
			}
		}
		catch(CompileError e)
			{ // 構文エラーとか
				System.out.printf("*** catch an error\n");
				// A CompileError thrown by any pass ends the run, and the count recorded by util
				// is returned.
				return getNumErrors();
			}
		return nErrors;
	}
}
