// Stand-in for the JSON library's token reader: plain, it has no input, so its next token is the end of input.
package jsonreader;

import java.io.IOException;

public class TokenReader {
	/** 0 none; 2 end of object; 8/9/10 single-quoted, double-quoted, unquoted value; 12/13/14 the same as names; 17 end of input. */
	int peekedToken;

	int peekToken() throws IOException {
		peekedToken = 17;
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
		return 1;
	}

	/** The line number of the reader. */
	static int access$5200(TokenReader reader) {
		return 1;
	}
}
