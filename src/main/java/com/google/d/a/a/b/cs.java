/*
 * Keeps one text value, field 1, in an immutable object with a nested builder, a default instance
 * g and a parser h, following the same pattern as cq but bound to at.aM and at.aN. The stream
 * constructor, run by h, stores tag 10's value in c and passes other nonzero tags to b(...), which
 * fills e. Output and size include field 1 only when e().c() is false, followed by e. A builder
 * gathers the text in a by merging or parsing, and f() moves it into a new cs.
 */
package com.google.d.a.a.b;

public  final class cs extends
    com.google.e.z
    implements ct {
  private static final long serialVersionUID = 0L;
  private cs(com.google.e.z.a_2<?> builder) {
    super(builder);
  }
  /**
   * Shared by g and the stream constructor, so a missing field 1 reads as "".
   */
  private cs() {
    c = "";
  }

  @Override  public final com.google.e.bd
  a() {
    return this.e;
  }
  /**
   * Throws NullPointerException for a null registry before reading. Tag 10 equals 1 << 3 | 2;
   * default's place before case 10 does not affect matching.
   */
  private cs(
      com.google.e.j input,
      com.google.e.v extensionRegistry)
      throws com.google.e.ab {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    com.google.e.bd.a_2 unknownFields =
        com.google.e.bd.a();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.a();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Returning false stops the loop, as tag 0 does.
            if (!b(input, unknownFields,
                extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // Field 1, length-delimited.
            c = input.k();
            break;
          }
        }
      }
    } catch (com.google.e.ab e) {
      // The partly read object goes with the exception; an IOException is wrapped first.
      throw e.a(this);
    } catch (java.io.IOException e) {
      throw new com.google.e.ab(
          e).a(this);
    } finally {
      // Runs on every exit, so even a failed read has e assigned before ah().
      this.e = unknownFields.a();
      ah();
    }
  }
  public static final com.google.e.m.a_2
      b() {
    return at.aM;
  }

  @Override
  protected com.google.e.z.f
      l_() {
    return at.aN
        .a(
            cs.class, cs.a_2.class);
  }

  // Field 1, held either as a String or as its encoded com.google.e.i form.
  private volatile java.lang.Object c;
  /**
   * Decodes the com.google.e.i form once with bs.e() and writes the String back into the volatile
   * c, so later calls return it directly.
   */
  public java.lang.String d() {
    java.lang.Object ref = c;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      com.google.e.i bs =
          (com.google.e.i) ref;
      java.lang.String s = bs.e();
      c = s;
      return s;
    }
  }
  /**
   * Opposite conversion of d(): a String becomes com.google.e.i via com.google.e.i.a and replaces
   * c.
   */
  public com.google.e.i
      e() {
    java.lang.Object ref = c;
    if (ref instanceof java.lang.String) {
      com.google.e.i b = 
          com.google.e.i.a((java.lang.String) ref);
      c = b;
      return b;
    } else {
      return (com.google.e.i) ref;
    }
  }

  /**
   * -1 until h() first runs; afterwards 1, the only value stored.
   */
  private byte f = -1;
  @Override
  public final boolean h() {
    byte isInitialized = f;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    f = 1;
    return true;
  }

  /**
   * e() switches c to the encoded form before z.a(output, 1, c) reads it; e follows.
   */
  @Override
  public void a(com.google.e.k output)
                      throws java.io.IOException {
    if (!e().c()) {
      com.google.e.z.a(output, 1, c);
    }
    e.a(output);
  }

  @Override
  public int i() {
    int size = a;
    if (size != -1) return size;

    size = 0;
    if (!e().c()) {
      size += com.google.e.z.a(1, c);
    }
    size += e.i();
    a = size;
    return size;
  }

  @Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof cs)) {
      return super.equals(obj);
    }
    cs other = (cs) obj;

    boolean result = true;
    result = result && d()
        .equals(other.d());
    result = result && e.equals(other.e);
    return result;
  }

  @Override
  public int hashCode() {
    if (b != 0) {
      return b;
    }
    int hash = 779;
    hash = hash + b().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + d().hashCode();
    hash = (29 * hash) + e.hashCode();
    b = hash;
    return hash;
  }

  /**
   * These overrides forward to j(), f() or l(); u() and v() return g through l().
   */
  @Override
  public com.google.e.ai.a_2 q() {
    return j();
  }

  @Override
  public com.google.e.ai.a_2 r() {
    return f();
  }

  @Override
  public com.google.e.aj.a_2 s() {
    return j();
  }

  @Override
  public com.google.e.aj.a_2 t() {
    return f();
  }

  @Override
  public com.google.e.aj u() {
    return l();
  }

  @Override
  public com.google.e.ai v() {
    return l();
  }

  public cs.a_2 f() {
    return g();
  }
  public static cs.a_2 g() {
    return g.j();
  }
  /**
   * g yields an empty new builder; any other instance is merged into one.
   */
  public cs.a_2 j() {
    return this == g
        ? new cs.a_2() : new cs.a_2().a(this);
  }

  @Override
  protected com.google.e.ai.a_2
      b(com.google.e.z.b_2 parent) {
    return a(parent);
  }

  protected cs.a_2 a(com.google.e.z.b_2 parent) {
    return new cs.a_2(parent);
  }
  /**
   * Builder for cs; its text sits in a and its overrides forward to typed methods.
   */
  public static final class a_2 extends
      com.google.e.z.a_2
      implements ct {
    @Override
    public com.google.e.m.a_2
        c() {
      return at.aM;
    }

    @Override
    protected com.google.e.z.f
        b() {
      return at.aN
          .a(
              cs.class, cs.a_2.class);
    }

    private a_2() {
      r();
    }

    private a_2(
        com.google.e.z.b_2 parent) {
      super(parent);
      r();
    }
    private void r() {
      if (com.google.e.z.d) {
      }
    }

    @Override
    public com.google.e.a_2.a_3 b(com.google.e.ai other) {
      return a(other);
    }

    @Override
    public com.google.e.a_2.a_3 b(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      return a(input, extensionRegistry);
    }

    @Override
    public com.google.e.ai.a_2 c(com.google.e.ai other) {
      return a(other);
    }

    @Override
    public com.google.e.aj.a_2 c(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      return a(input, extensionRegistry);
    }

    @Override
    public com.google.e.z.a_2 c(com.google.e.bd unknownFields) {
      return b(unknownFields);
    }

    @Override
    public com.google.e.z.a_2 c(com.google.e.m.f field, Object value) {
      return b(field, value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return g();
    }

    @Override
    public com.google.e.b_2.a_2 d(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      return a(input, extensionRegistry);
    }

    @Override
    public com.google.e.z.a_2 d(com.google.e.bd unknownFields) {
      return a(unknownFields);
    }

    @Override
    public com.google.e.z.a_2 d(com.google.e.m.f field, Object value) {
      return a(field, value);
    }

    @Override
    public com.google.e.a_2.a_3 e(com.google.e.bd unknownFields) {
      return b(unknownFields);
    }

    @Override
    public com.google.e.ai.a_2 e(com.google.e.m.f field, Object value) {
      return b(field, value);
    }

    @Override
    public com.google.e.ai.a_2 f(com.google.e.bd unknownFields) {
      return a(unknownFields);
    }

    @Override
    public com.google.e.ai.a_2 f(com.google.e.m.f field, Object value) {
      return a(field, value);
    }

    @Override
    public com.google.e.z.a_2 i() {
      return g();
    }

    @Override
    public com.google.e.a_2.a_3 j() {
      return g();
    }

    @Override
    public com.google.e.ai k() {
      return f();
    }

    @Override
    public com.google.e.ai l() {
      return e();
    }

    @Override
    public com.google.e.aj m() {
      return f();
    }

    @Override
    public com.google.e.aj n() {
      return e();
    }

    @Override
    public com.google.e.b_2.a_2 o() {
      return g();
    }

    @Override
    public com.google.e.aj u() {
      return d();
    }

    @Override
    public com.google.e.ai v() {
      return d();
    }

    public cs d() {
      return cs.k();
    }

    /**
     * h() is always true, so d(result) is never thrown here.
     */
    public cs e() {
      cs result = f();
      if (!result.h()) {
        throw d(result);
      }
      return result;
    }

    /**
     * a is copied into c, which cs(builder) leaves null, before B().
     */
    public cs f() {
      cs result = new cs(this);
      result.c = a;
      B();
      return result;
    }

    public cs.a_2 g() {
      return (cs.a_2) super.i();
    }
    public cs.a_2 a(
        com.google.e.m.f field,
        Object value) {
      return (cs.a_2) super.d(field, value);
    }
    public cs.a_2 b(
        com.google.e.m.f field,
        Object value) {
      return (cs.a_2) super.c(field, value);
    }
    /**
     * Typed merge for cs, super.b(other) otherwise.
     */
    public cs.a_2 a(com.google.e.ai other) {
      if (other instanceof cs) {
        return a((cs)other);
      } else {
        super.b(other);
        return this;
      }
    }

    /**
     * g is skipped; empty text leaves a untouched, and non-empty text is copied in its stored
     * form. other.e is merged next, with E() after each change.
     */
    public cs.a_2 a(cs other) {
      if (other == cs.k()) return this;
      if (!other.d().isEmpty()) {
        a = other.c;
        E();
      }
      this.b(other.e);
      E();
      return this;
    }

    @Override
    public final boolean h() {
      return true;
    }

    /**
     * A failed parse still merges the partial cs from e.a() in the finally block before e.b() is
     * thrown.
     */
    public cs.a_2 a(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      cs parsedMessage = null;
      try {
        parsedMessage = (cs) cs.h.b(input, extensionRegistry);
      } catch (com.google.e.ab e) {
        parsedMessage = (cs) e.a();
        throw e.b();
      } finally {
        if (parsedMessage != null) {
          a(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Starts as ""; can also hold a com.google.e.i value copied by the merge.
     */
    private java.lang.Object a = "";
    public final cs.a_2 a(
        final com.google.e.bd unknownFields) {
      return (cs.a_2) super.g(unknownFields);
    }

    public final cs.a_2 b(
        final com.google.e.bd unknownFields) {
      return (cs.a_2) super.c(unknownFields);
    }
  }

  /**
   * Empty default, compared by identity in j() and the merge.
   */
  private static final cs g;
  static {
    g = new cs();
  }

  public static cs k() {
    return g;
  }

  public cs l() {
    return g;
  }
  /**
   * Only runs the stream constructor; o() returns it.
   */
  private static final com.google.e.ap<cs>
      h = new com.google.e.c_2() {
    @Override
    public Object b(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      return a(input, extensionRegistry);
    }

    public cs a(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      return new cs(input, extensionRegistry);
    }
  };

  @Override
  public com.google.e.ap<cs> o() {
    return h;
  }

}
