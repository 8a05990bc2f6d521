package com.pelbedor.scope;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 128-bit id held as two longs, printed as 32 lower-case hex digits. Used for trace and span ids.
 */
public final class TraceId {
  private static final TraceId INVALID = new TraceId(0, 0);

  private final long idHi;
  private final long idLo;

  private TraceId(long idHi, long idLo) {
    this.idHi = idHi;
    this.idLo = idLo;
  }

  /**
   * The all-zero id, shared; a context holding it has no trace.
   */
  public static TraceId getInvalid() {
    return INVALID;
  }

  public static TraceId generateRandomId() {
    ThreadLocalRandom random = ThreadLocalRandom.current();
    long idHi;
    long idLo;
    // Repeats until either half is nonzero, so a generated id never equals the invalid one.
    do {
      idHi = random.nextLong();
      idLo = random.nextLong();
    } while (idHi == 0 && idLo == 0);
    return new TraceId(idHi, idLo);
  }

  /**
   * Reads 32 hex digits starting at offset.
   */
  public static TraceId fromLowerCaseBase16(CharSequence src, int offset) {
    // Needs at least offset + 32 characters; non-hex input throws NumberFormatException. Unsigned
    // parsing accepts all 16 digits, e.g. "ffffffffffffffff" gives -1.
    long idHi = Long.parseUnsignedLong(src.subSequence(offset, offset + 16).toString(), 16);
    long idLo = Long.parseUnsignedLong(src.subSequence(offset + 16, offset + 32).toString(), 16);
    return new TraceId(idHi, idLo);
  }

  public String toLowerCaseBase16() {
    // %016x pads with leading zeros and prints negatives unsigned, e.g. idHi = 1 gives
    // 0000000000000001, so the result is always 32 characters.
    return String.format("%016x%016x", idHi, idLo);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TraceId)) {
      return false;
    }
    TraceId that = (TraceId) o;
    return idHi == that.idHi && idLo == that.idLo;
  }

  @Override
  public int hashCode() {
    return 31 * Long.hashCode(idHi) + Long.hashCode(idLo);
  }
}
