package maps;

import java.nio.ByteBuffer;

/**
 * Default memory implementation
 */
public class MemImpl implements Mem {
    /**
     * Pages are 4096 bytes. An address splits into a 12-bit tag (addr>>20), an 8-bit table index
     * (bits 12-19) and a 12-bit offset. For example, 0x10000010 gives tag 0x100, index 0 and
     * offset 0x10.
     */
    private static final int PAGE_SIZE = 4096;
    private static final int PAGE_TABLE_SIZE = 256;
    private static final int PAGE_TABLE_MASK = 255;		// 8 bits (0-255)
    private static final int PAGE_OFFSET_MASK = (PAGE_SIZE - 1);
    private PageTableEntry[] pageTable;
    private int numberOfPages = 0;

    public MemImpl() {
	numberOfPages = 0;
	pageTable = new PageTableEntry[PAGE_TABLE_SIZE];
	// clear page table entries
	for (int i = 0; i < PAGE_TABLE_SIZE; i++) {
	    pageTable[i] = null;
	}
    }

    /** 
     * returns number of pages allocated.
     */ 
    public int getNumberOfPages()
    {
	return numberOfPages;
    }
    
    /**
     * allocate entry
     */
    private PageTableEntry alloc(int tag, int tableIndex) {
	numberOfPages++;	// statistics
	PageTableEntry entry = new PageTableEntry(tag, pageTable[tableIndex]);
	pageTable[tableIndex] = entry;
	return entry;
    }

    /**
     * returns entry of page table.
     * allocates a new chunk if not found
     */
    private PageTableEntry getEntry(int addr) {
	int tag = addr >> 20;	// upper 12 bits
	int tableIndex = (addr >> 12) & PAGE_TABLE_MASK;

	for (PageTableEntry entry = pageTable[tableIndex]; entry != null;
	     entry = entry.chain) {
	    if (entry.tag == tag) {
		return entry;
	    }
	}
	return alloc(tag, tableIndex);
    }

    /**
     * read one byte from address <i>addr</i>.
     * if there is no allocated chunk includes specified address,
     * a new chunk is allocated and the location is initialized with 0.
     */
    public byte readByte(int addr) {
	int offset = addr & PAGE_OFFSET_MASK;
	PageTableEntry entry = getEntry(addr);

	return entry.page.get(offset);
    }

    /**
     * @param addr address
     * Reads one word from address addr.
     */
    public int readWord(int addr) {
	int offset = addr & PAGE_OFFSET_MASK;
	PageTableEntry entry = getEntry(addr);

	// The word is big-endian, the ByteBuffer default. The offset must be at most 4092, since
	// getInt cannot span into the next page and throws IndexOutOfBoundsException.
	return entry.page.getInt(offset);
    }

    /**
     * Writes one byte to address <i>addr</i>.
     * @param addr address
     * @param val byte value
     */
    public void writeByte(int addr, byte val) {
	int offset = addr & PAGE_OFFSET_MASK;
	PageTableEntry entry = getEntry(addr);

	entry.page.put(offset, val);
    }

    /**
     * @param addr address
     * @param val word value
     * Writes one word to address <i>addr</i>.
     */
    public void writeWord(int addr, int val) {
	int offset = addr & PAGE_OFFSET_MASK;
	PageTableEntry entry = getEntry(addr);

	entry.page.putInt(offset, val);
    }

    /**
     * Page Table Entry
     */
    static class PageTableEntry {
	PageTableEntry chain;
	int tag;
	ByteBuffer page;

	PageTableEntry(int tag, PageTableEntry chain) {
	    this.tag = tag;
	    this.chain = chain;
	    // ByteBuffer.allocate zero-fills the page.
	    page = ByteBuffer.allocate(PAGE_SIZE);
	}
    }
}
