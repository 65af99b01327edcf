/*
 * Runs an interactive read-eval loop over standard input that maps each typed word to a Command
 * object and drives a simulator through it. main builds and initializes the Sim, then init must
 * fill commandMap before start reads lines. start expands empty lines and ! history references,
 * records each line in the history, splits it on whitespace and hands the tokens to dispatch,
 * which tries the command table first and then the alias list. A command returning -1 ends the
 * loop, and the asm/load command sets hasProgram and symbolTable, which run, continue, step and
 * PrintSymbols check.
 */
package maps;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

//
// CommandInterpreter -- command interpreter for MIPS Processor Simulator
//
public class CommandInterpreter {
    private final String VERSION = "1.5 (July 24, 2010)";
    private final String prompt = " > ";

    /**
     * Only the one-argument constructor sets this, and every simulator-backed command calls
     * through it, so it must be supplied before such a command runs.
     */
    private Sim simulator;
    private SymbolTable symbolTable;
    /**
     * Becomes true only after an assembly whose image was fully written to memory; run, continue,
     * step and PrintSymbols print a notice and do nothing while it is false.
     */
    private boolean hasProgram = false;

    /**
     * Maps each command word, including alternate spellings, to its handler; several keys can
     * share one Command instance. It is created and filled by init, so it is null until init runs.
     */
    private HashMap<String, Command> commandMap;

    public CommandInterpreter()
    {
    }

    public CommandInterpreter(Sim sim)
    {
	simulator = sim;
    }

    /**
     * History number to entry; numbers start at 0 and grow by one per accepted line, and !<n>
     * looks them up here.
     */
    private HashMap<Integer, HistoryItem> historyMap = new HashMap<Integer, HistoryItem>();
    private int currentHistoryNumber = 0;
    /**
     * The same entries, newest first; prefix searches walk it from the most recent entry, and
     * replaceHistory edits its head.
     */
    private LinkedList<HistoryItem> historyStack = new LinkedList<HistoryItem>();

    /**
     * One recorded input line with the hour:minute it was entered; the command text is mutable so
     * an alias expansion can replace what was typed.
     */
    class HistoryItem {
	String timeString;
	String commandString;

	HistoryItem(String time, String command)
	{
	    this.timeString = time;
	    this.commandString = command;
	}

	String getTimeString()
	{
	    return this.timeString;
	}

	String getCommandString()
	{
	    return this.commandString;
	}

	void setCommandString(String text)
	{
	    this.commandString = text;
	}
    }

    //**************************************************
    // command
    //**************************************************
    class Quit implements Command {
	public int exec(String args[])
	{
	    return -1; // exit the command interpreter
	}
    	public String getHelpMessage()
	{
	    return "-- exit the simulator";
	}
    }

    class Help implements Command {
	public int exec(String args[])
	{
	    // Prints every registered key, so the alternate spellings of one command appear as
	    // separate lines, in HashMap order; any argument suppresses the listing.
	    if (args.length == 1) {
		Set<String> commandsSet = commandMap.keySet();
		Iterator<String> iter = commandsSet.iterator();
		System.out.printf("Top-level commands are:\n");
		while (iter.hasNext()) {
		    String name = iter.next();
		    Command com = commandMap.get(name);
		    System.out.printf("%s %s\n", name, com.getHelpMessage());
		}
	    }
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "-- print this message";
	}
    }

    //
    // alias
    //
	
    class AliasItem {
	String aliasString;
	String commandString;
	AliasItem chain;

	AliasItem(String alias, String command, AliasItem chain)
	{
	    this.aliasString = alias;
	    this.commandString = command;
	    this.chain = chain;
	}

	String getAliasString() { return aliasString; }

	String getCommandString() { return commandString; }

	void setCommandString(String command)
	{
	    this.commandString = command;
	}

	AliasItem getChain() { return chain; }

	void setChain(AliasItem item)
	{
	    chain = item;
	}
    }

    /**
     * Head of the alias list; null means no aliases are defined.
     */
    AliasItem aliasList = null;

    /**
     * Linear search by exact name; returns the expansion text of the first match, or null when
     * there is none.
     */
    String searchAlias(String alias)
    {
	AliasItem item = aliasList;

	// search
	for(item = aliasList; item != null; item = item.chain) {
	    if (item.getAliasString().equals(alias)) break;
	}
	return (item != null) ? item.getCommandString() : null;
    }
	
    /**
     * Alias names stay unique: an existing name has its text overwritten in place, otherwise a
     * node is pushed at the head, so printAlias lists newer names first.
     */
    void setAlias(String alias, String command)
    {
	AliasItem item;

	for(item = aliasList; item != null; item = item.chain) {
	    if (item.getAliasString().equals(alias)) break;
	}
	if (item == null) {
	    // add a new list item at the head
	    aliasList = new AliasItem(alias, command, aliasList);
	} else {
	    // update
	    item.setCommandString(command);
	}
    }

    /**
     * Returns 1 when the name is absent and 0 after unlinking it; item_prev tracks the predecessor
     * so a match at the head moves aliasList and any other match is bypassed by its predecessor.
     */
    int unsetAlias(String alias)
    {
	AliasItem item = aliasList;
	AliasItem item_prev = null;

	// search an item
	for(item = aliasList; item != null; item = item.chain) {
	    if (item.getAliasString().equals(alias)) break;
	    item_prev = item;
	}
	if (item == null) {
	    return 1; // not found
	}
	// found
	if (item_prev == null) {
	    aliasList = item.getChain();
	} else {
	    item_prev.setChain(item.getChain());
	}
	return 0;
    }

    void printAlias()
    {
	for(AliasItem item = aliasList; item != null; item = item.chain) {
	    System.out.printf("%s\t%s\n", item.getAliasString(), item.getCommandString());
	}
    }
	
    /**
     * Prints only the expansion text, and prints nothing when the name is not defined.
     */
    void printAlias(String alias)
    {
	for(AliasItem item = aliasList; item != null; item = item.chain) {
	    if (item.getAliasString().equals(alias)) {
		System.out.printf("%s\n", item.getCommandString());
		break;
	    }
	}
    }

    class Alias implements Command {
	public int exec(String args[])
	{
	    // One token lists all aliases, two show one alias, and three or more define one: the words
	    // after the name are rejoined with single spaces, so 'alias r run 4' stores 'run 4' under
	    // 'r'.
	    if (args.length == 1) {
		// list aliases
		printAlias();
	    } else if (args.length == 2) {
		// print alias specified
		printAlias(args[1]);
	    } else {
		StringBuffer buf = new StringBuffer();
		buf.append(args[2]);
		for (int i = 3; i < args.length; i++) {
		    buf.append(" " + args[i]);
		}
		setAlias(args[1], buf.toString());
	    }
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "[<alias> <command> [args...]] -- print list of aliases, or set an alias";
	}
    }

    class Unalias implements Command {
	public int exec(String args[])
	{
	    // Exactly one name is accepted; removing a name that is not defined prints nothing and
	    // still returns 0.
	    if (args.length == 1) {
		System.out.println("unalias: Too few arguemnts.");
		return 1;
	    } if (args.length == 2) {
		// unset an alias
		unsetAlias(args[1]);
		return 0;
	    } else {
		System.out.println("unalias: Too many arguemnts.");
		return 1;
	    }
	}
    	public String getHelpMessage()
	{
	    return "<alias> -- unset the <alias>";
	}
    }

    //
    // history
    //

    class History implements Command {
	public int exec(String args[])
	{
	    // The listing follows the HashMap's iteration order over the Integer keys; any argument
	    // suppresses it.
	    if (args.length == 1) {
		Set<Integer> historySet = historyMap.keySet();
		Iterator<Integer> iter = historySet.iterator();
		while (iter.hasNext()) {
		    Integer num = iter.next();
		    HistoryItem item = historyMap.get(num);
		    String time = item.getTimeString();
		    String text = item.getCommandString();
		    System.out.printf("%5s %s   %s\n", num, time, text);
		}
	    }
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "-- print command history";
	}
    }

    //
    // reset
    //
    class Reset implements Command {
	public int exec(String args[])
	{
	    simulator.reset();
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "-- reset registers";
	}
    }

    //
    // breakpoint
    //
    class Breakpoint implements Command {
	public int exec(String args[])
	{
	    // A 0x prefix selects hexadecimal, otherwise decimal, so '0x400' and '1024' name the same
	    // address. A malformed number throws NumberFormatException, which start catches; any other
	    // argument count does nothing.
	    if (args.length == 2) {
		int addr;
		if (args[1].startsWith("0x")) {
		    addr = Integer.parseInt(args[1].substring(2), 16);
		} else {
		    addr = Integer.parseInt(args[1]);
		}
		simulator.setBreakpoint(addr);
	    }
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "<address> -- set a breakpoint at <address>";
	}
    }

    class DeleteBreakpoint implements Command {
	public int exec(String args[])
	{
	    // Parses the address with the same hex-or-decimal rule as Breakpoint.
	    if (args.length == 2) {
		int addr;
		if (args[1].startsWith("0x")) {
		    addr = Integer.parseInt(args[1].substring(2), 16);
		} else {
		    addr = Integer.parseInt(args[1]);
		}
		simulator.deleteBreakpoint(addr);
	    }
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "<addr> -- delete a breakpoint at address";
	}
    }

    class List implements Command {
	public int exec(String args[])
	{
	    if (args.length == 1) {
		// Prints a count line from the number the simulator returns: 0 gives 'no breakpoint', 1
		// gives '1 breakpoint', 3 gives '3 breakpoints'.
		int n = simulator.listBreakpoints();
		System.out.printf("%s breakpoint%s\n", 
				  n == 0 ? "no" : n+"", n > 1 ? "s" : "");
	    }
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "-- list all breakpoints";
	}
    }

    // run 
    class Run implements Command {
	/**
	 * Kept across runs, so a bare 'run' restarts from the last address given, or from 0 if none
	 * was; the argument is read as decimal only.
	 */
	int startAddress = 0;

	public int exec(String args[])
	{
	    if (!hasProgram) {
		System.out.printf("no program code loaded\n");
		return 0;
	    }
	    int n = 0;
	    if (args.length == 1) {
		n = simulator.simMain(startAddress);
	    } else if (args.length == 2) {
		startAddress = Integer.parseInt(args[1]);
		n = simulator.simMain(startAddress);
	    }
	    // n is the count returned by simMain; with three or more tokens nothing runs and 0 is
	    // reported.
	    System.out.printf("%d instructions\n", n);
	    return 0;
	}
	public String getHelpMessage()
	{
	    return "<address> -- start run the program at <address>";
	}
    }

    // continue
    class Continue implements Command {
	public int exec(String args[])
	{
	    if (!hasProgram) {
		System.out.printf("no program code loaded");
		return 0;
	    }
	    // Accepts no arguments; the printed count is whatever cont returns.
	    if (args.length == 1) {
		int n = simulator.cont();
		System.out.printf("%d instructions\n", n);
	    } else {
		System.out.printf("`continue\' command requires no argument");
	    }
	    return 0;
	}
	public String getHelpMessage()
	{
	    return "-- continue the program from where it stopped";
	}
    }

    // step 
    class Step implements Command {
    	/**
    	 * Last step count used; a bare 'step' repeats it and starts at 1.
    	 */
    	int steps = 1;

	public int exec(String args[])
	{
	    if (!hasProgram) {
		System.out.printf("no program code loaded\n");
		return 0;
	    }
	    int n = 0;
	    if (args.length == 1) {
		n = simulator.steps(steps);
	    } else if (args.length == 2) {
		steps = Integer.parseInt(args[1]);
		n = simulator.steps(steps);
	    }
	    System.out.printf("%d instructions\n", n);
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "<n> -- step the program for <n> instructions";
	}
    }

    //
    // print <register>|<address>
    //
    class Print implements Command {
    	/**
    	 * Next word address for a bare 'print'; each printed word advances it by 4, so repeated
    	 * bare prints page forward through memory.
    	 */
    	private int startAddress = 0x10004000; // default
    	/**
    	 * Number of words a bare print shows; the '+<size>' form replaces it.
    	 */
    	private int size = 16; // default
    	
	public int exec(String args[])
	{
	    if (args.length == 2) {
		// A token beginning with $ is passed through as a register name; pc, hi, lo and hilo, each
		// in three spellings, are normalized before the call; anything else goes to printMemory as
		// text.
		if (args[1].charAt(0) == '$') {
		    simulator.printRegister(args[1]);
		} else if (args[1].equals("pc") ||
			   args[1].equals("PC") ||
			   args[1].equals("Pc")) {
		    simulator.printRegister("$pc");
		} else if (args[1].equals("hi") ||
			   args[1].equals("HI") ||
			   args[1].equals("Hi")) {
		    simulator.printRegister("hi");
		} else if (args[1].equals("lo") ||
			   args[1].equals("LO") ||
			   args[1].equals("Lo")) {
		    simulator.printRegister("lo");
		} else if (args[1].equals("hilo") ||
			   args[1].equals("HILO") ||
			   args[1].equals("HiLo")) {
		    simulator.printRegister("hilo");
		} else {
		    simulator.printMemory(args[1]);
		}
	    } else if (args.length == 3 &&
		       args[1].startsWith("0x") &&
		       args[2].charAt(0) == '+') {
		// For '0x<hex> +<n>' the address is parsed as unsigned, so values above 0x7fffffff are
		// accepted, and n words are printed at 4-byte steps: '0x10004000 +3' prints three words
		// and leaves the next bare print at 0x1000400c.
		this.startAddress = Integer.parseUnsignedInt(args[1].substring(2), 16);
		this.size = Integer.parseInt(args[2].substring(1), 10);
		for(int n = this.size; n > 0; n--) {
		    simulator.printMemory(this.startAddress);
		    this.startAddress += 4;
		}
	    } else {
		// Every other form, including a bare 'print' and three tokens that do not match the
		// pattern above, continues from the remembered address with the remembered size.
		for(int n = this.size; n > 0; n--) {
		    simulator.printMemory(this.startAddress);
		    this.startAddress += 4;
		}
	    }
	    return 0;
 	}
   	public String getHelpMessage()
	{
	    return "[<register> | <address> [ +<size>]] -- print register or contents of memory";
	}
   }

    class PrintSymbols implements Command {
	public int exec(String args[])
	{
	    // hasProgram, not symbolTable, decides whether anything is printed, because Assem stores a
	    // symbol table even when writing memory fails.
	    if (!hasProgram) {
		System.out.printf("no program code loaded\n");
		return 0;
	    }
	    if (symbolTable != null) {
		symbolTable.dump();
	    } else {
		System.out.printf("no symbol table\n");
	    }
	    return 0;
	}
	public String getHelpMessage()
	{
	    return "-- print all symbols";
	}
    }

    //
    // regdump
    //
    class Regdump implements Command {
	public int exec(String args[])
	{
	    simulator.regDump();
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "-- print all registers";
	}
    }

    //
    // memdump [<address> [<to address>|+<size>]]
    //
    class Memdump implements Command {
    	/**
    	 * Next line address for memdump; each dumped line advances it by 16 bytes.
    	 */
    	private int startAddress = 0x10000000; // default
    	/**
    	 * Byte count for a dump that names an address, kept as a multiple of 16; a bare 'memdump'
    	 * ignores it and dumps one line.
    	 */
    	private int size = 16; // default
    	
	public int exec(String args[])
	{
	    // A bare memdump dumps one 16-byte line and moves on, so repeating it pages through
	    // memory.
	    if (args.length == 1) {
		simulator.memDump(this.startAddress);
		this.startAddress += 16;
	    } else if (args.length == 2 || args.length == 3) {
		if (args[1].startsWith("0x")) {
		    this.startAddress = Integer.parseUnsignedInt(args[1].substring(2), 16);
		} else {
		    this.startAddress = Integer.parseInt(args[1]);
		}
		if (args.length == 3) {
		    if (args[2].startsWith("0x")) {
			int to = Integer.parseUnsignedInt(args[2].substring(2), 16);
			// Rounds the span up to whole 16-byte lines: from 0x10000000 to 0x10000021 gives (33 +
			// 15) / 16 * 16 = 48 bytes, three lines.
			this.size = ((to - this.startAddress + 15) / 16) * 16;
		    } else if (args[2].charAt(0) == '+') {
			int n = Integer.parseInt(args[2].substring(1), 10);
			// A '+<n>' byte count is rounded up the same way: +20 gives (20 + 15) / 16 * 16 = 32
			// bytes, two lines.
			this.size = ((n + 15) / 16) * 16;
		    }
		}
		// With two tokens, or a third token that starts with neither 0x nor +, the previous size
		// is reused.
		for(int i = 0; i < this.size/16; i++) {
		    simulator.memDump(this.startAddress);
		    this.startAddress += 16;
		}
	    }
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "[<address> [<to address> | +<size>]] -- print contents of memory from <address>";
	}
    }

    //
    // asm
    //
    class Assem implements Command {
	public int exec(String args[])
	{
	    // An assembly with errors returns before memory is touched, leaving hasProgram and
	    // symbolTable as they were.
	    if (args.length < 2) {
		System.out.printf("`%s' command requires a file name", args[0]);
		return 0;
	    }
	    // 1. Allocate. Assembler and MemoryWriter objects.
	    Assembler assembler = new Assembler();
	    // 2. Call assemble(); to assemble files
	    //  Assembler.assemble returns the number of errors.
	    int nErrors = assembler.assemble(args[1], null, false, false);
	    if(nErrors > 0) {
		return 0;
	    }
	    // 3. Call MemoryWriter.start(); to write images to memory
	    Mem mem = simulator.getMemory();
	    MemoryWriter memoryWriter = new MemoryWriter(mem);
	    try {
		memoryWriter.start(assembler.getTopLevelAST());
		hasProgram = true;
	    } catch (CompileError e) {
		e.printStackTrace();
		hasProgram = false; // memory holds a partly written image
	    }
	    // 4. Call Assembler.getTopLevelSymbolTable(); to obtain the symbol table and set it in this.symbolTable
	    symbolTable = assembler.getTopLevelSymbolTable();
	    return 0;
	}
    	public String getHelpMessage()
	{
	    return "< file> -- assemble < file> and load into memory";
	}
    }

    //**************************************************
    // dispatcher
    //**************************************************
    private Command registerCommand(String name, Command com)
    {
	// A later registration under the same name replaces the earlier one in the map.
	commandMap.put(name, com);
	return com;
    }

    private Command registerCommand(String name, String altName, Command com)
    {
	commandMap.put(name, com);
	commandMap.put(altName, com);
	return com;
    }

    private Command registerCommand(String name, String altName, String altName2, Command com)
    {
	commandMap.put(name, com);
	commandMap.put(altName, com);
	commandMap.put(altName2, com);
	return com;
    }

    public void init()
    {
	// Builds a fresh table on each call, so commands lose their remembered addresses and counts;
	// this must run before start, load or dispatch. The names 'exit', 'bye' and 'quit' share one
	// Quit object.
	commandMap = new HashMap<String, Command>();
	registerCommand("help", new Help());
	registerCommand("exit", "bye", "quit", new Quit());
	registerCommand("reset", new Reset());
	registerCommand("breakpoint", new Breakpoint());
	registerCommand("delete", new DeleteBreakpoint());
	registerCommand("list", new List());
	registerCommand("run", new Run());
	registerCommand("cont", "continue", new Continue());
	registerCommand("step", new Step());
	registerCommand("print", new Print());		
	registerCommand("PrintSymbols", new PrintSymbols());		
	registerCommand("print_all_regs", "regdump", new Regdump());
	registerCommand("memdump", new Memdump());
	registerCommand("asm", "load", new Assem());
	registerCommand("history", "his", new History());
	registerCommand("alias", new Alias());
	registerCommand("unalias", new Unalias());
    }

    private int dispatch(String args[])
    {
	// check the command table
	Command command = commandMap.get(args[0]);
	if (command != null) {
	    return command.exec(args);
	}
	// (try to) search the alias list
	String commandText = searchAlias(args[0]);
	if (commandText != null) {
	    replaceHistory(commandText);
	    String newArgs[] = commandText.split("\\s");
	    return dispatch(newArgs);
	}
	// Unknown words return 0 so the loop keeps reading.
	System.out.printf("unrecognized command: `%s'", args[0]);
	return 0;
    }

    /**
     * Runs the command object registered as 'load' (also 'asm') with a built argument array, so
     * init must have run; 'done.' prints whatever the assembly reported.
     */
    public void load(String filename)
    {
	Command loadCommand = commandMap.get("load");
	System.out.printf("loading \"%s\" ...\n", filename);
	int status = loadCommand.exec(new String[] { "load", filename });
	System.out.printf("done.\n");
    }

    /**
     * Formats the current local time as HH:MM on a 24-hour clock, e.g. 09:05.
     */
    private String getTimeString()
    {
	Calendar now = Calendar.getInstance();
	int hour = now.get(Calendar.HOUR_OF_DAY);
	int minute = now.get(Calendar.MINUTE);
	int second = now.get(Calendar.SECOND);
	return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Stores one object both under the next history number and at the head of historyStack, so
     * replaceHistory's edit is seen through either.
     */
    private void appendHistory(String text)
    {
	String time = getTimeString();
	HistoryItem item = new HistoryItem(time, text);
	historyMap.put(currentHistoryNumber, item);
	currentHistoryNumber++;
	historyStack.addFirst(item);
    }

    /**
     * The head is the line now being dispatched, because start appends each line to the history
     * before dispatching it.
     */
    private void replaceHistory(String text)
    {
	HistoryItem item = historyStack.getFirst();
	if (item != null) {
	    item.setCommandString(text);
	}
    }

    public void start()
    {
	try {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
	    // lastCommand starts empty, so an empty first line dispatches a single empty token and is
	    // reported as unrecognized.
	    String lastCommand = "";

	    //
	    // read-eval loop
	    //
	    while (true) {
		System.out.printf(prompt);
		// read a line of a command
		String text = reader.readLine();
		if (text == null) break; // EOF
		// 
		if (text.length() == 0) {
		    // newline only: use last command
		    text = lastCommand;
		    // Echoes the repeated command so the user sees what runs.
		    System.out.println(text); // print the command
		} else if (text.charAt(0) == '!') {
		    // edit the history
		    if (text.equals("!!")) {
			// last one, !!
			text = lastCommand;
		    } else {
			// A number after ! looks up that history number; any other text is a prefix matched
			// newest first, so '!me' picks the latest line starting with 'me'.
			String eventText = text.substring(1);
			try {
			    int num = Integer.parseInt(eventText);
			    HistoryItem item = historyMap.get(num);
			    if (item == null) {
				System.out.printf("%d: Event not found.\n", num);
				continue;
			    }
			    text = item.getCommandString();
			} catch (NumberFormatException e) {
			    // search the history with the string
			    int len = eventText.length();
			    boolean hit = false;
			    Iterator<HistoryItem> iter = historyStack.iterator();
			    while (iter.hasNext()) {
				HistoryItem item = iter.next();
				String com = item.getCommandString();
				// The length check keeps substring from running past a command shorter than the
				// prefix.
				if (com.length() >= len &&
				    com.substring(0, len).equals(eventText)) {
				    hit = true;
				    text = com;
				    break;
				}
			    }
			    if (!hit) {
				System.out.printf("%s: Event not found.\n", eventText);
				continue;
			    }
			}
		    }
		    // Echoes the resolved text before it runs.
		    System.out.printf("%s\n", text);
		}
		// A line taken from history is recorded again as a new entry, so history numbers count
		// every executed line.
		lastCommand = text;
		appendHistory(text);

		// divide the command line into tokens
		String args[] = text.split("\\s");
		// dispatch the command
		int status;
		// A NumberFormatException from any command's argument parsing is caught here, so a bad
		// number ends only that command.
		try {
		    status = dispatch(args);
		} catch (NumberFormatException e) {
		    // a count or an address that is not a number ends this command only
		    System.out.printf("illegal argument: %s", e.getMessage());
		    status = 0;
		}
		// handle the status
		if (status == -1) {
		    // exit
		    break;
		}
		System.out.printf("\n");
	    }
	    System.out.printf("bye.\n");
	} catch (Exception e) {
	    // Any other exception, from reading input or from a command, ends the interpreter after
	    // its stack trace, without printing 'bye.'.
	    e.printStackTrace();
	    return;
	}
    }

    /**
     * Prints fixed banner text; the VERSION field is not used here.
     */
    public void printBanner()
    {
	System.out.printf("MIPS (subset) Processor Simulator version %s %s\n", "1.5",
		                          "(May 18, 2011)");
	System.out.printf("%s\n", "Copyright (c) 2008-2011, Jane Doe, Example Institute.\nAll Rights Reserved.\n");
    }

    public static void main(String argv[])
    {
	Sim sim = new Sim();
	sim.init();

	CommandInterpreter ci = new CommandInterpreter(sim);
	ci.init();

	ci.printBanner(); // print copyright

	ci.start();
    }
}
