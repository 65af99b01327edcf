package maps;

/**
 * Memory Data Structure
 */
public interface Mem extends MemInterface {
}
