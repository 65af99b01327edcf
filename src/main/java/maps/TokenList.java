package maps;

/**
 * Singly linked token node whose value fields hold whatever literal the token carried.
 */
class TokenList {
    public TokenList next;
    public Token token;
    public long longValue;
    public double doubleValue;
    public String textValue;
    public int bitWidth;

    public TokenList() {
        super();
        this.next = null;
    }
}
