/*
 * Defines a protobuf-lite message with a single string field, used as the entry type of
 * ShipmentRecord's item list. The runtime drives it through dynamicMethod: NEW_MUTABLE_INSTANCE
 * creates an instance, MERGE_FROM_STREAM fills it and VISIT merges another one into it.
 * getDefaultInstance returns the type's parser, which ShipmentRecord hands to readMessage for each
 * item.
 */
package app.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class StringMessage extends GeneratedMessageLite<StringMessage, StringMessage.Builder> implements MessageLiteOrBuilder {
    private static final StringMessage DEFAULT_INSTANCE;
    private static volatile Parser<StringMessage> PARSER = null;
    /**
     * An empty string is both the default and the "unset" marker, so it is neither written nor
     * counted in the size.
     */
    private String value_ = "";

    private StringMessage() {
    }

    public static final class Builder extends GeneratedMessageLite.Builder<StringMessage, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(StringMessage.DEFAULT_INSTANCE);
        }
    }

    /**
     * Field 1 is written only when not empty, matching the parse and VISIT rules.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!this.value_.isEmpty()) {
            output.writeString(1, this.value_);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; for a value of "abc" the size is 1 tag byte + 1
        // length byte + 3 data bytes = 5, which is then cached.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.value_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(1, this.value_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new StringMessage();
            case NEW_BUILDER:
                return new Builder();
            case GET_PARSER:
                // Same double-checked locking as ShipmentRecord: the volatile field is checked
                // again under the class lock so concurrent first callers share one parser.
                if (PARSER == null) {
                    synchronized (StringMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                StringMessage other = (StringMessage) arg1;
                // With the merge visitor a non-empty value from other replaces this one, while an
                // empty one leaves this value in place.
                this.value_ = visitor.visitString(!this.value_.isEmpty(), this.value_, !other.value_.isEmpty(), other.value_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MAKE_IMMUTABLE:
                // Nothing to freeze: the only field is an immutable string.
                return null;
            case IS_INITIALIZED:
                // Falls through to the final return, whose non-null value reports the message as
                // initialized.
                break;
            case MERGE_FROM_STREAM:
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            try {
                                // Tag 10 (field 1, wire type 2) reads the string and any other
                                // non-zero tag is skipped; tag 0 or a skip that returns false
                                // reaches the line that sets done.
                                int tag = input.readTag();
                                if (tag != 0) {
                                    if (tag == 10) {
                                        // If field 1 appears more than once, the last value in the
                                        // stream is kept.
                                        this.value_ = input.readStringRequireUtf8();
                                        continue;
                                    }
                                    if (input.skipField(tag)) {
                                        continue;
                                    }
                                }
                                done = true;
                            } catch (InvalidProtocolBufferException e) {
                                // Errors carry the partly read message and are wrapped unchecked,
                                // as in ShipmentRecord.
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            }
                        } catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    } finally {
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    static {
        // The default is created and frozen once at class load; the parser and Builder are based
        // on it.
        StringMessage stringMessage = new StringMessage();
        DEFAULT_INSTANCE = stringMessage;
        stringMessage.makeImmutable();
    }

    /**
     * Returns the type's parser, obtained from the default instance, not the instance itself.
     */
    public static Parser<StringMessage> getDefaultInstance() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
