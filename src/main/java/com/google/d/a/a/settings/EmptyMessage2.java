/*
 * Defines a message type with no declared fields, together with its Builder and a shared PARSER.
 * Parsing runs through the private stream constructor, which reads tags until a zero tag or until
 * the delegated call b(...) returns false, and stores the collected unknown-field set in e. A
 * single DEFAULT_INSTANCE, built in the static block, is the starting point for newBuilder and
 * toBuilder, and builders merge only another instance's e. Writing, sizing, equality and hashing
 * all depend on e alone, and the size and hash are cached in the inherited fields a and b.
 */
package com.google.d.a.a.settings;

import java.io.IOException;

/**
 * <pre>
 * Empty message.
 * </pre>
 */
public final class EmptyMessage2 extends com.google.e.z implements
    EmptyMessageOrBuilder2 {
  /**
   * Fixed at 0, so the serialized class version never changes between builds.
   */
  private static final long serialVersionUID = 0L;

  // Overrides of the base-class methods that forward to the typed versions below.
  @Override
  protected com.google.e.ai.a_2 b(com.google.e.z.b_2 parent) {
    return newBuilderInstance(parent);
  }

  @Override
  public com.google.e.ai.a_2 q() {
    return toBuilder();
  }

  @Override
  public com.google.e.ai.a_2 r() {
    return newBuilderForType();
  }

  @Override
  public com.google.e.aj.a_2 s() {
    return toBuilder();
  }

  @Override
  public com.google.e.aj.a_2 t() {
    return newBuilderForType();
  }

  @Override
  public com.google.e.aj u() {
    return getDefaultInstanceForType();
  }

  @Override
  public com.google.e.ai v() {
    return getDefaultInstanceForType();
  }

  // Use EmptyMessage2.newBuilder() to construct.
  private EmptyMessage2(com.google.e.z.a_2<?> builder) {
    // Reached only from Builder.buildPartial, which passes itself to the superclass constructor.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the first step of the parsing constructor; it sets nothing,
   * because there are no fields.
   */
  private EmptyMessage2() {
  }

  @Override
  public final com.google.e.bd a() {
    // Returns the set assigned in the parsing constructor's finally block.
    return this.e;
  }
  private EmptyMessage2(
      com.google.e.j input,
      com.google.e.v extensionRegistry)
      throws com.google.e.ab {
    this();
    // A null registry is rejected before any input is read, so no tags are consumed in that case.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    com.google.e.bd.a_2 unknownFields =
        com.google.e.bd.a();
    try {
      boolean done = false;
      while (!done) {
        // A tag of 0 ends the loop; every other tag falls to the default branch.
        int tag = input.a();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Each nonzero tag is handed to b(...) together with the unknown-field builder, and a
            // false result also stops the loop. For example, a stream holding one entry with tag 8
            // sends 8 to b(...), and the next read returns 0, which ends the loop.
            if (!b(
                input, unknownFields,
                extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (com.google.e.ab e) {
      // Parse exceptions are rethrown after e.a(this) is applied to them with this partly filled
      // instance.
      throw e.a(this);
    } catch (java.io.IOException e) {
      // Any other IOException is wrapped in com.google.e.ab, so callers see only the exception
      // type this constructor declares.
      throw new com.google.e.ab(e).a(this);
    } finally {
      // Runs on success and on failure alike, so e is set even after a partial read, and ah() is
      // called after that assignment.
      this.e = unknownFields.a();
      ah();
    }
  }
  public static final com.google.e.m.a_2
      getDescriptor() {
    return SettingsProto.emptyMessage2Descriptor;
  }

  @Override
  protected com.google.e.z.f
      l_() {
    return SettingsProto.emptyMessage2FieldAccessorTable
        .a(
            EmptyMessage2.class, EmptyMessage2.Builder.class);
  }

  /**
   * -1 means not yet computed, 1 means true and 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean h() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // With no fields to check, the first call stores 1 and returns true; nothing in this class
    // stores 0.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void a(com.google.e.k output)
                      throws java.io.IOException {
    // Only e is written, because the type declares no fields.
    e.a(output);
  }

  @Override
  public int i() {
    // The inherited field a caches the size and counts as unset while it is -1. If e.i() returns
    // 5, a becomes 5 and later calls return 5 without calling e.i() again.
    int size = a;
    if (size != -1) return size;

    size = 0;
    size += e.i();
    a = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of any other type are left to super.equals.
    if (!(obj instanceof EmptyMessage2)) {
      return super.equals(obj);
    }
    EmptyMessage2 other = (EmptyMessage2) obj;

    boolean result = true;
    // Two instances are equal exactly when their e values are equal.
    result = result && e.equals(other.e);
    return result;
  }

  @Override
  public int hashCode() {
    // The inherited field b caches the hash and 0 counts as unset, so a hash that works out to 0
    // is recomputed on every call.
    if (b != 0) {
      return b;
    }
    // Worked: with descriptor hash d the value becomes 19*41 + d = 779 + d, and then 29*(779 + d)
    // plus e's hash.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (29 * hash) + e.hashCode();
    b = hash;
    return hash;
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Goes through the default instance's toBuilder, which returns a fresh, empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it; any other instance
    // is merged into a new Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFromTyped(this);
  }

  protected Builder newBuilderInstance(com.google.e.z.b_2 parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * Empty message.
   * </pre>
   */
  public static final class Builder extends
      com.google.e.z.a_2 implements
      EmptyMessageOrBuilder2 {
    // Overrides of the base-class methods that forward to the typed versions below.
    @Override
    public com.google.e.a_2.a_3 b(com.google.e.ai other) {
      return mergeFromMessage(other);
    }

    @Override
    public com.google.e.a_2.a_3 b(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public com.google.e.ai.a_2 c(com.google.e.ai other) {
      return mergeFromMessage(other);
    }

    @Override
    public com.google.e.aj.a_2 c(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public com.google.e.z.a_2 c(com.google.e.bd unknownFields) {
      // The unknown-field overloads named c and e merge through mergeUnknownFieldsProto, while d
      // and f replace through setUnknownFieldsProto.
      return mergeUnknownFieldsProto(unknownFields);
    }

    @Override
    public com.google.e.z.a_2 c(com.google.e.m.f field, Object value) {
      return addFieldValue(field, value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return cloneBuilder();
    }

    @Override
    public com.google.e.b_2.a_2 d(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public com.google.e.z.a_2 d(com.google.e.bd unknownFields) {
      return setUnknownFieldsProto(unknownFields);
    }

    @Override
    public com.google.e.z.a_2 d(com.google.e.m.f field, Object value) {
      return setFieldValue(field, value);
    }

    @Override
    public com.google.e.a_2.a_3 e(com.google.e.bd unknownFields) {
      return mergeUnknownFieldsProto(unknownFields);
    }

    @Override
    public com.google.e.ai.a_2 e(com.google.e.m.f field, Object value) {
      return addFieldValue(field, value);
    }

    @Override
    public com.google.e.ai.a_2 f(com.google.e.bd unknownFields) {
      return setUnknownFieldsProto(unknownFields);
    }

    @Override
    public com.google.e.ai.a_2 f(com.google.e.m.f field, Object value) {
      return setFieldValue(field, value);
    }

    @Override
    public com.google.e.z.a_2 i() {
      return cloneBuilder();
    }

    @Override
    public com.google.e.a_2.a_3 j() {
      return cloneBuilder();
    }

    @Override
    public com.google.e.ai k() {
      return buildPartial();
    }

    @Override
    public com.google.e.ai l() {
      return build();
    }

    @Override
    public com.google.e.aj m() {
      return buildPartial();
    }

    @Override
    public com.google.e.aj n() {
      return build();
    }

    @Override
    public com.google.e.b_2.a_2 o() {
      return cloneBuilder();
    }

    @Override
    public com.google.e.aj u() {
      return getDefaultInstanceForType();
    }

    @Override
    public com.google.e.ai v() {
      return getDefaultInstanceForType();
    }

    @Override
    protected com.google.e.z.f
        b() {
      return SettingsProto.emptyMessage2FieldAccessorTable
          .a(
              EmptyMessage2.class, EmptyMessage2.Builder.class);
    }

    // Construct using EmptyMessage2.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        com.google.e.z.b_2 parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (EmptyMessage2.d) {
      }
    }

    @Override
    public com.google.e.m.a_2
        c() {
      return SettingsProto.emptyMessage2Descriptor;
    }

    public EmptyMessage2 getDefaultInstanceForType() {
      return EmptyMessage2.getDefaultInstance();
    }

    /**
     * buildPartial runs first and h() is checked afterwards; the Builder's h() always returns
     * true, but the check is made on the built result.
     */
    public EmptyMessage2 build() {
      EmptyMessage2 result = buildPartial();
      if (!result.h()) {
        throw d(result);
      }
      return result;
    }

    public EmptyMessage2 buildPartial() {
      // The instance takes its state from this builder through the private constructor, and B() is
      // called afterwards.
      EmptyMessage2 result = new EmptyMessage2(this);
      B();
      return result;
    }

    public Builder cloneBuilder() {
      // The superclass copy is cast back to Builder so that calls can keep chaining on the typed
      // class.
      return (Builder) super.i();
    }
    public Builder setFieldValue(
        com.google.e.m.f field,
        Object value) {
      return (Builder) super.d(field, value);
    }
    public Builder addFieldValue(
        com.google.e.m.f field, Object value) {
      return (Builder) super.c(field, value);
    }

    public Builder mergeFromMessage(com.google.e.ai other) {
      // An EmptyMessage2 takes the typed path; any other message goes to the base class's
      // b(other).
      if (other instanceof EmptyMessage2) {
        return mergeFromTyped((EmptyMessage2)other);
      } else {
        super.b(other);
        return this;
      }
    }

    public Builder mergeFromTyped(EmptyMessage2 other) {
      // Merging the shared default instance returns this builder untouched.
      if (other == EmptyMessage2.getDefaultInstance()) return this;
      // Only the other instance's e is merged, and E() is called after it.
      this.mergeUnknownFieldsProto(other.e);
      E();
      return this;
    }

    @Override
    public final boolean h() {
      return true;
    }

    public Builder mergeFromStream(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      EmptyMessage2 parsedMessage = null;
      try {
        // PARSER builds a new instance through the private stream constructor.
        parsedMessage = (EmptyMessage2) PARSER.b(input, extensionRegistry);
      } catch (com.google.e.ab e) {
        // The exception's a() supplies the partly parsed instance, and e.b() is then thrown.
        // Before that exception propagates, the finally block merges the partial instance, so data
        // read before the failure stays in this builder.
        parsedMessage = (EmptyMessage2) e.a();
        throw e.b();
      } finally {
        // parsedMessage is still null if the parser threw any other exception type before
        // assigning it.
        if (parsedMessage != null) {
          mergeFromTyped(parsedMessage);
        }
      }
      return this;
    }
    public final Builder setUnknownFieldsProto(
        final com.google.e.bd unknownFields) {
      return (Builder) super.g(unknownFields);
    }

    public final Builder mergeUnknownFieldsProto(
        final com.google.e.bd unknownFields) {
      return (Builder) super.c(unknownFields);
    }
  }

  private static final EmptyMessage2 DEFAULT_INSTANCE;
  static {
    // Built through the no-arg constructor once, when the class is initialized.
    DEFAULT_INSTANCE = new EmptyMessage2();
  }

  public static EmptyMessage2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.e.ap<EmptyMessage2>
      PARSER = new com.google.e.c_2() {
    @Override
    public Object b(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      // Forwards to parsePartialFrom, which runs the private parsing constructor on every call.
      return parsePartialFrom(input, extensionRegistry);
    }

    public EmptyMessage2 parsePartialFrom(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      return new EmptyMessage2(input, extensionRegistry);
    }
  };

  @Override
  public com.google.e.ap<EmptyMessage2> o() {
    // Every call returns the same static PARSER.
    return PARSER;
  }

  public EmptyMessage2 getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
