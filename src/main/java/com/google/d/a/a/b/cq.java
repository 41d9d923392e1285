/*
 * Holds one text value, field 1, in an immutable object with a nested builder, a shared empty
 * default instance g and a parser h. Reading runs through the private stream constructor, which h
 * calls: it loops over tags, stores tag 10's value in c and hands every other nonzero tag to
 * b(...), which fills e. Writing and sizing emit field 1 only when e().c() is false and then add
 * e. Builders keep the value in a, fill it by merging a cq or parsing through h, and f() copies a
 * into a new cq.
 */
package com.google.d.a.a.b;

public  final class cq extends
    com.google.e.z
    implements cr {
  private static final long serialVersionUID = 0L;
  /**
   * Used by the builder's f(), which assigns c right after this call; until then c is null,
   * because this path sets no value.
   */
  private cq(com.google.e.z.a_2<?> builder) {
    super(builder);
  }
  /**
   * Builds g and is the first step of the stream constructor, so a stream without field 1 leaves c
   * as the empty string.
   */
  private cq() {
    c = "";
  }

  @Override  public final com.google.e.bd
  a() {
    return this.e;
  }
  /**
   * A null registry fails with NullPointerException before any input is read. Java matches case
   * labels by value, so default sitting before case 10 does not change where tag 10 goes; 10 is 1
   * << 3 | 2, field 1 with the length-delimited type in the low three bits.
   */
  private cq(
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
            // A false result from b(...) ends the loop the same way tag 0 does.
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
      // Both failure paths attach this partly read object through a(this); the IOException path
      // first wraps its cause in com.google.e.ab, so callers see one checked type.
      throw e.a(this);
    } catch (java.io.IOException e) {
      throw new com.google.e.ab(
          e).a(this);
    } finally {
      // Runs on success and on failure, so the object attached to a thrown exception still has e
      // assigned, and ah() runs once on every exit.
      this.e = unknownFields.a();
      ah();
    }
  }
  /**
   * Returns at.ac, the value that hashCode() folds in and that the builder's c() also returns.
   */
  public static final com.google.e.m.a_2
      b() {
    return at.ac;
  }

  @Override
  protected com.google.e.z.f
      l_() {
    // The builder's b() makes the same at.ad call with the same two classes.
    return at.ad
        .a(
            cq.class, cq.a_2.class);
  }

  // Field 1, held either as a String or as its encoded com.google.e.i form.
  private volatile java.lang.Object c;
  /**
   * When c holds the com.google.e.i form, decodes it once with bs.e() and stores the String back,
   * so later calls take the first branch; c is volatile, so other threads see the swapped
   * reference.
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
   * Converts a String with com.google.e.i.a and caches that form in c, so alternating d() and e()
   * calls keep switching the stored form.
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
   * Memo for h(): -1 means not yet computed; the shown code only ever stores 1.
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
   * Calling e() leaves c in its com.google.e.i form, which z.a(output, 1, c) then receives; e is
   * written after field 1 whether or not field 1 was.
   */
  @Override
  public void a(com.google.e.k output)
                      throws java.io.IOException {
    if (!e().c()) {
      com.google.e.z.a(output, 1, c);
    }
    e.a(output);
  }

  /**
   * Must test e().c() exactly as a(output) does, so the reported size matches the bytes written.
   * The total is cached in a, with -1 meaning not yet computed.
   */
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

  /**
   * Compares decoded text through d() rather than c itself, so a String on one side and the
   * encoded form on the other can still be equal.
   */
  @Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof cq)) {
      return super.equals(obj);
    }
    cq other = (cq) obj;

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
   * From here to v(), each override only forwards to j(), f() or m(), so every inherited builder
   * or instance accessor yields cq.a_2 or g.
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
    return m();
  }

  @Override
  public com.google.e.ai v() {
    return m();
  }

  public cq.a_2 f() {
    return g();
  }
  public static cq.a_2 g() {
    return g.j();
  }
  /**
   * Returns a new builder with prototype's field 1 and e merged in through the typed merge.
   */
  public static cq.a_2 a(cq prototype) {
    return g.j().a(prototype);
  }
  /**
   * The default instance gets a plain new builder, since merging g would add nothing; any other
   * instance is merged into the new builder.
   */
  public cq.a_2 j() {
    return this == g
        ? new cq.a_2() : new cq.a_2().a(this);
  }

  @Override
  protected com.google.e.ai.a_2
      b(com.google.e.z.b_2 parent) {
    return a(parent);
  }

  protected cq.a_2 a(com.google.e.z.b_2 parent) {
    return new cq.a_2(parent);
  }
  /**
   * Mutable side of cq: the text lives in a, and most overrides below only forward to typed
   * methods, so each inherited signature returns cq or cq.a_2.
   */
  public static final class a_2 extends
      com.google.e.z.a_2
      implements cr {
    @Override
    public com.google.e.m.a_2
        c() {
      return at.ac;
    }

    @Override
    protected com.google.e.z.f
        b() {
      return at.ad
          .a(
              cq.class, cq.a_2.class);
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

    public cq d() {
      return cq.k();
    }

    /**
     * Cannot throw in practice, since cq.h() always returns true; it would throw d(result)
     * otherwise.
     */
    public cq e() {
      cq result = f();
      if (!result.h()) {
        throw d(result);
      }
      return result;
    }

    /**
     * cq(builder) leaves c unset, so a is copied in before B() runs.
     */
    public cq f() {
      cq result = new cq(this);
      result.c = a;
      B();
      return result;
    }

    public cq.a_2 g() {
      return (cq.a_2) super.i();
    }
    public cq.a_2 a(
        com.google.e.m.f field,
        Object value) {
      return (cq.a_2) super.d(field, value);
    }
    public cq.a_2 b(
        com.google.e.m.f field,
        Object value) {
      return (cq.a_2) super.c(field, value);
    }
    /**
     * A cq takes the typed merge; any other object goes to super.b(other).
     */
    public cq.a_2 a(com.google.e.ai other) {
      if (other instanceof cq) {
        return a((cq)other);
      } else {
        super.b(other);
        return this;
      }
    }

    /**
     * Merging g returns early. Field 1 is copied only when other's text is non-empty, so an empty
     * value never clears the builder's text; a takes other.c in whichever form it holds. E() runs
     * after each change.
     */
    public cq.a_2 a(cq other) {
      if (other == cq.k()) return this;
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
     * If h throws com.google.e.ab, e.a() supplies the partly read cq, and the finally block merges
     * it before the exception from e.b() leaves, so the builder keeps whatever was read.
     */
    public cq.a_2 a(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      cq parsedMessage = null;
      try {
        parsedMessage = (cq) cq.h.b(input, extensionRegistry);
      } catch (com.google.e.ab e) {
        parsedMessage = (cq) e.a();
        throw e.b();
      } finally {
        if (parsedMessage != null) {
          a(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Starts empty; may hold a String or a com.google.e.i object, because the merge copies other.c
     * unchanged.
     */
    private java.lang.Object a = "";
    public final cq.a_2 a(
        final com.google.e.bd unknownFields) {
      return (cq.a_2) super.g(unknownFields);
    }

    public final cq.a_2 b(
        final com.google.e.bd unknownFields) {
      return (cq.a_2) super.c(unknownFields);
    }
  }

  /**
   * Built by the no-arg constructor, so its text is empty; merges and j() compare against it by
   * identity.
   */
  private static final cq g;
  static {
    g = new cq();
  }

  public static cq k() {
    return g;
  }

  public cq m() {
    return g;
  }
  /**
   * Both methods just run the stream constructor; builder parsing, l() and o() all hand out this
   * one parser.
   */
  private static final com.google.e.ap<cq>
      h = new com.google.e.c_2() {
    @Override
    public Object b(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      return a(input, extensionRegistry);
    }

    public cq a(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      return new cq(input, extensionRegistry);
    }
  };

  public static com.google.e.ap<cq> l() {
    return h;
  }

  @Override
  public com.google.e.ap<cq> o() {
    return h;
  }

}
