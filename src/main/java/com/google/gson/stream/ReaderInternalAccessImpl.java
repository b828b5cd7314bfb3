/*
 * Turns a pending JSON object name into a value, so the next read returns it as a string. Tree
 * readers do this themselves. Stream readers rewrite their cached peek code.
 */
package com.google.gson.stream;

import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.internal.bind.JsonTreeReader;

import java.io.IOException;

final class ReaderInternalAccessImpl extends JsonReaderInternalAccess
{
  @Override
  public final void promoteNameToValue(JsonReader reader)
    throws IOException
  {
    // Tree-backed readers keep no peek code, so they do their own promotion.
    if ((reader instanceof JsonTreeReader))
    {
      ((JsonTreeReader)reader).promoteNameToValue();
      return;
    }
    int token = reader.peeked;
    // Zero means nothing is peeked yet, so doPeek fills the cache before the code is tested.
    if (token == 0)
      token = reader.doPeek();
    // Each of the three name codes is swapped for its matching value code, and no input is
    // consumed.
    if (token == 13)
    {
      reader.peeked = 9;
      return;
    }
    if (token == 12)
    {
      reader.peeked = 8;
      return;
    }
    if (token == 14)
    {
      reader.peeked = 10;
      return;
    }
    // Any other token is not a name. The message gives its kind and position.
    throw new IllegalStateException("Expected a name but was " + reader.peek() + reader.locationString());
  }
}
