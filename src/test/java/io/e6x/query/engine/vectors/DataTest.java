/*
 * Checks the Thrift union Data and its payload structs. ALL holds one Data for each union field,
 * most of them two-row vectors whose second row is flagged null, and each one is written and read
 * back through the binary, compact and tuple protocols and through Java serialization. Other tests
 * check that a payload of the wrong struct type is refused, and that a reader skips a field id it
 * doesn't know while staying in step with the stream.
 */
package io.e6x.query.engine.vectors;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.function.Function;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DataTest {

  /**
   * The first row is present and the second is null, so each vector below carries two values.
   */
  private static final List<Boolean> NULLS = List.of(false, true);

  /**
   * One entry for each union field, with the timeData entry last, at index 15.
   */
  private static final List<Data> ALL = List.of(
      Data.boolData(new BoolData(List.of(true, false), NULLS)),
      Data.int32Data(new Int32Data(List.of(7, 0), NULLS)),
      Data.int64Data(new Int64Data(List.of(-7L, 0L), NULLS)),
      Data.dateData(new DateData(List.of(19723L, 0L), NULLS)),
      Data.float32Data(new Float32Data(List.of(1.5, 0.0), NULLS)),
      Data.float64Data(new Float64Data(List.of(-2.25, 0.0), NULLS)),
      Data.varcharData(new VarcharData(List.of("é", ""), NULLS)),
      Data.boolConstantData(new BoolConstantData(true)),
      Data.dateConstantData(new DateConstantData(-1L)),
      Data.nullConstantData(new NullConstantData()),
      Data.numericConstantData(new NumericConstantData(3.5)),
      Data.numericDecimalConstantData(new NumericDecimalConstantData("12.30")),
      Data.temporalIntervalConstantData(new TemporalIntervalConstantData(86400000L)),
      Data.timeConstantData(new TimeConstantData(1704067200000L)),
      Data.varcharConstantData(new VarcharConstantData("x")),
      Data.timeData(new TimeData(List.of(-1500L, 0L), NULLS)));

  @Test
  void everyPayloadRoundTripsInEveryProtocolAndJavaSerialization() throws Exception {
    // The count of distinct set fields must equal the number of union fields, so adding a field to
    // Data without adding an example here fails the test.
    assertEquals(Data._Fields.values().length, ALL.stream().map(Data::getSetField).distinct().count());
    List<Function<TMemoryBuffer, TProtocol>> protocols =
        List.of(TBinaryProtocol::new, TCompactProtocol::new, TTupleProtocol::new);
    for (Data data : ALL) {
      for (Function<TMemoryBuffer, TProtocol> protocol : protocols) {
        // The 64-byte buffer grows as needed; writer and reader share it, so reading consumes
        // exactly what was just written.
        TMemoryBuffer buffer = new TMemoryBuffer(64);
        data.write(protocol.apply(buffer));
        Data read = new Data();
        read.read(protocol.apply(buffer));
        // The protocol built here only supplies its class name for the failure message.
        assertEquals(data, read, data.getSetField() + " through " + protocol.apply(buffer).getClass());
      }
      // Data must also survive Java object serialization with equal content.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(data);
      }
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
        assertEquals(data, in.readObject());
      }
    }
  }

  @Test
  void refusesAPayloadOfAnotherType() {
    // The constructor checks the payload's class against the field, and the exact message is
    // asserted.
    ClassCastException wrong = assertThrows(ClassCastException.class,
        () -> new Data(Data._Fields.INT32_DATA, new Int64Data()));
    assertEquals("Was expecting value of type Int32Data for field 'int32Data', but got Int64Data", wrong.getMessage());
    // ALL.get(0) holds boolData, so asking it for timeData throws.
    assertThrows(RuntimeException.class, () -> ALL.get(0).getTimeData());
  }

  @Test
  void skipsAnUnknownFieldAndStaysAligned() throws Exception {
    TProtocolFactory factory = new TCompactProtocol.Factory();
    // The timeData entry serialized on its own, used both after the unknown struct and for the
    // standalone check.
    byte[] known = new TSerializer(factory).serialize(ALL.get(15));
    TMemoryBuffer buffer = new TMemoryBuffer(64);
    TProtocol out = factory.getProtocol(buffer);
    // Writes a Data struct by hand whose only field has id 17 and carries an Int64Data struct,
    // which the reader doesn't know.
    out.writeStructBegin(new TStruct("Data"));
    out.writeFieldBegin(new TField("future", TType.STRUCT, (short) 17));
    new Int64Data(List.of(1L), List.of(false)).write(out);
    out.writeFieldEnd();
    out.writeFieldStop();
    out.writeStructEnd();
    // Appends the known bytes, so the buffer holds two structs back to back.
    buffer.write(known);

    TProtocol in = factory.getProtocol(buffer);
    Data unknown = new Data();
    unknown.read(in);
    // The unknown field was skipped, so no field is set.
    assertNull(unknown.getSetField());
    Data next = new Data();
    // This read succeeds only if the skip consumed exactly the unknown struct and left the stream
    // at the next one.
    next.read(in);
    assertEquals(ALL.get(15), next);
    Data viaDeserializer = new Data();
    new TDeserializer(factory).deserialize(viaDeserializer, known);
    assertEquals(ALL.get(15), viaDeserializer);
  }
}
