// Stand-in for the JSON library's internal hook that turns the next name of a reader into a value.
package jsonaccess;

import java.io.IOException;

import jsonreader.TokenReader;

public abstract class ReaderInternalAccess {
	public abstract void readName(TokenReader reader) throws IOException;
}
