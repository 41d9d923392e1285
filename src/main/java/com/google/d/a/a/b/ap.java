/*
 * A message whose one declared value is a string in field 1, kept alongside the unknown fields it
 * reads, plus a mutable Builder that builds it. Instances come from the parsing constructor, which
 * PARSER runs, or from Builder.buildPartial, which copies the builder's pending value into a new
 * ap. Field c holds the value as either a String or a byte-string object, and d() and e() switch
 * it to the form each caller asks for. a() writes the message, and i() caches the encoded size in
 * field a; hashCode caches its result in field b. DEFAULT_INSTANCE, created in the static block,
 * is the shared empty message, and toBuilder and mergeFrom compare against it by reference to skip
 * work.
 */
package com.google.d.a.a.b;

import java.io.IOException;

public final class ap extends
        com.google.e.z implements
        aq {
    private static final long serialVersionUID = 0L;

    /**
     * c is not set here; buildPartial assigns it right after calling this constructor.
     */
    private ap(com.google.e.z.a_2<?> builder) {
        super(builder);
    }

    /**
     * Only the parsing constructor and the static block call this, so both start from an empty
     * string rather than null.
     */
    private ap() {
        c = "";
    }

    @Override
    public final com.google.e.bd a() {
        // Returns e; the parsing constructor fills it in its finally block.
        return e;
    }

    // Reads fields until the end of the input; tag 10 is field 1, everything else goes to the unknown fields.
    private ap(
            com.google.e.j input,
            com.google.e.v extensionRegistry)
            throws com.google.e.ab {
        // this() runs first, so input without field 1 leaves the value as the empty string.
        this();
        // The registry is only handed on to b, but a null one is rejected before any input is
        // read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        com.google.e.bd.a_2 unknownFields = com.google.e.bd.a();
        try {
            boolean done = false;
            while (!done) {
                // A zero tag ends the loop, and so does b returning false for any tag other than
                // 10.
                int tag = input.a();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        if (!b(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // Each occurrence overwrites c, so when field 1 appears twice the last
                        // value wins.
                        c = input.k();
                        break;
                    }
                }
            }
        } catch (com.google.e.ab e) {
            // a(this) puts this partly read message into the exception; Builder.mergeFrom takes a
            // message back out with a() and merges it.
            throw e.a(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped the same way, so callers only ever see
            // com.google.e.ab.
            throw new com.google.e.ab(
                    e).a(this);
        } finally {
            // This runs on both success and failure, so even a partly read message gets its
            // unknown fields and the ah() call.
            this.e = unknownFields.a();
            ah();
        }
    }

    public static final com.google.e.m.a_2
    getDescriptor() {
        return at.aw;
    }

    @Override
    protected com.google.e.z.f
    l_() {
        return at.ax
                .a(
                        ap.class, Builder.class);
    }

    // Holds either a String or a com.google.e.i; d() and e() convert it lazily.
    private volatile Object c;

    /**
     * If c is still in byte form, it is decoded once with bs.e() and the String is stored back in
     * c, so later calls return it directly.
     */
    public String d() {
        Object ref = c;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            com.google.e.i bs =
                    (com.google.e.i) ref;
            String s = bs.e();
            c = s;
            return s;
        }
    }

    /**
     * This mirrors d(): a String is converted with com.google.e.i.a and cached, so c ends up in
     * whichever form was asked for last.
     */
    public com.google.e.i
    e() {
        Object ref = c;
        if (ref instanceof String) {
            com.google.e.i b =
                    com.google.e.i.a(
                            (String) ref);
            c = b;
            return b;
        } else {
            return (com.google.e.i) ref;
        }
    }

    /**
     * -1 means not yet computed and 1 means true; nothing here ever stores 0, so h() always
     * returns true.
     */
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
        // Field 1 is written only when e().c() is false; calling e() also leaves c in byte form
        // before z.a writes it.
        if (!e().c()) {
            com.google.e.z.a(output, 1, c);
        }
        e.a(output);
    }

    @Override
    public int i() {
        // Field a caches the encoded size, with -1 meaning not yet computed; once set, it is
        // returned on every later call.
        int size = a;
        if (size != -1) return size;

        size = 0;
        if (!e().c()) {
            // This uses the same test as a(), so the size counts exactly the bytes a() writes.
            size += com.google.e.z.a(1, c);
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
        if (!(obj instanceof ap)) {
            // Objects of any other type are left to the superclass comparison.
            return super.equals(obj);
        }
        ap other = (ap) obj;

        // The comparison goes through d(), so a String-form value and a byte-form value with the
        // same text are equal.
        if (!d()
                .equals(other.d())) return false;
        if (!e.equals(other.e)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // b caches the hash, with 0 meaning not computed, so a hash that really is 0 is recomputed
        // on every call.
        if (b != 0) {
            return b;
        }
        // The descriptor hash seeds the result, the field number 1 is mixed in, and then the value
        // and the unknown fields follow, each with its own multiplier.
        int hash = 779;
        hash += getDescriptor().hashCode();
        hash = (37 * hash) + 1;
        hash = (53 * hash) + d().hashCode();
        hash = (29 * hash) + e.hashCode();
        b = hash;
        return hash;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public Builder toBuilder() {
        // Merging the default instance would change nothing, so it just gets a fresh Builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected com.google.e.ai.a_2 b(com.google.e.z.b_2 parent) {
        return newBuilderForType(parent);
    }

    protected Builder newBuilderForType(
            com.google.e.z.b_2 parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * These overrides expose toBuilder, newBuilderForType and the default instance under the
     * superclass's method names.
     */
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

    public static ap getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared empty instance, checked by reference in toBuilder and Builder.mergeFrom.
     */
    private static final ap DEFAULT_INSTANCE;
    /**
     * Its b method runs the parsing constructor; Builder.mergeFrom reads input through it.
     */
    private static final com.google.e.ap<ap>
            PARSER = new com.google.e.c_2() {
        @Override
        public Object b(
                com.google.e.j input,
                com.google.e.v extensionRegistry)
                throws com.google.e.ab {
            return new ap(input, extensionRegistry);
        }
    };

    @Override
    public com.google.e.ap<ap> o() {
        return PARSER;
    }

    public ap getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    static {
        // Built with the no-argument constructor, so its value is the empty string.
        DEFAULT_INSTANCE = new ap();
    }

    /**
     * Keeps the pending value in its own field a until buildPartial copies it into a new ap.
     */
    public static final class Builder extends
            com.google.e.z.a_2 implements
            aq {
        @Override
        protected com.google.e.z.f
        b() {
            return at.ax
                    .a(
                            ap.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                com.google.e.z.b_2 parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * The if body is empty, so this does nothing whatever com.google.e.z.d holds.
         */
        private void maybeForceBuilderInitialization() {
            if (com.google.e.z
                    .d) {
            }
        }

        @Override
        public com.google.e.m.a_2
        c() {
            return at.aw;
        }

        public ap getDefaultInstanceForType() {
            return ap
                    .getDefaultInstance();
        }

        /**
         * ap.h() always returns true, so the throw is never reached for this type.
         */
        public ap build() {
            ap result =
                    buildPartial();
            if (!result.h()) {
                throw d(result);
            }
            return result;
        }

        /**
         * The pending value is copied as stored, String or bytes, and B() is called only after the
         * copy.
         */
        public ap buildPartial() {
            ap result =
                    new ap(this);
            result.c = a;
            B();
            return result;
        }

        /**
         * Cloning goes through the superclass i(), and the result is cast back to this Builder
         * type.
         */
        public Builder g() {
            return (Builder)
                    super.i();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return g();
        }

        public Builder a(
                com.google.e.m.f field,
                Object value) {
            return (Builder)
                    super.d(field, value);
        }

        public Builder b(
                com.google.e.m.f field,
                Object value) {
            return (Builder)
                    super.c(field, value);
        }

        public Builder mergeFrom(com.google.e.ai other) {
            if (other instanceof ap) {
                return mergeFrom((ap) other);
            } else {
                super.b(other);
                return this;
            }
        }

        /**
         * A non-empty value replaces the pending one, but an empty one does not; for example, a
         * builder holding "x" keeps "x" after merging a message whose value is "". Unknown fields
         * are merged either way.
         */
        public Builder mergeFrom(ap other) {
            if (other == ap
                    .getDefaultInstance()) return this;
            if (!other.d()
                    .isEmpty()) {
                // other.c is copied as stored, with no conversion, and E() is called after each
                // change.
                a = other.c;
                E();
            }
            b(other.e);
            E();
            return this;
        }

        /**
         * With no required fields there is nothing to check.
         */
        @Override
        public final boolean h() {
            return true;
        }

        /**
         * If parsing fails, the message taken from the exception is still merged in the finally
         * block, and then e.b() is thrown.
         */
        public Builder mergeFrom(
                com.google.e.j input,
                com.google.e.v extensionRegistry)
                throws java.io.IOException {
            ap parsedMessage = null;
            try {
                parsedMessage = (ap) PARSER.b(input, extensionRegistry);
            } catch (com.google.e.ab e) {
                parsedMessage = (ap) e.a();
                throw e.b();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Pending value for field 1. Like ap.c, it may hold a String or a byte-string object, and
         * it starts as the empty string.
         */
        private Object a = "";

        /**
         * a passes the unknown fields to super.g, and b passes them to super.c; mergeFrom uses b
         * for another message's unknown fields.
         */
        public final Builder a(
                final com.google.e.bd unknownFields) {
            return (Builder)
                    super.g(unknownFields);
        }

        public final Builder b(
                final com.google.e.bd unknownFields) {
            return (Builder)
                    super.c(unknownFields);
        }

        /**
         * The overrides from here on send the superclass's method names to the typed methods
         * above.
         */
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
        public com.google.e.z.a_2 d(com.google.e.m.f field, Object value) {
            return a(field, value);
        }

        @Override
        public com.google.e.z.a_2 c(com.google.e.m.f field, Object value) {
            return b(field, value);
        }

        @Override
        public com.google.e.b_2.a_2 d(com.google.e.j input, com.google.e.v extensionRegistry) throws IOException {
            return mergeFrom(input, extensionRegistry);
        }

        @Override
        public com.google.e.z.a_2 d(com.google.e.bd unknownFields) {
            return a(unknownFields);
        }

        @Override
        public com.google.e.z.a_2 c(com.google.e.bd unknownFields) {
            return b(unknownFields);
        }

        @Override
        public com.google.e.ai.a_2 f(com.google.e.m.f field, Object value) {
            return a(field, value);
        }

        @Override
        public com.google.e.ai.a_2 e(com.google.e.m.f field, Object value) {
            return b(field, value);
        }

        @Override
        public com.google.e.b_2.a_2 o() {
            return g();
        }

        @Override
        public com.google.e.aj.a_2 c(com.google.e.j input, com.google.e.v extensionRegistry) throws IOException {
            return mergeFrom(input, extensionRegistry);
        }

        @Override
        public com.google.e.a_2.a_3 b(com.google.e.j input, com.google.e.v extensionRegistry) throws IOException {
            return mergeFrom(input, extensionRegistry);
        }

        @Override
        public com.google.e.aj u() {
            return getDefaultInstanceForType();
        }

        @Override
        public com.google.e.ai.a_2 f(com.google.e.bd unknownFields) {
            return a(unknownFields);
        }

        @Override
        public com.google.e.a_2.a_3 e(com.google.e.bd unknownFields) {
            return b(unknownFields);
        }

        @Override
        public com.google.e.ai v() {
            return getDefaultInstanceForType();
        }

        @Override
        public com.google.e.a_2.a_3 b(com.google.e.ai other) {
            return mergeFrom(other);
        }

        @Override
        public com.google.e.ai.a_2 c(com.google.e.ai other) {
            return mergeFrom(other);
        }
    }
}
