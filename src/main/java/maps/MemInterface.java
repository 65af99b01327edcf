package maps;

/**
 * Memory Interface
 */
public interface MemInterface {
    //
    // bytes
    //
    /**
     * @param addr address
     * returns byte data at address <i>addr</i>.
     * if there is no allocated block includes specified address,
     * a new block is allocated and the byte data is initialized with 0.
     */
    public byte readByte(int addr);

    //
    // words
    //
    /**
     * @param addr address
     * returns word data at address <i>addr</i>.
     * if there is no allocated block includes specified address,
     * an entire new block is allocated and the word data at address <i>addr</i>
     * is initialized with 0.
     */
    public int readWord(int addr);

    /**
     * Writes one byte to address <i>addr</i>.
     */
    public void writeByte(int addr, byte val);

    /**
     * writes word data to address <i>addr</i>.
     */
    public void writeWord(int addr, int val);

    /** 
     * returns number of memory pages allocated.
     */ 
    public int getNumberOfPages();
}
