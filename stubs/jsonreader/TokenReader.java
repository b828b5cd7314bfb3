// Stand-in for the JSON library's token reader: classifies the next name token of a stream, counting lines and columns.
package jsonreader;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

public class TokenReader {
	/** 0 none; 2 end of object; 8/9/10 single-quoted, double-quoted, unquoted value; 12/13/14 the same as names; 17 end of input. */
	int peekedToken;
	private final PushbackReader in;
	private int line = 1;
	private int column = 1;

	public TokenReader(Reader reader) {
		in = new PushbackReader(reader);
	}

	/** Reads up to the next token inside an object, where a token is a name, and leaves it unread. */
	int peekToken() throws IOException {
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				line++;
				column = 1;
			} else if (Character.isWhitespace(c) || c == '{' || c == ',') {
				column++;
			} else {
				in.unread(c);
				break;
			}
		}
		peekedToken = c == -1 ? 17 : c == '}' ? 2 : c == '"' ? 13 : c == '\'' ? 12 : 14;
		return peekedToken;
	}

	public String peek() throws IOException {
		int token = peekedToken != 0 ? peekedToken : peekToken();
		switch (token) {
		case 2:
			return "END_OBJECT";
		case 17:
			return "END_DOCUMENT";
		case 12:
		case 13:
		case 14:
			return "NAME";
		default:
			return "STRING";
		}
	}

	int getColumnNumber() {
		return column;
	}

	/** The line number of the reader. */
	static int access$5200(TokenReader reader) {
		return reader.line;
	}
}
