package jsonreader;

import jsonaccess.ReaderInternalAccess;
import jsontree.TreeTokenReader;

import java.io.IOException;

final class ReaderInternalAccessImpl extends ReaderInternalAccess
{
  @Override
  public final void readName(TokenReader reader)
    throws IOException
  {
    if ((reader instanceof TreeTokenReader))
    {
      ((TreeTokenReader)reader).convertNameToValue();
      return;
    }
    int token = reader.peekedToken;
    if (token == 0)
      token = reader.peekToken();
    if (token == 13)
    {
      reader.peekedToken = 9;
      return;
    }
    if (token == 12)
    {
      reader.peekedToken = 8;
      return;
    }
    if (token == 14)
    {
      reader.peekedToken = 10;
      return;
    }
    throw new IllegalStateException("Expected a name but was " + reader.peek() + "  at line " + TokenReader.access$5200(reader) + " column " + reader.getColumnNumber());
  }
}
