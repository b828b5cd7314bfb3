// Stand-in for the JSON library's reader over a parsed object: plain, it holds no object.
package jsontree;

import jsonreader.TokenReader;

public class TreeTokenReader extends TokenReader {
	public void convertNameToValue() {
	}
}
