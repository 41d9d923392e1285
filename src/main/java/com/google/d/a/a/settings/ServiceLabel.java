/*
 * Holds one string value as an immutable message, with a builder, a parser and wire serialization.
 * Parsing goes through PARSER into the private stream constructor, which stores the value read for
 * tag 10 in value_. a() writes that value back as field 1, and i() computes the matching size and
 * caches it in a. value_ holds either a String or a com.google.e.i, and getValue and getValueBytes
 * each switch it to the form they return. ServiceLabelBuilder gathers a value through mergeLabel
 * or stream merging, and buildPartial copies it into a new instance; defaultInstance is shared and
 * is recognised by reference.
 */
package com.google.d.a.a.settings;

import java.io.IOException;

public final class ServiceLabel extends com.google.e.z implements ServiceLabelOrBuilder {

    /**
     * Called only from buildPartial, which fills value_ after super(builder) returns.
     */
    private ServiceLabel(com.google.e.z.a_2<?> builder) {
        super(builder);
    }

    /**
     * Built by the no-arg constructor, so its value_ is the empty string; toBuilder and mergeLabel
     * recognise it by identity rather than by contents.
     */
    private static final ServiceLabel defaultInstance = new ServiceLabel();

    public static ServiceLabel getDefaultInstance() {
        return defaultInstance;
    }

    public ServiceLabel getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public com.google.e.aj u() {
        return getDefaultInstanceForType();
    }

    @Override
    public com.google.e.ai v() {
        return getDefaultInstanceForType();
    }

    /**
     * The stream constructor calls this first, so a message read without tag 10 still returns ""
     * from getValue.
     */
    private ServiceLabel() {
        value_ = "";
    }

    @Override
    public final com.google.e.bd a() {
        return this.e;
    }

    /**
     * Reads until done is set: a 0 from input.a() ends the loop, 10 stores input.k() in value_,
     * and any other value goes to b(...), which ends the loop when it returns false. A later 10
     * overwrites an earlier one, so the last occurrence wins. A null extensionRegistry is rejected
     * before any input is read.
     */
    private ServiceLabel(com.google.e.j input, com.google.e.v extensionRegistry) throws com.google.e.ab {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        com.google.e.bd.a_2 unknownFields = com.google.e.bd.a();
        boolean done = false;
        try {
            while (!done) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default:
                        if (!b(input, unknownFields, extensionRegistry, tag))
                            done = true;
                        break;
                    // 10 is 1 << 3 | 2, the same field number 1 that a() writes. Being the last
                    // case it needs no break, and listing default before it does not affect which
                    // branch matches.
                    case 10:
                        value_ = input.k();
                }
            }
        } catch (com.google.e.ab parseException) {
            // Passes this to a() before rethrowing; the finally block still runs before the
            // exception leaves, so e is assigned on this same object.
            throw parseException.a(this);
        } catch (IOException ioException) {
            // IOExceptions from the input are wrapped in com.google.e.ab, so callers deal with one
            // checked exception type, also tied to this.
            throw new com.google.e.ab(ioException).a(this);
        } finally {
            // Runs whether the loop finishes or throws, so e is assigned in both cases.
            this.e = unknownFields.a();
            ah();
        }
    }

    public static final com.google.e.m.a_2 getDescriptor() {
        return ProtoDescriptors.serviceLabelDescriptor;
    }

    @Override
    protected com.google.e.z.f l_() {
        return ProtoDescriptors.serviceLabelFieldAccessorTable.a(ServiceLabel.class, ServiceLabelBuilder.class);
    }

    @Override
    public com.google.e.ap<ServiceLabel> o() {
        return PARSER;
    }

    /**
     * Either a String or a com.google.e.i. getValue casts anything that is not a String to
     * com.google.e.i, so no other type may be stored here. volatile makes the form swapped in by
     * one accessor visible to other threads.
     */
    private volatile Object value_;

    /**
     * Converts the byte form through e() once and replaces value_ with the String, so later calls
     * skip the conversion.
     */
    public String getValue() {
        Object obj = this.value_;
        if ((obj instanceof String)) {
            return (String) obj;
        }
        com.google.e.i bs = (com.google.e.i) obj;

        String s = bs.e();
        this.value_ = s;
        return s;
    }

    /**
     * Mirror of getValue: converts a String through com.google.e.i.a and caches the result. Calls
     * that alternate between the two accessors switch the stored form back and forth.
     */
    public com.google.e.i getValueBytes() {
        Object obj = this.value_;
        if ((obj instanceof String)) {
            com.google.e.i b = com.google.e.i.a((String) obj);
            this.value_ = b;
            return b;
        }
        return (com.google.e.i) obj;
    }

    /**
     * -1 means not yet decided, 1 true and 0 false; h() records 1 on its first call.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean h() {
        byte b1 = this.memoizedIsInitialized;
        if (b1 == 1)
            return true;
        if (b1 == 0)
            return false;
        this.memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Calling getValueBytes here leaves value_ in byte form before z.a receives it. Field 1 is
     * written only when getValueBytes().c() is false, and e follows.
     */
    @Override
    public void a(com.google.e.k output) throws IOException {
        if (!getValueBytes().c()) {
            com.google.e.z.a(output, 1, this.value_);
        }
        this.e.a(output);
    }

    /**
     * A value other than -1 in a is returned as it is. Otherwise the field 1 size is added under
     * the same condition a() uses to decide whether to write the field, then e's size is added and
     * the sum is cached, so the reported size matches what a() writes.
     */
    @Override
    public int i() {
        int i = this.a;
        if (i != -1) {
            return i;
        }
        i = 0;
        if (!getValueBytes().c()) {
            i += com.google.e.z.a(1, this.value_);
        }
        i += this.e.i();
        this.a = i;
        return i;
    }

    private static final long serialVersionUID = 0L;

    /**
     * An object of another class falls back to super.equals rather than simply returning false;
     * two ServiceLabels are equal when both their value strings and their e are equal.
     */
    @Override
    public boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof ServiceLabel)) {
            return super.equals(paramObject);
        }
        ServiceLabel localObject = (ServiceLabel) paramObject;
        boolean bool = true;
        bool = bool && (getValue()
                .equals(localObject.getValue()));
        bool = bool && (this.e.equals(localObject.e));
        return bool;
    }

    /**
     * Cached in b, with 0 meaning not computed. The hash starts from 779 plus the descriptor hash,
     * then mixes in field number 1 with multiplier 37, the value hash with 53 and e's hash with
     * 29. It uses the same inputs as equals, so equal labels get equal hashes.
     */
    @Override
    public int hashCode() {
        if (this.b != 0) {
            return this.b;
        }
        int i = 779 + getDescriptor().hashCode();

        i = 37 * i + 1;
        i = 53 * i + getValue().hashCode();

        i = 29 * i + this.e.hashCode();
        this.b = i;
        return i;
    }

    public ServiceLabelBuilder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public com.google.e.ai.a_2 r() {
        return newBuilderForType();
    }

    @Override
    public com.google.e.aj.a_2 t() {
        return newBuilderForType();
    }

    public static ServiceLabelBuilder newBuilder() {
        return defaultInstance.toBuilder();
    }

    /**
     * The default instance gets an empty builder; any other instance is copied in through
     * mergeLabel.
     */
    public ServiceLabelBuilder toBuilder() {
        return this == defaultInstance ? new ServiceLabelBuilder() : new ServiceLabelBuilder().mergeLabel(this);
    }

    @Override
    public com.google.e.ai.a_2 q() {
        return toBuilder();
    }

    @Override
    public com.google.e.aj.a_2 s() {
        return toBuilder();
    }

    /**
     * Builds through the parent-taking constructor; b(parent) below forwards here.
     */
    protected ServiceLabelBuilder newBuilderForType(com.google.e.z.b_2 parent) {
        return new ServiceLabelBuilder(parent);
    }

    @Override
    protected com.google.e.ai.a_2 b(com.google.e.z.b_2 parent) {
        return newBuilderForType(parent);
    }

    /**
     * Mutable counterpart of ServiceLabel: value_ starts as "" and changes through mergeLabel,
     * stream merges or setField, and buildPartial copies it into a new message.
     */
    public static final class ServiceLabelBuilder extends com.google.e.z.a_2 implements ServiceLabelOrBuilder {
        @Override
        public com.google.e.m.a_2 c() {
            return ProtoDescriptors.serviceLabelDescriptor;
        }

        public ServiceLabelBuilder addRepeatedField(com.google.e.m.f field, Object value) {
            return (ServiceLabelBuilder) super.c(field, value);
        }

        public ServiceLabelBuilder setField(com.google.e.m.f field, Object value) {
            return (ServiceLabelBuilder) super.d(field, value);
        }

        public ServiceLabelBuilder mergeFrom(com.google.e.ai other) {
            if ((other instanceof ServiceLabel)) {
                return mergeLabel((ServiceLabel) other);
            }
            super.b(other);
            return this;
        }

        /**
         * Merging the shared default instance changes nothing. Otherwise value_ is taken only when
         * other's value is non-empty, so a builder holding "x" that merges a label with "" still
         * holds "x". The raw value_ object is copied, in whichever String or byte form other
         * currently stores it.
         */
        public ServiceLabelBuilder mergeLabel(ServiceLabel other) {
            if (other == ServiceLabel.getDefaultInstance()) {
                return this;
            }
            if (!other.getValue()
                    .isEmpty()) {
                this.value_ = other.value_;
                E();
            }
            // e from other is merged after the value whenever other is not the default instance.
            mergeUnknownFields(other.e);
            E();
            return this;
        }

        /**
         * Parses a whole ServiceLabel with PARSER and merges it. If parsing throws
         * com.google.e.ab, the message taken from the exception through a() is merged in the
         * finally block before the exception from b() propagates, so fields read before the
         * failure still reach this builder.
         */
        public ServiceLabelBuilder mergeFrom(com.google.e.j input, com.google.e.v extensionRegistry) throws IOException {
            ServiceLabel localServiceLabel = null;
            try {
                localServiceLabel = (ServiceLabel) ServiceLabel.PARSER.b(input, extensionRegistry);
            } catch (com.google.e.ab parserException) {
                localServiceLabel = (ServiceLabel) parserException.a();
                throw parserException.b();
            } finally {
                if (localServiceLabel != null) {
                    mergeLabel(localServiceLabel);
                }
            }
            return this;
        }

        /**
         * Handed to the built message unchanged, in whichever form it is held.
         */
        private Object value_ = "";

        @Override
        protected com.google.e.z.f b() {
            return ProtoDescriptors.serviceLabelFieldAccessorTable.a(ServiceLabel.class, ServiceLabelBuilder.class);
        }

        private ServiceLabelBuilder() {
            maybeForceBuilderInitialization();
        }

        private ServiceLabelBuilder(com.google.e.z.b_2 parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean bool = ServiceLabel.d;
        }

        public ServiceLabelBuilder copy() {
            return (ServiceLabelBuilder) super.i();
        }

        public ServiceLabel getDefaultInstanceForType() {
            return ServiceLabel.getDefaultInstance();
        }

        /**
         * Throws d(result) when h() on the freshly built message reports false.
         */
        public ServiceLabel build() {
            ServiceLabel result = buildPartial();
            if (!result.h()) {
                throw d(result);
            }
            return result;
        }

        /**
         * Copies value_ after the builder-taking constructor runs, and B() is called only once the
         * copy is done.
         */
        public ServiceLabel buildPartial() {
            ServiceLabel result = new ServiceLabel(this);
            result.value_ = this.value_;
            B();
            return result;
        }

        @Override
        public final boolean h() {
            return true;
        }

        public final ServiceLabelBuilder setUnknownFields(com.google.e.bd unknownFields) {
            return (ServiceLabelBuilder) super.g(unknownFields);
        }

        public final ServiceLabelBuilder mergeUnknownFields(com.google.e.bd unknownFields) {
            return (ServiceLabelBuilder) super.c(unknownFields);
        }

        /**
         * The short-named overrides from here to the end of the builder only forward to the named
         * methods above, under the signatures the base types declare.
         */
        @Override
        public com.google.e.a_2.a_3 b(com.google.e.ai other) {
            return mergeFrom(other);
        }

        @Override
        public com.google.e.a_2.a_3 b(com.google.e.j input, com.google.e.v extensionRegistry) throws IOException {
            return mergeFrom(input, extensionRegistry);
        }

        @Override
        public com.google.e.ai.a_2 c(com.google.e.ai other) {
            return mergeFrom(other);
        }

        @Override
        public com.google.e.aj.a_2 c(com.google.e.j input, com.google.e.v extensionRegistry) throws IOException {
            return mergeFrom(input, extensionRegistry);
        }

        @Override
        public com.google.e.z.a_2 c(com.google.e.bd unknownFields) {
            return mergeUnknownFields(unknownFields);
        }

        @Override
        public com.google.e.z.a_2 c(com.google.e.m.f field, Object value) {
            return addRepeatedField(field, value);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        @Override
        public com.google.e.b_2.a_2 d(com.google.e.j input, com.google.e.v extensionRegistry) throws IOException {
            return mergeFrom(input, extensionRegistry);
        }

        @Override
        public com.google.e.z.a_2 d(com.google.e.bd unknownFields) {
            return setUnknownFields(unknownFields);
        }

        @Override
        public com.google.e.z.a_2 d(com.google.e.m.f field, Object value) {
            return setField(field, value);
        }

        @Override
        public com.google.e.a_2.a_3 e(com.google.e.bd unknownFields) {
            return mergeUnknownFields(unknownFields);
        }

        @Override
        public com.google.e.ai.a_2 e(com.google.e.m.f field, Object value) {
            return addRepeatedField(field, value);
        }

        @Override
        public com.google.e.ai.a_2 f(com.google.e.bd unknownFields) {
            return setUnknownFields(unknownFields);
        }

        @Override
        public com.google.e.ai.a_2 f(com.google.e.m.f field, Object value) {
            return setField(field, value);
        }

        @Override
        public com.google.e.z.a_2 i() {
            return copy();
        }

        @Override
        public com.google.e.a_2.a_3 j() {
            return copy();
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
            return copy();
        }

        @Override
        public com.google.e.aj u() {
            return getDefaultInstanceForType();
        }

        @Override
        public com.google.e.ai v() {
            return getDefaultInstanceForType();
        }

    }

    /**
     * Each parse creates a new ServiceLabel through the stream constructor, and b(...) only
     * forwards to parsePartial. The builder's stream mergeFrom uses this parser, and o() returns
     * it.
     */
    private static final com.google.e.ap<ServiceLabel> PARSER = new com.google.e.c_2() {
        @Override
        public Object b(com.google.e.j input, com.google.e.v extensionRegistry) throws com.google.e.ab {
            return parsePartial(input, extensionRegistry);
        }

        public ServiceLabel parsePartial(com.google.e.j input, com.google.e.v extensionRegistry) throws com.google.e.ab {
            return new ServiceLabel(input, extensionRegistry);
        }
    };

}
