/*
 * Holds one immutable record of an optional location, a timestamp and a duration in microseconds,
 * plus a single data slot that holds either a Photo or a Measurement. Which one is held is tracked
 * by dataCase_: 6 means Photo, 7 means Measurement and 0 means nothing. Stream input reaches the
 * private parsing constructor through PARSER. Builder gathers values, and buildPartial copies them
 * into a fresh instance. Serialization and equality look only at the set data member, and the
 * serialized size and hash are computed once and cached in the inherited fields a and b.
 */
package com.google.d.a.a.settings;

/**
 * Message with a location, a timestamp, a duration and either a photo or a
 * video as its data.
 */
public final class MediaEvent extends
    com.google.e.z implements
    MediaEventOrBuilder {
private static final long serialVersionUID = 0L;
  // Use MediaEvent.newBuilder() to construct.
  private MediaEvent(com.google.e.z.a_2<?> builder) {
    // Only buildPartial calls this constructor, and it then copies every field across itself.
    super(builder);
  }
  /**
   * Starting state with both longs at zero, no location and dataCase_ 0. DEFAULT_INSTANCE uses it,
   * and the parsing constructor uses it before reading.
   */
  private MediaEvent() {
    timestampMicros_ = 0L;
    durationMicros_ = 0L;
  }

  @java.lang.Override
  public final com.google.e.bd
  a() {
    return this.e;
  }
  /**
   * Reads tags until one is 0, or until b(...) returns false for an unrecognized tag. Each tag is
   * the field number shifted left three bits plus a wire type, so 10 = 1<<3|2 is location, 16 =
   * 2<<3|0 is the timestamp, 24 = 3<<3|0 is the duration, 50 = 6<<3|2 is Photo and 58 = 7<<3|2 is
   * Measurement.
   */
  private MediaEvent(
      com.google.e.j input,
      com.google.e.v extensionRegistry)
      throws com.google.e.ab {
    this();
    if (extensionRegistry == null) {
      throw new java.lang.NullPointerException();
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
          case 10: {
            // If location appeared earlier in the same input, the new value is merged into the
            // earlier one instead of replacing it.
            com.google.e.az.a_2 subBuilder = null;
            if (location_ != null) {
              subBuilder = location_.k();
            }
            location_ = input.a(com.google.e.az.m(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.a(location_);
              location_ = subBuilder.g();
            }

            break;
          }
          case 16: {

            timestampMicros_ = input.e();
            break;
          }
          case 24: {

            durationMicros_ = input.e();
            break;
          }
          case 50: {
            Photo.Builder subBuilder = null;
            // The earlier value is merged only if the slot already holds a Photo. If it holds a
            // Measurement, that is dropped and dataCase_ switches to 6, so whichever of fields 6
            // and 7 comes last wins.
            if (dataCase_ == 6) {
              subBuilder = ((Photo) data_).toBuilder();
            }
            data_ =
                input.a(Photo.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((Photo) data_);
              data_ = subBuilder.buildPartial();
            }
            dataCase_ = 6;
            break;
          }
          case 58: {
            Measurement.Builder subBuilder = null;
            // Same rule as the Photo case: merge into an earlier Measurement, otherwise replace
            // whatever the slot held and set dataCase_ to 7.
            if (dataCase_ == 7) {
              subBuilder = ((Measurement) data_).toBuilder();
            }
            data_ =
                input.a(Measurement.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((Measurement) data_);
              data_ = subBuilder.buildPartial();
            }
            dataCase_ = 7;
            break;
          }
          default: {
            // Unrecognized tags are handed to b together with unknownFields, and a false result
            // ends the loop.
            if (!b(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (com.google.e.ab e) {
      // Both failure paths call a with this partly filled instance. Builder.mergeFrom later gets a
      // message back from the exception through e.a() and merges it.
      throw e.a(this);
    } catch (java.io.IOException e) {
      throw new com.google.e.ab(
          e).a(this);
    } finally {
      // Runs on success and on failure, so e is always assigned, even for input that breaks off
      // midway.
      this.e = unknownFields.a();
      ah();
    }
  }

  public static final com.google.e.m.a_2
      getDescriptor() {
    return ProtoDescriptors.mediaEventDescriptor;
  }

  @java.lang.Override
  protected com.google.e.z.f
      l_() {
    return ProtoDescriptors.mediaEventFieldAccessorTable
        .a(
            MediaEvent.class, Builder.class);
  }

  /**
   * Which of the data fields is set.
   */
  public enum DataCase
      implements com.google.e.aa.a_2 {
    /**
     * Each constant's number equals the field number of its member, and 0 stands for an empty
     * slot.
     */
    PHOTO(6),
    VIDEO(7),
    METADATA_NOT_SET(0);
    private final int value;
    private DataCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static DataCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Any number other than 6, 7 or 0 gives null, and valueOf behaves the same.
     */
    public static DataCase forNumber(int value) {
      switch (value) {
        case 6: return PHOTO;
        case 7: return VIDEO;
        case 0: return METADATA_NOT_SET;
        default: return null;
      }
    }

    @Override
    public int getNumber() {
      return this.value;
    }
  };

  // Field number of the set data field, or 0 when none is set.
  private int dataCase_ = 0;
  /**
   * Holds a Photo when dataCase_ is 6 and a Measurement when it is 7. The getters cast it only
   * after checking dataCase_.
   */
  private java.lang.Object data_;

  public DataCase
  getDataCase() {
    // In the shown code dataCase_ is only ever set to 0, 6 or 7, so this lookup does not return
    // null.
    return DataCase.forNumber(
        dataCase_);
  }

  public static final int LOCATION_FIELD_NUMBER = 1;
  private com.google.e.az location_;
  /**
   * @return Whether the location field is set.
   */
  public boolean hasLocation() {
    // Tells an unset location apart from one that is set but empty, which getLocation cannot do
    // because it never returns null.
    return location_ != null;
  }
  /**
   * @return The location.
   */
  public com.google.e.az getLocation() {
    return location_ == null ? com.google.e.az.l() : location_;
  }

  public static final int TIMESTAMPED_MICROS_FIELD_NUMBER = 2;
  private long timestampMicros_;
  /**
   * @return The timestampMicros.
   */
  public long getTimestampMicros() {
    // 0 is the unset value: serialization skips it, so a timestamp of 0 cannot be told from an
    // absent one after a round trip.
    return timestampMicros_;
  }

  public static final int DURATION_MICROS_FIELD_NUMBER = 3;
  private long durationMicros_;
  /**
   * @return The durationMicros.
   */
  public long getDurationMicros() {
    return durationMicros_;
  }

  public static final int PHOTO_FIELD_NUMBER = 6;
  /**
   * @return The photo.
   */
  public Photo getPhoto() {
    // Returns Photo.getDefaultInstance() when the slot is empty or holds a Measurement. Callers
    // who need to know what is present should check getDataCase.
    if (dataCase_ == 6) {
       return (Photo) data_;
    }
    return Photo.getDefaultInstance();
  }

  public static final int VIDEO_FIELD_NUMBER = 7;
  /**
   * @return The video.
   */
  public Measurement getVideo() {
    // Returns Measurement.getDefaultInstance() unless dataCase_ is 7.
    if (dataCase_ == 7) {
       return (Measurement) data_;
    }
    return Measurement.getDefaultInstance();
  }

  /**
   * -1 means not yet checked, 1 means true and 0 means false. h() only ever stores 1, so it
   * returns true for every instance.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean h() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void a(com.google.e.k output)
                      throws java.io.IOException {
    // Fields are written in field-number order, and null or zero fields are left out entirely.
    if (location_ != null) {
      output.a(1, getLocation());
    }
    if (timestampMicros_ != 0L) {
      output.a(2, timestampMicros_);
    }
    if (durationMicros_ != 0L) {
      output.a(3, durationMicros_);
    }
    // Only the member named by dataCase_ is written, so at most one of fields 6 and 7 is emitted.
    if (dataCase_ == 6) {
      output.a(6, (Photo) data_);
    }
    if (dataCase_ == 7) {
      output.a(7, (Measurement) data_);
    }
    // Writes the fields that e kept from parsing, so unrecognized input survives re-serialization.
    e.a(output);
  }

  @java.lang.Override
  public int i() {
    // a caches the size and -1 marks it as not yet computed. The cache stays valid because nothing
    // in this class changes fields after construction.
    int size = a;
    if (size != -1) return size;

    size = 0;
    if (location_ != null) {
      size += com.google.e.k
        .c(1, getLocation());
    }
    if (timestampMicros_ != 0L) {
      size += com.google.e.k
        .d(2, timestampMicros_);
    }
    if (durationMicros_ != 0L) {
      size += com.google.e.k
        .d(3, durationMicros_);
    }
    if (dataCase_ == 6) {
      size += com.google.e.k.c(6, (Photo)data_);
    }
    if (dataCase_ == 7) {
      size += com.google.e.k.c(7, (Measurement)data_);
    }
    size += e.i();
    a = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof MediaEvent)) {
      // Anything that is not a MediaEvent is left to the inherited equals.
      return super.equals(obj);
    }
    MediaEvent other = (MediaEvent) obj;

    if (hasLocation() != other.hasLocation()) return false;
    if (hasLocation()) {
      if (!getLocation()
          .equals(other.getLocation())) return false;
    }
    if (getTimestampMicros()
        != other.getTimestampMicros()) return false;
    if (getDurationMicros()
        != other.getDurationMicros()) return false;
    // Comparing the data case first means a Photo and a Measurement never compare equal, even if
    // both are default. Only the active member is then compared.
    if (!getDataCase().equals(other.getDataCase())) return false;
    switch (dataCase_) {
      case 6:
        if (!getPhoto()
            .equals(other.getPhoto())) return false;
        break;
      case 7:
        if (!getVideo()
            .equals(other.getVideo())) return false;
        break;
      case 0:
      default:
    }
    if (!e.equals(other.e)) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // b caches the hash with 0 meaning not yet computed, so a hash that happens to be 0 is
    // recomputed on every call.
    if (b != 0) {
      return b;
    }
    // Each field adds its field number times 37 and then its value hash times 53. Location counts
    // only when set, while both longs always count, including at 0.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasLocation()) {
      hash = (37 * hash) + LOCATION_FIELD_NUMBER;
      hash = (53 * hash) + getLocation().hashCode();
    }
    hash = (37 * hash) + TIMESTAMPED_MICROS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.e.aa
        .a(
            getTimestampMicros());
    hash = (37 * hash) + DURATION_MICROS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.e.aa
        .a(
            getDurationMicros());
    switch (dataCase_) {
      case 6:
        hash = (37 * hash) + PHOTO_FIELD_NUMBER;
        hash = (53 * hash) + getPhoto().hashCode();
        break;
      case 7:
        hash = (37 * hash) + VIDEO_FIELD_NUMBER;
        hash = (53 * hash) + getVideo().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + e.hashCode();
    b = hash;
    return hash;
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder() takes the identity branch below, so this gives an empty
    // Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(MediaEvent prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() {
    // The default instance is compared by identity, which skips a pointless merge of all-unset
    // fields.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  protected Builder newBuilderForType(
      com.google.e.z.b_2 parent) {
    Builder builder = new Builder(parent);
    return builder;
  }

  /**
   * Mutable counterpart holding its own copies of every field. The typed methods below do the
   * work, and each setter and merge calls E() after changing state.
   */
  public static final class Builder extends
      com.google.e.z.a_2 implements
      MediaEventOrBuilder {
    // Overrides of the library's builder interfaces that delegate to the typed methods below.
    @java.lang.Override
    public com.google.e.a_2.a_3 b(com.google.e.ai other) {
      return mergeFrom(other);
    }

    @java.lang.Override
    public com.google.e.a_2.a_3 b(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      return mergeFrom(input, extensionRegistry);
    }

    @java.lang.Override
    public com.google.e.ai.a_2 c(com.google.e.ai other) {
      return mergeFrom(other);
    }

    @java.lang.Override
    public com.google.e.aj.a_2 c(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      return mergeFrom(input, extensionRegistry);
    }

    @java.lang.Override
    public com.google.e.z.a_2 c(com.google.e.bd unknownFields) {
      return mergeUnknownFields(unknownFields);
    }

    @java.lang.Override
    public com.google.e.z.a_2 c(
        com.google.e.m.f field,
        java.lang.Object value) {
      return addRepeatedField(field, value);
    }

    @java.lang.Override
    public java.lang.Object clone() throws CloneNotSupportedException {
      return cloneBuilder();
    }

    @java.lang.Override
    public com.google.e.b_2.a_2 d(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      return mergeFrom(input, extensionRegistry);
    }

    @java.lang.Override
    public com.google.e.z.a_2 d(com.google.e.bd unknownFields) {
      return setUnknownFields(unknownFields);
    }

    @java.lang.Override
    public com.google.e.z.a_2 d(
        com.google.e.m.f field,
        java.lang.Object value) {
      return setField(field, value);
    }

    @java.lang.Override
    public com.google.e.a_2.a_3 e(com.google.e.bd unknownFields) {
      return mergeUnknownFields(unknownFields);
    }

    @java.lang.Override
    public com.google.e.ai.a_2 e(
        com.google.e.m.f field,
        java.lang.Object value) {
      return addRepeatedField(field, value);
    }

    @java.lang.Override
    public com.google.e.ai.a_2 f(com.google.e.bd unknownFields) {
      return setUnknownFields(unknownFields);
    }

    @java.lang.Override
    public com.google.e.ai.a_2 f(
        com.google.e.m.f field,
        java.lang.Object value) {
      return setField(field, value);
    }

    @java.lang.Override
    public com.google.e.z.a_2 i() {
      return cloneBuilder();
    }

    @java.lang.Override
    public com.google.e.a_2.a_3 j() {
      return cloneBuilder();
    }

    @java.lang.Override
    public com.google.e.ai k() {
      return buildPartial();
    }

    @java.lang.Override
    public com.google.e.ai l() {
      return build();
    }

    @java.lang.Override
    public com.google.e.aj m() {
      return buildPartial();
    }

    @java.lang.Override
    public com.google.e.aj n() {
      return build();
    }

    @java.lang.Override
    public com.google.e.b_2.a_2 o() {
      return cloneBuilder();
    }

    @java.lang.Override
    public com.google.e.aj u() {
      return getDefaultInstanceForType();
    }

    @java.lang.Override
    public com.google.e.ai v() {
      return getDefaultInstanceForType();
    }

    @java.lang.Override
    protected com.google.e.z.f
        b() {
      return ProtoDescriptors.mediaEventFieldAccessorTable
          .a(
              MediaEvent.class, Builder.class);
    }

    private Builder() {
      // This method has an empty body, so constructing a Builder sets no fields.
      maybeForceBuilderInitialization();
    }

    private Builder(
        com.google.e.z.b_2 parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.e.z
              .d) {
      }
    }

    @java.lang.Override
    public com.google.e.m.a_2
        c() {
      return ProtoDescriptors.mediaEventDescriptor;
    }

    public MediaEvent getDefaultInstanceForType() {
      return MediaEvent.getDefaultInstance();
    }

    public MediaEvent build() {
      // Because MediaEvent.h() always returns true, the throw is not reached and build gives the
      // same result as buildPartial.
      MediaEvent result = buildPartial();
      if (!result.h()) {
        throw d(result);
      }
      return result;
    }

    public MediaEvent buildPartial() {
      // Takes the value from a sub-builder's c() when one exists and otherwise the stored value.
      // data_ is copied only for the active case, so an empty slot stays null in the result.
      MediaEvent result = new MediaEvent(this);
      if (locationBuilder_ == null) {
        result.location_ = location_;
      } else {
        result.location_ = locationBuilder_.c();
      }
      result.timestampMicros_ = timestampMicros_;
      result.durationMicros_ = durationMicros_;
      if (dataCase_ == 6) {
        if (photoBuilder_ == null) {
          result.data_ = data_;
        } else {
          result.data_ = photoBuilder_.c();
        }
      }
      if (dataCase_ == 7) {
        if (videoBuilder_ == null) {
          result.data_ = data_;
        } else {
          result.data_ = videoBuilder_.c();
        }
      }
      result.dataCase_ = dataCase_;
      // Called only after every field, including dataCase_, has been copied.
      B();
      return result;
    }

    public Builder cloneBuilder() {
      return (Builder) super.i();
    }
    public Builder setField(
        com.google.e.m.f field,
        java.lang.Object value) {
      return (Builder) super.d(field, value);
    }
    public Builder addRepeatedField(
        com.google.e.m.f field,
        java.lang.Object value) {
      return (Builder) super.c(field, value);
    }
    public Builder mergeFrom(com.google.e.ai other) {
      // A MediaEvent takes the typed merge, and any other message is handed to the inherited b.
      if (other instanceof MediaEvent) {
        return mergeFrom((MediaEvent)other);
      } else {
        super.b(other);
        return this;
      }
    }

    public Builder mergeFrom(MediaEvent other) {
      // Merging the default instance changes nothing, so it returns at once.
      if (other == MediaEvent.getDefaultInstance()) return this;
      if (other.hasLocation()) {
        mergeLocation(other.getLocation());
      }
      // A zero never overwrites: a builder timestamp of 5 merged with an other of 0 keeps 5, while
      // an other of 7 replaces it with 7.
      if (other.getTimestampMicros() != 0L) {
        setTimestampMicros(other.getTimestampMicros());
      }
      if (other.getDurationMicros() != 0L) {
        setDurationMicros(other.getDurationMicros());
      }
      // The member is merged, not replaced, only when this builder already holds the same kind; a
      // different kind replaces the slot.
      switch (other.getDataCase()) {
        case PHOTO: {
          mergePhoto(other.getPhoto());
          break;
        }
        case VIDEO: {
          mergeVideo(other.getVideo());
          break;
        }
        case METADATA_NOT_SET: {
          break;
        }
      }
      // The other message's unrecognized fields are appended to this builder's own.
      this.mergeUnknownFields(other.e);
      E();
      return this;
    }

    @java.lang.Override
    public final boolean h() {
      return true;
    }

    public Builder mergeFrom(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws java.io.IOException {
      MediaEvent parsedMessage = null;
      try {
        // Stream input goes through PARSER, which runs the parsing constructor.
        parsedMessage = (MediaEvent) PARSER.b(input, extensionRegistry);
      } catch (com.google.e.ab e) {
        // On failure, the partly parsed message is recovered from the exception. The finally block
        // merges it before the error propagates, so fields read before the break are kept.
        parsedMessage = (MediaEvent) e.a();
        throw e.b();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * The builder's copy of the data slot, following the same 0, 6 and 7 rule as the message.
     */
    private int dataCase_ = 0;
    private java.lang.Object data_;

    private com.google.e.az location_;
    private com.google.e.au<
        com.google.e.az, com.google.e.az.a_2, com.google.e.ba> locationBuilder_;
    /**
     * An existing location is combined with value through
     * com.google.e.az.a(location_).a(value).g(), and a missing one is simply replaced by value.
     * When locationBuilder_ is present, value goes to its b instead.
     */
    public Builder mergeLocation(com.google.e.az value) {
      if (locationBuilder_ == null) {
        if (location_ != null) {
          location_ =
            com.google.e.az.a(location_).a(value).g();
        } else {
          location_ = value;
        }
        E();
      } else {
        locationBuilder_.b(value);
      }

      return this;
    }

    /**
     * Any long is accepted, negatives included, and 0 behaves as unset when serialized.
     */
    private long timestampMicros_ ;
    /**
     * @param value The timestampMicros to set.
     * @return This builder for chaining.
     */
    public Builder setTimestampMicros(long value) {
      
      timestampMicros_ = value;
      E();
      return this;
    }

    private long durationMicros_ ;
    /**
     * @param value The durationMicros to set.
     * @return This builder for chaining.
     */
    public Builder setDurationMicros(long value) {
      
      durationMicros_ = value;
      E();
      return this;
    }

    private com.google.e.au<
        Photo, Photo.Builder, PhotoOrBuilder> photoBuilder_;
    /**
     * A field-wise merge happens only if the slot already holds a non-default Photo. Otherwise
     * value replaces the slot, even when it held a Measurement. dataCase_ becomes 6 in every
     * branch.
     */
    public Builder mergePhoto(Photo value) {
      if (photoBuilder_ == null) {
        if (dataCase_ == 6
            && data_ != Photo.getDefaultInstance()) {
          data_ = Photo.newBuilder((Photo) data_)
              .mergeFrom(value).buildPartial();
        } else {
          data_ = value;
        }
        E();
      } else {
        if (dataCase_ == 6) {
          photoBuilder_.b(value);
        }
        photoBuilder_.a(value);
      }
      dataCase_ = 6;
      return this;
    }

    private com.google.e.au<
        Measurement, Measurement.Builder, MeasurementOrBuilder> videoBuilder_;
    /**
     * Mirrors mergePhoto for case 7: merge into a non-default Measurement already in the slot,
     * otherwise replace it. dataCase_ becomes 7 in every branch.
     */
    public Builder mergeVideo(Measurement value) {
      if (videoBuilder_ == null) {
        if (dataCase_ == 7
            && data_ != Measurement.getDefaultInstance()) {
          data_ = Measurement.newBuilder((Measurement) data_)
              .mergeFrom(value).buildPartial();
        } else {
          data_ = value;
        }
        E();
      } else {
        if (dataCase_ == 7) {
          videoBuilder_.b(value);
        }
        videoBuilder_.a(value);
      }
      dataCase_ = 7;
      return this;
    }

    /**
     * Replaces this builder's unrecognized fields outright, where mergeUnknownFields below adds to
     * them.
     */
    public final Builder setUnknownFields(
        final com.google.e.bd unknownFields) {
      return (Builder) super.g(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final com.google.e.bd unknownFields) {
      return (Builder) super.c(unknownFields);
    }
  }

  /**
   * The shared all-unset instance, built once by the static block. toBuilder and mergeFrom
   * recognize it by identity.
   */
  private static final MediaEvent DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new MediaEvent();
  }

  public static MediaEvent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.e.ap<MediaEvent>
      PARSER = new com.google.e.c_2() {
    @java.lang.Override
    public java.lang.Object b(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      // Both entry points lead to the parsing constructor, so parsing only builds a message and
      // does not check it.
      return parsePartialFrom(input, extensionRegistry);
    }

    public MediaEvent parsePartialFrom(
        com.google.e.j input,
        com.google.e.v extensionRegistry)
        throws com.google.e.ab {
      return new MediaEvent(input, extensionRegistry);
    }
  };

  public static com.google.e.ap<MediaEvent> parser() {
    // One shared parser, also returned by the instance method o().
    return PARSER;
  }

  @java.lang.Override
  public com.google.e.ap<MediaEvent> o() {
    return PARSER;
  }

  public MediaEvent getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  // Overrides of the library's message interfaces that delegate to the typed methods above.
  @java.lang.Override
  protected com.google.e.ai.a_2 b(com.google.e.z.b_2 parent) {
    return newBuilderForType(parent);
  }

  @java.lang.Override
  public com.google.e.ai.a_2 q() {
    return toBuilder();
  }

  @java.lang.Override
  public com.google.e.ai.a_2 r() {
    return newBuilderForType();
  }

  @java.lang.Override
  public com.google.e.aj.a_2 s() {
    return toBuilder();
  }

  @java.lang.Override
  public com.google.e.aj.a_2 t() {
    return newBuilderForType();
  }

  @java.lang.Override
  public com.google.e.aj u() {
    return getDefaultInstanceForType();
  }

  @java.lang.Override
  public com.google.e.ai v() {
    return getDefaultInstanceForType();
  }

}
