/*
 * Holds exactly one of sixteen struct payloads, tagged by a Thrift field id from 1 to 16, and
 * moves it to and from a Thrift protocol. A value gets in through a static factory, the
 * two-argument constructor or a setter, and each of these records a _Fields tag plus the payload
 * in the base TUnion's setField_ and value_. When reading, the base class calls
 * standardSchemeReadValue or tupleSchemeReadValue to build the payload for the id found in the
 * stream. When writing, it calls the matching write method together with getStructDesc and
 * getFieldDesc. The _Fields enum, the field descriptors, metaDataMap and every switch each map
 * tag, name and payload class on their own, so all of them must list the same sixteen ids.
 */
package io.e6x.query.engine.vectors;

public class Data extends org.apache.thrift.TUnion<Data, Data._Fields> {
  /**
   * Struct descriptor named Data, returned by getStructDesc so the standard scheme can write the
   * struct header around the union's single field.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("Data");
  /**
   * Each descriptor pairs a field name with its id and wire type. All sixteen declare
   * TType.STRUCT, and standardSchemeReadValue compares an incoming header's type against these to
   * decide whether to read the payload or skip it.
   */
  private static final org.apache.thrift.protocol.TField BOOL_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("boolData", org.apache.thrift.protocol.TType.STRUCT, (short)1);
  private static final org.apache.thrift.protocol.TField INT32_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("int32Data", org.apache.thrift.protocol.TType.STRUCT, (short)2);
  private static final org.apache.thrift.protocol.TField INT64_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("int64Data", org.apache.thrift.protocol.TType.STRUCT, (short)3);
  private static final org.apache.thrift.protocol.TField DATE_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("dateData", org.apache.thrift.protocol.TType.STRUCT, (short)4);
  private static final org.apache.thrift.protocol.TField FLOAT32_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("float32Data", org.apache.thrift.protocol.TType.STRUCT, (short)5);
  private static final org.apache.thrift.protocol.TField FLOAT64_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("float64Data", org.apache.thrift.protocol.TType.STRUCT, (short)6);
  private static final org.apache.thrift.protocol.TField VARCHAR_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("varcharData", org.apache.thrift.protocol.TType.STRUCT, (short)7);
  private static final org.apache.thrift.protocol.TField BOOL_CONSTANT_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("boolConstantData", org.apache.thrift.protocol.TType.STRUCT, (short)8);
  private static final org.apache.thrift.protocol.TField DATE_CONSTANT_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("dateConstantData", org.apache.thrift.protocol.TType.STRUCT, (short)9);
  private static final org.apache.thrift.protocol.TField NULL_CONSTANT_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("nullConstantData", org.apache.thrift.protocol.TType.STRUCT, (short)10);
  private static final org.apache.thrift.protocol.TField NUMERIC_CONSTANT_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("numericConstantData", org.apache.thrift.protocol.TType.STRUCT, (short)11);
  private static final org.apache.thrift.protocol.TField NUMERIC_DECIMAL_CONSTANT_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("numericDecimalConstantData", org.apache.thrift.protocol.TType.STRUCT, (short)12);
  private static final org.apache.thrift.protocol.TField TEMPORAL_INTERVAL_CONSTANT_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("temporalIntervalConstantData", org.apache.thrift.protocol.TType.STRUCT, (short)13);
  private static final org.apache.thrift.protocol.TField TIME_CONSTANT_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("timeConstantData", org.apache.thrift.protocol.TType.STRUCT, (short)14);
  private static final org.apache.thrift.protocol.TField VARCHAR_CONSTANT_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("varcharConstantData", org.apache.thrift.protocol.TType.STRUCT, (short)15);
  /**
   * Id 16 is declared last here, in the enum, in metaDataMap and in every switch, so its enum
   * ordinal is 15 like its position.
   */
  private static final org.apache.thrift.protocol.TField TIME_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("timeData", org.apache.thrift.protocol.TType.STRUCT, (short)16);

  /**
   * Tags of the union, each pairing a Thrift field id with its wire name. Constants are declared
   * in id order 1 to 16, so the ordinal is the id minus one; for example INT64_DATA has id 3 and
   * ordinal 2. compareTo orders unions by this declaration order.
   */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    BOOL_DATA((short)1, "boolData"),
    INT32_DATA((short)2, "int32Data"),
    INT64_DATA((short)3, "int64Data"),
    DATE_DATA((short)4, "dateData"),
    FLOAT32_DATA((short)5, "float32Data"),
    FLOAT64_DATA((short)6, "float64Data"),
    VARCHAR_DATA((short)7, "varcharData"),
    BOOL_CONSTANT_DATA((short)8, "boolConstantData"),
    DATE_CONSTANT_DATA((short)9, "dateConstantData"),
    NULL_CONSTANT_DATA((short)10, "nullConstantData"),
    NUMERIC_CONSTANT_DATA((short)11, "numericConstantData"),
    NUMERIC_DECIMAL_CONSTANT_DATA((short)12, "numericDecimalConstantData"),
    TEMPORAL_INTERVAL_CONSTANT_DATA((short)13, "temporalIntervalConstantData"),
    TIME_CONSTANT_DATA((short)14, "timeConstantData"),
    VARCHAR_CONSTANT_DATA((short)15, "varcharConstantData"),
    TIME_DATA((short)16, "timeData");

    /**
     * Name-to-tag index used only by findByName. It is private and filled once in the static block
     * below, so its contents never change after the enum class initialises.
     */
    private static final java.util.Map<String, _Fields> byName = new java.util.HashMap<String, _Fields>();

    static {
      // Walks every constant, so a tag added to the enum is indexed by its name without another
      // edit here.
      for (_Fields field : java.util.EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Dispatches on the numeric id instead of searching the constants. Ids outside 1..16,
      // including 0 and negatives, fall to the default and yield null; for example 16 returns
      // TIME_DATA while 17 returns null.
      switch(fieldId) {
        case 1: // BOOL_DATA
          return BOOL_DATA;
        case 2: // INT32_DATA
          return INT32_DATA;
        case 3: // INT64_DATA
          return INT64_DATA;
        case 4: // DATE_DATA
          return DATE_DATA;
        case 5: // FLOAT32_DATA
          return FLOAT32_DATA;
        case 6: // FLOAT64_DATA
          return FLOAT64_DATA;
        case 7: // VARCHAR_DATA
          return VARCHAR_DATA;
        case 8: // BOOL_CONSTANT_DATA
          return BOOL_CONSTANT_DATA;
        case 9: // DATE_CONSTANT_DATA
          return DATE_CONSTANT_DATA;
        case 10: // NULL_CONSTANT_DATA
          return NULL_CONSTANT_DATA;
        case 11: // NUMERIC_CONSTANT_DATA
          return NUMERIC_CONSTANT_DATA;
        case 12: // NUMERIC_DECIMAL_CONSTANT_DATA
          return NUMERIC_DECIMAL_CONSTANT_DATA;
        case 13: // TEMPORAL_INTERVAL_CONSTANT_DATA
          return TEMPORAL_INTERVAL_CONSTANT_DATA;
        case 14: // TIME_CONSTANT_DATA
          return TIME_CONSTANT_DATA;
        case 15: // VARCHAR_CONSTANT_DATA
          return VARCHAR_CONSTANT_DATA;
        case 16: // TIME_DATA
          return TIME_DATA;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Reuses the lenient lookup and turns its null into an IllegalArgumentException naming the
      // id, so an id of 20 fails with "Field 20 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByName(String name) {
      // Matches the exact wire names such as varcharData, case-sensitively, because HashMap keys
      // compare by String equality. "VarcharData", an unknown name and null all return null.
      return byName.get(name);
    }

    /**
     * Id written on the wire for this tag. It must equal the id in the matching field descriptor
     * and the case that returns this constant in findByThriftId, or reads and writes would
     * disagree.
     */
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Enum constructor that stores the id and name given in each constant's declaration; both are
     * final and fixed for the life of the program.
     */
    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  /**
   * Per-tag metadata keyed by _Fields. The EnumMap iterates in declaration order, and the map is
   * published only in its unmodifiable wrapper.
   */
  public static final java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    // The entries are built in a temporary map, so the public field is assigned exactly once,
    // already wrapped.
    java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new java.util.EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
    // Each entry marks its tag OPTIONAL and records the payload struct class. That class matches
    // the one checkType accepts and the read methods create for the same tag.
    tmpMap.put(_Fields.BOOL_DATA, new org.apache.thrift.meta_data.FieldMetaData("boolData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, BoolData.class)));
    tmpMap.put(_Fields.INT32_DATA, new org.apache.thrift.meta_data.FieldMetaData("int32Data", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, Int32Data.class)));
    tmpMap.put(_Fields.INT64_DATA, new org.apache.thrift.meta_data.FieldMetaData("int64Data", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, Int64Data.class)));
    tmpMap.put(_Fields.DATE_DATA, new org.apache.thrift.meta_data.FieldMetaData("dateData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, DateData.class)));
    tmpMap.put(_Fields.FLOAT32_DATA, new org.apache.thrift.meta_data.FieldMetaData("float32Data", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, Float32Data.class)));
    tmpMap.put(_Fields.FLOAT64_DATA, new org.apache.thrift.meta_data.FieldMetaData("float64Data", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, Float64Data.class)));
    tmpMap.put(_Fields.VARCHAR_DATA, new org.apache.thrift.meta_data.FieldMetaData("varcharData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, VarcharData.class)));
    tmpMap.put(_Fields.BOOL_CONSTANT_DATA, new org.apache.thrift.meta_data.FieldMetaData("boolConstantData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, BoolConstantData.class)));
    tmpMap.put(_Fields.DATE_CONSTANT_DATA, new org.apache.thrift.meta_data.FieldMetaData("dateConstantData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, DateConstantData.class)));
    tmpMap.put(_Fields.NULL_CONSTANT_DATA, new org.apache.thrift.meta_data.FieldMetaData("nullConstantData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, NullConstantData.class)));
    tmpMap.put(_Fields.NUMERIC_CONSTANT_DATA, new org.apache.thrift.meta_data.FieldMetaData("numericConstantData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, NumericConstantData.class)));
    tmpMap.put(_Fields.NUMERIC_DECIMAL_CONSTANT_DATA, new org.apache.thrift.meta_data.FieldMetaData("numericDecimalConstantData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, NumericDecimalConstantData.class)));
    tmpMap.put(_Fields.TEMPORAL_INTERVAL_CONSTANT_DATA, new org.apache.thrift.meta_data.FieldMetaData("temporalIntervalConstantData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, TemporalIntervalConstantData.class)));
    tmpMap.put(_Fields.TIME_CONSTANT_DATA, new org.apache.thrift.meta_data.FieldMetaData("timeConstantData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, TimeConstantData.class)));
    tmpMap.put(_Fields.VARCHAR_CONSTANT_DATA, new org.apache.thrift.meta_data.FieldMetaData("varcharConstantData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, VarcharConstantData.class)));
    tmpMap.put(_Fields.TIME_DATA, new org.apache.thrift.meta_data.FieldMetaData("timeData", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, TimeData.class)));
    // Wrapping stops callers from adding or removing tags through the public field, which would
    // leave the metadata out of step with the switches.
    metaDataMap = java.util.Collections.unmodifiableMap(tmpMap);
    // Registers the map in Thrift's global struct metadata registry under Data.class, so code that
    // asks for metadata by class finds these sixteen fields.
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(Data.class, metaDataMap);
  }

  /**
   * Creates an empty union with no tag set. A setter or a read must run before a getter or a write
   * is used.
   */
  public Data() {
    super();
  }

  /**
   * Hands the tag and value to the base class, which checks the pair through checkType. A payload
   * of the wrong class therefore raises ClassCastException at construction, for example INT32_DATA
   * paired with a VarcharData.
   */
  public Data(_Fields setField, Object value) {
    super(setField, value);
  }

  /**
   * Fills the new union from the other union's tag and value through the base class. deepCopy
   * below is built on this constructor.
   */
  public Data(Data other) {
    super(other);
  }
  /**
   * Returns a new Data through the copy constructor, so the copy's tag always equals this union's
   * tag.
   */
  public Data deepCopy() {
    return new Data(this);
  }

  /**
   * Each static factory starts from an empty union and calls the matching setter. A null payload
   * therefore throws NullPointerException here, exactly as the setter does, and no half-built
   * union is returned.
   */
  public static Data boolData(BoolData value) {
    Data x = new Data();
    x.setBoolData(value);
    return x;
  }

  public static Data int32Data(Int32Data value) {
    Data x = new Data();
    x.setInt32Data(value);
    return x;
  }

  public static Data int64Data(Int64Data value) {
    Data x = new Data();
    x.setInt64Data(value);
    return x;
  }

  public static Data dateData(DateData value) {
    Data x = new Data();
    x.setDateData(value);
    return x;
  }

  public static Data float32Data(Float32Data value) {
    Data x = new Data();
    x.setFloat32Data(value);
    return x;
  }

  public static Data float64Data(Float64Data value) {
    Data x = new Data();
    x.setFloat64Data(value);
    return x;
  }

  public static Data varcharData(VarcharData value) {
    Data x = new Data();
    x.setVarcharData(value);
    return x;
  }

  public static Data boolConstantData(BoolConstantData value) {
    Data x = new Data();
    x.setBoolConstantData(value);
    return x;
  }

  public static Data dateConstantData(DateConstantData value) {
    Data x = new Data();
    x.setDateConstantData(value);
    return x;
  }

  /**
   * A NullConstantData payload is still a non-null object, and the setter's null check applies to
   * it as to any other tag.
   */
  public static Data nullConstantData(NullConstantData value) {
    Data x = new Data();
    x.setNullConstantData(value);
    return x;
  }

  public static Data numericConstantData(NumericConstantData value) {
    Data x = new Data();
    x.setNumericConstantData(value);
    return x;
  }

  public static Data numericDecimalConstantData(NumericDecimalConstantData value) {
    Data x = new Data();
    x.setNumericDecimalConstantData(value);
    return x;
  }

  public static Data temporalIntervalConstantData(TemporalIntervalConstantData value) {
    Data x = new Data();
    x.setTemporalIntervalConstantData(value);
    return x;
  }

  public static Data timeConstantData(TimeConstantData value) {
    Data x = new Data();
    x.setTimeConstantData(value);
    return x;
  }

  public static Data varcharConstantData(VarcharConstantData value) {
    Data x = new Data();
    x.setVarcharConstantData(value);
    return x;
  }

  /**
   * TIME_DATA's factory has the same form as the others, although its id, 16, comes after the
   * constant tags.
   */
  public static Data timeData(TimeData value) {
    Data x = new Data();
    x.setTimeData(value);
    return x;
  }


  /**
   * Called by the base class when a tag and value are set together. The test is instanceof, so a
   * subclass of the expected payload class also passes. Each case breaks out when the class fits
   * and otherwise throws ClassCastException naming the expected type, the field and the actual
   * class. For example, INT32_DATA with an Int64Data value reports Int64Data.
   */
  @Override
  protected void checkType(_Fields setField, Object value) throws ClassCastException {
    switch (setField) {
      case BOOL_DATA:
        if (value instanceof BoolData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type BoolData for field 'boolData', but got " + value.getClass().getSimpleName());
      case INT32_DATA:
        if (value instanceof Int32Data) {
          break;
        }
        throw new ClassCastException("Was expecting value of type Int32Data for field 'int32Data', but got " + value.getClass().getSimpleName());
      case INT64_DATA:
        if (value instanceof Int64Data) {
          break;
        }
        throw new ClassCastException("Was expecting value of type Int64Data for field 'int64Data', but got " + value.getClass().getSimpleName());
      case DATE_DATA:
        if (value instanceof DateData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type DateData for field 'dateData', but got " + value.getClass().getSimpleName());
      case FLOAT32_DATA:
        if (value instanceof Float32Data) {
          break;
        }
        throw new ClassCastException("Was expecting value of type Float32Data for field 'float32Data', but got " + value.getClass().getSimpleName());
      case FLOAT64_DATA:
        if (value instanceof Float64Data) {
          break;
        }
        throw new ClassCastException("Was expecting value of type Float64Data for field 'float64Data', but got " + value.getClass().getSimpleName());
      case VARCHAR_DATA:
        if (value instanceof VarcharData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type VarcharData for field 'varcharData', but got " + value.getClass().getSimpleName());
      case BOOL_CONSTANT_DATA:
        if (value instanceof BoolConstantData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type BoolConstantData for field 'boolConstantData', but got " + value.getClass().getSimpleName());
      case DATE_CONSTANT_DATA:
        if (value instanceof DateConstantData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type DateConstantData for field 'dateConstantData', but got " + value.getClass().getSimpleName());
      case NULL_CONSTANT_DATA:
        if (value instanceof NullConstantData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type NullConstantData for field 'nullConstantData', but got " + value.getClass().getSimpleName());
      case NUMERIC_CONSTANT_DATA:
        if (value instanceof NumericConstantData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type NumericConstantData for field 'numericConstantData', but got " + value.getClass().getSimpleName());
      case NUMERIC_DECIMAL_CONSTANT_DATA:
        if (value instanceof NumericDecimalConstantData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type NumericDecimalConstantData for field 'numericDecimalConstantData', but got " + value.getClass().getSimpleName());
      case TEMPORAL_INTERVAL_CONSTANT_DATA:
        if (value instanceof TemporalIntervalConstantData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type TemporalIntervalConstantData for field 'temporalIntervalConstantData', but got " + value.getClass().getSimpleName());
      case TIME_CONSTANT_DATA:
        if (value instanceof TimeConstantData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type TimeConstantData for field 'timeConstantData', but got " + value.getClass().getSimpleName());
      case VARCHAR_CONSTANT_DATA:
        if (value instanceof VarcharConstantData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type VarcharConstantData for field 'varcharConstantData', but got " + value.getClass().getSimpleName());
      case TIME_DATA:
        if (value instanceof TimeData) {
          break;
        }
        throw new ClassCastException("Was expecting value of type TimeData for field 'timeData', but got " + value.getClass().getSimpleName());
      // The sixteen current tags all have a case above. This branch is only reached by a tag added
      // to the enum without a matching case here.
      default:
        throw new IllegalArgumentException("Unknown field id " + setField);
    }
  }

  /**
   * Called by the base class after it reads a field header in the standard scheme. It returns the
   * decoded payload, or null when the field cannot be used. Both the id and the wire type must
   * match before a payload is built.
   */
  @Override
  protected Object standardSchemeReadValue(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TField field) throws org.apache.thrift.TException {
    // An id the enum does not know comes back as null here and is handled by the skip in the final
    // else branch.
    _Fields setField = _Fields.findByThriftId(field.id);
    if (setField != null) {
      switch (setField) {
        case BOOL_DATA:
          // Checks the header's wire type against the declared STRUCT before reading. A field with
          // id 1 but some other type, such as I32, is skipped instead of being parsed as BoolData,
          // which would consume the wrong bytes.
          if (field.type == BOOL_DATA_FIELD_DESC.type) {
            BoolData boolData;
            boolData = new BoolData();
            // The new payload reads its own fields from the same protocol and consumes the whole
            // nested struct, leaving the stream at the end of the field.
            boolData.read(iprot);
            return boolData;
          } else {
            // Skipping by the header's own type moves past the value, so the next header read by
            // the caller lines up even though nothing is returned.
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case INT32_DATA:
          if (field.type == INT32_DATA_FIELD_DESC.type) {
            Int32Data int32Data;
            int32Data = new Int32Data();
            int32Data.read(iprot);
            return int32Data;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case INT64_DATA:
          if (field.type == INT64_DATA_FIELD_DESC.type) {
            Int64Data int64Data;
            int64Data = new Int64Data();
            int64Data.read(iprot);
            return int64Data;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case DATE_DATA:
          if (field.type == DATE_DATA_FIELD_DESC.type) {
            DateData dateData;
            dateData = new DateData();
            dateData.read(iprot);
            return dateData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case FLOAT32_DATA:
          if (field.type == FLOAT32_DATA_FIELD_DESC.type) {
            Float32Data float32Data;
            float32Data = new Float32Data();
            float32Data.read(iprot);
            return float32Data;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case FLOAT64_DATA:
          if (field.type == FLOAT64_DATA_FIELD_DESC.type) {
            Float64Data float64Data;
            float64Data = new Float64Data();
            float64Data.read(iprot);
            return float64Data;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case VARCHAR_DATA:
          if (field.type == VARCHAR_DATA_FIELD_DESC.type) {
            VarcharData varcharData;
            varcharData = new VarcharData();
            varcharData.read(iprot);
            return varcharData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case BOOL_CONSTANT_DATA:
          if (field.type == BOOL_CONSTANT_DATA_FIELD_DESC.type) {
            BoolConstantData boolConstantData;
            boolConstantData = new BoolConstantData();
            boolConstantData.read(iprot);
            return boolConstantData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case DATE_CONSTANT_DATA:
          if (field.type == DATE_CONSTANT_DATA_FIELD_DESC.type) {
            DateConstantData dateConstantData;
            dateConstantData = new DateConstantData();
            dateConstantData.read(iprot);
            return dateConstantData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case NULL_CONSTANT_DATA:
          if (field.type == NULL_CONSTANT_DATA_FIELD_DESC.type) {
            NullConstantData nullConstantData;
            nullConstantData = new NullConstantData();
            nullConstantData.read(iprot);
            return nullConstantData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case NUMERIC_CONSTANT_DATA:
          if (field.type == NUMERIC_CONSTANT_DATA_FIELD_DESC.type) {
            NumericConstantData numericConstantData;
            numericConstantData = new NumericConstantData();
            numericConstantData.read(iprot);
            return numericConstantData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case NUMERIC_DECIMAL_CONSTANT_DATA:
          if (field.type == NUMERIC_DECIMAL_CONSTANT_DATA_FIELD_DESC.type) {
            NumericDecimalConstantData numericDecimalConstantData;
            numericDecimalConstantData = new NumericDecimalConstantData();
            numericDecimalConstantData.read(iprot);
            return numericDecimalConstantData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case TEMPORAL_INTERVAL_CONSTANT_DATA:
          if (field.type == TEMPORAL_INTERVAL_CONSTANT_DATA_FIELD_DESC.type) {
            TemporalIntervalConstantData temporalIntervalConstantData;
            temporalIntervalConstantData = new TemporalIntervalConstantData();
            temporalIntervalConstantData.read(iprot);
            return temporalIntervalConstantData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case TIME_CONSTANT_DATA:
          if (field.type == TIME_CONSTANT_DATA_FIELD_DESC.type) {
            TimeConstantData timeConstantData;
            timeConstantData = new TimeConstantData();
            timeConstantData.read(iprot);
            return timeConstantData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case VARCHAR_CONSTANT_DATA:
          if (field.type == VARCHAR_CONSTANT_DATA_FIELD_DESC.type) {
            VarcharConstantData varcharConstantData;
            varcharConstantData = new VarcharConstantData();
            varcharConstantData.read(iprot);
            return varcharConstantData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        case TIME_DATA:
          if (field.type == TIME_DATA_FIELD_DESC.type) {
            TimeData timeData;
            timeData = new TimeData();
            timeData.read(iprot);
            return timeData;
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
            return null;
          }
        default:
          // Only reachable if findByThriftId returns a tag that has no case in this switch.
          throw new IllegalStateException("setField wasn't null, but didn't match any of the case statements!");
      }
    } else {
      // Unknown ids are skipped by their wire type instead of rejected, so data carrying extra ids
      // can still be read. For example, id 42 with type STRUCT is passed over and the method
      // returns null.
      org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      return null;
    }
  }

  /**
   * Writes only the payload struct. The base class writes the surrounding headers from
   * getStructDesc and getFieldDesc. Each case casts value_ to the class that checkType or the
   * typed setter allowed for that tag, so the cast matches the tag in setField_.
   */
  @Override
  protected void standardSchemeWriteValue(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    switch (setField_) {
      case BOOL_DATA:
        BoolData boolData = (BoolData)value_;
        boolData.write(oprot);
        return;
      case INT32_DATA:
        Int32Data int32Data = (Int32Data)value_;
        int32Data.write(oprot);
        return;
      case INT64_DATA:
        Int64Data int64Data = (Int64Data)value_;
        int64Data.write(oprot);
        return;
      case DATE_DATA:
        DateData dateData = (DateData)value_;
        dateData.write(oprot);
        return;
      case FLOAT32_DATA:
        Float32Data float32Data = (Float32Data)value_;
        float32Data.write(oprot);
        return;
      case FLOAT64_DATA:
        Float64Data float64Data = (Float64Data)value_;
        float64Data.write(oprot);
        return;
      case VARCHAR_DATA:
        VarcharData varcharData = (VarcharData)value_;
        varcharData.write(oprot);
        return;
      case BOOL_CONSTANT_DATA:
        BoolConstantData boolConstantData = (BoolConstantData)value_;
        boolConstantData.write(oprot);
        return;
      case DATE_CONSTANT_DATA:
        DateConstantData dateConstantData = (DateConstantData)value_;
        dateConstantData.write(oprot);
        return;
      case NULL_CONSTANT_DATA:
        NullConstantData nullConstantData = (NullConstantData)value_;
        nullConstantData.write(oprot);
        return;
      case NUMERIC_CONSTANT_DATA:
        NumericConstantData numericConstantData = (NumericConstantData)value_;
        numericConstantData.write(oprot);
        return;
      case NUMERIC_DECIMAL_CONSTANT_DATA:
        NumericDecimalConstantData numericDecimalConstantData = (NumericDecimalConstantData)value_;
        numericDecimalConstantData.write(oprot);
        return;
      case TEMPORAL_INTERVAL_CONSTANT_DATA:
        TemporalIntervalConstantData temporalIntervalConstantData = (TemporalIntervalConstantData)value_;
        temporalIntervalConstantData.write(oprot);
        return;
      case TIME_CONSTANT_DATA:
        TimeConstantData timeConstantData = (TimeConstantData)value_;
        timeConstantData.write(oprot);
        return;
      case VARCHAR_CONSTANT_DATA:
        VarcharConstantData varcharConstantData = (VarcharConstantData)value_;
        varcharConstantData.write(oprot);
        return;
      case TIME_DATA:
        TimeData timeData = (TimeData)value_;
        timeData.write(oprot);
        return;
      default:
        // Reached only when setField_ holds a tag that has no case here.
        throw new IllegalStateException("Cannot write union with unknown field " + setField_);
    }
  }

  /**
   * Reads a payload in the tuple scheme, where the base class has already read the field id. No
   * wire type comes with it, so there is no type check: the payload is read directly as the struct
   * class for that id.
   */
  @Override
  protected Object tupleSchemeReadValue(org.apache.thrift.protocol.TProtocol iprot, short fieldID) throws org.apache.thrift.TException {
    // The lenient lookup lets an unknown id reach the explicit TProtocolException below instead of
    // an IllegalArgumentException.
    _Fields setField = _Fields.findByThriftId(fieldID);
    if (setField != null) {
      switch (setField) {
        case BOOL_DATA:
          BoolData boolData;
          boolData = new BoolData();
          boolData.read(iprot);
          return boolData;
        case INT32_DATA:
          Int32Data int32Data;
          int32Data = new Int32Data();
          int32Data.read(iprot);
          return int32Data;
        case INT64_DATA:
          Int64Data int64Data;
          int64Data = new Int64Data();
          int64Data.read(iprot);
          return int64Data;
        case DATE_DATA:
          DateData dateData;
          dateData = new DateData();
          dateData.read(iprot);
          return dateData;
        case FLOAT32_DATA:
          Float32Data float32Data;
          float32Data = new Float32Data();
          float32Data.read(iprot);
          return float32Data;
        case FLOAT64_DATA:
          Float64Data float64Data;
          float64Data = new Float64Data();
          float64Data.read(iprot);
          return float64Data;
        case VARCHAR_DATA:
          VarcharData varcharData;
          varcharData = new VarcharData();
          varcharData.read(iprot);
          return varcharData;
        case BOOL_CONSTANT_DATA:
          BoolConstantData boolConstantData;
          boolConstantData = new BoolConstantData();
          boolConstantData.read(iprot);
          return boolConstantData;
        case DATE_CONSTANT_DATA:
          DateConstantData dateConstantData;
          dateConstantData = new DateConstantData();
          dateConstantData.read(iprot);
          return dateConstantData;
        case NULL_CONSTANT_DATA:
          NullConstantData nullConstantData;
          nullConstantData = new NullConstantData();
          nullConstantData.read(iprot);
          return nullConstantData;
        case NUMERIC_CONSTANT_DATA:
          NumericConstantData numericConstantData;
          numericConstantData = new NumericConstantData();
          numericConstantData.read(iprot);
          return numericConstantData;
        case NUMERIC_DECIMAL_CONSTANT_DATA:
          NumericDecimalConstantData numericDecimalConstantData;
          numericDecimalConstantData = new NumericDecimalConstantData();
          numericDecimalConstantData.read(iprot);
          return numericDecimalConstantData;
        case TEMPORAL_INTERVAL_CONSTANT_DATA:
          TemporalIntervalConstantData temporalIntervalConstantData;
          temporalIntervalConstantData = new TemporalIntervalConstantData();
          temporalIntervalConstantData.read(iprot);
          return temporalIntervalConstantData;
        case TIME_CONSTANT_DATA:
          TimeConstantData timeConstantData;
          timeConstantData = new TimeConstantData();
          timeConstantData.read(iprot);
          return timeConstantData;
        case VARCHAR_CONSTANT_DATA:
          VarcharConstantData varcharConstantData;
          varcharConstantData = new VarcharConstantData();
          varcharConstantData.read(iprot);
          return varcharConstantData;
        case TIME_DATA:
          TimeData timeData;
          timeData = new TimeData();
          timeData.read(iprot);
          return timeData;
        default:
          // Only reachable if findByThriftId returns a tag that has no case in this switch.
          throw new IllegalStateException("setField wasn't null, but didn't match any of the case statements!");
      }
    } else {
      // With no wire type available there is nothing to skip by, so an unknown id ends the read
      // with TProtocolException instead of returning null as the standard scheme does. For
      // example, id 17 fails here.
      throw new org.apache.thrift.protocol.TProtocolException("Couldn't find a field with field id " + fieldID);
    }
  }

  /**
   * Gives the same payload output as standardSchemeWriteValue. In the tuple scheme the base class
   * writes the tag id ahead of it, and tupleSchemeReadValue uses that id to pick the class to
   * decode.
   */
  @Override
  protected void tupleSchemeWriteValue(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    switch (setField_) {
      case BOOL_DATA:
        BoolData boolData = (BoolData)value_;
        boolData.write(oprot);
        return;
      case INT32_DATA:
        Int32Data int32Data = (Int32Data)value_;
        int32Data.write(oprot);
        return;
      case INT64_DATA:
        Int64Data int64Data = (Int64Data)value_;
        int64Data.write(oprot);
        return;
      case DATE_DATA:
        DateData dateData = (DateData)value_;
        dateData.write(oprot);
        return;
      case FLOAT32_DATA:
        Float32Data float32Data = (Float32Data)value_;
        float32Data.write(oprot);
        return;
      case FLOAT64_DATA:
        Float64Data float64Data = (Float64Data)value_;
        float64Data.write(oprot);
        return;
      case VARCHAR_DATA:
        VarcharData varcharData = (VarcharData)value_;
        varcharData.write(oprot);
        return;
      case BOOL_CONSTANT_DATA:
        BoolConstantData boolConstantData = (BoolConstantData)value_;
        boolConstantData.write(oprot);
        return;
      case DATE_CONSTANT_DATA:
        DateConstantData dateConstantData = (DateConstantData)value_;
        dateConstantData.write(oprot);
        return;
      case NULL_CONSTANT_DATA:
        NullConstantData nullConstantData = (NullConstantData)value_;
        nullConstantData.write(oprot);
        return;
      case NUMERIC_CONSTANT_DATA:
        NumericConstantData numericConstantData = (NumericConstantData)value_;
        numericConstantData.write(oprot);
        return;
      case NUMERIC_DECIMAL_CONSTANT_DATA:
        NumericDecimalConstantData numericDecimalConstantData = (NumericDecimalConstantData)value_;
        numericDecimalConstantData.write(oprot);
        return;
      case TEMPORAL_INTERVAL_CONSTANT_DATA:
        TemporalIntervalConstantData temporalIntervalConstantData = (TemporalIntervalConstantData)value_;
        temporalIntervalConstantData.write(oprot);
        return;
      case TIME_CONSTANT_DATA:
        TimeConstantData timeConstantData = (TimeConstantData)value_;
        timeConstantData.write(oprot);
        return;
      case VARCHAR_CONSTANT_DATA:
        VarcharConstantData varcharConstantData = (VarcharConstantData)value_;
        varcharConstantData.write(oprot);
        return;
      case TIME_DATA:
        TimeData timeData = (TimeData)value_;
        timeData.write(oprot);
        return;
      default:
        // Reached only when setField_ holds a tag that has no case here.
        throw new IllegalStateException("Cannot write union with unknown field " + setField_);
    }
  }

  /**
   * Maps a tag to its field descriptor. The base class uses the descriptor for the field header
   * when writing, and every getter uses its name in the error it throws for a mismatched tag.
   */
  @Override
  protected org.apache.thrift.protocol.TField getFieldDesc(_Fields setField) {
    switch (setField) {
      case BOOL_DATA:
        return BOOL_DATA_FIELD_DESC;
      case INT32_DATA:
        return INT32_DATA_FIELD_DESC;
      case INT64_DATA:
        return INT64_DATA_FIELD_DESC;
      case DATE_DATA:
        return DATE_DATA_FIELD_DESC;
      case FLOAT32_DATA:
        return FLOAT32_DATA_FIELD_DESC;
      case FLOAT64_DATA:
        return FLOAT64_DATA_FIELD_DESC;
      case VARCHAR_DATA:
        return VARCHAR_DATA_FIELD_DESC;
      case BOOL_CONSTANT_DATA:
        return BOOL_CONSTANT_DATA_FIELD_DESC;
      case DATE_CONSTANT_DATA:
        return DATE_CONSTANT_DATA_FIELD_DESC;
      case NULL_CONSTANT_DATA:
        return NULL_CONSTANT_DATA_FIELD_DESC;
      case NUMERIC_CONSTANT_DATA:
        return NUMERIC_CONSTANT_DATA_FIELD_DESC;
      case NUMERIC_DECIMAL_CONSTANT_DATA:
        return NUMERIC_DECIMAL_CONSTANT_DATA_FIELD_DESC;
      case TEMPORAL_INTERVAL_CONSTANT_DATA:
        return TEMPORAL_INTERVAL_CONSTANT_DATA_FIELD_DESC;
      case TIME_CONSTANT_DATA:
        return TIME_CONSTANT_DATA_FIELD_DESC;
      case VARCHAR_CONSTANT_DATA:
        return VARCHAR_CONSTANT_DATA_FIELD_DESC;
      case TIME_DATA:
        return TIME_DATA_FIELD_DESC;
      default:
        // Every current tag has a case above, so only a tag added without a matching descriptor
        // lands here.
        throw new IllegalArgumentException("Unknown field id " + setField);
    }
  }

  /**
   * Supplies the Data descriptor written as the struct header around the union in the standard
   * scheme.
   */
  @Override
  protected org.apache.thrift.protocol.TStruct getStructDesc() {
    return STRUCT_DESC;
  }

  /**
   * Strict lookup for places where the tag must exist. An unknown id throws
   * IllegalArgumentException through findByThriftIdOrThrow instead of returning null.
   */
  @Override
  protected _Fields enumForId(short id) {
    return _Fields.findByThriftIdOrThrow(id);
  }

  /**
   * Lenient public lookup: an unknown id such as 0 or 17 returns null instead of throwing.
   */
  @org.apache.thrift.annotation.Nullable
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }


  /**
   * Returns the payload only while BOOL_DATA is the current tag. With any other tag it throws
   * RuntimeException naming the field actually set, so asking for boolData on a union holding
   * int32Data reports int32Data.
   */
  public BoolData getBoolData() {
    if (getSetField() == _Fields.BOOL_DATA) {
      return (BoolData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'boolData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to BOOL_DATA, replacing whatever tag and payload it held. A null value
   * throws NullPointerException whose message names the tag.
   */
  public void setBoolData(BoolData value) {
    setField_ = _Fields.BOOL_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.BOOL_DATA");
  }

  /**
   * Same check as getBoolData, against INT32_DATA. Use isSetInt32Data first to test the tag
   * without risking the exception.
   */
  public Int32Data getInt32Data() {
    if (getSetField() == _Fields.INT32_DATA) {
      return (Int32Data)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'int32Data' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to INT32_DATA. Unlike the two-argument constructor, the parameter type
   * enforces the payload class, so no checkType call is needed.
   */
  public void setInt32Data(Int32Data value) {
    setField_ = _Fields.INT32_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.INT32_DATA");
  }

  /**
   * Returns the Int64Data payload only when INT64_DATA is set; any other tag throws
   * RuntimeException naming the tag in use.
   */
  public Int64Data getInt64Data() {
    if (getSetField() == _Fields.INT64_DATA) {
      return (Int64Data)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'int64Data' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to INT64_DATA and rejects a null payload with NullPointerException.
   */
  public void setInt64Data(Int64Data value) {
    setField_ = _Fields.INT64_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.INT64_DATA");
  }

  /**
   * Returns the DateData payload only while DATE_DATA is the tag; otherwise it throws with the
   * current tag's field name.
   */
  public DateData getDateData() {
    if (getSetField() == _Fields.DATE_DATA) {
      return (DateData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'dateData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to DATE_DATA. The previous payload, of any type, is dropped from this
   * union.
   */
  public void setDateData(DateData value) {
    setField_ = _Fields.DATE_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.DATE_DATA");
  }

  /**
   * Returns the Float32Data payload only when FLOAT32_DATA is set; a union holding float64Data,
   * for example, throws and reports float64Data.
   */
  public Float32Data getFloat32Data() {
    if (getSetField() == _Fields.FLOAT32_DATA) {
      return (Float32Data)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'float32Data' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to FLOAT32_DATA and rejects a null payload.
   */
  public void setFloat32Data(Float32Data value) {
    setField_ = _Fields.FLOAT32_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.FLOAT32_DATA");
  }

  /**
   * Returns the Float64Data payload only for the FLOAT64_DATA tag; any other tag throws
   * RuntimeException.
   */
  public Float64Data getFloat64Data() {
    if (getSetField() == _Fields.FLOAT64_DATA) {
      return (Float64Data)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'float64Data' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to FLOAT64_DATA and rejects a null payload.
   */
  public void setFloat64Data(Float64Data value) {
    setField_ = _Fields.FLOAT64_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.FLOAT64_DATA");
  }

  /**
   * Returns the VarcharData payload only while VARCHAR_DATA is set. The VARCHAR_CONSTANT_DATA tag
   * is separate and also throws here.
   */
  public VarcharData getVarcharData() {
    if (getSetField() == _Fields.VARCHAR_DATA) {
      return (VarcharData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'varcharData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to VARCHAR_DATA and rejects a null payload.
   */
  public void setVarcharData(VarcharData value) {
    setField_ = _Fields.VARCHAR_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.VARCHAR_DATA");
  }

  /**
   * Returns the BoolConstantData payload only for BOOL_CONSTANT_DATA. A union holding BOOL_DATA is
   * a different tag and throws here.
   */
  public BoolConstantData getBoolConstantData() {
    if (getSetField() == _Fields.BOOL_CONSTANT_DATA) {
      return (BoolConstantData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'boolConstantData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to BOOL_CONSTANT_DATA and rejects a null payload.
   */
  public void setBoolConstantData(BoolConstantData value) {
    setField_ = _Fields.BOOL_CONSTANT_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.BOOL_CONSTANT_DATA");
  }

  /**
   * Returns the DateConstantData payload only for DATE_CONSTANT_DATA; any other tag throws
   * RuntimeException.
   */
  public DateConstantData getDateConstantData() {
    if (getSetField() == _Fields.DATE_CONSTANT_DATA) {
      return (DateConstantData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'dateConstantData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to DATE_CONSTANT_DATA and rejects a null payload.
   */
  public void setDateConstantData(DateConstantData value) {
    setField_ = _Fields.DATE_CONSTANT_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.DATE_CONSTANT_DATA");
  }

  /**
   * Returns the NullConstantData payload only for NULL_CONSTANT_DATA. The payload is a non-null
   * object even though its tag names null.
   */
  public NullConstantData getNullConstantData() {
    if (getSetField() == _Fields.NULL_CONSTANT_DATA) {
      return (NullConstantData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'nullConstantData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to NULL_CONSTANT_DATA. A Java null is still rejected; the payload must be a
   * NullConstantData instance.
   */
  public void setNullConstantData(NullConstantData value) {
    setField_ = _Fields.NULL_CONSTANT_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.NULL_CONSTANT_DATA");
  }

  /**
   * Returns the NumericConstantData payload only for NUMERIC_CONSTANT_DATA.
   * NUMERIC_DECIMAL_CONSTANT_DATA is a separate tag and throws here.
   */
  public NumericConstantData getNumericConstantData() {
    if (getSetField() == _Fields.NUMERIC_CONSTANT_DATA) {
      return (NumericConstantData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'numericConstantData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to NUMERIC_CONSTANT_DATA and rejects a null payload.
   */
  public void setNumericConstantData(NumericConstantData value) {
    setField_ = _Fields.NUMERIC_CONSTANT_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.NUMERIC_CONSTANT_DATA");
  }

  /**
   * Returns the NumericDecimalConstantData payload only for NUMERIC_DECIMAL_CONSTANT_DATA; any
   * other tag throws RuntimeException.
   */
  public NumericDecimalConstantData getNumericDecimalConstantData() {
    if (getSetField() == _Fields.NUMERIC_DECIMAL_CONSTANT_DATA) {
      return (NumericDecimalConstantData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'numericDecimalConstantData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to NUMERIC_DECIMAL_CONSTANT_DATA and rejects a null payload.
   */
  public void setNumericDecimalConstantData(NumericDecimalConstantData value) {
    setField_ = _Fields.NUMERIC_DECIMAL_CONSTANT_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.NUMERIC_DECIMAL_CONSTANT_DATA");
  }

  /**
   * Returns the TemporalIntervalConstantData payload only for TEMPORAL_INTERVAL_CONSTANT_DATA; any
   * other tag throws RuntimeException.
   */
  public TemporalIntervalConstantData getTemporalIntervalConstantData() {
    if (getSetField() == _Fields.TEMPORAL_INTERVAL_CONSTANT_DATA) {
      return (TemporalIntervalConstantData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'temporalIntervalConstantData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to TEMPORAL_INTERVAL_CONSTANT_DATA and rejects a null payload.
   */
  public void setTemporalIntervalConstantData(TemporalIntervalConstantData value) {
    setField_ = _Fields.TEMPORAL_INTERVAL_CONSTANT_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.TEMPORAL_INTERVAL_CONSTANT_DATA");
  }

  /**
   * Returns the TimeConstantData payload only for TIME_CONSTANT_DATA. TIME_DATA is a separate tag
   * and throws here.
   */
  public TimeConstantData getTimeConstantData() {
    if (getSetField() == _Fields.TIME_CONSTANT_DATA) {
      return (TimeConstantData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'timeConstantData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to TIME_CONSTANT_DATA and rejects a null payload.
   */
  public void setTimeConstantData(TimeConstantData value) {
    setField_ = _Fields.TIME_CONSTANT_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.TIME_CONSTANT_DATA");
  }

  /**
   * Returns the VarcharConstantData payload only for VARCHAR_CONSTANT_DATA; any other tag throws
   * RuntimeException.
   */
  public VarcharConstantData getVarcharConstantData() {
    if (getSetField() == _Fields.VARCHAR_CONSTANT_DATA) {
      return (VarcharConstantData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'varcharConstantData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to VARCHAR_CONSTANT_DATA and rejects a null payload.
   */
  public void setVarcharConstantData(VarcharConstantData value) {
    setField_ = _Fields.VARCHAR_CONSTANT_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.VARCHAR_CONSTANT_DATA");
  }

  /**
   * Returns the TimeData payload only for TIME_DATA, whose id is 16; any other tag throws
   * RuntimeException.
   */
  public TimeData getTimeData() {
    if (getSetField() == _Fields.TIME_DATA) {
      return (TimeData)getFieldValue();
    } else {
      throw new RuntimeException("Cannot get field 'timeData' because union is currently set to " + getFieldDesc(getSetField()).name);
    }
  }

  /**
   * Switches the union to TIME_DATA and rejects a null payload.
   */
  public void setTimeData(TimeData value) {
    setField_ = _Fields.TIME_DATA;
    value_ = java.util.Objects.requireNonNull(value,"_Fields.TIME_DATA");
  }

  /**
   * Tag test that never throws, unlike the getter. It is false for an empty union, where setField_
   * is null, and for every other tag.
   */
  public boolean isSetBoolData() {
    return setField_ == _Fields.BOOL_DATA;
  }


  /**
   * A true result guarantees that getInt32Data returns rather than throws.
   */
  public boolean isSetInt32Data() {
    return setField_ == _Fields.INT32_DATA;
  }


  public boolean isSetInt64Data() {
    return setField_ == _Fields.INT64_DATA;
  }


  public boolean isSetDateData() {
    return setField_ == _Fields.DATE_DATA;
  }


  public boolean isSetFloat32Data() {
    return setField_ == _Fields.FLOAT32_DATA;
  }


  public boolean isSetFloat64Data() {
    return setField_ == _Fields.FLOAT64_DATA;
  }


  public boolean isSetVarcharData() {
    return setField_ == _Fields.VARCHAR_DATA;
  }


  public boolean isSetBoolConstantData() {
    return setField_ == _Fields.BOOL_CONSTANT_DATA;
  }


  public boolean isSetDateConstantData() {
    return setField_ == _Fields.DATE_CONSTANT_DATA;
  }


  /**
   * True only for the NULL_CONSTANT_DATA tag; it says nothing about whether a payload's contents
   * are empty.
   */
  public boolean isSetNullConstantData() {
    return setField_ == _Fields.NULL_CONSTANT_DATA;
  }


  public boolean isSetNumericConstantData() {
    return setField_ == _Fields.NUMERIC_CONSTANT_DATA;
  }


  public boolean isSetNumericDecimalConstantData() {
    return setField_ == _Fields.NUMERIC_DECIMAL_CONSTANT_DATA;
  }


  public boolean isSetTemporalIntervalConstantData() {
    return setField_ == _Fields.TEMPORAL_INTERVAL_CONSTANT_DATA;
  }


  public boolean isSetTimeConstantData() {
    return setField_ == _Fields.TIME_CONSTANT_DATA;
  }


  public boolean isSetVarcharConstantData() {
    return setField_ == _Fields.VARCHAR_CONSTANT_DATA;
  }


  /**
   * Each isSet method compares against one tag, so at most one of the sixteen returns true for a
   * given union.
   */
  public boolean isSetTimeData() {
    return setField_ == _Fields.TIME_DATA;
  }


  /**
   * Routes only Data instances to the typed overload. Anything else, including null, is unequal
   * because instanceof is false for null.
   */
  public boolean equals(Object other) {
    if (other instanceof Data) {
      return equals((Data)other);
    } else {
      return false;
    }
  }

  public boolean equals(Data other) {
    // Two unions are equal when they hold the same tag and their payloads' equals agrees. The tag
    // is compared with ==, which works because each enum constant is a single instance.
    return other != null && getSetField() == other.getSetField() && getFieldValue().equals(other.getFieldValue());
  }

  /**
   * Orders first by tag in enum declaration order, then by payload through TBaseHelper. A
   * BOOL_DATA union sorts before any TIME_DATA union whatever their payloads, and two VARCHAR_DATA
   * unions are ordered by their VarcharData values.
   */
  @Override
  public int compareTo(Data other) {
    int lastComparison = org.apache.thrift.TBaseHelper.compareTo(getSetField(), other.getSetField());
    if (lastComparison == 0) {
      return org.apache.thrift.TBaseHelper.compareTo(getFieldValue(), other.getFieldValue());
    }
    return lastComparison;
  }


  @Override
  public int hashCode() {
    // The class name goes in first, so the hash depends on the union type as well as its contents.
    java.util.List<Object> list = new java.util.ArrayList<Object>();
    list.add(this.getClass().getName());
    org.apache.thrift.TFieldIdEnum setField = getSetField();
    // The id and payload are added only when a tag is set, so an empty union hashes its class name
    // alone and never calls getThriftFieldId on null.
    if (setField != null) {
      list.add(setField.getThriftFieldId());
      Object value = getFieldValue();
      // TEnum payloads contribute their integer value rather than the enum object. Other payloads
      // add themselves, which keeps the hash consistent with equals for unions with the same tag
      // and equal payloads.
      if (value instanceof org.apache.thrift.TEnum) {
        list.add(((org.apache.thrift.TEnum)getFieldValue()).getValue());
      } else {
        list.add(value);
      }
    }
    return list.hashCode();
  }
  /**
   * Java serialization hook that encodes the union with Thrift's compact protocol directly onto
   * the object stream. Any TException is wrapped in IOException, the failure type the
   * serialization framework expects.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Mirror of writeObject. It must read with the same compact protocol to decode what writeObject
   * wrote, and it fills this instance's tag and payload through the base class's read.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }
}
