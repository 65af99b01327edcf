/*
 * HashMap from identifier text to Token; lookup returns null for any name not added through
 * append.
 */
package maps;

import java.util.HashMap;

//
//  the class of the keyword table
//
final class KeywordTable extends HashMap<String, Token> {
  public KeywordTable() {
    super();
  }

  public Token  lookup(String name) {
    Token token = get(name);
    return (token == null) ? null : token;
  }

  public void append(String name, Token token) {
    put(name, token);
  }
}
