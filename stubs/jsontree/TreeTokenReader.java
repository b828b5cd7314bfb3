// Stand-in for the JSON library's reader over a parsed object: hands out the object's names, one of which can be read as a value.
package jsontree;

import java.io.StringReader;
import java.util.Iterator;

import jsonreader.TokenReader;

import org.json.JSONObject;

public class TreeTokenReader extends TokenReader {
	private final Iterator<String> names;
	private String value;

	public TreeTokenReader(JSONObject object) {
		super(new StringReader(""));
		names = object.keys();
	}

	public void convertNameToValue() {
		if (!names.hasNext()) {
			throw new IllegalStateException("Expected a name");
		}
		value = names.next();
	}
}
