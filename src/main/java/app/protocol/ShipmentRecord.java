/*
 * Defines a protobuf-lite message with twelve scalar fields and a repeated list of StringMessage
 * entries, plus the hooks the lite runtime calls to build, parse, merge and freeze it. parseFrom
 * hands bytes to the runtime, which creates a mutable instance through dynamicMethod, fills it in
 * the MERGE_FROM_STREAM loop, then freezes it through MAKE_IMMUTABLE. writeTo and
 * getSerializedSize walk the same fields in the same order under the same skip-if-default tests,
 * so the reported size matches the bytes written. The shared DEFAULT_INSTANCE, built once in the
 * static block, seeds the parser and each Builder.
 */
package app.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ShipmentRecord extends GeneratedMessageLite<ShipmentRecord, ShipmentRecord.Builder> implements MessageLiteOrBuilder {
    private static final ShipmentRecord DEFAULT_INSTANCE;
    private static volatile Parser<ShipmentRecord> PARSER = null;
    private int bitField0;
    private long price_;
    private long quantity_;
    private int status_;
    private long weight_;
    /**
     * String fields start as "" and numeric ones at 0, and these defaults double as "not set": a
     * field holding "" or 0 is never written, so after a round trip it cannot be told apart from
     * one that was never set.
     */
    private String title_ = "";
    private String description_ = "";
    private String category_ = "";
    private String code_ = "";
    private String colorName_ = "";
    private String sizeName_ = "";
    private String imageUrl_ = "";
    private String note_ = "";
    /**
     * Starts as the shared immutable empty list; the parse loop swaps in a mutable copy before the
     * first add.
     */
    private Internal.ProtobufList<StringMessage> items_ = GeneratedMessageLite.emptyProtobufList();

    /**
     * Private so instances come only from the runtime through NEW_MUTABLE_INSTANCE or from the
     * static block below.
     */
    private ShipmentRecord() {
    }

    public String getTitle() {
        return this.title_;
    }

    public long getWeight() {
        return this.weight_;
    }

    public long getPrice() {
        return this.price_;
    }

    public String getCategory() {
        return this.category_;
    }

    public long getQuantity() {
        return this.quantity_;
    }

    public String getDescription() {
        return this.description_;
    }

    /**
     * Starts from the shared default instance; its behavior comes from
     * GeneratedMessageLite.Builder.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<ShipmentRecord, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(ShipmentRecord.DEFAULT_INSTANCE);
        }
    }

    /**
     * Delegates to the runtime, which throws InvalidProtocolBufferException on malformed bytes; an
     * empty array yields a record with every field at its default.
     */
    public static ShipmentRecord parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Fields at their default ("" or 0) are not written, matching the VISIT rules; items go out in
     * list order as field 13.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!this.title_.isEmpty()) {
            output.writeString(1, this.title_);
        }
        if (!this.description_.isEmpty()) {
            output.writeString(2, this.description_);
        }
        if (this.weight_ != 0) {
            output.writeInt64(3, this.weight_);
        }
        if (!this.category_.isEmpty()) {
            output.writeString(4, this.category_);
        }
        if (this.quantity_ != 0) {
            output.writeInt64(5, this.quantity_);
        }
        if (this.price_ != 0) {
            output.writeInt64(6, this.price_);
        }
        if (!this.code_.isEmpty()) {
            output.writeString(7, this.code_);
        }
        if (!this.colorName_.isEmpty()) {
            output.writeString(8, this.colorName_);
        }
        if (!this.sizeName_.isEmpty()) {
            output.writeString(9, this.sizeName_);
        }
        if (!this.imageUrl_.isEmpty()) {
            output.writeString(10, this.imageUrl_);
        }
        if (!this.note_.isEmpty()) {
            output.writeString(11, this.note_);
        }
        if (this.status_ != 0) {
            output.writeInt32(12, this.status_);
        }
        // Repeated field: each entry is written as its own length-delimited record under tag 13,
        // so an empty list adds no bytes.
        for (int i = 0; i < this.items_.size(); i++) {
            output.writeMessage(13, this.items_.get(i));
        }
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first computation; later calls return the
        // cached sum without walking the fields again.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Each term counts tag, length prefix and payload, so a title of "ab" adds 1 tag byte, 1
        // length byte and 2 data bytes, 4 in all, and a weight of 5 adds 2.
        size = 0;
        if (!this.title_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(1, this.title_);
        }
        if (!this.description_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, this.description_);
        }
        if (this.weight_ != 0) {
            size += CodedOutputStream.computeInt64Size(3, this.weight_);
        }
        if (!this.category_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, this.category_);
        }
        if (this.quantity_ != 0) {
            size += CodedOutputStream.computeInt64Size(5, this.quantity_);
        }
        if (this.price_ != 0) {
            size += CodedOutputStream.computeInt64Size(6, this.price_);
        }
        if (!this.code_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(7, this.code_);
        }
        if (!this.colorName_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(8, this.colorName_);
        }
        if (!this.sizeName_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(9, this.sizeName_);
        }
        if (!this.imageUrl_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(10, this.imageUrl_);
        }
        if (!this.note_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(11, this.note_);
        }
        if (this.status_ != 0) {
            size += CodedOutputStream.computeInt32Size(12, this.status_);
        }
        for (int i = 0; i < this.items_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(13, this.items_.get(i));
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Single entry point the lite runtime calls for construction, parsing, merging and lookup; the
     * enum selects the branch, and arg0 and arg1 carry the stream and registry when parsing or the
     * visitor and other message for VISIT.
     */
    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ShipmentRecord();
            case NEW_BUILDER:
                return new Builder();
            case GET_PARSER:
                // Double-checked locking: the volatile PARSER is read once without the lock and
                // again inside it, so concurrent first callers end up sharing one parser.
                if (PARSER == null) {
                    synchronized (ShipmentRecord.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            // Combines field by field: for each scalar the visitor gets whether this and other
            // hold a non-default value plus both values, and its result replaces this field. With
            // the runtime's merge visitor a non-default value in other wins, so merging a record
            // with price 0 into one with price 7 keeps 7.
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                ShipmentRecord other = (ShipmentRecord) arg1;
                this.title_ = visitor.visitString(!this.title_.isEmpty(), this.title_, !other.title_.isEmpty(), other.title_);
                this.description_ = visitor.visitString(!this.description_.isEmpty(), this.description_, !other.description_.isEmpty(), other.description_);
                long weight = this.weight_;
                boolean hasWeight = weight != 0;
                long otherWeight = other.weight_;
                this.weight_ = visitor.visitLong(hasWeight, weight, otherWeight != 0, otherWeight);
                this.category_ = visitor.visitString(!this.category_.isEmpty(), this.category_, !other.category_.isEmpty(), other.category_);
                long quantity = this.quantity_;
                boolean hasQuantity = quantity != 0;
                long otherQuantity = other.quantity_;
                this.quantity_ = visitor.visitLong(hasQuantity, quantity, otherQuantity != 0, otherQuantity);
                long price = this.price_;
                boolean hasPrice = price != 0;
                long otherPrice = other.price_;
                this.price_ = visitor.visitLong(hasPrice, price, otherPrice != 0, otherPrice);
                this.code_ = visitor.visitString(!this.code_.isEmpty(), this.code_, !other.code_.isEmpty(), other.code_);
                this.colorName_ = visitor.visitString(!this.colorName_.isEmpty(), this.colorName_, !other.colorName_.isEmpty(), other.colorName_);
                this.sizeName_ = visitor.visitString(!this.sizeName_.isEmpty(), this.sizeName_, !other.sizeName_.isEmpty(), other.sizeName_);
                this.imageUrl_ = visitor.visitString(!this.imageUrl_.isEmpty(), this.imageUrl_, !other.imageUrl_.isEmpty(), other.imageUrl_);
                this.note_ = visitor.visitString(!this.note_.isEmpty(), this.note_, !other.note_.isEmpty(), other.note_);
                int status = this.status_;
                boolean hasStatus = status != 0;
                int otherStatus = other.status_;
                this.status_ = visitor.visitInt(hasStatus, status, otherStatus != 0, otherStatus);
                // For the merge visitor the other record's items are appended after this one's.
                this.items_ = visitor.visitList(this.items_, other.items_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0 |= other.bitField0;
                }
                return this;
            // Only the item list needs freezing; every other field is a primitive or an immutable
            // string.
            case MAKE_IMMUTABLE:
                this.items_.makeImmutable();
                return null;
            // Returning a non-null instance reports the record as initialized; there are no
            // required fields to check.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // Reads tag after tag; each tag is the field number shifted left three bits OR'd with
            // the wire type, which is how the case labels below are derived.
            case MERGE_FROM_STREAM:
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    // readTag returns 0 at end of input, which ends the loop.
                                    case 0:
                                        done = true;
                                        break;
                                    // 10 is field 1 with wire type 2 (1 << 3 | 2), a
                                    // length-delimited string; bytes that are not valid UTF-8 make
                                    // the read throw.
                                    case 10:
                                        this.title_ = input.readStringRequireUtf8();
                                        break;
                                    case 18:
                                        this.description_ = input.readStringRequireUtf8();
                                        break;
                                    // 24 is field 3 with wire type 0 (3 << 3 | 0), a varint; if
                                    // the tag appears twice the later value overwrites the
                                    // earlier.
                                    case 24:
                                        this.weight_ = input.readInt64();
                                        break;
                                    case 34:
                                        this.category_ = input.readStringRequireUtf8();
                                        break;
                                    case 40:
                                        this.quantity_ = input.readInt64();
                                        break;
                                    case 48:
                                        this.price_ = input.readInt64();
                                        break;
                                    case 58:
                                        this.code_ = input.readStringRequireUtf8();
                                        break;
                                    case 66:
                                        this.colorName_ = input.readStringRequireUtf8();
                                        break;
                                    case 74:
                                        this.sizeName_ = input.readStringRequireUtf8();
                                        break;
                                    case 82:
                                        this.imageUrl_ = input.readStringRequireUtf8();
                                        break;
                                    case 90:
                                        this.note_ = input.readStringRequireUtf8();
                                        break;
                                    case 96:
                                        this.status_ = input.readInt32();
                                        break;
                                    case 106:
                                        // The list may be the shared empty list or a frozen one,
                                        // so a mutable copy is made before the first add; later
                                        // adds reuse that copy.
                                        if (!this.items_.isModifiable()) {
                                            this.items_ = GeneratedMessageLite.mutableCopy(this.items_);
                                        }
                                        // 106 is field 13 with wire type 2 (13 << 3 | 2); each
                                        // entry is read as a nested message using the parser that
                                        // StringMessage.getDefaultInstance returns.
                                        this.items_.add(input.readMessage(StringMessage.getDefaultInstance(), extensionRegistry));
                                        break;
                                    // Unknown fields are skipped and dropped; skipField returns
                                    // false on an end-group tag, which also stops the loop.
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                // Parse errors are rethrown unchecked with the partly filled
                                // record attached, so the fields read before the failure stay
                                // reachable.
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            }
                        } catch (IOException e) {
                            // Other I/O failures become an InvalidProtocolBufferException carrying
                            // the same message text and the partial record.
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
        // Reached only after a finished stream merge; the parsed values live in this instance, not
        // in the returned default.
        return DEFAULT_INSTANCE;
    }

    static {
        // Builds the shared default once at class load and freezes it, so its empty list cannot be
        // added to; each parse starts from a fresh mutable instance instead.
        ShipmentRecord shipmentRecord = new ShipmentRecord();
        DEFAULT_INSTANCE = shipmentRecord;
        shipmentRecord.makeImmutable();
    }
}
