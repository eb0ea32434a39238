package unnamed;

public interface ByteSource {
  /**
   * Reads the next int.
   *
   * @throws ByteSourceException when it cannot read enough bytes.
   */
  int readInt() throws ByteSourceException;

  /**
   * Reads the next short.
   *
   * @throws ByteSourceException when it cannot read enough bytes.
   */
  short readShort() throws ByteSourceException;

  /**
   * Reads {@code len} bytes of the input.
   *
   * @param len of bytes to read from the input.
   * @param buf buffer to hold the bytes read.
   * @throws ByteSourceException when it cannot read enough bytes.
   */
  int read(int len, byte[] buf) throws ByteSourceException;

  /**
   * Skips over the next {@code len} bytes of input.
   *
   * @param len is the number of bytes to skip.
   */
  long skip(long len);
}
