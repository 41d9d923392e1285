/*
 * Defines a message with four fields: the label and unit strings (numbers 1 and 2), the double
 * amount (3) and the int kind (4), plus a shared PARSER and a Builder. The parsing constructor
 * fills the fields tag by tag and stores all other data in e. Writing and sizing skip a field that
 * holds its default value (an empty string, 0.0, or Kind.UNSPECIFIED's number) and always finish
 * with e. The strings are held as Object, either a String or a com.google.e.i, and the getters
 * convert between the two and cache the result. The Builder holds the same four fields and copies
 * them into a new instance in buildPartial.
 */
package com.google.d.a.a.settings;

import java.io.IOException;

/**
 * <pre>
 * A measurement
 * </pre>
 */
public final class Measurement extends com.google.e.z implements
    MeasurementOrBuilder {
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

  // Use Measurement.newBuilder() to construct.
  private Measurement(com.google.e.z.a_2<?> builder) {
    super(builder);
  }
  private Measurement() {
    // These defaults match the values that serialization treats as absent and that the Builder
    // starts with.
    label = "";
    unit = "";
    amount = 0D;
    kind = 0;
  }

  @Override
  public final com.google.e.bd a() {
    return this.e;
  }
  private Measurement(
      com.google.e.j input,
      com.google.e.v extensionRegistry)
      throws com.google.e.ab {
    this();
    // A null registry is rejected before any input is read.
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
          // Java matches switch cases by value, so placing default before the numbered cases does
          // not change which tags reach it.
          default: {
            if (!b(
                input, unknownFields,
                extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2 (1<<3 | 2), a length-delimited value read as a
          // String.
          case 10: {
            java.lang.String s = input.k();
            label = s;
            break;
          }
          // Tag 18 is field 2 with wire type 2 (2<<3 | 2).
          case 18: {
            java.lang.String s = input.k();
            unit = s;
            break;
          }
          // Tag 25 is field 3 with wire type 1 (3<<3 | 1), a 64-bit double.
          case 25: {

            amount = input.b();
            break;
          }
          // Tag 32 is field 4 with wire type 0 (4<<3 | 0), a varint.
          case 32: {
            int rawValue = input.n();
            // The raw number is stored without being checked against the Kind constants, so an
            // unrecognized number is kept as it is.
            kind = rawValue;
            break;
          }
        }
      }
    } catch (com.google.e.ab e) {
      throw e.a(this);
    } catch (java.io.IOException e) {
      throw new com.google.e.ab(e).a(this);
    } finally {
      // Runs on failure too, so a partly parsed instance still has e set.
      this.e = unknownFields.a();
      ah();
    }
  }
  public static final com.google.e.m.a_2
      getDescriptor() {
    return SettingsProto.measurementDescriptor;
  }

  @Override
  protected com.google.e.z.f
      l_() {
    return SettingsProto.measurementFieldAccessorTable
        .a(
            Measurement.class, Measurement.Builder.class);
  }

  public static final int LABEL_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a com.google.e.i; the two getters swap the stored form on demand.
   */
  private volatile java.lang.Object label;
  /**
   * <code>string label = 1;</code>
   */
  public java.lang.String getLabel() {
    // If bytes are held, they are converted once with bs.e(), and the String replaces them, so
    // later calls return it directly.
    java.lang.Object ref = label;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      com.google.e.i bs = 
          (com.google.e.i) ref;
      java.lang.String s = bs.e();
      label = s;
      return s;
    }
  }
  /**
   * <code>string label = 1;</code>
   */
  public com.google.e.i
      getLabelBytes() {
    java.lang.Object ref = label;
    if (ref instanceof java.lang.String) {
      // A held String is converted to bytes and stored, so repeated byte reads reuse that object.
      com.google.e.i b = 
          com.google.e.i.a((java.lang.String) ref);
      label = b;
      return b;
    } else {
      return (com.google.e.i) ref;
    }
  }

  public static final int UNIT_FIELD_NUMBER = 2;
  private volatile java.lang.Object unit;
  /**
   * <code>string unit = 2;</code>
   */
  public java.lang.String getUnit() {
    // Uses the same caching as getLabel and getLabelBytes, applied to unit.
    java.lang.Object ref = unit;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      com.google.e.i bs = 
          (com.google.e.i) ref;
      java.lang.String s = bs.e();
      unit = s;
      return s;
    }
  }
  /**
   * <code>string unit = 2;</code>
   */
  public com.google.e.i
      getUnitBytes() {
    java.lang.Object ref = unit;
    if (ref instanceof java.lang.String) {
      com.google.e.i b = 
          com.google.e.i.a((java.lang.String) ref);
      unit = b;
      return b;
    } else {
      return (com.google.e.i) ref;
    }
  }

  public static final int AMOUNT_FIELD_NUMBER = 3;
  private double amount;
  /**
   * <code>double amount = 3;</code>
   */
  public double getAmount() {
    return amount;
  }

  public static final int KIND_FIELD_NUMBER = 4;
  private int kind;
  /**
   * <code>Kind kind = 4;</code>
   */
  public int getKind() {
    // Returns the raw stored number, which can be any int that was parsed or set.
    return kind;
  }

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean h() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void a(com.google.e.k output)
                      throws java.io.IOException {
    // label is written only when getLabelBytes().c() is false; that call also leaves the byte form
    // cached in label.
    if (!getLabelBytes().c()) {
      com.google.e.z.a(output, 1, label);
    }
    if (!getUnitBytes().c()) {
      com.google.e.z.a(output, 2, unit);
    }
    // In Java, -0.0 != 0D is false, so a negative zero is not written, while NaN is written.
    if (amount != 0D) {
      output.a(3, amount);
    }
    if (kind != Kind.UNSPECIFIED.getNumber()) {
      output.d(4, kind);
    }
    // The declared fields go out in field-number order, and e is always written last.
    e.a(output);
  }

  @Override
  public int i() {
    int size = a;
    if (size != -1) return size;

    size = 0;
    // The conditions here match a(output) one for one, so the cached size equals the bytes
    // written.
    if (!getLabelBytes().c()) {
      size += com.google.e.z.a(1, label);
    }
    if (!getUnitBytes().c()) {
      size += com.google.e.z.a(2, unit);
    }
    if (amount != 0D) {
      size += com.google.e.k
        .b(3, amount);
    }
    if (kind != Kind.UNSPECIFIED.getNumber()) {
      size += com.google.e.k
        .h(4, kind);
    }
    size += e.i();
    a = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof Measurement)) {
      return super.equals(obj);
    }
    Measurement other = (Measurement) obj;

    boolean result = true;
    result = result && getLabel()
        .equals(other.getLabel());
    result = result && getUnit()
        .equals(other.getUnit());
    // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 and -0.0 apart.
    result = result && (
        java.lang.Double.doubleToLongBits(getAmount())
        == java.lang.Double.doubleToLongBits(other.getAmount()));
    // kind is compared as a raw int, so unrecognized numbers still compare exactly.
    result = result && kind == other.kind;
    result = result && e.equals(other.e);
    return result;
  }

  @Override
  public int hashCode() {
    if (b != 0) {
      return b;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // For each field, the field number is folded in with factor 37 and its value with factor 53.
    hash = (37 * hash) + LABEL_FIELD_NUMBER;
    hash = (53 * hash) + getLabel().hashCode();
    hash = (37 * hash) + UNIT_FIELD_NUMBER;
    hash = (53 * hash) + getUnit().hashCode();
    hash = (37 * hash) + AMOUNT_FIELD_NUMBER;
    // amount is hashed through its bit pattern, the same one equals compares, so equal instances
    // get equal hashes.
    hash = (53 * hash) + com.google.e.aa.a(
        java.lang.Double.doubleToLongBits(getAmount()));
    hash = (37 * hash) + KIND_FIELD_NUMBER;
    hash = (53 * hash) + kind;
    hash = (29 * hash) + e.hashCode();
    b = hash;
    return hash;
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(Measurement prototype) {
    // Starts from an empty Builder and merges the non-default values of prototype into it.
    return DEFAULT_INSTANCE.toBuilder().mergeFromTyped(prototype);
  }
  public Builder toBuilder() {
    // Any instance other than the default has its non-default values merged into a new Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFromTyped(this);
  }

  protected Builder newBuilderInstance(com.google.e.z.b_2 parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * A measurement
   * </pre>
   */
  public static final class Builder extends
      com.google.e.z.a_2 implements
      MeasurementOrBuilder {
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
      return SettingsProto.measurementFieldAccessorTable
          .a(
              Measurement.class, Measurement.Builder.class);
    }

    // Construct using Measurement.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        com.google.e.z.b_2 parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (Measurement.d) {
      }
    }

    @Override
    public com.google.e.m.a_2
        c() {
      return SettingsProto.measurementDescriptor;
    }

    public Measurement getDefaultInstanceForType() {
      return Measurement.getDefaultInstance();
    }

    public Measurement build() {
      Measurement result = buildPartial();
      if (!result.h()) {
        throw d(result);
      }
      return result;
    }

    public Measurement buildPartial() {
      Measurement result = new Measurement(this);
      // The builder's raw string objects are copied as they are, whether they hold a String or
      // bytes.
      result.label = label;
      result.unit = unit;
      result.amount = amount;
      result.kind = kind;
      B();
      return result;
    }

    public Builder cloneBuilder() {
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
      if (other instanceof Measurement) {
        return mergeFromTyped((Measurement)other);
      } else {
        super.b(other);
        return this;
      }
    }

    public Builder mergeFromTyped(Measurement other) {
      if (other == Measurement.getDefaultInstance()) return this;
      // Only non-default values overwrite this builder. For example, merging an instance with
      // label "" and unit "m" keeps this builder's label and sets unit to "m".
      if (!other.getLabel().isEmpty()) {
        // The raw field is copied rather than the result of getLabel(), so the other instance's
        // stored form is kept.
        label = other.label;
        E();
      }
      if (!other.getUnit().isEmpty()) {
        unit = other.unit;
        E();
      }
      // The same != test applies here, so an amount of -0.0 in other is not merged.
      if (other.getAmount() != 0D) {
        setAmount(other.getAmount());
      }
      if (other.kind != 0) {
        setKind(other.getKind());
      }
      // Unknown fields are merged after the declared fields, and E() is called once more at the
      // end.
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
      Measurement parsedMessage = null;
      try {
        parsedMessage = (Measurement) PARSER.b(input, extensionRegistry);
      } catch (com.google.e.ab e) {
        parsedMessage = (Measurement) e.a();
        throw e.b();
      } finally {
        if (parsedMessage != null) {
          mergeFromTyped(parsedMessage);
        }
      }
      return this;
    }

    /**
     * The builder's fields start as empty strings, 0.0 and 0, the same as the message defaults.
     */
    private java.lang.Object label = "";

    private java.lang.Object unit = "";

    private double amount ;
    /**
     * Any double is stored, including NaN and -0.0, and E() is called after the assignment.
     */
    public Builder setAmount(double value) {
      
      amount = value;
      E();
      return this;
    }

    private int kind = 0;
    /**
     * The value is stored without any range check.
     */
    public Builder setKind(int value) {
      
      kind = value;
      E();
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

  private static final Measurement DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Measurement();
  }

  public static Measurement getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.e.ap<Measurement>
      PARSER = new com.google.e.c_2() {
    @Override
    public Object b(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      return parsePartialFrom(input, extensionRegistry);
    }

    public Measurement parsePartialFrom(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      // Each parse creates a new instance through the private stream constructor.
      return new Measurement(input, extensionRegistry);
    }
  };

  /**
   * Returns the same static PARSER that o() returns.
   */
  public static com.google.e.ap<Measurement> parser() {
    return PARSER;
  }

  @Override
  public com.google.e.ap<Measurement> o() {
    return PARSER;
  }

  public Measurement getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
