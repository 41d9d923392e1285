/*
 * Holds three nested settings messages and two booleans as an immutable message, with a builder, a
 * parser and wire serialization. The stream constructor maps tags 10, 18 and 26 to general_,
 * advanced_ and logging_, and tags 32 and 40 to enabled_ and verbose_. a() writes them back as
 * fields 1 to 5, and i() sizes them under the same conditions and caches the total in a. A null
 * message field means the field is absent: has* tests for it, and the getters fall back to each
 * type's default instance. ServiceSettingsBuilder gathers values through mergeSettings, the merge*
 * methods and the setters, and buildPartial copies them into a new instance.
 */
package com.google.d.a.a.settings;

import java.io.IOException;

public final class ServiceSettings extends com.google.e.z implements ServiceSettingsOrBuilder {

    /**
     * Called only from buildPartial, which assigns every field after super(builder) returns.
     */
    private ServiceSettings(com.google.e.z.a_2<?> builder) {
        super(builder);
    }

    /**
     * All three message fields are null and both booleans false; toBuilder and mergeSettings
     * recognise it by reference.
     */
    private static final ServiceSettings defaultInstance = new ServiceSettings();

    public static ServiceSettings getDefaultInstance() {
        return defaultInstance;
    }

    public ServiceSettings getDefaultInstanceForType() {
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
     * The message fields stay null here, which means absent; the stream constructor starts from
     * this state.
     */
    private ServiceSettings() {
        enabled_ = false;
        verbose_ = false;
    }

    @Override
    public final com.google.e.bd a() {
        return this.e;
    }

    /**
     * Loops until a 0 from input.a(), or a false result from b(...), sets done. Each tag is the
     * field number shifted left three bits, plus a low part: 10, 18 and 26 are fields 1, 2 and 3
     * (n << 3 | 2), while 32 and 40 are fields 4 and 5 (n << 3 | 0). These match the field numbers
     * a() writes. A null extensionRegistry throws before any input is read.
     */
    private ServiceSettings(com.google.e.j input, com.google.e.v extensionRegistry) throws com.google.e.ab {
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
                    case 10:
                        // On a repeated field 1, a builder is taken from the earlier general_
                        // before it is overwritten, the new value is passed to that builder's
                        // mergeFrom, and buildPartial's result replaces general_. On the first
                        // occurrence the parsed value is kept as read.
                        GeneralSettings.GeneralSettingsBuilder localBuilder2 = null;
                        if (general_ != null) {
                            localBuilder2 = general_.toBuilder();
                        }
                        general_ = input.a(GeneralSettings.parser(), extensionRegistry);
                        if (localBuilder2 == null)
                            break;
                        localBuilder2.mergeFrom(general_);
                        general_ = localBuilder2.buildPartial();
                        break;
                    case 18:
                        // Same handling of a repeated field as for field 1, here for field 2 and
                        // advanced_.
                        AdvancedSettings.AdvancedSettingsBuilder localBuilder1 = null;
                        if (advanced_ != null) {
                            localBuilder1 = advanced_.toBuilder();
                        }
                        advanced_ = input.a(AdvancedSettings.parser(), extensionRegistry);
                        if (localBuilder1 == null)
                            break;
                        localBuilder1.mergeFrom(advanced_);
                        advanced_ = localBuilder1.buildPartial();
                        break;
                    case 26:
                        // Same handling of a repeated field as for field 1, here for field 3 and
                        // logging_.
                        LoggingSettings.LoggingSettingsBuilder localBuilder = null;
                        if (logging_ != null) {
                            localBuilder = logging_.toBuilder();
                        }
                        logging_ = input.a(LoggingSettings.parser(), extensionRegistry);
                        if (localBuilder == null)
                            break;
                        localBuilder.mergeFrom(logging_);
                        logging_ = localBuilder.buildPartial();
                        break;
                    case 32:
                        // Booleans are read with input.i(); unlike the message fields, a repeated
                        // field 4 simply overwrites the earlier value.
                        this.enabled_ = input.i();
                        break;
                    case 40:
                        // As the last case in the switch, 40 needs no break.
                        this.verbose_ = input.i();
                }
            }
        } catch (com.google.e.ab parseException) {
            // Passes this to a() before rethrowing; the finally block still assigns e on this
            // object before the exception leaves.
            throw parseException.a(this);
        } catch (IOException ioException) {
            // IOExceptions from the input are wrapped in com.google.e.ab and tied to this.
            throw new com.google.e.ab(ioException).a(this);
        } finally {
            // Runs whether the loop finishes or throws.
            this.e = unknownFields.a();
            ah();
        }
    }

    public static final com.google.e.m.a_2 getDescriptor() {
        return ProtoDescriptors.serviceSettingsDescriptor;
    }

    @Override
    protected com.google.e.z.f l_() {
        return ProtoDescriptors.serviceSettingsFieldAccessorTable.a(ServiceSettings.class, ServiceSettingsBuilder.class);
    }

    /**
     * Public access to the same PARSER that o() returns.
     */
    public static com.google.e.ap<ServiceSettings> parser() {
        return PARSER;
    }

    @Override
    public com.google.e.ap<ServiceSettings> o() {
        return PARSER;
    }

    /**
     * null means field 1 was never set. getGeneral hides this by returning GeneralSettings'
     * default instance, so use hasGeneral to tell an absent field from one holding the default.
     */
    private GeneralSettings general_;

    public boolean hasGeneral() {
        return general_ != null;
    }

    public GeneralSettings getGeneral() {
        return general_ == null ? GeneralSettings.getDefaultInstance() : general_;
    }

    /**
     * null means field 2 is absent; getAdvanced then returns AdvancedSettings' default instance.
     */
    private AdvancedSettings advanced_;

    public boolean hasAdvanced() {
        return advanced_ != null;
    }

    public AdvancedSettings getAdvanced() {
        return advanced_ == null ? AdvancedSettings.getDefaultInstance() : advanced_;
    }

    /**
     * null means field 3 is absent; getLogging then returns LoggingSettings' default instance.
     */
    private LoggingSettings logging_;

    public boolean hasLogging() {
        return logging_ != null;
    }

    public LoggingSettings getLogging() {
        return logging_ == null ? LoggingSettings.getDefaultInstance() : logging_;
    }

    /**
     * Written only when true, so false cannot be told apart from never set.
     */
    private boolean enabled_;

    public boolean getEnabled() {
        return this.enabled_;
    }

    private boolean verbose_;

    public boolean getVerbose() {
        return this.verbose_;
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
     * Writes the fields in number order 1 to 5, skipping null messages and false booleans, then
     * writes e. Any condition changed here must also change in i(), or the cached size will not
     * match the bytes written.
     */
    @Override
    public void a(com.google.e.k output) throws IOException {
        if (general_ != null) {
            output.a(1, getGeneral());
        }
        if (advanced_ != null) {
            output.a(2, getAdvanced());
        }
        if (logging_ != null) {
            output.a(3, getLogging());
        }
        if (enabled_ != false) {
            output.a(4, this.enabled_);
        }
        if (verbose_ != false) {
            output.a(5, this.verbose_);
        }
        this.e.a(output);
    }

    /**
     * Sizes the same fields under the same conditions as a() and caches the total in a; -1 in a
     * means not yet computed.
     */
    @Override
    public int i() {
        int i = this.a;
        if (i != -1) {
            return i;
        }
        i = 0;
        if (general_ != null) {
            i += com.google.e.k.c(1, getGeneral());
        }
        if (advanced_ != null) {
            i += com.google.e.k.c(2, getAdvanced());
        }
        if (logging_ != null) {
            i += com.google.e.k.c(3, getLogging());
        }
        if (enabled_ != false) {
            i += com.google.e.k.b(4, this.enabled_);
        }
        if (verbose_ != false) {
            i += com.google.e.k.b(5, this.verbose_);
        }
        i += this.e.i();
        this.a = i;
        return i;
    }

    private static final long serialVersionUID = 0L;

    /**
     * Presence of each message field must match before the values are compared, so an absent field
     * differs from one set to its default instance. Booleans and e are compared directly, and an
     * object of another class goes to super.equals.
     */
    @Override
    public boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof ServiceSettings)) {
            return super.equals(paramObject);
        }
        ServiceSettings localObject = (ServiceSettings) paramObject;
        boolean bool = true;
        bool = bool && (hasGeneral() == localObject.hasGeneral());
        if (hasGeneral()) {
            bool = bool && (getGeneral()
                    .equals(localObject.getGeneral()));
        }
        bool = bool && (hasAdvanced() == localObject.hasAdvanced());
        if (hasAdvanced()) {
            bool = bool && (getAdvanced()
                    .equals(localObject.getAdvanced()));
        }
        bool = bool && (hasLogging() == localObject.hasLogging());
        if (hasLogging()) {
            bool = bool && (getLogging()
                    .equals(localObject.getLogging()));
        }
        bool = bool && (getEnabled() == localObject.getEnabled());

        bool = bool && (getVerbose() == localObject.getVerbose());

        bool = bool && (this.e.equals(localObject.e));
        return bool;
    }

    /**
     * Cached in b, with 0 meaning not computed. Each present message field mixes in its number
     * with multiplier 37 and its hash with 53. Fields 4 and 5 are always mixed in through
     * com.google.e.aa.a, and e comes last with 29. Absent fields add nothing, which matches equals
     * treating presence as part of the value.
     */
    @Override
    public int hashCode() {
        if (this.b != 0) {
            return this.b;
        }
        int i = 779 + getDescriptor().hashCode();
        if (hasGeneral()) {
            i = 37 * i + 1;
            i = 53 * i + getGeneral().hashCode();
        }
        if (hasAdvanced()) {
            i = 37 * i + 2;
            i = 53 * i + getAdvanced().hashCode();
        }
        if (hasLogging()) {
            i = 37 * i + 3;
            i = 53 * i + getLogging().hashCode();
        }
        i = 37 * i + 4;
        i = 53 * i + com.google.e.aa.a(getEnabled());

        i = 37 * i + 5;
        i = 53 * i + com.google.e.aa.a(getVerbose());

        i = 29 * i + this.e.hashCode();
        this.b = i;
        return i;
    }

    public ServiceSettingsBuilder newBuilderForType() {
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

    public static ServiceSettingsBuilder newBuilder() {
        return defaultInstance.toBuilder();
    }

    /**
     * The default instance gets an empty builder; any other instance is copied into a new builder
     * through mergeSettings.
     */
    public ServiceSettingsBuilder toBuilder() {
        return this == defaultInstance ? new ServiceSettingsBuilder() : new ServiceSettingsBuilder().mergeSettings(
                this);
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
     * Starts from an empty builder and merges prototype, so passing the default instance gives an
     * empty builder.
     */
    public static ServiceSettingsBuilder newBuilder(ServiceSettings prototype) {
        return defaultInstance.toBuilder()
                .mergeSettings(prototype);
    }

    protected ServiceSettingsBuilder newBuilderForType(com.google.e.z.b_2 parent) {
        return new ServiceSettingsBuilder(parent);
    }

    @Override
    protected com.google.e.ai.a_2 b(com.google.e.z.b_2 parent) {
        return newBuilderForType(parent);
    }

    /**
     * Mutable counterpart of ServiceSettings. Each message field lives either in its plain field
     * or, when the matching *Builder_ field is non-null, in that nested builder; the merge methods
     * and buildPartial check the nested builder first.
     */
    public static final class ServiceSettingsBuilder extends com.google.e.z.a_2 implements ServiceSettingsOrBuilder {
        @Override
        public com.google.e.m.a_2 c() {
            return ProtoDescriptors.serviceSettingsDescriptor;
        }

        public ServiceSettingsBuilder addRepeatedField(com.google.e.m.f field, Object value) {
            return (ServiceSettingsBuilder) super.c(field, value);
        }

        public ServiceSettingsBuilder setField(com.google.e.m.f field, Object value) {
            return (ServiceSettingsBuilder) super.d(field, value);
        }

        public ServiceSettingsBuilder mergeFrom(com.google.e.ai other) {
            if ((other instanceof ServiceSettings)) {
                return mergeSettings((ServiceSettings) other);
            }
            super.b(other);
            return this;
        }

        /**
         * Merging the shared default instance changes nothing. Present message fields are merged
         * through mergeGeneral, mergeAdvanced and mergeLogging, while the booleans are copied only
         * when true. So with enabled true here and false in other, enabled stays true. e from
         * other is merged last.
         */
        public ServiceSettingsBuilder mergeSettings(ServiceSettings other) {
            if (other == ServiceSettings.getDefaultInstance()) {
                return this;
            }
            if (other.hasGeneral()) {
                mergeGeneral(other.getGeneral());
            }
            if (other.hasAdvanced()) {
                mergeAdvanced(other.getAdvanced());
            }
            if (other.hasLogging()) {
                mergeLogging(other.getLogging());
            }
            if (other.getEnabled()) {
                setEnabled(other.getEnabled());
            }
            if (other.getVerbose()) {
                setVerbose(other.getVerbose());
            }
            mergeUnknownFields(other.e);
            E();
            return this;
        }

        /**
         * Parses a whole ServiceSettings with PARSER and merges it. On com.google.e.ab, the
         * message taken from the exception through a() is merged in the finally block before the
         * exception from b() propagates, so fields read before the failure still arrive.
         */
        public ServiceSettingsBuilder mergeFrom(com.google.e.j input, com.google.e.v extensionRegistry) throws IOException {
            ServiceSettings localServiceSettings = null;
            try {
                localServiceSettings = (ServiceSettings) ServiceSettings.PARSER.b(input, extensionRegistry);
            } catch (com.google.e.ab parserException) {
                localServiceSettings = (ServiceSettings) parserException.a();
                throw parserException.b();
            } finally {
                if (localServiceSettings != null) {
                    mergeSettings(localServiceSettings);
                }
            }
            return this;
        }

        /**
         * While generalBuilder_ is null, general_ holds the value, and null there means absent.
         */
        private GeneralSettings general_ = null;
        private com.google.e.au<GeneralSettings, GeneralSettings.GeneralSettingsBuilder, GeneralSettingsOrBuilder> generalBuilder_;

        /**
         * With no nested builder, value is combined with the current general_ through
         * GeneralSettings.newBuilder(current).mergeFrom(value).buildPartial(), or taken as it is
         * when nothing is set yet. With a nested builder, value goes to that builder's b(...)
         * instead.
         */
        public ServiceSettingsBuilder mergeGeneral(GeneralSettings value) {
            com.google.e.au<GeneralSettings, GeneralSettings.GeneralSettingsBuilder, GeneralSettingsOrBuilder> builder = this.generalBuilder_;
            if (builder == null) {
                GeneralSettings current = this.general_;
                if (current != null) {
                    this.general_ = GeneralSettings.newBuilder(current).mergeFrom(value).buildPartial();
                } else {
                    this.general_ = value;
                }
                E();
            } else {
                builder.b(value);
            }
            return this;
        }

        private AdvancedSettings advanced_ = null;
        private com.google.e.au<AdvancedSettings, AdvancedSettings.AdvancedSettingsBuilder, AdvancedSettingsOrBuilder> advancedBuilder_;

        /**
         * Follows the same two paths as mergeGeneral, for advanced_ and advancedBuilder_.
         */
        public ServiceSettingsBuilder mergeAdvanced(AdvancedSettings value) {
            com.google.e.au<AdvancedSettings, AdvancedSettings.AdvancedSettingsBuilder, AdvancedSettingsOrBuilder> builder = this.advancedBuilder_;
            if (builder == null) {
                AdvancedSettings current = this.advanced_;
                if (current != null) {
                    this.advanced_ = AdvancedSettings.newBuilder(current).mergeFrom(value).buildPartial();
                } else {
                    this.advanced_ = value;
                }
                E();
            } else {
                builder.b(value);
            }
            return this;
        }

        private LoggingSettings logging_ = null;
        private com.google.e.au<LoggingSettings, LoggingSettings.LoggingSettingsBuilder, LoggingSettingsOrBuilder> loggingBuilder_;

        /**
         * Follows the same two paths as mergeGeneral, for logging_ and loggingBuilder_.
         */
        public ServiceSettingsBuilder mergeLogging(LoggingSettings value) {
            com.google.e.au<LoggingSettings, LoggingSettings.LoggingSettingsBuilder, LoggingSettingsOrBuilder> builder = this.loggingBuilder_;
            if (builder == null) {
                LoggingSettings current = this.logging_;
                if (current != null) {
                    this.logging_ = LoggingSettings.newBuilder(current).mergeFrom(value).buildPartial();
                } else {
                    this.logging_ = value;
                }
                E();
            } else {
                builder.b(value);
            }
            return this;
        }

        private boolean enabled_;

        /**
         * Sets the flag outright, false included, whereas mergeSettings only carries over true
         * values.
         */
        public ServiceSettingsBuilder setEnabled(boolean paramBoolean) {
            this.enabled_ = paramBoolean;
            E();
            return this;
        }

        private boolean verbose_;

        /**
         * Like setEnabled, this assigns the flag outright, even to false.
         */
        public ServiceSettingsBuilder setVerbose(boolean paramBoolean) {
            this.verbose_ = paramBoolean;
            E();
            return this;
        }

        @Override
        protected com.google.e.z.f b() {
            return ProtoDescriptors.serviceSettingsFieldAccessorTable.a(ServiceSettings.class, ServiceSettingsBuilder.class);
        }

        private ServiceSettingsBuilder() {
            maybeForceBuilderInitialization();
        }

        private ServiceSettingsBuilder(com.google.e.z.b_2 parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean bool = ServiceSettings.d;
        }

        public ServiceSettingsBuilder copy() {
            return (ServiceSettingsBuilder) super.i();
        }

        public ServiceSettings getDefaultInstanceForType() {
            return ServiceSettings.getDefaultInstance();
        }

        /**
         * Throws d(result) when h() on the freshly built message reports false; otherwise returns
         * that message.
         */
        public ServiceSettings build() {
            ServiceSettings result = buildPartial();
            if (!result.h()) {
                throw d(result);
            }
            return result;
        }

        /**
         * For each message field, the value comes from the nested builder's c() when that builder
         * exists, and from the plain field otherwise. Booleans are copied directly, and B() runs
         * only after every field is set.
         */
        public ServiceSettings buildPartial() {
            ServiceSettings result = new ServiceSettings(this);
            if (this.generalBuilder_ == null) {
                result.general_ = this.general_;
            } else {
                result.general_ = this.generalBuilder_.c();
            }
            if (this.advancedBuilder_ == null) {
                result.advanced_ = this.advanced_;
            } else {
                result.advanced_ = this.advancedBuilder_.c();
            }
            if (this.loggingBuilder_ == null) {
                result.logging_ = this.logging_;
            } else {
                result.logging_ = this.loggingBuilder_.c();
            }

            result.enabled_ = this.enabled_;

            result.verbose_ = this.verbose_;

            B();
            return result;
        }

        @Override
        public final boolean h() {
            return true;
        }

        public final ServiceSettingsBuilder setUnknownFields(com.google.e.bd unknownFields) {
            return (ServiceSettingsBuilder) super.g(unknownFields);
        }

        public final ServiceSettingsBuilder mergeUnknownFields(com.google.e.bd unknownFields) {
            return (ServiceSettingsBuilder) super.c(unknownFields);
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
     * Each parse builds a new ServiceSettings through the stream constructor. parser(), o() and
     * the builder's stream mergeFrom all share this one instance.
     */
    private static final com.google.e.ap<ServiceSettings> PARSER = new com.google.e.c_2() {
        @Override
        public Object b(com.google.e.j input, com.google.e.v extensionRegistry) throws com.google.e.ab {
            return parsePartial(input, extensionRegistry);
        }

        public ServiceSettings parsePartial(com.google.e.j input, com.google.e.v extensionRegistry) throws com.google.e.ab {
            return new ServiceSettings(input, extensionRegistry);
        }
    };

}
