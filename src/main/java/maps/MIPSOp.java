/*
 * Lists each supported instruction with its mnemonic, an operand print format and a cycle count
 * for a multi-cycle datapath, plus a mutable execution counter per constant. Because enum
 * constants are single shared instances, inc on a constant adds to a count that lasts for the
 * whole process until resetCount. getTotalCount, getTotalCycleCount and printCount sum over every
 * constant, NA included.
 */
package maps;

public enum MIPSOp {

    // arithmetic add/sub
    ADD("add", "d,s,t", 4),
    ADDI("addi", "t,s,i", 4),
    ADDU("addu", "d,s,t", 4),
    ADDIU("addiu", "t,s,i", 4),
    SUB("sub", "d,s,t", 4),
    SUBU("subu", "d,s,t", 4),

    // mul/div
    MULT("mult", "s,t", 4),
    MULTU("multu", "s,t", 4),
    DIV("div", "s,t", 4),
    DIVU("divu", "s,t", 4),

    // logical operations
    AND("and", "d,s,t", 4),
    ANDI("andi", "t,s,i", 4),
    OR("or", "d,s,t", 4),
    ORI("ori", "t,s,i", 4),
    XOR("xor", "d,s,t", 4),
    XORI("xori", "t,s,i", 4),
    NOR("nor", "d,s,t", 4),

    // shift operations
    SLL("sll", "d,t,a", 4),	// logical
    SRL("srl", "d,t,a", 4),
    SRA("sra", "d,t,a", 4),	// arithmetic
    SLLV("sllv", "d,t,s", 4), // logical
    SRLV("srlv", "d,t,s", 4),
    SRAV("srav", "d,t,s", 4), // arithmetic

    // branch operations
    BEQ("beq", "s,t,o", 2),
    BNE("bne", "s,t,o", 2),

    // set-on-less-than
    SLT("slt", "d,s,t", 4),
    SLTI("slti", "t,s,i", 4),
    SLTU("sltu", "d,s,t", 4),
    SLTIU("sltiu", "t,s,i", 4),

    LUI("lui", "t,i", 4), // load upper immediate

    // load/store memory
    LW("lw", "t,o(s)", 5),
    LB("lb", "t,o(s)", 5),
    SW("sw", "t,o(s)", 4),
    SB("sb", "t,o(s)", 4),

    MFHI("mfhi", "d", 4),	// move from Hi register
    MFLO("mflo", "d", 4),	// move from Lo register

    // jump/return operations
    J("j", "J", 2),
    JAL("jal", "J", 4),
    JR("jr", "s", 4),
    JALR("jalr", "d,s", 4),

    // control
    SYSCALL("syscall", "", 4),

    /**
     * NA has cycle 0, so any count it gathers adds nothing to the cycle totals.
     */
    NA("???", "xxx", 0); // not available
    private String name;
    private String fmt;
    // clock cycle counts for multi-cycle datapath
    private int cycle;		// real CPI = sum(count[i] * cycle[i]) / sum(count[i])
    /**
     * Starts at 0 and is changed only by inc and resetCount.
     */
    private long count = 0;

    /**
     * Constants built with this form keep cycle 0; every listed constant uses the three-argument
     * form.
     */
    private MIPSOp(String opName, String format) {
	name = opName;
	fmt = format;
    }

    private MIPSOp(String opName, String format, int cycleCount) {
	name = opName;
	fmt = format;
	cycle = cycleCount;
    }

    public String getOpname() {
	return name;
    }

    public String getPrintFormat()
    {
	return fmt;
    }

    public int getCycle() {
	return cycle;
    }

    public void inc() {
	count++;
    }

    public void resetCount() {
	count = 0;
    }

    public long getCount() {
	return count;
    }

    public long getCycleCount() {
	// Weights executions by cycles: ten LW executions at 5 cycles each give 50.
	return count * cycle;
    }

    public static long getTotalCount() {
	long sum = 0;

	for (MIPSOp op: MIPSOp.values()) {
	    sum += op.count;
	}
	return sum;
    }

    /**
     * Sum of count times cycle over all constants, the numerator of the CPI formula above.
     */
    public static long getTotalCycleCount() {
	long sum = 0;

	for (MIPSOp op: MIPSOp.values()) {
	    sum += (op.count * op.cycle);
	}
	return sum;
    }

    public static void printCount() {
	System.out.printf("*** Operation counts ***\n");

	long sum = getTotalCount();
	long totalCycleCount = getTotalCycleCount();
	int i = 0;

	System.out.printf("         inst.            count");
	System.out.printf("                  cycle count\n");
	for (MIPSOp op: MIPSOp.values()) {
	    // Each row shows the count and the cycle count with their share of the totals; an op run
	    // 25 times out of 100 shows 25.0%.
	    System.out.printf("%3d: %8s: %12d (%5.1f%%) %15d (%5.1f%%)\n",
			      i++, op.name,
			      op.count,
			      100.0 * op.count / sum,
			      op.getCycleCount(),
			      100.0 * op.getCycleCount() / totalCycleCount);
	}
	System.out.printf("------------------------------------");
	System.out.printf("--------------------------\n");

	System.out.printf("        Total: %12d (100.0%%)", sum);
	System.out.printf(" %15d (100.0%%)\n", totalCycleCount);
    }
}
