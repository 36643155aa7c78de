/*
 * Writes protocol buffer wire-format primitives to an okio BufferedSink: little-endian fixed32 and
 * fixed64, base-128 varints, field tags, raw bytes and UTF-8 strings. writeBytes and writeString
 * write only the payload, with no length prefix, so any needed length must be written first. The
 * shared static Sizer computes the same encodings' byte counts without writing, converts to and
 * from ZigZag, and builds tags. writeTag goes through Sizer.makeTag, so tag layout is defined in
 * one place for both writing and sizing.
 */
package raldelor;

import com.squareup.wire.FieldEncoding;

import java.io.IOException;

import okio.BufferedSink;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

public final class ProtoWriter {
   /**
    * Sizer keeps no state, so one shared instance serves all writers.
    */
   public static final ProtoWriter.Sizer sizer = new ProtoWriter.Sizer();
   public final BufferedSink sink;

   public ProtoWriter(@NotNull BufferedSink sink) {
      super();
      this.sink = sink;
   }

   public final void writeBytes(@NotNull ByteString value) throws IOException {
      this.sink.write(value);
   }

   public final void writeFixed32(int value) throws IOException {
      this.sink.writeIntLe(value);
   }

   public final void writeFixed64(long value) throws IOException {
      this.sink.writeLongLe(value);
   }

   // Negative values are written as 64-bit varints
   public final void writeInt32(int value) throws IOException {
      // For example, -1 is sign-extended to 64 bits and becomes ten bytes: nine 0xFF followed by
      // 0x01.
      if (value >= 0) {
         this.writeVarint32(value);
      } else {
         this.writeVarint64((long)value);
      }

   }

   public final void writeString(@NotNull String value) throws IOException {
      this.sink.writeUtf8(value);
   }

   public final void writeTag(int fieldNumber, @NotNull FieldEncoding fieldEncoding) throws IOException {
      this.writeVarint32(sizer.makeTag(fieldNumber, fieldEncoding));
   }

   // Base-128 varint: 7 bits per byte, low bits first, high bit marks continuation
   public final void writeVarint32(int value) throws IOException {
      // For example, 300 writes 0xAC (its low seven bits 44, plus the continuation bit), then
      // shifts to 2 and writes 0x02. The unsigned shift lets a negative int end after five bytes.
      while((value & -128) != 0) {
         this.sink.writeByte(value & 127 | 128);
         value >>>= 7;
      }

      this.sink.writeByte(value);
   }

   public final void writeVarint64(long value) throws IOException {
      // Same scheme over 64 bits, at most ten bytes.
      while((value & (long)-128) != 0L) {
         this.sink.writeByte((int)value & 127 | 128);
         value >>>= 7;
      }

      this.sink.writeByte((int)value);
   }

   public static final class Sizer {
      public final int varint32Size(int value) {
         // The masks test for set bits above 7, 14, 21 and 28 bits; 300 gives 2, matching the two
         // bytes writeVarint32 emits, and any negative gives 5.
         if ((value & -128) == 0) {
            return 1;
         } else if ((value & -16384) == 0) {
            return 2;
         } else if ((value & -2097152) == 0) {
            return 3;
         } else {
            return (value & -268435456) == 0 ? 4 : 5;
         }
      }

      public final int varint64Size(long value) {
         // Each step allows seven more bits; a value with the sign bit set needs the full ten
         // bytes.
         if ((value & (long)-128) == 0L) {
            return 1;
         } else if ((value & (long)-16384) == 0L) {
            return 2;
         } else if ((value & (long)-2097152) == 0L) {
            return 3;
         } else if ((value & (long)-268435456) == 0L) {
            return 4;
         } else if ((value & -34359738368L) == 0L) {
            return 5;
         } else if ((value & -4398046511104L) == 0L) {
            return 6;
         } else if ((value & -562949953421312L) == 0L) {
            return 7;
         } else if ((value & -72057594037927936L) == 0L) {
            return 8;
         } else {
            return (value & Long.MIN_VALUE) == 0L ? 9 : 10;
         }
      }

      // ZigZag: maps signed values to unsigned so small magnitudes stay short
      public final int encodeZigZag32(int n) {
         // 0, -1, 1 and -2 map to 0, 1, 2 and 3; for example -1 gives (-1) ^ (-2) = 1.
         return n >> 31 ^ n << 1;
      }

      public final long encodeZigZag64(long n) {
         return n >> 63 ^ n << 1;
      }

      public final int decodeZigZag32(int n) {
         // Inverse of the encoding: 3 gives -(1) ^ 1 = -2.
         return -(n & 1) ^ n >>> 1;
      }

      public final long decodeZigZag64(long n) {
         return -(n & 1L) ^ n >>> 1;
      }

      public final int int32Size(int value) {
         // Matches writeInt32, where any negative value takes ten bytes.
         return value >= 0 ? varint32Size(value) : 10;
      }

      private final int makeTag(int fieldNumber, FieldEncoding fieldEncoding) {
         // The field number fills the bits above the low three, which hold the wire type; field 1
         // with VARINT gives 8.
         return fieldNumber << 3 | fieldEncoding.getValue$wire_runtime();
      }

      public final int tagSize(int fieldNumber) {
         // The wire type only fills the low three bits and never changes the byte count, so VARINT
         // stands in for any encoding. Field 15 gives 120, one byte; field 16 gives 128, two
         // bytes.
         return varint32Size(makeTag(fieldNumber, FieldEncoding.VARINT));
      }
   }
}
