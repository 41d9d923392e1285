/*
 * A message that declares no fields of its own and carries only the unknown fields it reads or is
 * given, plus a Builder that builds it. Instances come from the parsing constructor, which PARSER
 * runs, or from Builder.buildPartial. Serialising, sizing, equality and hashing all come down to
 * the unknown fields in e. The size is cached in a and the hash in b. The shared DEFAULT_INSTANCE
 * from the static block is checked by reference so that toBuilder and mergeFrom can skip work.
 */
package com.google.d.a.a.b;

import java.io.IOException;

public final class ar extends
        com.google.e.z implements
        as {
    private static final long serialVersionUID = 0L;

    /**
     * ar has no fields of its own, so nothing is copied from the builder here.
     */
    private ar(com.google.e.z.a_2<?> builder) {
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and as the start of the parsing constructor.
     */
    private ar() {
    }

    @Override
    public final com.google.e.bd a() {
        // The unknown fields are the only content this message carries.
        return e;
    }

    // The message has no fields; every tag read goes to the unknown fields.
    private ar(
            com.google.e.j input,
            com.google.e.v extensionRegistry)
            throws com.google.e.ab {
        this();
        // A null registry is rejected before any input is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        com.google.e.bd.a_2 unknownFields = com.google.e.bd.a();
        try {
            boolean done = false;
            while (!done) {
                // A zero tag ends the loop; any other tag goes to b, and reading also stops when b
                // returns false.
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
                }
            }
        } catch (com.google.e.ab e) {
            // The partly read message goes into the exception, so Builder.mergeFrom can still
            // merge what was read.
            throw e.a(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped, so callers only ever see com.google.e.ab.
            throw new com.google.e.ab(
                    e).a(this);
        } finally {
            // This runs on every exit, so partial input still lands in e and ah() is always
            // called.
            this.e = unknownFields.a();
            ah();
        }
    }

    public static final com.google.e.m.a_2
    getDescriptor() {
        return at.ay;
    }

    @Override
    protected com.google.e.z.f
    l_() {
        return at.az
                .a(
                        ar.class, Builder.class);
    }

    /**
     * -1 means not yet computed; only 1 is ever stored, so h() always returns true.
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
        // Writing the message means writing its unknown fields and nothing else.
        e.a(output);
    }

    @Override
    public int i() {
        // The size is cached in a, with -1 meaning not computed; it equals the unknown fields'
        // size, so 7 bytes of unknown fields give 7.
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
        // Objects of any other type are left to the superclass comparison.
        if (!(obj instanceof ar)) {
            return super.equals(obj);
        }
        ar other = (ar) obj;

        // Two ar messages are equal exactly when their unknown fields are equal.
        if (!e.equals(
                other.e)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is cached in b, with 0 meaning not computed. With no field step, the result is
        // 29 times (779 plus the descriptor hash), plus the unknown fields' hash.
        if (b != 0) {
            return b;
        }
        int hash = 779;
        hash += getDescriptor().hashCode();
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
        // The default instance gets a fresh Builder; any other instance is merged into a new one.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Superclass hook for creating a builder that has a parent; the parent goes straight to the
     * Builder constructor.
     */
    @Override
    protected com.google.e.ai.a_2 b(com.google.e.z.b_2 parent) {
        return newBuilderForType(parent);
    }

    protected Builder newBuilderForType(
            com.google.e.z.b_2 parent) {
        Builder builder = new Builder(parent);
        return builder;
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

    public static ar getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared empty instance, checked by reference in toBuilder and Builder.mergeFrom.
     */
    private static final ar DEFAULT_INSTANCE;
    /**
     * Its b method runs the parsing constructor; Builder.mergeFrom reads input through it.
     */
    private static final com.google.e.ap<ar>
            PARSER = new com.google.e.c_2() {
        @Override
        public Object b(
                com.google.e.j input,
                com.google.e.v extensionRegistry)
                throws com.google.e.ab {
            return new ar(input, extensionRegistry);
        }
    };

    @Override
    public com.google.e.ap<ar> o() {
        return PARSER;
    }

    public ar getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new ar();
    }

    /**
     * Holds nothing but unknown fields; buildPartial turns it into an ar.
     */
    public static final class Builder extends
            com.google.e.z.a_2 implements
            as {
        @Override
        protected com.google.e.z.f
        b() {
            return at.az
                    .a(
                            ar.class, ar.Builder.class);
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
            return at.ay;
        }

        public ar getDefaultInstanceForType() {
            return ar
                    .getDefaultInstance();
        }

        /**
         * ar.h() always returns true, so the throw is never reached.
         */
        public ar build() {
            ar result =
                    buildPartial();
            if (!result.h()) {
                throw d(result);
            }
            return result;
        }

        /**
         * ar declares no fields, so there is nothing to copy before B() is called.
         */
        public ar buildPartial() {
            ar result =
                    new ar(this);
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

        /**
         * Another ar is handled by the typed overload; any other message goes to super.b.
         */
        public Builder mergeFrom(com.google.e.ai other) {
            if (other instanceof ar) {
                return mergeFrom((ar) other);
            } else {
                super.b(other);
                return this;
            }
        }

        /**
         * Only the unknown fields are merged, and the default instance is skipped because it adds
         * nothing.
         */
        public Builder mergeFrom(ar other) {
            if (other == ar
                    .getDefaultInstance()) return this;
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
            ar parsedMessage = null;
            try {
                parsedMessage = (ar) PARSER.b(input, extensionRegistry);
            } catch (com.google.e.ab e) {
                parsedMessage = (ar) e.a();
                throw e.b();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * a passes the unknown fields to super.g, and b passes them to super.c; mergeFrom uses b.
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
